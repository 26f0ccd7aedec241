package app.support;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;

import h4.f_2;
import h4.g_2;

// 子类化的 RequestOptions，使链式调用返回本类型
public final class GlideRequestOptions extends z4.i_2 {

    /**
     * Every override here only narrows the return type so chained calls stay GlideRequestOptions;
     * each cast assumes super returns an instance of this class and throws ClassCastException
     * otherwise. A base method without an override here returns the base type and ends the typed
     * chain.
     */
    @Override
    public GlideRequestOptions Y(f_2 decodeFormat) {
        return (GlideRequestOptions) super.Y(decodeFormat);
    }

    @Override
    public GlideRequestOptions Z(float sizeMultiplier) {
        return (GlideRequestOptions) super.Z(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions a0(boolean isCacheable) {
        return (GlideRequestOptions) super.a0(isCacheable);
    }

    @Override
    public GlideRequestOptions b0(h4.l_2<Bitmap> transformation) {
        return (GlideRequestOptions) super.b0(transformation);
    }

    @Override
    public GlideRequestOptions f0(boolean isTransformationRequired) {
        return (GlideRequestOptions) super.f0(isTransformationRequired);
    }

    @Override
    public GlideRequestOptions a(z4.a_2<?> requestOptions) {
        // Accepts any z4.a_2 options as input but still returns this type.
        return (GlideRequestOptions) super.a(requestOptions);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    @Override
    public GlideRequestOptions clone() {
        // The cast holds only while super.clone keeps the runtime class, as Object.clone does.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions e(Class<?> resourceClass) {
        return (GlideRequestOptions) super.e(resourceClass);
    }

    @Override
    public GlideRequestOptions f(j4.j_2 diskCacheStrategy) {
        return (GlideRequestOptions) super.f(diskCacheStrategy);
    }

    @Override
    public GlideRequestOptions g(q4.l_2 strategy) {
        return (GlideRequestOptions) super.g(strategy);
    }

    @Override
    public GlideRequestOptions h(int value) {
        return (GlideRequestOptions) super.h(value);
    }

    @Override
    public GlideRequestOptions L() {
        return (GlideRequestOptions) super.L();
    }

    @Override
    public GlideRequestOptions M() {
        return (GlideRequestOptions) super.M();
    }

    @Override
    public GlideRequestOptions N() {
        return (GlideRequestOptions) super.N();
    }

    @Override
    public GlideRequestOptions O() {
        return (GlideRequestOptions) super.O();
    }

    @Override
    public GlideRequestOptions R(int width, int height) {
        return (GlideRequestOptions) super.R(width, height);
    }

    @Override
    public GlideRequestOptions S(int resourceId) {
        return (GlideRequestOptions) super.S(resourceId);
    }

    @Override
    public GlideRequestOptions T(Priority priority) {
        return (GlideRequestOptions) super.T(priority);
    }

    @Override
    public <Y> GlideRequestOptions X(g_2<Y> option, Y value) {
        // Y ties the value's type to the option's, so a mismatched value fails to compile.
        return (GlideRequestOptions) super.X(option, value);
    }
}
