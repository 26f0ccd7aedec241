/*
 * Colours hashtags and web links inside an editable text field. Every text set through setText
 * passes through highlightLinks, which strips old colour spans and adds new ones. The attached
 * watcher reapplies the text after an edit, at most once per second, timed with a static timestamp
 * that all instances share.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.alvomex.wuster.R;

public class PostEditText extends TextInputEditText {
    /**
     * Colour for tag and link spans; it stays 0 when no attributes are given.
     */
    public int linkColor;

    /**
     * Static, so an edit in any instance delays re-highlighting in all of them.
     */
    public static long lastEditTime;

    public final TextWatcher highlightWatcher = new TextWatcher() { // 1초의 딜레이
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Edits within 1000 ms of the last re-highlight leave the text as it is, so colours
            // can lag until a later edit.
            if(System.currentTimeMillis() - getLastEditTime() > 1000) {
                // Removed first, because setText would otherwise call this watcher again
                // recursively.
                removeTextChangedListener(this);
                // The cursor position is saved because setText resets the selection.
                var p = getSelectionStart();
                setText(s);
                setSelection(p);
                System.out.println(s);
                addTextChangedListener(this);
                setLastEditTime(System.currentTimeMillis());
            }

        }
    };

    public static long getLastEditTime() {
        return lastEditTime;
    }

    public static long setLastEditTime(long lastEditTime) {
        PostEditText.lastEditTime = lastEditTime;
        return lastEditTime;
    }

    public SpannableString highlightLinks(CharSequence s) {
        SpannableString spannableString = new SpannableString(s);
        // Old colour spans are cleared so text that no longer matches loses its colour.
        for (ForegroundColorSpan oldSpan : spannableString.getSpans(0, spannableString.length(), ForegroundColorSpan.class)) {
            spannableString.removeSpan(oldSpan);
        }
        Matcher matcher;
        Pattern tagOrLink = Pattern.compile("(#[^#|.]{0,24}#)|(https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|])");

        matcher = tagOrLink.matcher(spannableString);
        if (matcher.find()) {
            matcher.reset();
        }
        while (matcher.find()) {
            var tag = matcher.group(1);
            var link = matcher.group(2);

            if (tag != null) {
                int linkStart = matcher.start(1);
                int linkEnd = linkStart + tag.length();
                // Exclusive-exclusive spans do not grow when text is typed at their edges.
                spannableString.setSpan(new ForegroundColorSpan(linkColor), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (link != null) {
                int linkStart = matcher.start(2);
                int linkEnd = linkStart + link.length();
                spannableString.setSpan(new ForegroundColorSpan(linkColor), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    public PostEditText(Context context) {
        super(context);
        initAttributes(context, null); // 스타일을 적용하지 않음
    }

    public PostEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        addTextChangedListener(highlightWatcher);
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PostEditText);
            // Reads index 0 of the PostEditText styleable, defaulting to blue; a zero colour is
            // ignored and leaves linkColor at 0.
            int _linkColor = a.getColor(0, Color.BLUE);
            if (_linkColor != 0) {
                setLinkHighlightColor(_linkColor);
            }
            a.recycle();
        }
    }

    public int getLinkHighLightColor() {
        return linkColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setLinkHighlightColor(int color) {
        linkColor = color;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null becomes empty text before highlighting.
        CharSequence processedText = highlightLinks(text == null ? "" : text);
        super.setText(processedText, type);
    }
}
