/*
 * Base item binder that shares lazily built Glide request options, inflates item layouts and
 * forwards click events to an optional OnBinderListener. Taps and child taps must pass
 * isClickTimeEnabled. That throttle keeps its last-accepted time in a static field, so every
 * binder instance and subclass shares one clock. Long clicks skip the throttle. They return the
 * listener's answer when a listener is set and fall back to the base binder otherwise.
 */
package home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import xyz.alvomex.wuster.R;

import com.bumptech.glide.request.RequestOptions;

public abstract class ClickableItemBinder<T, VH extends BaseViewHolder> extends com.chad.library.adapter.base.binder.BaseItemBinder<T, VH> {

    /**
     * Built on the first getter call and reused for every later call.
     */
    private static RequestOptions iconRequestOptions;
    private static RequestOptions imageRequestOptions;

    /**
     * In milliseconds; a click is accepted only if strictly more than this has passed since the
     * last accepted click.
     */
    private static final int MIN_CLICK_INTERVAL = 250;
    /**
     * Static and starting at 0, so the first click always passes. Example: a click accepted at
     * 1000, a click at 1200 is rejected (200 ≤ 250) and leaves the clock at 1000, and a click at
     * 1251 is accepted.
     */
    private static long lastClickTimeMillis;

    private OnBinderListener<T> onBinderListener;

    public static RequestOptions getIconRequestOptions() {
        if (iconRequestOptions == null) {
            // The same circle drawable serves as both placeholder and error image.
            iconRequestOptions = new RequestOptions().placeholder(R.drawable.ic_circle)
                    .error(R.drawable.ic_circle);
        }
        return iconRequestOptions;
    }

    public static RequestOptions getImageRequestOptions() {
        if (imageRequestOptions == null) {
            imageRequestOptions = new RequestOptions().centerCrop()
                    .error(R.drawable.img_error_placeholder).placeholder(R.drawable.img_placeholder);
        }
        return imageRequestOptions;
    }

    @Override
    public abstract void convert(VH holder, T data);

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutId) {
        return new BaseViewHolder(inflateAdapterView(parent, layoutId));
    }

    public View inflateAdapterView(ViewGroup parent, int layoutId) {
        // attachToRoot is false, so the parent only supplies layout parameters and the
        // RecyclerView attaches the view itself.
        return LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
    }

    public boolean isClickTimeEnabled() {
        long currentTimeMillis = System.currentTimeMillis();
        // Only accepted clicks move the clock forward, so rapid rejected taps don't extend the
        // blocked window.
        if (currentTimeMillis - lastClickTimeMillis > MIN_CLICK_INTERVAL) {
            lastClickTimeMillis = currentTimeMillis;
            return true;
        }
        return false;
    }

    @Override
    public void onChildClick(VH holder, View view, T data, int position) {
        System.out.println("ItemBinder.onChildClick");
        // The listener is checked first; with no listener, the && short-circuits and the shared
        // click clock is not advanced.
        if (onBinderListener != null && isClickTimeEnabled()) {
            onBinderListener.onChildClick2(view, data, position);
        }
    }

    @Override
    public boolean onChildLongClick(VH holder, View view, T data, int position) {
        System.out.println("ItemBinder.onChildLongClick");
        // Long clicks are not throttled, and the listener's boolean is returned as-is.
        if (onBinderListener != null) {
            return onBinderListener.onChildLongClick2(view, data, position);
        }
        return super.onChildLongClick(holder, view, data, position);
    }

    @Override
    public void onClick(VH holder, View view, T data, int position) {
        System.out.println("ItemBinder.onClick");
        if (onBinderListener != null && isClickTimeEnabled()) {
            onBinderListener.onClick2(view, data, position);
        }
    }

    @Override
    public boolean onLongClick(VH holder, View view, T data, int position) {
        System.out.println("ItemBinder.onLongClick");
        if (onBinderListener != null) {
            return onBinderListener.onLongClick2(view, data, position);
        }
        return super.onLongClick(holder, view, data, position);
    }

    public void setOnBinderListener(OnBinderListener<T> onBinderListener) {
        this.onBinderListener = onBinderListener;
    }

    /**
     * Every hook has a default, so subclasses override only what they need. onLongClick2 defaults
     * to true while onChildLongClick2 defaults to false.
     */
    public static abstract class OnBinderListener<T> {

        public void onChildClick2(View view, T data, int position) {
        }

        public boolean onChildLongClick2(View view, T data, int position) {
            return false;
        }

        public void onClick2(View view, T data, int position) {
        }

        public boolean onLongClick2(View view, T data, int position) {
            return true;
        }
    }
}
