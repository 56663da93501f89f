/*
 * Bundles the decoders and encoders needed to load a GifBitmapWrapper from ImageVideoWrapper data.
 * A single GifBitmapWrapperResourceDecoder is built from the bitmap and GIF providers' source
 * decoders. It serves directly as the source decoder, and, wrapped in
 * GifBitmapWrapperStreamResourceDecoder and FileToStreamDecoder, as the decoder for cached files.
 * Encoding combines both providers' resource encoders, while source data is written with the
 * bitmap provider's source encoder. All four parts are fixed in the constructor, and the getters
 * just return them.
 */
package com.bumptech.glide.load.resource.gifbitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.provider.DataLoadProvider;

import java.io.File;
import java.io.InputStream;

/**
 * An {@link com.bumptech.glide.provider.DataLoadProvider} for decoupling decode logic
 * from retrieve logic for {@link android.graphics.Bitmap}s and {@link GifDrawable}s.
 */
public final class ImageVideoGifDrawableLoadProvider
    implements DataLoadProvider<ImageVideoWrapper, GifBitmapWrapper> {
  private final ResourceDecoder<File, GifBitmapWrapper> cacheDecoder;
  private final ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> sourceDecoder;
  private final ResourceEncoder<GifBitmapWrapper> encoder;
  private final Encoder<ImageVideoWrapper> sourceEncoder;

  public ImageVideoGifDrawableLoadProvider(
      DataLoadProvider<ImageVideoWrapper, Bitmap> bitmapProvider,
      DataLoadProvider<InputStream, GifDrawable> gifProvider,
      BitmapPool bitmapPool) {
    GifBitmapWrapperResourceDecoder combined =
        new GifBitmapWrapperResourceDecoder(bitmapProvider.getSourceDecoder(), gifProvider.getSourceDecoder(),
            bitmapPool);
    cacheDecoder = new FileToStreamDecoder<GifBitmapWrapper>(
        new GifBitmapWrapperStreamResourceDecoder(combined));
    sourceDecoder = combined;
    encoder = new GifBitmapWrapperResourceEncoder(bitmapProvider.getEncoder(), gifProvider.getEncoder());
    // Source data has the same ImageVideoWrapper type the bitmap provider handles, so its source
    // encoder is reused and the GIF provider's is not consulted.
    sourceEncoder = bitmapProvider.getSourceEncoder();
  }

  @Override
  public ResourceDecoder<File, GifBitmapWrapper> getCacheDecoder() {
    return cacheDecoder;
  }

  @Override
  public ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> getSourceDecoder() {
    return sourceDecoder;
  }

  @Override
  public Encoder<ImageVideoWrapper> getSourceEncoder() {
    return sourceEncoder;
  }

  @Override
  public ResourceEncoder<GifBitmapWrapper> getEncoder() {
    return encoder;
  }
}
