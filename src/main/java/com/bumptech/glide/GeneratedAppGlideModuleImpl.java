/*
 * Every hook forwards to one HttpGlideModule made in the constructor, so options, component
 * registration and manifest parsing follow that module. No modules are excluded, and request
 * managers come from the GlideRequestManager constructor.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import app.support.GlideRequestManager;
import xyz.alvomex.wuster.utils.HttpGlideModule;

/**
 * The class that Glide's annotation processor writes for an app's AppGlideModule: Glide looks it up
 * by this name when it starts, runs the app's module (images through the app's OkHttp client) and
 * makes its request managers with the app's generated API (GlideRequestManager).
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final HttpGlideModule appGlideModule;

    /**
     * The context is not used. The module is created once and reused for every call.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new HttpGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Returns an empty set, so no module class is excluded.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference serves as the factory, so each request manager Glide creates
        // is a GlideRequestManager.
        return GlideRequestManager::new;
    }
}
