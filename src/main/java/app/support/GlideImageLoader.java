package app.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import q8.f_2;

/**
 * Holds no state beyond the shared instance; each call passes its own Context to Glide.
 */
public class GlideImageLoader implements m8.c_2 {
    public static GlideImageLoader instance;

    public static GlideImageLoader getInstance() {
        // The second null check inside the lock stops two racing threads from each creating an
        // instance.
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void a(Context context, String url, ImageView imageView) {
        Glide.u(context).w(url).r0(imageView);
    }

    @Override
    public void b(Context context, String url, final ImageView imageView, final SubsamplingScaleImageView longImageView, final f_2 loadingListener) {
        Glide.u(context)
                .h()
                .w0(url)
                .o0(new a5.e_2<Bitmap>(imageView) {
                    @Override
                    public void q(Bitmap resource) {
                        // loadingListener may be null, so every callback checks it.
                        if (loadingListener != null) {
                            loadingListener.onHideLoading();
                        }
                        // A null bitmap only hides the loading indicator; both views keep their
                        // state.
                        if (resource != null) {
                            // 长图交给 SubsamplingScaleImageView 显示
                            final boolean isLongImg = y8.h_2.k(resource.getWidth(), resource.getHeight());
                            // Exactly one view is shown: the long-image view when y8.h_2.k is true
                            // for these dimensions, the ImageView otherwise.
                            longImageView.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                            imageView.setVisibility(!isLongImg ? View.VISIBLE : View.GONE);
                            if (isLongImg) {
                                longImageView.setQuickScaleEnabled(true);
                                longImageView.setZoomEnabled(true);
                                longImageView.setPanEnabled(true);
                                // Double-tap zoom animates over 100 ms.
                                longImageView.setDoubleTapZoomDuration(100);
                                longImageView.setMinimumScaleType(2);
                                longImageView.setDoubleTapZoomDpi(2);
                                longImageView.E0(a9.e_2.b(resource),
                                        new a9.f_2(0, new PointF(0, 0), 0));
                            } else {
                                imageView.setImageBitmap(resource);
                            }
                        }
                    }

                    @Override
                    public void g(Drawable placeholder) {
                        // Super runs first, then the listener is told loading has begun.
                        super.g(placeholder);
                        if (loadingListener != null) {
                            loadingListener.onShowLoading();
                        }
                    }

                    @Override
                    public void b(Drawable errorDrawable) {
                        // Failure also hides the indicator, so a failed load does not leave it
                        // showing.
                        super.b(errorDrawable);
                        if (loadingListener != null) {
                            loadingListener.onHideLoading();
                        }
                    }
                });
    }

    @Override
    public void c(Context context, String url, ImageView imageView) {
        Glide.u(context).o().w0(url).r0(imageView);
    }

    @Override
    public void d(Context context, String url, ImageView imageView) {
        Glide.u(context)
                .w(url).a(new z4.i_2().R(200, 200).c().
                        S(xyz.alvomex.wuster.R.drawable.img_placeholder)).r0(imageView);
    }

    @Override
    public void e(final Context context, String url, final ImageView imageView) {
        Glide.u(context)
                .h()
                .w0(url)
                .a(new z4.i_2().R(180, 180)
                        .c()
                        .Z(1 / 2f)
                        .S(xyz.alvomex.wuster.R.drawable.img_placeholder))
                .o0(new a5.b_2(imageView) {
                    @Override
                    public void q(Bitmap resource) {
                        // 圆角图片
                        v0.c_2 circleDrawable = v0.d_2.a(context.getResources(), resource);
                        circleDrawable.e(8);
                        imageView.setImageDrawable(circleDrawable);
                    }
                });
    }

}
