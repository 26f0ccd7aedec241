/*
 * Shows a row of tags as images inline with text and reports taps on them. buildTagText
 * concatenates the tags followed by the content, then covers each tag's characters with a TagSpan
 * whose drawable is a bitmap snapshot of the inflated layout_tag view. onTouchEvent maps a touch
 * point back to a character offset, looks up TagSpans there and, on release, passes the first one
 * to the registered OnTagClickListener. Without a listener, touches get the default TextView
 * handling.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Arrays;
import java.util.List;

import xyz.alvomex.wuster.R;

public class TagTextView extends AppCompatTextView {

    public OnTagClickListener tagClickListener;

    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 计算字符串所在的位置
     */
    public final int charOffset(List<String> tags, int position) {
        // Tags sit back to back at the start of the text, so a tag's start offset is the summed
        // length of the earlier tags: for ["ab", "cde"], index 1 starts at 2.
        int count = 0;
        for (int i = 0; i < position; i++) {
            count = count + tags.get(i).length();
        }
        return count;
    }

    public void buildTagText(String content, List<String> tags) {
        // 构建对应的文本内容
        StringBuffer str_tags = new StringBuffer();
        for (String tag : tags) {
            str_tags.append(tag);
        }
        str_tags.append(content);

        SpannableString spannableString = new SpannableString(str_tags);

        for (int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i);
            TagSpan span = TagSpan.create(this.getContext(), tag);
            int setSpanStart = charOffset(tags, i);
            int setSpanEnd = setSpanStart + tag.length();
            new StringBuilder().append("the start is").append(setSpanStart)
                    .append("the end is").append(setSpanEnd);
            // Each span covers exactly its tag's characters, [start, start + length), so "cde"
            // above gets [2, 5) and those characters are drawn as the image.
            spannableString.setSpan(span, setSpanStart, setSpanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        setText(spannableString);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void setText(CharSequence charaSequence, BufferType type) {
        super.setText(charaSequence, type);

    }

    /**
     * 自定义Span
     */
    public static class TagSpan extends ImageSpan {
        public final String tag;


        public TagSpan(Drawable d, int verticalAlignment, String tag) {
            super(d, verticalAlignment);
            this.tag = tag;
        }

        public static TagSpan create(Context mContext, String tag) {
            // Inflated without a parent, so the view is measured and laid out by hand in toBitmap.
            View rl_text_tag = LayoutInflater.from(mContext).inflate(R.layout.layout_tag, null);
            TextView tvTag = (TextView) rl_text_tag.findViewById(R.id.tvTag);

            tvTag.setText(tag);
            // The bitmap must be made before the bounds are set: toBitmap's measure and layout are
            // what give tvTag a non-zero width and height.
            Bitmap bitmap = TagSpan.toBitmap(rl_text_tag);
            Drawable d = new BitmapDrawable(mContext.getResources(), bitmap);
            // Bounds use the inner text view's size, not the whole inflated layout's.
            d.setBounds(0, 0, tvTag.getWidth(), tvTag.getHeight());
            TagSpan tagSpan = new TagSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM, tag);
            return tagSpan;
        }

        public static Bitmap toBitmap(View view) {
            // UNSPECIFIED specs let the view take its natural size with no limit.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);


            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // getDrawingCache then returns the bitmap rendered here at the measured size.
            view.buildDrawingCache();

            return view.getDrawingCache();

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.tagClickListener == null)
            return super.onTouchEvent(event);
        CharSequence text = getText();
        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts the touch point to layout coordinates by removing padding and adding the
            // scroll offset.
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            float left = layout.getPrimaryHorizontal(off);
            // Nudges the offset one step toward the side of the character boundary the touch fell
            // on before looking up spans.
            if (left < x) {
                off++;
            } else {
                off--;
            }

            // A zero-length query returns the spans at that offset; only the first is reported.
            TagSpan[] link = stext.getSpans(off, off, TagSpan.class);
            if (link.length != 0) {
                // The tag callback fires on release; on press the view performs a click and
                // returns true so it keeps receiving the rest of the gesture, including the
                // release.
                if (action == MotionEvent.ACTION_UP) {
                    tagClickListener.onTagClick(link[0]);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    performClick();
                }
                return true;
            } else {
                // Touches off a tag perform a click and return false, so after a press elsewhere
                // the rest of that gesture is not delivered to this view.
                performClick();
            }
        }
        return false;
    }


    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    public interface OnTagClickListener {
        void onTagClick(TagSpan span);
    }

    /**
     * Null is ignored; otherwise the tags are shown with no trailing content.
     */
    public void setTags(String... tags) {
        if (tags == null) {
            return;
        }
        buildTagText("", Arrays.asList(tags));
    }


}
