/*
 * Provides one shared helper that wraps Glide image requests for the app's image views, one method
 * per screen or image kind. Each method builds a request from the stored application context,
 * choosing the placeholder and error drawables, the disk cache strategy, an optional
 * transformation and, for local files, a signature from the file's modification time. Results
 * either go straight into the target view or are handed to a loadBitmapListner. The generic type
 * only narrows which ImageView subclass the methods accept.
 */
package com.landalia.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import c.a.a.a.a_2;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.valtatro.R;
import com.landalia.global.MyApp;
import com.landalia.utils.GlideRoundTransform;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageLoaderUtils<T extends ImageView>
{
    /**
     * A single lazily created instance. Its context comes from whichever caller reaches
     * getInstance first.
     */
    private static ImageLoaderUtils instance = null;
    private WeakReference<Context> mActivityReference;

    /**
     * The first call wraps the caller's application context. Later calls ignore their argument and
     * return the same object.
     */
    public static ImageLoaderUtils getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ImageLoaderUtils(context.getApplicationContext());
        }
        return instance;
    }

    private ImageLoaderUtils(Context context)
    {
        mActivityReference = new WeakReference(context);
    }


    public void loadResouce(int path, T targetView)
    {
        // Boxing the id makes Glide load it as an Android resource rather than a path.
        Glide.with(mActivityReference.get()).load(Integer.valueOf(path)).into(targetView);
    }


    /**
     * The two int arguments are used directly as drawable resource ids for placeholder and error.
     */
    private void loadUri(int Placeholder, int Error_holder, String uri, T targetView, RequestListener paramRequestListener)
    {
        Glide.with(mActivityReference.get()).load(uri).placeholder(Placeholder).error(Error_holder).listener(paramRequestListener).into(targetView);
    }


    private void loadUri(int Placeholder, int Error_holder, String uri, T targetView, Transformation transformation, RequestListener paramRequestListener)
    {
        Glide.with(mActivityReference.get()).load(uri).placeholder(Placeholder).error(Error_holder).bitmapTransform(new Transformation[]{transformation}).listener(paramRequestListener).into(targetView);
    }


    /**
     * sizeMultiplier scales the decoded size against the view size. RESULT caches the resized
     * output, so later loads skip decoding at full size.
     */
    private void loadUri(int Placeholder, int Error_holder, String path, T targetView, RequestListener paramRequestListener, float sizeMultiplier)
    {
        Glide.with(mActivityReference.get()).load(path).placeholder(Placeholder).error(Error_holder).sizeMultiplier(sizeMultiplier).diskCacheStrategy(DiskCacheStrategy.RESULT).listener(paramRequestListener).into(targetView);
    }


    public void loadHeadResouce(int picId, T targetView)
    {
        // ALL caches both the source and the resized result.
        Glide.with(mActivityReference.get()).load(Integer.valueOf(picId)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.header_icon).into(targetView);
    }


    /**
     * The listener returns false, so Glide still sets the image into targetView. onComplete then
     * receives the view's drawing cache, not the decoded drawable.
     */
    public void loadFromPath(String path, final T targetView, final loadBitmapListner listener)
    {
        RequestListener requestListener = new RequestListener<String, GlideDrawable>(){
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource){
                if (listener != null){
                    listener.onError(model, targetView);
                }
                return false;
            }


            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource){
                if (listener != null){
                    listener.onComplete(model, targetView, targetView.getDrawingCache());
                }
                return false;
            }
        };

        Glide.with(this.mActivityReference.get()).load(path).listener(requestListener).into(targetView);
    }


    public void loadScreenShot(String uri, T targetView)
    {
        Glide.with(mActivityReference.get()).load(uri).placeholder(R.drawable.default_system_msg_img).error(R.drawable.default_system_msg_img).into(targetView);
    }

    public void loadBitmap(Bitmap bitmap, T targetView)
    {
        targetView.setImageBitmap(bitmap);
    }

    public void loadHeader(String uri, T targetView)
    {
        File file = new File(uri);
        // The signature is the path plus the file's last-modified time, so replacing a local file
        // at the same path produces a new cache key. Example: "/h/a.jpg" modified at 1700 gives
        // "/h/a.jpg1700". A path that is not a local file gets 0 from lastModified and a fixed
        // key.
        Glide.with(mActivityReference.get()).load(uri).placeholder(R.drawable.header_icon).error(R.drawable.header_icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(uri + String.valueOf(file.lastModified()))).into(targetView);
    }

    public void loadHeader(String uri, T targetView, boolean headerIcon)
    {
        File file = new File(uri);
        // The two branches differ only in the placeholder: without headerIcon the view keeps its
        // current content until the load finishes.
        if (headerIcon){
            Glide.with(mActivityReference.get()).load(uri).placeholder(R.drawable.header_icon).error(R.drawable.header_icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(uri + String.valueOf(file.lastModified()))).into(targetView);
        }else{
            Glide.with(mActivityReference.get()).load(uri).error(R.drawable.header_icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(uri + String.valueOf(file.lastModified()))).into(targetView);
        }
    }

    public void loadMonitorHeader(String uri, T targetView)
    {
        File file = new File(uri);
        Glide.with(mActivityReference.get()).load(uri).error(R.drawable.header_icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(uri + String.valueOf(file.lastModified()))).into(targetView);
    }

    public void loadMonitorHeaderBackground(String uri, T targetView)
    {
        File file = new File(uri);
        // Same caching as loadMonitorHeader, with an a_2 transformation built with 5 applied to
        // the bitmap.
        Glide.with(mActivityReference.get()).load(uri).error(R.drawable.header_icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).signature(new StringSignature(uri + String.valueOf(file.lastModified()))).bitmapTransform(new Transformation[] { new a_2(MyApp.app, 5) }).into(targetView);
    }

    public void loadCancel(T targetView)
    {
        // Cancels any pending request for the view and releases the resource it holds.
        Glide.clear(targetView);
    }

    public void loadVideo(String filePath, T targetView)
    {
        // Prefers a sibling image made by turning every "mp4" in the path into "jpg". Example:
        // "/v/c1.mp4" becomes "/v/c1.jpg". If that file is absent, the video path itself is given
        // to Glide.
        String imgpath = filePath.replace("mp4", "jpg");
        File file = new File(imgpath);
        if (!file.exists()) {
            imgpath = filePath;
        }
        RequestManager reqManager = Glide.with(mActivityReference.get());
        Uri uri = Uri.fromFile(new File(imgpath));
        ((DrawableTypeRequest) reqManager.from(Uri.class).load(uri)).asBitmap().centerCrop().dontAnimate().into(targetView);
    }


    public void loadWeixinHeader(String uri, final T targetView, int radius)
    {
        // The listener sets the drawable itself and still returns false, so Glide also applies it.
        // Errors are only printed.
        RequestListener requestListener = new RequestListener()
        {
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource)
            {
                e.printStackTrace();
                return false;
            }

            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource)
            {
                targetView.setImageDrawable((Drawable)resource);
                return false;
            }
        };
        if ((uri == null) || (targetView == null)) throw new NullPointerException("loadWeixinHeader's parems uri or targetView is not be null");
        // radius is passed as both the placeholder and error resource ids of loadUri.
        loadUri(radius, radius, uri, targetView, requestListener);
    }


    public void loadAlarmRecoder(String uri, final T targetView, int radius, final loadBitmapListner listener)
    {
        RequestListener requestListener = new RequestListener<String, GlideDrawable>()
        {
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
            {
                if (listener != null) {
                    listener.onError(model, targetView);
                }
                return false;
            }


            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
            {
                if (listener != null) {
                    listener.onComplete(model, targetView, targetView.getDrawingCache());
                }
                return false;
            }
        };
        RequestListener localRequestListener = requestListener;

        // The c_2 transformation is built with the caller's radius and applied through the
        // transformation overload of loadUri.
        Transformation transformation = new c.a.a.a.c_2(mActivityReference.get(), radius);

        loadUri(R.drawable.header_icon, R.drawable.header_icon, uri, targetView, transformation, localRequestListener);
    }

    public void loadAlarm(final String uri, final T targetView, final loadBitmapListner listener)
    {
        // Loads into a SimpleTarget, so Glide never sets the view. The bitmap only reaches the
        // listener, and no callback reports a failure.
        Glide.with(mActivityReference.get()).load(uri).asBitmap().into(new SimpleTarget<Bitmap>()
        {
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> arg1)
            {
                if (listener != null) {
                    listener.onComplete(uri, targetView, resource);
                }
            }
        });
    }

    public void loadRemberPoint(String uri, final T targetView)
    {
        RequestListener requestListener = new RequestListener() {

            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                return false;
            }

            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                targetView.setImageDrawable((Drawable)resource);
                return false;
            }
        };
        File file = new File(uri);
        new c.a.a.a.b_2(mActivityReference.get());

        // The placeholder and error image are remember_defalt. The signature follows the same
        // path-plus-modified-time rule as loadHeader.
        Glide.with(mActivityReference.get()).load(uri).placeholder(R.drawable.remember_defalt).error(R.drawable.remember_defalt).signature(new StringSignature(uri + String.valueOf(file.lastModified()))).listener(requestListener).into(targetView);
    }


    public void loadSystemMessage(final String uri, final T targetView, final loadBitmapListner listener)
    {
        SimpleTarget target = new SimpleTarget<Bitmap>()
        {
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> arg1) {
                if (listener != null) {
                    listener.onComplete(uri, targetView, resource);
                }
            }
        };
        // Same delivery as loadAlarm, but with animation turned off.
        Glide.with(mActivityReference.get()).load(uri).asBitmap().dontAnimate().into(target);
    }


    public void loadStartLogo(String uri, final T targetView)
    {
        RequestListener requestListener = new RequestListener()
        {
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource)
            {
                e.printStackTrace();
                return false;
            }

            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource)
            {
                targetView.setImageDrawable((Drawable)resource);
                return false;
            }
        };
        if ((uri == null) || (targetView == null)) throw new NullPointerException("loadStartLogo's parems uri or targetView is not be null");
        // Decodes at 0.2 of the view size, for example 200 px for a 1000 px view, with startlogo
        // for both placeholder and error.
        loadUri(R.drawable.startlogo, R.drawable.startlogo, uri, targetView, requestListener, 0.2F);
    }


    public void loadCloudMsgHeaderBackground(String uri, T targetView)
    {
        // Applies a_2 built with 23 and uses default disk caching with no signature.
        Glide.with(mActivityReference.get()).load(uri).error(R.drawable.header_icon).dontAnimate().bitmapTransform(new Transformation[] { new a_2(MyApp.app, 23) }).into(targetView);
    }

    public void loadMonitorScreenShot(String uri, T targetView, RequestListener listener)
    {
        // The caller's listener decides whether Glide still sets the image: returning true from it
        // stops that.
        Glide.with(mActivityReference.get()).load(uri).error(R.drawable.header_icon).dontAnimate().listener(listener).into(targetView);
    }


    public void loadRoundedCorner(int path, T targetView, int radius, int error)
    {
        // The error drawable also serves as the placeholder while c_2, built with radius, is
        // applied to the loaded resource.
        c.a.a.a.c_2 co = new c.a.a.a.c_2(mActivityReference.get(), radius);
        Glide.with(mActivityReference.get()).load(Integer.valueOf(path)).placeholder(error).error(error).bitmapTransform(new Transformation[] { co }).into(targetView);
    }


    public void loadRoundedCorner(String uri, T targetView, int radius, int error)
    {
        c.a.a.a.c_2 co = new c.a.a.a.c_2(mActivityReference.get(), radius);
        // Same as the resource-id overload, but with a string model.
        Glide.with(mActivityReference.get()).load(uri).placeholder(error).error(error).bitmapTransform(new Transformation[] { co }).into(targetView);
    }


    public void loadCloudMsgScreenShot(String uri, T targetView)
    {
        // transform applies GlideRoundTransform in place of the default fitting of the image to
        // the view.
        Glide.with(mActivityReference.get()).load(uri).placeholder(R.drawable.default_system_msg_img).error(R.drawable.default_system_msg_img).transform(new BitmapTransformation[] { new GlideRoundTransform(mActivityReference.get()) }).into(targetView);
    }

    /**
     * Callback for loads that report a result: onComplete gets the model string, the view and a
     * bitmap, and onError gets the model and the view.
     */
    public abstract interface loadBitmapListner<T extends android.widget.ImageView>
    {
        public abstract void onComplete(String paramString, T paramT, Bitmap paramBitmap);
        public abstract void onError(String paramString, T paramT);
    }
}
