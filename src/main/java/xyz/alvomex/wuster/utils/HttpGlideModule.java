/*
 * Glide module that sends Glide's URL image loads through OkHttp, using the call factory returned
 * by App.sharedService().
 */
package xyz.alvomex.wuster.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import xyz.alvomex.wuster.App;

public final class HttpGlideModule extends AppGlideModule {
    @Override public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
    }
    
    @Override public void registerComponents(Context context, Glide glide, Registry registry) {
        // Uses replace rather than append, so GlideUrl-to-InputStream loads use only this loader
        // and not Glide's default one.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(App.sharedService()));
    }
}
