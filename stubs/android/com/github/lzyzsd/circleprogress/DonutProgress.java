// Stand-in for DonutProgress of the circleprogress library, whose served 1.1.0 lacks
// setDonut_progress(String) and setText(String): a ring whose finished arc covers the given
// percentage, with a text in its middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a gray ring, a colored arc from the top covering the progress percent, and centered text,
 * all sized from the view's smaller side.
 */
public class DonutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float progress;
    private String text = "";
    private int textColor = Color.DKGRAY;
    private int finishedStrokeColor = Color.parseColor("#3498db");

    public DonutProgress(Context context, AttributeSet attrs) {
        // The donut_* XML attributes that the library reads are ignored here, so colors and sizes
        // start fixed.
        super(context, attrs);
    }

    // Takes the percentage as text ("1.25"), which also becomes the text in the middle.
    public void setDonut_progress(String percent) {
        progress = Float.parseFloat(percent);
        text = percent + "%";
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        float left = (getWidth() - size + stroke) / 2;
        float top = (getHeight() - size + stroke) / 2;
        ring.set(left, top, left + size - stroke, top + size - stroke);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(ring, paint);
        paint.setColor(finishedStrokeColor);
        canvas.drawArc(ring, -90, 360 * progress / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
