package com.zhpan.bannerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BannerViewPager 3 (com.zhpan.bannerview, not served here): a ViewPager2 that shows
 * a {@link BaseBannerAdapter}'s pages, loops and turns them every interval while shown and the
 * lifecycle is resumed, pauses while touched, and reports page clicks with the data position.
 */
public class BannerViewPager<T> extends RelativeLayout {
    private final ViewPager2 viewPager;
    private BaseBannerAdapter<T> adapter;
    private boolean canLoop = true;
    private int interval = 3000;
    private OnPageClickListener pageClickListener;
    private boolean resumed = true;
    private final Runnable turnPage = this::turnPage;
    private final LifecycleEventObserver lifecycleObserver = this::onLifecycleEvent;

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        // Only the ViewPager2 is added, so this stub draws no indicator, while the library's
        // BannerViewPager shows an indicator over the pages by default.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver(lifecycleObserver);
        return this;
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    /** Milliseconds between automatic page turns. */
    public BannerViewPager<T> setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    /** Space in pixels between pages. */
    public BannerViewPager<T> setPageMargin(int pageMargin) {
        viewPager.setPageTransformer(new MarginPageTransformer(pageMargin));
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
        if (adapter != null) adapter.pageClickListener = listener;
        return this;
    }

    public BannerViewPager<T> setOffScreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
        return this;
    }

    public void create() {
        create(new ArrayList<>());
    }

    public void create(List<T> data) {
        if (adapter == null) throw new IllegalStateException("You must set adapter for BannerViewPager");
        adapter.canLoop = canLoop;
        adapter.pageClickListener = pageClickListener;
        adapter.setData(data);
        viewPager.setAdapter(adapter);
        resetCurrentItem();
    }

    public void refreshData(List<T> data) {
        if (adapter == null) return;
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        resetCurrentItem();
    }

    /** The banner's own data list (an ArrayList), empty before create. */
    public List<T> getData() {
        return adapter == null ? new ArrayList<>() : adapter.data;
    }

    private void resetCurrentItem() {
        int size = adapter.data.size();
        viewPager.setCurrentItem(adapter.isLooping() ? size * (BaseBannerAdapter.LOOP_TIMES / 2) : 0, false);
        restartLoop();
    }

    private void restartLoop() {
        removeCallbacks(turnPage);
        // Turning always starts here once there are two or more items, because this stub has no
        // switch for it, unlike the library's setAutoPlay(false).
        if (resumed && isAttachedToWindow() && adapter != null && adapter.data.size() > 1) {
            postDelayed(turnPage, interval);
        }
    }

    private void turnPage() {
        int next = viewPager.getCurrentItem() + 1;
        viewPager.setCurrentItem(next < adapter.getItemCount() ? next : 0, next < adapter.getItemCount());
        restartLoop();
    }

    private void onLifecycleEvent(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            resumed = true;
            restartLoop();
        } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
            resumed = false;
            removeCallbacks(turnPage);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) removeCallbacks(turnPage);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) restartLoop();
        return super.dispatchTouchEvent(ev);
    }
}
