/*
 * Draws a circular timer: a full background ring or disc, plus a foreground arc from the top whose
 * sweep grows with elapsed time measured against a period. Callers set the period, feed elapsed
 * time through draw and trigger a redraw. onDraw sizes both arcs from the canvas and resets the
 * sweep once it reaches a full turn.
 */
package com.solvelin.rainpass.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.solvelin.rainpass.lib.R;

public class CircleView extends View {
    private static final String STYLE_FILL = "fill";
    private static final String STYLE_STROKE = "stroke";
    private boolean          mUseCenters;
    private float mSweep = 0;
    /**
     * Canvas angles start at 3 o'clock, so -90 starts the arc at 12 o'clock.
     */
    private float mStart = -90;
    private float period= 30;
    public String style = STYLE_FILL;
    private int radius = 200;
    /**
     * Inset in pixels from each canvas edge for the drawn ovals.
     */
    private int startR = 30;
    private int strokeWidth = 25;

    private Paint mPaint;
    private Paint mBackPaint;
    private RectF            mOvals;

    public CircleView(Context context) {
        super(context, null);
    }


    public CircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircleView);

        // 색깔을 읽는다.
        String temp = a.getString(R.styleable.CircleView_circleStyle);
        // A missing or empty circleStyle attribute falls back to fill, and any value other than
        // "fill" is drawn as stroke.
        String mode = STYLE_FILL;

        if(temp!=null && temp.compareTo("") != 0) {
            mode = temp;
        }
        init(mode,
                a.getColor(R.styleable.CircleView_backColor, 0xFFFDB913),
                a.getColor(R.styleable.CircleView_foreColor, 0xFFFFFFFF));
        a.recycle();
    }



    /**
     * Only stores the sweep, which appears on the next onDraw. With period 30, a duration of 15
     * gives 180 degrees.
     */
    public void draw(float duration){
        mSweep = (duration * 360) / period;
    }


    public void init(String style, int backColor, int foreColor) {
        mUseCenters = false;
        this.style = style;

        // onDraw rebuilds mOvals from the canvas size each time, so neither rectangle set here is
        // the one drawn.
        if(style.compareTo(STYLE_FILL) == 0) {

            int width = this.getWidth();
            int height = this.getHeight();

            mOvals = new RectF(width/2, height/2, radius, radius);

        } else {
            mOvals = new RectF(startR, startR, radius, radius);
        }


        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        if(style.compareTo(STYLE_FILL) == 0) {
            mPaint.setStyle(Paint.Style.FILL);
        } else { //display  progress bar
            mPaint.setStyle(Paint.Style.STROKE);
        }
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(foreColor);


        mBackPaint = new Paint();
        mBackPaint.setAntiAlias(true);

        if(style.compareTo(STYLE_FILL) == 0) {
            mBackPaint.setStyle(Paint.Style.FILL);
        } else { //display  progress bar
            mBackPaint.setStyle(Paint.Style.STROKE);
        }
        mBackPaint.setStrokeWidth(strokeWidth);
        mBackPaint.setColor(backColor);

    }

    /**
     * Divides by densityDpi / 160, so at 320 dpi 100 px gives 50 dp.
     */
    public static float  convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }


    public void setPeriod(float period){
        this.period = period;
    }

    public void setBackPaint(int color){
        mBackPaint.setColor(color);
    }

    private void drawArcs(Canvas canvas, RectF oval, boolean useCenter,
                          Paint paint) {
        // Fill style always passes true for useCenter, so the arc is drawn as a pie wedge. Stroke
        // style uses the caller's flag, which is false from onDraw, and gives an open arc.
        if(style.compareTo(STYLE_FILL) == 0) {
            //in this type. do not display border line.
            canvas.drawArc(oval, mStart, mSweep, true, paint);
        } else {
            //display  progress bar
            canvas.drawArc(oval, mStart, mSweep, useCenter, paint);
        }

    }

    @Override protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        mOvals = new RectF(startR, startR, width - startR, height - startR);
        // The foreground oval is one pixel larger on each side than the background oval.
        RectF oval2 = new RectF(startR-1, startR-1, width - startR + 1, height - startR + 1);

        // draw background circle
        canvas.drawArc(mOvals, mStart, 360, mUseCenters, mBackPaint);
        //draw twirl
        drawArcs(canvas, oval2, mUseCenters, mPaint);

        // The reset happens after drawing, so a full circle is shown once before the sweep starts
        // again at zero.
        if(mSweep >= 360) mSweep = 0;
    }
}
