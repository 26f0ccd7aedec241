package com.warkiz.tickseekbar;

/** Stand-in for TickSeekBar's OnSeekChangeListener. */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(TickSeekBar seekBar);

    void onStopTrackingTouch(TickSeekBar seekBar);
}
