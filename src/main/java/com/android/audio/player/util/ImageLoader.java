package com.android.audio.player.util;

import android.content.Context;
import android.widget.ImageView;

import com.android.audio.player.R;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f.b.j;

/**
 * Static helpers that load an image URI into an ImageView, each with its own fallback image.
 */
public final class ImageLoader {
    
    /**
     * 加载图片
     */
    public final static void loadImage(final Context context, final ImageView view, String uri, final int default_img){
        // default_img is handed to the same request as the target URI.
        e_2.b(context)
            .a(uri)
            .a()
            .a(com.bumptech.glide.load.b.b_2.RESULT)
            .a(default_img)
            .a(view);
    }
    
    /**
     * 加载模糊图片
     */
    public final static void loadBlurredImage(final Context context, final ImageView view, String uri, final int default_img){
        // The main request and the failure fallback both apply a_2(context, 25, 4), so the
        // fallback looks the same as a loaded image.
        e_2.b(context)
        .a(uri)
        .a(new com.bumptech.glide.f.d<String, com.bumptech.glide.load.resource.a.b_2>(){

            @Override
            public boolean a(Exception e, String model, j<com.bumptech.glide.load.resource.a.b_2> target, boolean isFirstResource) {
                // 加载失败时改为模糊显示默认图片
                e_2.b(context)
                .a(Integer.valueOf(default_img))
                .a()
                .a(com.bumptech.glide.load.b.b_2.RESULT)
                .a(new com.bumptech.glide.load.g[]{new b.a.a.a.a_2(context, 25, 4)})
                .a(view);
                return false;
            }

            @Override
            public boolean a(com.bumptech.glide.load.resource.a.b_2 resource, String model, j<com.bumptech.glide.load.resource.a.b_2> target,
                    boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }

        })
        .a(new com.bumptech.glide.load.g[]{new b.a.a.a.a_2(context, 25, 4)})
        .a(view);
    }
    
    /**
     * Unlike the others, the fallback here is fixed to R.mipmap.default_icon_cover rather than
     * taken from the caller.
     */
    public final static void loadCoverImage(final Context context, final ImageView view, String uri){
        e_2.b(context)
        .a(uri)
        .a(new com.bumptech.glide.f.d<String, com.bumptech.glide.load.resource.a.b_2>() {

            @Override
            public boolean a(Exception e, String model,
                    j<com.bumptech.glide.load.resource.a.b_2> target, boolean isFirstResource) {
                // 加载失败时显示默认封面
                e_2.b(context)
                .a(Integer.valueOf(R.mipmap.default_icon_cover))
                .a()
                .a(com.bumptech.glide.load.b.b_2.RESULT)
                .a(new com.bumptech.glide.load.g[]{new b.a.a.a.b_2(context, 4, 4)})
                .a(view);
                // Returns true, where the failure callback in loadBlurredImage returns false.
                return true;
            }

            @Override
            public boolean a(com.bumptech.glide.load.resource.a.b_2 resource, String model,
                    j<com.bumptech.glide.load.resource.a.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        })
        .a()
        .a(com.bumptech.glide.load.b.b_2.RESULT)
        .a(new com.bumptech.glide.load.g[]{new b.a.a.a.b_2(context, 4, 4)})
        .a(view);
    }

}
