/*
 * One shared instance tracks the span pressed on ACTION_DOWN and unpresses it when the finger
 * moves off, lifts or cancels; every event invalidates the view before LinkMovementMethod handles
 * the click.
 */
package cn.iwgang.simplifyspan.other;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.iwgang.simplifyspan.customspan.CustomClickableSpan;

/**
 * Stand-in for SimplifySpan's CustomLinkMovementMethod: clicks on clickable spans, and the pressed
 * look of the span under the finger while it is down.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {
    private static CustomLinkMovementMethod instance;
    private CustomClickableSpan pressedSpan;

    public static CustomLinkMovementMethod getInstance() {
        if (instance == null) instance = new CustomLinkMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = spanAt(widget, buffer, event);
            if (pressedSpan != null) pressedSpan.setPressed(true);
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (pressedSpan != null && pressedSpan != spanAt(widget, buffer, event)) release();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            release();
        }
        widget.invalidate();
        return super.onTouchEvent(widget, buffer, event);
    }

    private void release() {
        if (pressedSpan != null) pressedSpan.setPressed(false);
        pressedSpan = null;
    }

    private static CustomClickableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) return null;
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        CustomClickableSpan[] spans = buffer.getSpans(offset, offset, CustomClickableSpan.class);
        return spans.length == 0 ? null : spans[0];
    }
}
