/*
 * Glide helpers that load an image URI string into an ImageView in three styles. One is a
 * centre-cropped image with a placeholder, one is a blurred image that falls back to a blurred
 * default, and one is a rounded cover that falls back to a built-in default cover. The fallbacks
 * are separate Glide requests started from the failure callback into the same view.
 */
package com.android.audio.player.util;

import android.content.Context;
import android.widget.ImageView;

import com.android.audio.player.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public final class ImageLoader {
    
    /**
     * 加载图片
     */
    public final static void loadImage(final Context context, final ImageView view, String uri, final int default_img){
        // The placeholder shows until the load ends; DiskCacheStrategy.RESULT caches the
        // transformed result rather than the source.
        Glide.with(context)
            .load(uri)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .placeholder(default_img)
            .into(view);
    }
    
    /**
     * 加载模糊图片
     */
    public final static void loadBlurredImage(final Context context, final ImageView view, String uri, final int default_img){
        // The main request and the failure fallback both apply BlurTransformation(context, 25, 4),
        // so the fallback looks the same as a loaded image.
        Glide.with(context)
        .load(uri)
        .listener(new RequestListener<String, GlideDrawable>(){

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // 加载失败时改为模糊显示默认图片
                Glide.with(context)
                .load(Integer.valueOf(default_img))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new BlurTransformation(context, 25, 4))
                .into(view);
                // Returning false lets Glide go on with its own failure handling for the target,
                // while the fallback request above loads into the same view.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                    boolean isFromMemoryCache, boolean isFirstResource) {
                // Returning false lets Glide set the loaded drawable on the view as usual.
                return false;
            }

        })
        .bitmapTransform(new BlurTransformation(context, 25, 4))
        .into(view);
    }
    
    /**
     * Unlike loadImage, no placeholder is set, so the view keeps its previous content until the
     * load ends or fails.
     */
    public final static void loadCoverImage(final Context context, final ImageView view, String uri){
        Glide.with(context)
        .load(uri)
        .listener(new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onException(Exception e, String model,
                    Target<GlideDrawable> target, boolean isFirstResource) {
                // 加载失败时显示默认封面
                Glide.with(context)
                .load(Integer.valueOf(R.mipmap.default_icon_cover))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(new RoundedCornersTransformation(context, 4, 4))
                .into(view);
                // Returning true marks the failure as handled, so Glide leaves the view to the
                // fallback cover request.
                return true;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model,
                    Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        })
        .centerCrop()
        .diskCacheStrategy(DiskCacheStrategy.RESULT)
        .bitmapTransform(new RoundedCornersTransformation(context, 4, 4))
        .into(view);
    }

}
