/*
 * Renders rainpass views into bitmaps and checks pixels and state. CircleView and
 * HorizontalProgressView must colour the share of a 30-unit period that has passed.
 * CircleAnimIndicator must tag and animate the selected dot and its predecessor. CommonPreference
 * must grey a disabled title and pass clicks and check changes to listeners once they are set.
 */
package com.solvelin.rainpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bravanex.irukey.doosan.R;
import com.solvelin.rainpass.guide.CircleAnimIndicator;
import com.solvelin.rainpass.setting.CommonPreference;
import com.solvelin.rainpass.ui.CircleView;
import com.solvelin.rainpass.ui.HorizontalProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Canvas drawing produce real pixels, which getPixel reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RainpassUiTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private static Bitmap render(View view, int width, int height) {
        // Measures with EXACTLY specs and then lays out, so the view has the given size before it
        // draws into an ARGB_8888 bitmap of the same size.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void circleViewSweepsTheShareOfThePeriodInItsXmlColours() {
        // Inflated from fragment_code so the circle takes its colours from that layout's XML; the
        // parent only supplies layout params and is not attached.
        View code = LayoutInflater.from(context).inflate(R.layout.fragment_code, new FrameLayout(context), false);
        CircleView circle = code.findViewById(R.id.circle);
        circle.setPeriod(30);
        // 7.5 of 30 is a quarter, so only the upper right quadrant, at (140, 60), shows primary,
        // and the two lower quadrants show circle_back.
        circle.draw(7.5f);
        Bitmap bitmap = render(circle, 200, 200);
        assertEquals(context.getColor(R.color.primary), bitmap.getPixel(140, 60));
        assertEquals(context.getColor(R.color.circle_back), bitmap.getPixel(60, 140));
        assertEquals(context.getColor(R.color.circle_back), bitmap.getPixel(140, 140));
    }

    @Test
    public void horizontalProgressFillsTheShareOfThePeriodInItsXmlColours() {
        HorizontalProgressView bar = new HorizontalProgressView(context, Robolectric.buildAttributeSet()
                .addAttribute(com.solvelin.rainpass.lib.R.attr.progressForeColor, "#FFFF0000")
                .addAttribute(com.solvelin.rainpass.lib.R.attr.progressBackColor, "#FF00FF00").build());
        bar.setPeriod(30);
        // 15 of 30 is half, so x = 75 in the left half of a 300-wide bar is the fore colour and x
        // = 225 is the back colour.
        bar.draw(15f);
        Bitmap bitmap = render(bar, 300, 50);
        assertEquals(0xFFFF0000, bitmap.getPixel(75, 25));
        assertEquals(0xFF00FF00, bitmap.getPixel(225, 25));
    }

    @Test
    public void indicatorMarksAndAnimatesTheSelectedDot() {
        CircleAnimIndicator indicator = new CircleAnimIndicator(context);
        indicator.createDotPanel(3, R.drawable.pass1, R.drawable.pass2, R.drawable.pass2, R.drawable.pass2);
        indicator.selectDot(1);
        ImageView previous = (ImageView) indicator.getChildAt(0), selected = (ImageView) indicator.getChildAt(1);
        // Each dot keeps its state as a tag keyed by its own id: true for the selected dot, false
        // for the dot selected before it.
        assertEquals(true, selected.getTag(selected.getId()));
        assertTrue(selected.getAnimation() instanceof ScaleAnimation);
        assertEquals(false, previous.getTag(previous.getId()));
        assertNotNull(previous.getAnimation());
        // Dot 2 was never selected, so it has no animation.
        assertEquals(null, indicator.getChildAt(2).getAnimation());
    }

    @Test
    public void commonPreferenceForwardsClicksAndCheckChangesAndGreysWhenDisabled() {
        CommonPreference preference = new CommonPreference(context);
        preference.setTitle("Fingerprint");
        preference.setEnabled(false);
        View row = preference.getView(null, new FrameLayout(context));
        TextView title = row.findViewById(android.R.id.title);
        assertEquals(context.getColor(R.color.settingitem_text_disable), title.getCurrentTextColor());

        boolean[] clicked = {false};
        Object[] changed = {null};
        // A click before any listener is set must not fail, and it sets nothing.
        preference.onClick(row);
        preference.setOnPreferenceClickListener(p -> clicked[0] = true);
        // Records the value and accepts the change whenever the value is not null.
        preference.setOnPreferenceChangeListener((p, value) -> (changed[0] = value) != null);
        preference.onClick(row);
        // The switch state reaches the change listener as Boolean true.
        preference.onCheckedChanged(new Switch(context), true);
        assertTrue(clicked[0]);
        assertEquals(true, changed[0]);
    }
}
