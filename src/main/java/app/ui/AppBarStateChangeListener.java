/*
 * Turns AppBarLayout offset callbacks into three states. onOffsetUpdate receives every raw offset,
 * while onStateChanged fires only when the new state differs from the stored one. The stored state
 * starts as IDLE, so a first partial-scroll offset reports nothing.
 */
package app.ui;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,//展开
        COLLAPSED,//折叠
        IDLE
    }

    public State mCurrentState = State.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        onOffsetUpdate(appBarLayout, i);
        // Offset 0 is expanded; otherwise the magnitude decides: with a total scroll range of 300,
        // -300 is collapsed and -150 is IDLE.
        if (i == 0) {
            if (mCurrentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            mCurrentState = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (mCurrentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            mCurrentState = State.COLLAPSED;
        } else {
            if (mCurrentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            mCurrentState = State.IDLE;
        }
    }

    public void onOffsetUpdate(AppBarLayout appBarLayout, int i) {

    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
