package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Stand-in for BadgeView's QBadgeView (not served here): a red badge with white text drawn over
 * the top-right corner of a target view. bindTarget puts the target into a FrameLayout that takes
 * its place and layout params in the parent, with the badge on top; hide clears the text.
 */
public class QBadgeView extends View implements Badge {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();
    private String badgeText;
    private float padding;
    private float offsetX;
    private float offsetY;
    private View targetView;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(px(11, true, TypedValue.COMPLEX_UNIT_SP));
        padding = px(5, true, TypedValue.COMPLEX_UNIT_DIP);
        offsetX = offsetY = px(1, true, TypedValue.COMPLEX_UNIT_DIP);
    }

    private float px(float value, boolean scaled, int unit) {
        return scaled ? TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics()) : value;
    }

    @Override
    public Badge setBadgeText(String text) {
        badgeText = text;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = px(padding, isDpValue, TypedValue.COMPLEX_UNIT_DIP);
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = px(offsetX, isDpValue, TypedValue.COMPLEX_UNIT_DIP);
        this.offsetY = px(offsetY, isDpValue, TypedValue.COMPLEX_UNIT_DIP);
        invalidate();
        return this;
    }

    @Override
    public Badge bindTarget(View target) {
        if (targetView == target) return this;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        targetView = target;
        // When the target's parent is not a ViewGroup, the target is only stored and no badge
        // appears, whereas the library throws IllegalStateException in that case.
        ViewParent parent = target.getParent();
        if (parent instanceof BadgeContainer) {
            ((BadgeContainer) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            group.removeView(target);
            BadgeContainer container = new BadgeContainer(getContext());
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
            group.addView(container, index, params);
        }
        return this;
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored and the badge only loses its text, while in the library true
        // can play a dismiss animation before hiding.
        setBadgeText(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeText == null || targetView == null) return;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float height = textHeight + padding;
        float width = Math.max(height, textPaint.measureText(badgeText) + 2 * padding);
        float right = targetView.getRight() - offsetX;
        float top = targetView.getTop() + offsetY;
        if (TextUtils.getTrimmedLength(badgeText) <= 1 && width <= height) {
            float radius = height / 2;
            canvas.drawCircle(right - radius, top + radius, radius, backgroundPaint);
        } else {
            badgeRect.set(right - width, top, right, top + height);
            canvas.drawRoundRect(badgeRect, height / 2, height / 2, backgroundPaint);
        }
        float centerY = top + height / 2 - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(badgeText, right - width / 2, centerY, textPaint);
    }

    /** The frame that stands in the target's place, drawing the badge over the target. */
    private static final class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
            setClipChildren(false);
        }
    }
}
