/*
 * Draws the image drawable inside a rounded rectangle inset by the border width, with an optional
 * stroked rounded border over it, and can derive its height from its width. onSizeChanged builds
 * the outer and inner rectangles that onDraw needs. On each draw, createShader turns the drawable
 * into a bitmap shader whose matrix either fills the inner area (FIT_XY) or scales to cover it and
 * centres the overflow. The constructors and setters keep innerRadius equal to radius minus half
 * the border width. When both border width and radius are 0, plain ImageView drawing is used.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import xyz.alvomex.wuster.R;

/**
 * 圆角ImageView
 */
public final class RoundCornerImageView extends AppCompatImageView {
    /**
     * Holds the bitmap shader that onDraw sets on every draw, and fills the inner rounded
     * rectangle.
     */
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint strokePaint;
    /**
     * Local matrix for the shader; createShader sets it to null when the bitmap already matches
     * the inner size, and recreates it when it is needed again.
     */
    public Matrix shaderMatrix;

    public float borderWidth;//边框宽度
    public int borderColor;//边框颜色
    public float radius;// 圆角的大小
    /**
     * Kept as radius - borderWidth / 2, e.g. radius 20 and border 8 give 16.
     */
    public float innerRadius;//内圆角半径
    /**
     * Width divided by height; 0 leaves measuring to the superclass.
     */
    public float ratio;//宽度和高度的比例
    /**
     * Inset by half the border width, so a stroke of borderWidth centred on it reaches exactly to
     * the view edges.
     */
    public RectF rectF;//圆角矩形区域
    /**
     * Inset by the full border width; the image fills only this area. Both rectangles are built
     * only in onSizeChanged.
     */
    public RectF innerRectF;//内圆角矩形区域

    /**
     * Reads no attributes, so border, radius and ratio stay 0 and onDraw uses plain ImageView
     * drawing until the setters change them.
     */
    public RoundCornerImageView(Context context) {
        super(context);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        shaderMatrix = new Matrix();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        shaderMatrix = new Matrix();
        // Reads styleable entries by index (3 border width, 2 border color, 0 radius, 1 ratio),
        // each defaulting to 0; the TypedArray is recycled once they are read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        borderWidth = ta.getDimension(3, 0);
        borderColor = ta.getColor(2, 0);
        radius = ta.getDimension(0, 0);
        innerRadius = radius - borderWidth / 2;
        ratio = ta.getFloat(1, 0);
        ta.recycle();
    }

