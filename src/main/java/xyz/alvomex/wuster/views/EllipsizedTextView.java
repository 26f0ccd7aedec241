/*
 * Cuts a TextView's text down to the lines that fit, then appends a colored ellipsis and a suffix
 * taken from the end of the full text. setText records each external text as originalText.
 * onMeasure restores that text and measures it; if the layout has more than maxLines lines or is
 * taller than the view, ellipsize rebuilds a shorter text. computeTrimLength decides how many
 * characters to drop, walking back by code points and treating each styled span as one unit via
 * findSpanRanges and findRange. The saveText flag keeps the shortened text from replacing
 * originalText.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.alvomex.wuster.R;

/**
 * 实现文本省略功能，且显示后缀文本
 */
public class EllipsizedTextView extends AppCompatTextView {
    public EllipsizedTextView(Context context) {
        this(context, null);
    }

    public EllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers such as saveText = true run only after super returns, so a setText
        // made by the superclass constructor stored nothing; the initial text is captured here
        // instead.
        originalText = getText();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EllipsizedTextView);
        // index 0: ellipsis text, index 1: ellipsis color
        this.ellipsis = typedArray.getText(0);
        this.ellipsisColor = typedArray.getColor(1, 0xFF000000);
        if (ellipsis == null) ellipsis = "...";
        typedArray.recycle();
        // Built once, so every ellipsize call appends the same colored span.
        ellipsisSpan = new SpannableString(ellipsis);
        ellipsisSpan.setSpan(new ForegroundColorSpan(ellipsisColor), 0, ellipsis.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Mirrors the value given to setMaxLines; zero or less turns off the line check in
     * exceedsMaxLines.
     */
    public int maxLines;
    /**
     * Set in onMeasure when the width spec is EXACTLY; setText then requests layout so the new
     * text gets measured and ellipsized again.
     */
    public boolean exactWidth;
    public final SpannableString ellipsisSpan;
    public CharSequence originalText;
    public final int ellipsisColor;
    /**
     * While false, setText leaves originalText alone; ellipsize clears it around its own setText
     * and append calls.
     */
    public boolean saveText = true;
    public CharSequence ellipsis;
    /**
     * Number of trailing characters of originalText repeated after the ellipsis. At 0 the suffix
     * is empty, and a value above the text length makes subSequence throw.
     */
    public int suffixLength;

    public final void ellipsize(Layout textLayout) {
        CharSequence suffix = originalText.subSequence(originalText.length() - suffixLength, originalText.length());
        final int maxWidth = textLayout.getWidth() - getPaddingLeft() - getPaddingRight();
        // At least one line is kept even when the view's height fits none.
        final int lineCount = Math.max(1, getVisibleLineCount(textLayout));
        final int lastLine = lineCount - 1;
        final int lastLineWidth = (int) textLayout.getLineWidth(lastLine);
        final int lastLineEnd = textLayout.getLineEnd(lastLine);
        final int w = (int) (Layout.getDesiredWidth(ellipsis, getPaint()) + Layout.getDesiredWidth(suffix, getPaint()));
        saveText = false;// 省略文本不添加到originalText
        if (lastLineWidth + w + 1 > maxWidth) {
            int trimLength = computeTrimLength((lastLineWidth + w + 1) - maxWidth, originalText.subSequence(0, lastLineEnd));
            setText(originalText.subSequence(0, lastLineEnd - trimLength));
            append(ellipsisSpan);
            append(suffix);

        } else {
            setText(originalText.subSequence(0, lastLineEnd));
            append(ellipsisSpan);
            append(suffix);
        }
        saveText = true;
    }

    /**
     * @return Range if text contains range, null otherwise.
     */
    public final Range<Integer> findRange(List<Range<Integer>> ranges, int cutOff) {
        if (ranges != null && !ranges.isEmpty()) {
            for (Range<Integer> range : ranges) {
                if (range.contains(cutOff)) {
                    return range;
                }
            }
        }
        return null;
    }

    /**
     * Collects the start and end of each CharacterStyle span; with no spans it returns the
     * immutable empty list.
     */
    public final List<Range<Integer>> findSpanRanges(CharSequence original) {
        Spannable spannable = SpannableStringBuilder.valueOf(original);
        CharacterStyle[] spanList = spannable.getSpans(0, spannable.length(), CharacterStyle.class);
        List<Range<Integer>> list;
        if (spanList == null || spanList.length == 0) {
            list = Collections.emptyList();
        } else {
            list = new ArrayList<>();
            for (CharacterStyle span : spanList) {
                list.add(new Range<>(spannable.getSpanStart(span), spannable.getSpanEnd(span)));
            }
        }
        return list;
    }

    /* Get the appropriate number of visible lines */
    public final int getVisibleLineCount(Layout layout) {
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (height < layout.getLineBottom(i)) {
                return i;
            }
        }
        return layout.getLineCount();
    }

    /**
     * @param overflow int
     * @param subText  which is part of (or entire) originalText
     * @return trim length of subText
     */
    public final int computeTrimLength(int overflow, CharSequence subText) {
        if (TextUtils.isEmpty(subText)) return 0;
        int trimIndex = subText.length();
        List<Range<Integer>> ranges = findSpanRanges(subText);
        String str = subText.toString();
        int length = subText.length();
        int cutOff = str.codePointCount(0, length);

        int trimOffset;
        int trimWidth = 0;
        while (cutOff > 0 && overflow > trimWidth) {
            trimIndex = str.offsetByCodePoints(0, cutOff - 1);

            // A position inside a span jumps to the span's start, so a styled run is dropped whole
            // instead of being cut.
            Range<Integer> range = findRange(ranges, trimIndex);
            if (range != null) {
                trimIndex = range.getLower();
                // cutOff becomes the code-point count before the span, so the next pass examines
                // the character just ahead of it.
                cutOff = str.codePointCount(0, trimIndex);

            } else cutOff--;

            // trimOffset plus trimIndex equals the length, so trim is always the tail from
            // trimIndex on.
            trimOffset = subText.length() - trimIndex;
            CharSequence trim = subText.subSequence(trimIndex, trimOffset + trimIndex);
            trimWidth = (int) Layout.getDesiredWidth(trim, getPaint());
        }
        // Length of the tail to drop; an empty subText already returned 0 above.
        return subText.length() - trimIndex;
    }

    public final boolean exceedsMaxLines(Layout textLayout) {
        final int lineCount = textLayout.getLineCount();
        // The line check applies only when maxLines is positive.
        return lineCount > maxLines && maxLines > 0;
    }

    public final boolean exceedsHeight(Layout layout) {
        // Compares the full layout height with the height left after vertical padding.
        return layout.getHeight() > (getMeasuredHeight() - getPaddingBottom() - getPaddingTop());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Restoring the full text first makes each pass start from originalText rather than from
        // an earlier ellipsized result.
        setText(originalText);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Any exception while ellipsizing is printed and swallowed, leaving whatever text was last
        // set.
        try {
            this.exactWidth = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY;
            Layout textLayout = getLayout();
            if (textLayout != null) {
                if (exceedsMaxLines(textLayout) || exceedsHeight(textLayout)) ellipsize(textLayout);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMaxLines(int maxlines) {
        // Calls super only when the value changes, and keeps the field in step for
        // exceedsMaxLines.
        if (maxLines != maxlines) {
            super.setMaxLines(maxlines);
            maxLines = maxlines;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (saveText) originalText = text;
        super.setText(text, type);
        // With an exact width, a text change requests layout so that onMeasure ellipsizes the new
        // text.
        if (exactWidth) requestLayout();
    }

    /**
     * Half-open interval [lower, upper) over any Comparable. The constructor rejects lower greater
     * than upper; equal bounds give an empty range.
     */
    public static final class Range<T extends Comparable<? super T>> {
        public final T lower;
        public final T upper;

        public Range(T lower, T upper) {
            this.lower = lower;
            this.upper = upper;
            if (lower.compareTo(upper) > 0) {
                throw new IllegalArgumentException("lower must be less than or equal to upper");
            }
        }

        public boolean contains(T value) {
            return value.compareTo(lower) >= 0 && value.compareTo(upper) < 0;
        }

        public T getLower() {
            return lower;
        }
    }
}
