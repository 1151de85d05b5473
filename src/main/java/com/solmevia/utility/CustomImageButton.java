/*
 * An ImageButton that draws one line of bold text over its image on every draw; each setter stores
 * its value and invalidates, so the next draw uses it.
 */
package com.solmevia.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CustomImageButton extends ImageButton {

    private String text = "";
    private int textX = 15;
    private int textY = 20;
    /**
     * textSize and textColor stay 0 until set, and color 0 is fully transparent, so no text shows
     * before setTextColor is called.
     */
    private int textSize;
    private int textColor;

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public void setTextSize(int size) {
        this.textSize = size;
        invalidate();
    }

    public void setTextPosition(int x, int y) {
        this.textX = x;
        this.textY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the text lands on top of it.
        super.onDraw(canvas);
        Paint paint = new Paint();
        // With CENTER alignment, textX is the horizontal middle of the text and textY is its
        // baseline.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);
        paint.setTextSkewX(0f);
        paint.setUnderlineText(false);
        paint.setStrikeThruText(false);
        canvas.drawText(text, textX, textY, paint);
    }
}
