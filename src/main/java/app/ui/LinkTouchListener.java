/*
 * Routes TextView presses to clickable spans only when one lies under the finger. Down and up
 * events are mapped to a character offset; a hit forwards the event to the movement method and
 * moves focus. Misses and all other actions go to the view's own onTouchEvent. Exceptions are
 * printed and the touch is reported as unhandled.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LinkTouchListener implements View.OnTouchListener {

  /**
   * Only SpannedString and SpannableString are handled; other text, such as a plain String,
   * throws, which onTouch catches and answers with false.
   */
  public final ClickableSpan[] getClickableSpans(CharSequence text, int offset) throws Exception {
    if (text instanceof SpannedString) {
      return ((SpannedString) text).getSpans(offset, offset, ClickableSpan.class);
    } else if (text instanceof SpannableString) {
      return ((SpannableString) text).getSpans(offset, offset, ClickableSpan.class);
    } else {
      throw new RuntimeException("hans:not support text");
    }
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouch(View v, MotionEvent event) {
    // The cast is outside the try block, so the listener must be set on a TextView.
    TextView widget = (TextView) v;
    CharSequence text = widget.getText();
    try {
      int action = event.getAction();

      if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
        v.onTouchEvent(event);
        return false;
      }
      int x = (int) event.getX();
      int y = (int) event.getY();

      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();

      x += widget.getScrollX();
      y += widget.getScrollY();
      Layout layout = widget.getLayout();
      int line = layout.getLineForVertical(y);
      float lineResidue=layout.getLineRight(line);
      int offset = layout.getOffsetForHorizontal(line, x);

      // A press more than 20 pixels past the right end of its line counts as blank, even though an
      // offset is still found; e.g. line right 300 and x 325 is over.
      boolean isOver = x - lineResidue > 20;
      ClickableSpan[] link = getClickableSpans(text, offset);

      if (isOver || link.length == 0) {// 点击在空白处
        v.onTouchEvent(event);
      } else {

        if (text instanceof Spannable) {
          widget.getMovementMethod().onTouchEvent(widget, (Spannable) text, event);
        }

        if (action == MotionEvent.ACTION_DOWN) {
          v.requestFocusFromTouch();
        }

        if (action == MotionEvent.ACTION_UP) {
          v.clearFocus();
        }
      }
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }
}
