/*
 * After each measure pass, reports through an OnLineBreakListener how many lines the text takes
 * and a character offset where the visible text ends. A callback must be set before the first
 * measure and a layout must exist then, because onMeasure uses both without checks.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SpannableTextView extends AppCompatTextView {
    public OnLineBreakListener callback;

    public interface OnLineBreakListener {
        void onLineBreak(int line, long charIndex);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        int lines = layout.getLineCount();
        TextPaint paint = getPaint();
        // When the line count equals getMaxLines, counting starts at the end of the second-to-last
        // line. Characters after that point are added one at a time until their summed width
        // passes the measured width. For example, a start of 50 with 12 characters fitting reports
        // 62. This branch needs at least two lines.
        if (lines == this.getMaxLines()) {
            int lastCursor = layout.getLineEnd(lines - 2);
            String lastLineStr = getText().subSequence(lastCursor, getText().length()).toString();
            int lastWordCursor = 0, sumWidth = 0;
            while (lastWordCursor < lastLineStr.length()) {
                sumWidth = (int) (sumWidth + paint.measureText(lastLineStr, lastWordCursor, lastWordCursor + 1));
                if (sumWidth > getMeasuredWidth()) {
                    break;
                }
                lastWordCursor++;
            }
            lastCursor = lastCursor + lastWordCursor;
            callback.onLineBreak(lines, lastCursor);
            return;
        }
        // Otherwise the reported offset is the end of the last laid-out line.
        callback.onLineBreak(lines, layout.getLineEnd(lines - 1));
    }

    public void setCallback(OnLineBreakListener callback) {
        this.callback = callback;
    }
}
