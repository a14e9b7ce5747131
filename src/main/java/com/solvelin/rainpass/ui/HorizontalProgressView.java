/*
 * Draws a horizontal bar whose filled part grows with progress measured against a period, over a
 * full-width background. Callers set the period, pass progress through draw and trigger a redraw.
 * onDraw recomputes both rectangles from the canvas size.
 */
package com.solvelin.rainpass.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.solvelin.rainpass.lib.R;

public class HorizontalProgressView extends View {

    private Paint mPaint;
    private Paint mBackPaint;
    /**
     * Progress uses the same units as this value, and the bar is full when the two are equal.
     */
    private float period_ = 30;
    private float progress_;

    private RectF rect_;
    private RectF backRect_;

    public HorizontalProgressView(Context context) {
        super(context, null);
    }


    public HorizontalProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.HorizontalProgressView);

        // 색깔을 읽는다.
        init(
                a.getColor(R.styleable.HorizontalProgressView_progressForeColor, 0xFF3166BD),
                a.getColor(R.styleable.HorizontalProgressView_progressBackColor,0xFFFFFFFF));
        a.recycle();
    }



    /**
     * Only stores the value, which is drawn on the next onDraw.
     */
    public void draw(float duration){
        progress_ = duration;
    }

    public void setPeriod(int time){period_ = time;}


    /**
     * onDraw replaces the fixed 300 by 50 rectangles set here with ones sized to the canvas.
     */
    public void init(int foreColor, int backColor) {
        progress_ = 0;

        //rectangle of the progress view
        rect_ = new RectF(0.0f, 0.0f, 300.0f, 50.0f);
        backRect_ = new RectF(0.0f, 0.0f, 300.0f, 50.0f);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(foreColor);

        mBackPaint = new Paint();
        mBackPaint.setAntiAlias(true);
        mBackPaint.setStyle(Paint.Style.FILL);
        mBackPaint.setColor(backColor);
    }

    public static float  convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public void setBackPaint(int color){
        mBackPaint.setColor(color);
    }

    @Override protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // With width 300 and period 30, each unit is 10 px, so progress 12 fills 120 px. Progress
        // above the period is not capped here.
        float unit = width / period_;
        rect_ = new RectF(0, 0, unit* progress_, height);
        backRect_ = new RectF(0, 0, width, height);
        // The background is drawn first, so the foreground bar paints over it.
        canvas.drawRect(backRect_, mBackPaint);
        canvas.drawRect(rect_, mPaint);
    }
}
