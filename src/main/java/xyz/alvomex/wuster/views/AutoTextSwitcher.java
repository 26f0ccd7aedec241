/*
 * Text switcher that cycles through a list of strings every duration seconds with slide-down
 * animations. An RxJava interval started in the constructor ticks on a background scheduler and
 * hands each count to showNextText on the main thread. The subscription is disposed when the view
 * leaves its window and recreated when it returns. Ticks change nothing until bindLifecycle
 * reports the owner as resumed and a non-empty list is set.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import xyz.alvomex.wuster.R;

public class AutoTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {
    public List<String> textList;
    public int paddingTop = 0;
    public int paddingRight = 0;
    public int paddingBottom = 0;
    public int paddingLeft = 0;
    public int textColor = Color.BLACK;
    public int textSize = 14;
    /**
     * Only read when startAutoSwitch runs, from the constructor or on reattach to a window, so
     * setDuration afterwards does not change the running interval.
     */
    public int duration = 3; // 秒
    
    public boolean resumed = false;
    public String currentText = null;
    
    private Disposable switchDisposable;
    
    public AutoTextSwitcher(Context context) {
        this(context, null);
    }
    
    public AutoTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public void setPadding(int padding) {
        this.setPadding(padding, padding, padding, padding);
    }
    
    /**
     * Padding, color and size are applied only in makeView, to the child TextViews; this override
     * stores the padding and does not pad the switcher itself.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }
    
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
    
    public void bindLifecycle(LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            resumed = true;
        }
        // Each lifecycle event recomputes resumed, so switching pauses when the owner drops below
        // RESUMED and continues when it returns.
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) this::updateResumed);
    }
    
    private void updateResumed(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        resumed = lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }
    
    public final void init() {
        // ViewSwitcher.setFactory builds both child views at once, so makeView runs here with the
        // field values current during construction.
        setFactory(this);
        setInAnimation(getContext(), R.anim.anim_slide_down_in);
        setOutAnimation(getContext(), R.anim.anim_slide_down_out);
        startAutoSwitch();
    }
    
    @Override
    public View makeView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        TextView t = new TextView(getContext());
        t.setLayoutParams(layoutParams);
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setMaxLines(1);
        t.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        t.setTextColor(textColor);
        t.setTextSize(textSize);
        t.setClickable(false);
        return t;
    }
    
    public static Long increment(Long l) throws Throwable {
        return l + 1;
    }
    
    private void showNextText(Long aLong) throws Throwable {
        if (!resumed) {
            return;
        }
        if (getTextList() == null || getTextList().size() == 0) {
            return;
        }
        // Counts arrive as 1, 2, 3 after increment; with three items and the first one shown by
        // setTextList, the ticks show items 1, 2, 0, 1 and so on.
        String newText = getTextList().get((int) (aLong % getTextList().size()));
        setText(newText);
        currentText = newText;
    }
    
    public final void startAutoSwitch() {
        // interval(duration, duration) waits one full period before the first tick; e.g. with 3
        // seconds the text first changes at 3 s, then at 6 s.
        switchDisposable = Observable.interval(duration, duration, TimeUnit.SECONDS)
                .map(AutoTextSwitcher::increment)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showNextText);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already started a subscription, so the first attach leaves it
        // running; a new one starts only after a detach has disposed it, and it reads duration
        // afresh.
        if (switchDisposable == null || switchDisposable.isDisposed()) {
            startAutoSwitch();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        if (switchDisposable != null) {
            switchDisposable.dispose();
        }
        super.onDetachedFromWindow();
    }
    
    public int getDuration() {
        return duration;
    }
    
    public String getCurrentText() {
        // Before any tick currentText is null, so the first list item is reported, which is what
        // setTextList displayed.
        if (getTextList() == null || getTextList().size() == 0) {
            return currentText;
        }
        if (currentText == null) {
            return getTextList().get(0);
        } else {
            return currentText;
        }
    }
    
    public void setDuration(int duration) {
        this.duration = duration;
    }
    
    public List<String> getTextList() {
        return textList;
    }
    
    public void setTextList(List<String> textList) {
        this.textList = textList;
        // An empty list keeps whatever text is already shown.
        if (textList.size() != 0) {
            setText(textList.get(0));
        }
    }
    
}
