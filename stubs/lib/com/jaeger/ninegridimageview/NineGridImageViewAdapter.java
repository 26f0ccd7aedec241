package com.jaeger.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for NineGridImageView's adapter: makes the image views and loads each image. */
public abstract class NineGridImageViewAdapter<T> {
    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
