package app.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, w4.l_2 lifecycle, w4.p_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // 确保设置的选项为 GlideRequestOptions 类型
    @Override
    public void B(z4.i_2 options) {
        // Stored options must be GlideRequestOptions; any other kind is wrapped in a new one, so
        // later casts to that type hold.
        if (options instanceof GlideRequestOptions) {
            super.B(options);
        } else {
            super.B(new GlideRequestOptions().a(options));
        }
    }

    @Override
    public synchronized GlideRequestManager a(z4.i_2 requestOptions) {
        return (GlideRequestManager) super.a(requestOptions);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> e(Class<ResourceType> resourceClass) {
        // Creates GlideRequestBuilder directly; the casts in h, m, n, o, q, r, v and w hold only
        // if the base class builds through this method.
        return new GlideRequestBuilder<>(b, this, resourceClass, c);
    }

    @Override
    public GlideRequestBuilder<Bitmap> h() {
        return (GlideRequestBuilder<Bitmap>) super.h();
    }

    @Override
    public GlideRequestBuilder<Drawable> m() {
        return (GlideRequestBuilder<Drawable>) super.m();
    }

    @Override
    public GlideRequestBuilder<File> n() {
        return (GlideRequestBuilder<File>) super.n();
    }

    @Override
    public GlideRequestBuilder<u4.c_2> o() {
        return (GlideRequestBuilder<u4.c_2>) super.o();
    }

    @Override
    public GlideRequestBuilder<File> q(Object model) {
        return (GlideRequestBuilder<File>) super.q(model);
    }

    @Override
    public GlideRequestBuilder<File> r() {
        return (GlideRequestBuilder<File>) super.r();
    }

    @Override
    public GlideRequestBuilder<Drawable> v(File file) {
        return (GlideRequestBuilder<Drawable>) super.v(file);
    }

    @Override
    public GlideRequestBuilder<Drawable> w(String string) {
        return (GlideRequestBuilder<Drawable>) super.w(string);
    }
}
