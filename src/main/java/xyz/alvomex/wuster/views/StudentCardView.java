/*
 * Renders a student ID card by drawing name, student number, department and an optional photo onto
 * a mutable copy of the student_card drawable, then shows that bitmap scaled to the view's width.
 * Text and photo positions are fractions of a 754 by 474 reference card, so they scale with
 * whatever size the drawable decodes to. setCardData supplies the data and a fresh base copy
 * before rendering; until it is called, cardImage stays null and nothing is drawn.
 */
package xyz.alvomex.wuster.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import xyz.alvomex.wuster.R;

public class StudentCardView extends View {
    public int baseWidth = 0;
    public int baseHeight = 0;
    public int titleTextSize;

    public String name;
    public String studentNo;
    public String department;
    public Bitmap photo;

    public TextPaint textPaint;

    public float nameX,nameY,numberY,deptY;
    public float photoX,photoY,photoRight,photoBottom;

    public Bitmap cardBase;
    public Bitmap cardImage;
    public Bitmap renderedCard;

    public StudentCardView(Context context) {
        super(context);
        initCard();
    }

    /**
     * Draws onto cardBase in place and returns that same bitmap, so a second call without a fresh
     * copy draws over the earlier text. Null fields fall back to placeholder text.
     */
    public final Bitmap renderCard() {
        if (name == null)
            name = "加载中...";
        if (studentNo == null)
            studentNo = "加载中...";
        if (department == null)
            department = "Loading...";
        // Example: a base 1508 px wide gives nameX = 1508 * 192 / 754 = 384.
        nameX = baseWidth * 192.0f / 754.0f;
        nameY = baseHeight * 160.0f / 474.0f;
        numberY = baseHeight * 218.0f / 474.0f;
        deptY = baseHeight * 275.0f / 474.0f;
        photoX = baseWidth * 553.0f / 754.0f;
        photoY = baseHeight * 72.0f / 474.0f;
        photoRight = baseWidth * 725.0f / 754.0f;
        photoBottom = baseHeight * 296.0f / 474.0f;
        if (photo != null) {
            // ratio is false, so the photo is stretched to exactly fill the box rather than kept
            // in proportion.
            photo = scaleBitmap(photo, (int)(photoRight - photoX), (int)(photoBottom - photoY), false);
        }
        Canvas canvas = new Canvas(cardBase);
        if (name.length() > 2)
            canvas.drawText(name, nameX, nameY, textPaint);
        else {
            // Names of one or two characters get an ideographic space after each character,
            // spreading them out, so a two-character name takes four characters of width.
            StringBuilder sb = new StringBuilder();
            for(char c: name.toCharArray())
                sb.append(c).append("　");
            canvas.drawText(sb.toString(), nameX, nameY, textPaint);
        }
        canvas.drawText(studentNo, nameX, numberY, textPaint);
        canvas.drawText(department, nameX, deptY, textPaint);
        if (photo != null) {
            canvas.drawBitmap(photo, photoX, photoY, textPaint);
        }
        return renderedCard = cardBase;
    }

    public final void initCard() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setFakeBoldText(true);
        Bitmap base = BitmapFactory.decodeResource(getResources(),R.drawable.student_card);
        // The decoded resource is copied as mutable ARGB_8888 because a Canvas can only draw into
        // a mutable bitmap.
        cardBase = base.copy(Bitmap.Config.ARGB_8888,true);
        baseWidth = cardBase.getWidth();
        baseHeight = cardBase.getHeight();
        // Text size is 40/1080 of the base width, so a 1080 px wide base uses 40 px text.
        titleTextSize = baseWidth * 40 / 1080;
        textPaint.setTextSize(titleTextSize);
        // The result is not assigned to cardImage here, so onDraw skips drawing until setCardData
        // runs.
        renderCard();
    }
    public void setCardData(String name, String studentNo, String department, Bitmap photo) {
        this.name = name;
        this.studentNo = studentNo;
        this.department = department;
        this.photo = photo;
        // A fresh copy is decoded so the new text is not drawn over the previous card's.
        cardBase = BitmapFactory.decodeResource(getResources(),R.drawable.student_card).copy(Bitmap.Config.ARGB_8888,true);
        cardImage = renderCard();
        postInvalidate();
    }
    public StudentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCard();
    }
    public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight, boolean ratio) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        // With ratio true, newHeight is ignored and the height follows the aspect ratio in integer
        // math: 754x474 scaled to width 377 gives 474*377/754 = 237.
        int nh = ratio ? (height * newWidth / width) : newHeight;
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) nh) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    public Bitmap getCardImage() {
        return cardImage;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cardImage == null) return;
        super.onDraw(canvas);
        // Replaces cardImage with a copy scaled to the current view width, keeping its aspect
        // ratio.
        cardImage = scaleBitmap(cardImage, getWidth(), 0, true);
        canvas.drawBitmap(cardImage,0,0,textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height follows the base card's aspect ratio with integer division, e.g. width 1080 on a
        // 754x474 base gives 678.
        int height = width * baseHeight / baseWidth;
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
