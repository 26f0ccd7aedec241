/*
 * Keeps liked and count in fields and redraws from them in refresh, which the constructor and
 * every setter call. The label word is read once, from the text the layout gave at construction.
 * refresh rebuilds "word count" only after setCount has run, so until then the view shows that
 * text unchanged.
 */
package xyz.alvomex.wuster.views.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import xyz.alvomex.wuster.R;

/**
 * A like/count toggle: an icon with its word from the layout, and the count beside the word once
 * a count is given; until then its own text stays. A click goes to the button-click listener when
 * one is set; otherwise it flips the liked state and reports it to the like listener.
 */
public class LikeButton extends AppCompatTextView {
    private boolean liked;
    private int count;
    /**
     * Becomes true on the first setCount and is never reset, so from then on refresh always
     * overwrites the text.
     */
    private boolean counted;
    private final CharSequence word;
    private OnLikeListener likeListener;
    private OnButtonClickListener buttonClickListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        word = getText();
        setGravity(Gravity.CENTER_VERTICAL);
        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
        setCompoundDrawablePadding(6);
        setPadding(12, 8, 12, 8);
        setOnClickListener(v -> onButtonClick());
        refresh();
    }

    private void onButtonClick() {
        if (buttonClickListener != null) {
            buttonClickListener.onClick(this);
            return;
        }
        // When a button-click listener is set, the branch above returns first and the liked state
        // is left for the caller to change through setLiked.
        setLiked(!liked);
        if (likeListener != null) {
            if (liked) likeListener.onLiked(this);
            else likeListener.onUnliked(this);
        }
    }

    private void refresh() {
        // trim drops the leading space when the word is empty: the word "Like" with count 3 gives
        // "Like 3", and no word gives "3".
        if (counted) setText((word + " " + count).trim());
        setSelected(liked);
        setTextColor(getResources().getColor(liked ? R.color.red : R.color.secondaryBtnText));
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        refresh();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        counted = true;
        refresh();
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.likeListener = listener;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public interface OnLikeListener {
        void onLiked(LikeButton likeButton);

        void onUnliked(LikeButton likeButton);
    }

    public interface OnButtonClickListener {
        void onClick(LikeButton likeButton);
    }
}