    /**
     * Like the one-argument constructor, it ignores attrs for the border, radius and ratio fields.
     */
    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        shaderMatrix = new Matrix();
    }

    public final int roundToInt(float value) {
        return Math.round(value);
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is rendered into a new bitmap that
     * fills the drawable's bounds.
     */
    public final Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmap;
        Bitmap.Config config = drawable.getAlpha() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        if (drawable instanceof ColorDrawable) {
            // A 2x2 bitmap is enough for a ColorDrawable, because the CLAMP shader repeats its
            // edge pixels across the whole area.
            bitmap = Bitmap.createBitmap(2, 2, config);
        } else {
            // Uses the intrinsic size, or the view size when there is none, kept at least 1 since
            // Bitmap.createBitmap rejects zero or negative sizes.
            int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
            int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
            bitmap = Bitmap.createBitmap(Math.max(1, bw), Math.max(1, bh), config);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scaling is worked out against the area inside the border, and the result is shifted by
     * borderWidth so it lines up with innerRectF.
     */
    public final BitmapShader createShader(Drawable drawable) {
        Bitmap bitmap = toBitmap(drawable);
        Shader.TileMode mode = Shader.TileMode.CLAMP;
        BitmapShader bitmapShader = new BitmapShader(bitmap, mode, mode);
        int iw = bitmap.getWidth();
        int ih = bitmap.getHeight();
        // Inner size, e.g. a 200x100 view with border 4 gives w=192, h=92.
        int w = roundToInt(getWidth() - getBorderWidth() * 2);
        int h = roundToInt(getHeight() - getBorderWidth() * 2);
        // When the bitmap already matches the inner size, no matrix is used and the shader draws
        // it unscaled from the canvas origin.
        boolean sameSize = (iw < 0 || w == iw) && (ih < 0 || h == ih);
        float scale = 0.0F;
        float dx = 0.0F;
        float dy = 0.0F;
        if (iw > 0 && ih > 0) {
            float viewWidth = (float) w;
            float imageWidth = (float) iw;
            // Takes the larger of the two ratios so the image covers the inner area in both
            // directions; 400x200 into 192x92 gives max(0.48, 0.46) = 0.48.
            scale = Math.max(viewWidth / imageWidth, (float) h / (float) ih);
            drawable.setBounds(0, 0, iw, ih);
            if (sameSize) {
                this.shaderMatrix = null;
            } else if (this.shaderMatrix == null) {
                this.shaderMatrix = new Matrix();
            }

            // FIT_XY stretches each axis on its own, so the aspect ratio is not kept.
            if (ScaleType.FIT_XY == getScaleType()) {
                Matrix matrix = this.shaderMatrix;
                if (matrix != null) {
                    matrix.setScale((float) w / (float) iw, (float) h / (float) ih);
                }

                matrix = this.shaderMatrix;
                if (matrix != null) {
                    matrix.postTranslate(getBorderWidth(), getBorderWidth());
                }
            } else if (iw * h > w * ih) {
                dx = (float) w - scale * (float) iw;
                dx *= 0.5F;
                Matrix matrix = this.shaderMatrix;
                if (matrix != null) {
                    matrix.setScale(scale, scale);
                }

                matrix = this.shaderMatrix;
                if (matrix != null) {
                    matrix.postTranslate(getBorderWidth() + dx, getBorderWidth() + 0.0F);
                }
            } else {
                dy = (float) h - scale * (float) ih;
                dy *= 0.5F;
                Matrix matrix = this.shaderMatrix;
                if (matrix != null) {
                    matrix.setScale(scale, scale);
                }

                matrix = this.shaderMatrix;
                if (matrix != null) {
                    matrix.postTranslate(getBorderWidth() + dx, getBorderWidth() + dy);
                }
            }
        } else {
            drawable.setBounds(0, 0, w, h);
            this.shaderMatrix = null;
        }

        bitmapShader.setLocalMatrix(this.shaderMatrix);
        return bitmapShader;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // With no drawable nothing is drawn, not even the border.
        if (getDrawable() == null) {
            return;
        }
        if (this.borderWidth == 0.0F && this.radius == 0.0F) {
            super.onDraw(canvas);
        } else {
            this.strokePaint.setColor(this.borderColor);
            this.strokePaint.setStrokeWidth(this.borderWidth);
            Paint paint = this.fillPaint;
            Drawable drawable = this.getDrawable();
            // The shader is rebuilt on every draw, so it follows changes to the drawable, the size
            // and the scale type.
            paint.setShader(this.createShader(drawable));
            RectF rect = this.innerRectF;

            // innerRadius is used for the fill so its curve matches the inner edge of the stroke.
            float cornerRadius = this.innerRadius;
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, this.fillPaint);
            if (this.borderWidth > 0.0F) {
                rect = this.rectF;

                cornerRadius = this.radius;
                // The stroke is drawn after the fill, so it covers the edge of the image.
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, this.strokePaint);
            }
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 0 keeps normal measuring; otherwise the height spec is ignored and the height
        // comes from the width.
        if (this.ratio == 0.0F) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // e.g. width 300 with ratio 1.5 gives height 200.
            int heightSize = roundToInt((float) widthSize / this.ratio);
            this.setMeasuredDimension(widthSize, heightSize);
        }

    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both rectangles use the new size; drawing before the first size change has no rectangles
        // to use.
        this.rectF = new RectF(this.borderWidth / 2, this.borderWidth / 2, (float) this.getWidth() - this.borderWidth / 2, (float) this.getHeight() - this.borderWidth / 2);
        this.innerRectF = new RectF(this.borderWidth, this.borderWidth, (float) this.getWidth() - this.borderWidth, (float) this.getHeight() - this.borderWidth);
    }

    public final int getBorderColor() {
        return this.borderColor;
    }

    public final void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        this.invalidate();
    }

    public final float getBorderWidth() {
        return this.borderWidth;
    }

    /**
     * Only innerRadius is derived here; the rectangles keep the insets from the last
     * onSizeChanged.
     */
    public final void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        this.innerRadius = this.radius - this.borderWidth / 2;
        this.invalidate();
    }

    public final float getRadius() {
        return this.radius;
    }

    public final void setRadius(float radius) {
        this.radius = radius;
        this.innerRadius = radius - this.borderWidth / 2;
        this.invalidate();
    }

    public final float getRatio() {
        return this.ratio;
    }

    /**
     * Ratio changes the measured height, so a new layout pass is requested rather than a redraw.
     */
    public final void setRatio(float ratio) {
        this.ratio = ratio;
        this.requestLayout();
    }
}
