/*
 * Turns plain text into clickable spans and passes touches that miss them to the parent. setText
 * scans any text that is not Spanned with LINKS and wraps each match in a ClickableSpan that
 * reports to the listener set at click time. LinkMovementMethod, set in the constructor, delivers
 * those clicks. onTouchEvent asks onLink whether a press starts on a span and declines the gesture
 * if it does not.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text of a post: #tags#, @users and web links in it are clickable and reported to the
 * OnLinkClickListener. A touch elsewhere on the text goes on to the views below, such as the row.
 */
public class PostTextView extends AppCompatTextView {
    /** Group 1 a #tag#, group 2 an @user, group 3 a web link. */
    public static final Pattern LINKS = Pattern.compile(
            "#([^#|.\\s]{1,24})#|@([\\w\\u4e00-\\u9fa5-]{1,24})|(https?://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|])");

    private OnLinkClickListener listener;

    public PostTextView(Context context) {
        this(context, null);
    }

    public PostTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    /** A touch that starts off every link is left to the parent, so that the post row gets the click. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means this view gets no later events of that gesture, so
        // the whole tap, click included, goes to the parent.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !onLink(event)) return false;
        return super.onTouchEvent(event);
    }

    private boolean onLink(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null || !(getText() instanceof Spanned)) return false;
        // Touch coordinates are moved into layout space by removing the padding and adding the
        // scroll before the line and character are looked up.
        int line = layout.getLineForVertical((int) event.getY() - getTotalPaddingTop() + getScrollY());
        float x = event.getX() - getTotalPaddingLeft() + getScrollX();
        // A touch beside a line's text, such as past the end of a short last line, counts as off
        // every link, even though getOffsetForHorizontal would snap it to the nearest character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return false;
        int offset = layout.getOffsetForHorizontal(line, x);
        return ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class).length > 0;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text that is already Spanned, such as text set again from getText, is kept as given and
        // not scanned again; null passes through too.
        if (text == null || text instanceof Spanned) {
            super.setText(text, type);
            return;
        }
        SpannableString s = new SpannableString(text);
        Matcher m = LINKS.matcher(text);
        while (m.find()) {
            final int group = m.group(1) != null ? 1 : m.group(2) != null ? 2 : 3;
            final String value = m.group(group);
            s.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener == null) return;
                    if (group == 1) listener.onTagClick(value);
                    else if (group == 2) listener.onUserClick(value);
                    else listener.onWebLinkClick(value);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(s, BufferType.SPANNABLE);
    }

    /**
     * Tag clicks go to onTagClick, which hands them on to onLinkClick unless overridden.
     */
    public interface OnLinkClickListener {
        default void onTagClick(String tag) {
            onLinkClick(tag);
        }

        default void onUserClick(String username) {
        }

        default void onWebLinkClick(String url) {
        }

        default void onLinkClick(String tag) {
        }
    }
}
