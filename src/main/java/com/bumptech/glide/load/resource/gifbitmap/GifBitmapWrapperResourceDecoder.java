/*
 * Decodes an ImageVideoWrapper into a GifBitmapWrapper that holds either a bitmap or a GIF
 * drawable. decode borrows a byte buffer from ByteArrayPool. A source with a stream has its header
 * checked so GIF data goes to the GIF decoder; a source without a stream goes straight to the
 * bitmap decoder. A GIF that decodes to a single frame is turned into a bitmap, and anything the
 * GIF path does not produce falls back to the bitmap decoder. The result is wrapped in a
 * GifBitmapWrapperResource, or is null when neither decoder yields anything.
 */
package com.bumptech.glide.load.resource.gifbitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link com.bumptech.glide.load.ResourceDecoder} that can decode {@link com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper}s
 * containing either an {@link android.graphics.Bitmap} or an {@link com.bumptech.glide.load.resource.gif.GifDrawable} from either an
 * {@link java.io.InputStream} or a {@link android.os.ParcelFileDescriptor} using the provided
 * {@link com.bumptech.glide.load.ResourceDecoder}s.
 */
public final class GifBitmapWrapperResourceDecoder
    implements ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> {
  /**
   * Shared defaults for the public constructor, so every instance built through it gets the same
   * parser and stream factory objects.
   */
  private static final ImageTypeParser DEFAULT_PARSER = new ImageTypeParser();
  private static final BufferedStreamFactory DEFAULT_STREAM_FACTORY = new BufferedStreamFactory();

  private final ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder;
  private final ResourceDecoder<InputStream, GifDrawable> gifDecoder;
  private final BitmapPool bitmapPool;
  private final ImageTypeParser parser;
  private final BufferedStreamFactory streamFactory;
  /**
   * Cached id, built lazily by getId and then reused.
   */
  private String id;

  public GifBitmapWrapperResourceDecoder(ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder,
      ResourceDecoder<InputStream, GifDrawable> gifDecoder,
      BitmapPool bitmapPool) {
    this(bitmapDecoder, gifDecoder, bitmapPool, DEFAULT_PARSER, DEFAULT_STREAM_FACTORY);
  }

  private GifBitmapWrapperResourceDecoder(ResourceDecoder<ImageVideoWrapper, Bitmap> bitmapDecoder,
      ResourceDecoder<InputStream, GifDrawable> gifDecoder, BitmapPool bitmapPool,
      ImageTypeParser parser, BufferedStreamFactory streamFactory) {
    this.bitmapDecoder = bitmapDecoder;
    this.gifDecoder = gifDecoder;
    this.bitmapPool = bitmapPool;
    this.parser = parser;
    this.streamFactory = streamFactory;
  }

  /**
   * The pooled buffer backs the buffered stream in decodeStream. It is returned in the finally
   * block even when decoding throws, so an exception does not keep it out of the pool.
   */
  @Override
  public Resource<GifBitmapWrapper> decode(ImageVideoWrapper source, int width, int height)
      throws IOException {
    GifBitmapWrapperResource result = null;
    GifBitmapWrapper wrapper;
    ByteArrayPool pool = ByteArrayPool.get();
    byte[] tempBytes = pool.getBytes();
    try {
      // A source with no stream goes to the bitmap decoder unchanged, so the GIF check is skipped
      // entirely.
      if (source.getStream() != null) {
        wrapper = decodeStream(source, width, height, tempBytes);
      } else {
        wrapper = decodeBitmapWrapper(source, width, height);
      }
    } finally {
      pool.releaseBytes(tempBytes);
    }
    // A null wrapper means no decoder produced a resource, and decode then returns null rather
    // than an empty resource.
    if (wrapper != null) {
      result = new GifBitmapWrapperResource(wrapper);
    }

    return result;
  }

  private GifBitmapWrapper decodeStream(ImageVideoWrapper source, int width, int height,
      byte[] bytes) throws IOException {
    // Buffering through the pooled bytes lets the header be read and then rewound with reset, so
    // the decoders still read the stream from its start.
    InputStream bis =
        new RecyclableBufferedInputStream(source.getStream(), bytes);
    // Enough to read the image header and rewind afterwards.
    bis.mark(2048);
    ImageHeaderParser.ImageType type = new ImageHeaderParser(bis).getType();
    bis.reset();
    GifBitmapWrapper result = null;
    if (type == ImageHeaderParser.ImageType.GIF) {
      Resource<GifDrawable> gifResource = gifDecoder.decode(bis, width, height);
      if (gifResource != null) {
        GifDrawable drawable = gifResource.get();
        // Animated GIFs stay drawables; a single frame GIF is handed on as its first bitmap.
        if (drawable.getFrameCount() > 1) {
          result = new GifBitmapWrapper(null, gifResource);
        } else {
          BitmapResource bitmapResource = new BitmapResource(drawable.getFirstFrame(), bitmapPool);
          result = new GifBitmapWrapper(bitmapResource, null);
        }
      }
    }
    // Reached when the header is not GIF or the GIF decoder returned null. The bitmap decoder then
    // gets the same rewound buffered stream together with the original file descriptor.
    if (result == null) {
      result = decodeBitmapWrapper(new ImageVideoWrapper(bis, source.getFileDescriptor()), width,
          height);
    }
    return result;
  }

  private GifBitmapWrapper decodeBitmapWrapper(ImageVideoWrapper toDecode, int width, int height)
      throws IOException {
    GifBitmapWrapper result = null;

    // A null from the bitmap decoder is passed on as a null wrapper.
    Resource<Bitmap> bitmapResource = bitmapDecoder.decode(toDecode, width, height);
    if (bitmapResource != null) {
      result = new GifBitmapWrapper(bitmapResource, null);
    }

    return result;
  }

  @Override
  public String getId() {
    // Built once from the GIF decoder's id followed by the bitmap decoder's id, so ids "g" and "b"
    // give "gb". Later calls return the cached string.
    if (id == null) {
      id = gifDecoder.getId() + bitmapDecoder.getId();
    }
    return id;
  }

  static final class ImageTypeParser {
  }

  static final class BufferedStreamFactory {
  }
}
