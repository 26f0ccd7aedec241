package com.warkiz.tickseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import xyz.alvomex.wuster.R;

/**
 * Stand-in for TickSeekBar (com.warkiz.tickseekbar, not served here): a seek bar over whole
 * steps from tsb_min to tsb_max (layout attributes, 0 and 100 by default; tsb_progress sets the
 * start) that reports every change, by the user or by setProgress, to its listener.
 */
public class TickSeekBar extends FrameLayout {
    private final SeekBar seekBar;
    private final int min;
    private OnSeekChangeListener listener;

    public TickSeekBar(Context context) {
        this(context, null);
    }

    public TickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TickSeekBar);
        min = Math.round(a.getFloat(R.styleable.TickSeekBar_tsb_min, 0));
        int max = Math.round(a.getFloat(R.styleable.TickSeekBar_tsb_max, 100));
        float progress = a.getFloat(R.styleable.TickSeekBar_tsb_progress, min);
        a.recycle();
        seekBar = new SeekBar(context);
        seekBar.setMax(Math.max(0, max - min));
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                if (listener != null) listener.onSeeking(new SeekParams(TickSeekBar.this, value + min, fromUser));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStartTrackingTouch(TickSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStopTrackingTouch(TickSeekBar.this);
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** Rounded to the nearest step and kept between min and max. */
    public void setProgress(float progress) {
        seekBar.setProgress(Math.round(progress) - min);
    }

    public int getProgress() {
        return seekBar.getProgress() + min;
    }

    public float getProgressFloat() {
        // Never fractional here, unlike TickSeekBar with float progress enabled.
        return getProgress();
    }
}
