/*
 * Supplies the picture selector's ImageEngine through Glide, as one lazily created shared
 * instance. Plain, GIF, grid and folder loads go straight into an ImageView; grid and folder loads
 * use fixed target sizes and a placeholder. The preview load decodes a Bitmap first, so it can use
 * the image's dimensions to choose between the ImageView and a SubsamplingScaleImageView for long
 * images. It also reports the start and end of loading to an optional callback.
 */
package app.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class GlideImageLoader implements ImageEngine {
    public static GlideImageLoader instance;

    /**
     * Double-checked: the outer test skips the lock once the instance exists, and the inner test
     * stops two threads that both saw null from creating two instances.
     */
    public static GlideImageLoader getInstance() {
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
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, final ImageView imageView, final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback loadingListener) {
        // The target is bound to imageView, so Glide ties the request to it even when the bitmap
        // ends up in longImageView. longImageView must be non-null, while loadingListener may be
        // null.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Loading is hidden before the null check, so a null bitmap still ends the
                        // loading state but leaves both views' visibility as it was.
                        if (loadingListener != null) {
                            loadingListener.onHideLoading();
                        }
                        if (resource != null) {
                            // 长图交给 SubsamplingScaleImageView 显示
                            final boolean isLongImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                            // Exactly one view is shown: the long-image view when MediaUtils.isLongImg is true
                            // for these dimensions, the ImageView otherwise.
                            longImageView.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                            imageView.setVisibility(!isLongImg ? View.VISIBLE : View.GONE);
                            if (isLongImg) {
                                // The long-image view gets quick scale, zoom and pan with a 100 ms
                                // double-tap zoom, then receives the bitmap with a fixed initial
                                // state.
                                longImageView.setQuickScaleEnabled(true);
                                longImageView.setZoomEnabled(true);
                                longImageView.setPanEnabled(true);
                                longImageView.setDoubleTapZoomDuration(100);
                                longImageView.setMinimumScaleType(2);
                                longImageView.setDoubleTapZoomDpi(2);
                                longImageView.setImage(ImageSource.cachedBitmap(resource),
                                        new ImageViewState(0, new PointF(0, 0), 0));
                            } else {
                                imageView.setImageBitmap(resource);
                            }
                        }
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        // super runs first so the base target can show the placeholder before the
                        // callback shows loading.
                        super.onLoadStarted(placeholder);
                        if (loadingListener != null) {
                            loadingListener.onShowLoading();
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed load also hides loading, so the callback gets a hide after a
                        // show on both success and failure.
                        super.onLoadFailed(errorDrawable);
                        if (loadingListener != null) {
                            loadingListener.onHideLoading();
                        }
                    }
                });
    }

    /**
     * Not an ImageEngine override; it decodes the URL as an animated GIF.
     */
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        Glide.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Thumbnails are decoded at 200 by 200 pixels and center-cropped, with the placeholder
        // shown until they arrive.
        Glide.with(context)
                .load(url).apply(new RequestOptions().override(200, 200).centerCrop().
                        placeholder(xyz.alvomex.wuster.R.drawable.img_placeholder)).into(imageView);
    }

    @Override
    public void loadFolderImage(final Context context, String url, final ImageView imageView) {
        // The 180 by 180 target is scaled by the one-half multiplier, so the bitmap is requested
        // at about 90 by 90 before cropping.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().override(180, 180)
                        .centerCrop()
                        .sizeMultiplier(1 / 2f)
                        .placeholder(xyz.alvomex.wuster.R.drawable.img_placeholder))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // 圆角图片
                        RoundedBitmapDrawable circleDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        // The radius is in pixels, so the corner looks smaller on denser screens.
                        circleDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circleDrawable);
                    }
                });
    }

}
