/*
 * Applies one bitmap transformation to whichever resource a GifBitmapWrapper holds. If the wrapper
 * has a bitmap, the bitmap transformation runs; otherwise, if it has a GIF, a
 * GifDrawableTransformation built from the same bitmap transformation runs. A new wrapper resource
 * is created only when the transformation returns a resource not equal to its input. Otherwise the
 * original resource is returned unchanged.
 */
package com.bumptech.glide.load.resource.gifbitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation;

/**
 * A {@link Transformation} that applies a bitmap transformation to the bitmap or the gif held by
 * {@link com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper} objects.
 *
 * @see GifDrawableTransformation
 */
public final class GifBitmapWrapperTransformation implements Transformation<GifBitmapWrapper> {
  private final Transformation<Bitmap> bitmapTransformation;
  private final Transformation<GifDrawable> gifDrawableTransformation;

  /**
   * The GIF path is derived from the bitmap transformation and the pool, so both paths apply the
   * same operation.
   */
  public GifBitmapWrapperTransformation(BitmapPool bitmapPool,
      Transformation<Bitmap> bitmapTransformation) {
    this(bitmapTransformation, new GifDrawableTransformation(bitmapTransformation, bitmapPool));
  }

  private GifBitmapWrapperTransformation(
      Transformation<Bitmap> bitmapTransformation,
      Transformation<GifDrawable> gifDrawableTransformation) {
    this.bitmapTransformation = bitmapTransformation;
    this.gifDrawableTransformation = gifDrawableTransformation;
  }

  @Override public Resource<GifBitmapWrapper> transform(Resource<GifBitmapWrapper> resource,
      int outWidth, int outHeight) {
    Resource<Bitmap> bitmapResourceToTransform = resource.get().getBitmapResource();
    Resource<GifDrawable> gifResourceToTransform = resource.get().getGifResource();

    // The bitmap branch takes precedence: when a bitmap resource is present the GIF resource is
    // never transformed, even if it is also set.
    if (bitmapResourceToTransform != null && bitmapTransformation != null) {
      Resource<Bitmap> transformedBitmapResource = this.bitmapTransformation
          .transform(bitmapResourceToTransform, outWidth, outHeight);

      // An equal result means nothing changed, so the input resource is returned as it is.
      // Otherwise the new wrapper keeps the untouched GIF resource alongside the transformed
      // bitmap.
      if (!bitmapResourceToTransform.equals(transformedBitmapResource)) {
        GifBitmapWrapper gifBitmapWrapper = new GifBitmapWrapper(transformedBitmapResource,
            resource.get().getGifResource());
        resource = new GifBitmapWrapperResource(gifBitmapWrapper);
      }
    } else if (gifResourceToTransform != null && gifDrawableTransformation != null) {
      Resource<GifDrawable> transformedGifDrawableResource =
          this.gifDrawableTransformation.transform(gifResourceToTransform, outWidth, outHeight);

      if (!gifResourceToTransform.equals(transformedGifDrawableResource)) {
        GifBitmapWrapper gifBitmapWrapper = new GifBitmapWrapper(resource.get().getBitmapResource(),
            transformedGifDrawableResource);
        resource = new GifBitmapWrapperResource(gifBitmapWrapper);
      }
    }

    return resource;
  }

  @Override public String getId() {
    // Only the bitmap transformation's id is used; the GIF transformation is always built from
    // that same bitmap transformation.
    return bitmapTransformation.getId();
  }
}
