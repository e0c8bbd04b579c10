/*
 * Custom view that fills a triangle 12 dp wide and 7 dp tall with its base along the top. The
 * shape and size are fixed at construction, and onDraw only repaints that path. The color stays
 * the Paint default of black until code in the same package calls setColor.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a small downward-pointing triangle.
 */
public class ArrowView extends View {

    private final int mWidth;
    private final int mHeight;
    private final Path mPath;
    private final Paint mPaint;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both sizes are converted to pixels once, here, and reused by the path and by onMeasure.
        mWidth = IndicatorUtils.dp2px(context, 12f);
        mHeight = IndicatorUtils.dp2px(context, 7f);

        // The path runs from the top-left corner to the top-right corner, then to the bottom
        // center, and closes, so the apex points down.
        mPath = new Path();
        mPath.moveTo(0, 0);
        mPath.lineTo(mWidth, 0);
        mPath.lineTo(mWidth / 2f, mHeight);
        mPath.close();

        // A new Paint uses the FILL style, so the triangle is drawn filled.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view always reports its fixed triangle size
        // whatever layout size it is given.
        setMeasuredDimension(mWidth, mHeight);
    }

    void setColor(int color) {
        mPaint.setColor(color);
        // invalidate schedules a redraw, so the new color shows on the next onDraw.
        invalidate();
    }
}
