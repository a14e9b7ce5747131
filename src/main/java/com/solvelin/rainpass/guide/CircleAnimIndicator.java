/*
 * Shows a horizontal row of dot images marking the current position, enlarging the selected dot
 * with a scale animation. createDotPanel builds ncount dots showing the default drawable and then
 * selects the first; selectDot swaps drawables and animates only dots whose state changes. Each
 * dot's enlarged state is kept as a Boolean view tag, so a dot is shrunk only if it was enlarged
 * before.
 */
package com.solvelin.rainpass.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CircleAnimIndicator extends LinearLayout {

    /**
     * Gap in pixels to the right of each dot except the last; only dots created after
     * setItemMargin use a new value.
     */
    private int itemMargin = 2;
    private Context mContext;
    private ImageView[] imageDot;
    private int mDefaultCircle;
    private int mSelectCircle;
    private int selectCircle1;
    private int selectCircle2;
    private int selectCircle3;
    /**
     * Length in milliseconds of both the grow and shrink animations.
     */
    private int animDuration = 250;


    public CircleAnimIndicator(Context context) {
        super(context);
        mContext = context;
    }

    public CircleAnimIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setAnimDuration(int duration)
    {
        animDuration = duration;
    }

    public void setItemMargin(int margin)
    {
        itemMargin = margin;
    }

    /**
     * Must run before selectDot, which reads imageDot; mSelectCircle starts as the first selected
     * drawable.
     */
    public void createDotPanel(int ncount, int defaultcircle, int selectcircle1, int selectcircle2, int selectcircle3) {

        mDefaultCircle = defaultcircle;
        selectCircle1 = selectcircle1;
        selectCircle2 = selectcircle2;
        selectCircle3 = selectcircle3;
        mSelectCircle = selectcircle1;
        imageDot = new ImageView[ncount];

        for (int i = 0; i < ncount; i++) {

            imageDot[i] = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            // Leaves the last dot without a trailing margin; with ncount 3, only dots 0 and 1 get
            // rightMargin.
            if(i+1 < ncount)
                params.rightMargin = itemMargin;
            params.gravity = Gravity.CENTER;
            imageDot[i].setLayoutParams(params);
            imageDot[i].setImageResource(defaultcircle);
            // False marks the dot as normal size, so the first selectDot runs no shrink animation
            // on it.
            imageDot[i].setTag(imageDot[i].getId(), false);
            addView(imageDot[i]);
        }
        selectDot(0);
    }

    public void selectDot(int idx) {

        for (int i = 0; i < imageDot.length; i++) {

            if(i == idx)
            {

                // Indexes 0, 1 and 2 each have their own selected drawable; any higher index
                // reuses whichever one was set last.
                if(idx == 0)
                    mSelectCircle = selectCircle1;
                else if(idx == 1)
                    mSelectCircle = selectCircle2;
                if(idx == 2)
                    mSelectCircle = selectCircle3;
                imageDot[i].setImageResource(mSelectCircle);
                selectScaleAnim(imageDot[i], 1.0f, 1.5f);
            }
            else
            {
                // Only a dot tagged as enlarged is reset and shrunk, so dots already at normal
                // size are not animated again.
                if ((Boolean)imageDot[i].getTag(imageDot[i].getId()) == true)
                {
                    imageDot[i].setImageResource(mDefaultCircle);
                    defaultScaleAnim(imageDot[i], 1.5f, 1.0f);
                }
            }
        }
    }
    public void selectScaleAnim(View view, float from, float to)
    {
        // Pivots at the view's centre (0.5, 0.5 of itself) so the dot grows in place; fillAfter
        // keeps the final scale after the animation ends.
        Animation animation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        animation.setFillAfter(true);
        animation.setDuration(animDuration);
        view.startAnimation(animation);
        // Records the enlarged state that the next selectDot checks.
        view.setTag(view.getId(), true);
    }
    public void defaultScaleAnim(View view, float from, float to)
    {
        Animation animation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        animation.setFillAfter(true);
        animation.setDuration(animDuration);
        view.startAnimation(animation);
        view.setTag(view.getId(), false);
    }
}
