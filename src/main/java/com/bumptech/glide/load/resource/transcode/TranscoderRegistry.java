package com.bumptech.glide.load.resource.transcode;

import com.bumptech.glide.util.MultiClassKey;

import java.util.HashMap;
import java.util.Map;

/**
 * This class keeps a map of (resource class, transcode class) pairs to
 * {@link ResourceTranscoder}s that are used to convert resources to resources of
 * the transcode class.
 */
public final class TranscoderRegistry {
    // Reused lookup key; every access is guarded by synchronizing on it.
    private static final MultiClassKey GET_KEY = new MultiClassKey();
    private final Map<MultiClassKey, ResourceTranscoder<?, ?>> transcoders =
            new HashMap<MultiClassKey, ResourceTranscoder<?, ?>>();

    /**
     * Adds the given {@link ResourceTranscoder} to the list of
     * {@link ResourceTranscoder}s available to convert from the resourceClass
     * to the transcodeClass.
     *
     * @param resourceClass The resource class to convert from.
     * @param transcodeClass The resource class to convert to.
     * @param transcoder The {@link ResourceTranscoder} that will convert from the
     * resource class to the transcoded class.
     * @param <Z> The type of resource that will be transcoded from.
     * @param <R> The type of resource that will be transcoded to.
     */
    public <Z, R> void register(Class<Z> resourceClass, Class<R> transcodeClass,
            ResourceTranscoder<Z, R> transcoder) {
        // A later registration for the same pair replaces the earlier one. Each entry gets a fresh
        // key and never GET_KEY, because the map keeps a reference to the key.
        transcoders.put(new MultiClassKey(resourceClass, transcodeClass), transcoder);
    }

    /**
     * Returns an appropriate {@link ResourceTranscoder} for the given classes if available.
     *
     * <p> If both the resource class and transcode class are the same, an
     * {@link UnitTranscoder} will be returned. If no matching
     * {@link ResourceTranscoder} is available, an
     * {@link IllegalArgumentException} will be thrown. </p>
     *
     * @param resourceClass The resource class that will be transcoded from.
     * @param transcodeClass The transcoded class that will be transcoded to.
     * @param <Z> The type of resource that will be transcoded from.
     * @param <R> The type of resource that will be transcoded to.
     */
    @SuppressWarnings("unchecked")
    public <Z, R> ResourceTranscoder<Z, R> get(Class<Z> resourceClass,
                                               Class<R> transcodeClass) {
        // Same-class requests return the unit transcoder, so a registration for two identical
        // classes is never consulted.
        if (resourceClass.equals(transcodeClass)) {
            return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
        }
        final ResourceTranscoder<Z, R> result;
        // The shared key is mutated and then used for the lookup, so both steps must stay under
        // one lock. Otherwise another thread could reset the key between set and get.
        synchronized (GET_KEY) {
            GET_KEY.set(resourceClass, transcodeClass);
            result = (ResourceTranscoder<Z, R>) transcoders.get(GET_KEY);
        }
        // A missing pair throws instead of returning null, so callers need no null check.
        if (result == null) {
            throw new IllegalArgumentException("No transcoder registered for " + resourceClass
                    + " and " + transcodeClass);
        }
        return result;
    }
}
