package com.warkiz.tickseekbar;

/** Stand-in for TickSeekBar's SeekParams: the state handed to onSeeking. */
public class SeekParams {
    public final TickSeekBar seekBar;
    public final int progress;
    public final float progressFloat;
    public final boolean fromUser;

    SeekParams(TickSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        // Always a whole number here; TickSeekBar gives fractions when its progress is set to
        // float.
        this.progressFloat = progress;
        this.fromUser = fromUser;
    }
}
