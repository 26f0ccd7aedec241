package app.support;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;

import h4.f_2;
import h4.g_2;

import java.io.File;

/**
 * Same pattern as GlideRequestOptions: each override only casts super's result so chained calls
 * keep returning GlideRequestBuilder with its TranscodeType. A cast fails with ClassCastException
 * if super ever returns a different builder object.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    public GlideRequestBuilder(
            Glide glide,
            RequestManager requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        // GlideRequestManager.e creates instances of this class, passing itself as requestManager.
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> g0(z4.h_2<TranscodeType> transitionOptions) {
        // g0 and t0 accept only z4.h_2 typed for this builder's TranscodeType.
        return (GlideRequestBuilder<TranscodeType>) super.g0(transitionOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(z4.a_2<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> c() {
        return (GlideRequestBuilder<TranscodeType>) super.c();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // The cast holds only while super.clone keeps the runtime class, as Object.clone does.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> e(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.e(resourceClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f(j4.j_2 diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.f(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> g(q4.l_2 strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.g(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h(int id) {
        return (GlideRequestBuilder<TranscodeType>) super.h(id);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> t0(z4.h_2<TranscodeType> targetListener) {
        return (GlideRequestBuilder<TranscodeType>) super.t0(targetListener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> u0(File file) {
        // u0, v0 and w0 take a File, any Object or a String; returning this type lets typed
        // options follow.
        return (GlideRequestBuilder<TranscodeType>) super.u0(file);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> v0(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.v0(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> w0(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.w0(string);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> L() {
        return (GlideRequestBuilder<TranscodeType>) super.L();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> M() {
        return (GlideRequestBuilder<TranscodeType>) super.M();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> N() {
        return (GlideRequestBuilder<TranscodeType>) super.N();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> O() {
        return (GlideRequestBuilder<TranscodeType>) super.O();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> R(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.R(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> S(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.S(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> T(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.T(priority);
    }

    /**
     * The type parameter Y ties the value to its option, so a mismatched value fails to compile.
     */
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> X(g_2<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.X(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> Y(f_2 decodeFormat) {
        return (GlideRequestBuilder<TranscodeType>) super.Y(decodeFormat);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> Z(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.Z(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a0(boolean isCacheable) {
        return (GlideRequestBuilder<TranscodeType>) super.a0(isCacheable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> b0(h4.l_2<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.b0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> B0(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // The transition may target any supertype of TranscodeType, per the wildcard bound.
        return (GlideRequestBuilder<TranscodeType>) super.B0(transitionOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f0(boolean isTransformationRequired) {
        return (GlideRequestBuilder<TranscodeType>) super.f0(isTransformationRequired);
    }
}
