/*
 * Stand-in for the NavigationTabBar library (devlight.io.library.ntb), which no registry serves:
 * a small working tab bar. Each model is an equal cell with its icon (its selected icon when it
 * is the current tab), its title and its badge, drawn in the model's colour. A tap selects that
 * tab's page of the ViewPager; a page change marks its tab and reaches the listener set here.
 */
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class NavigationTabBar extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Model> models = new ArrayList<>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private int index;

    public NavigationTabBar(Context context) {
        super(context);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class Model {
        private final Drawable icon;
        private final int color;
        private Drawable selectedIcon;
        private String title;
        private boolean badgeShown;

        private Model(Builder builder) {
            icon = builder.icon;
            color = builder.color;
            selectedIcon = builder.selectedIcon;
            title = builder.title;
        }

        public void showBadge() {
            badgeShown = true;
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private Drawable selectedIcon;
            private String title;

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Builder selectedIcon(Drawable selectedIcon) {
                this.selectedIcon = selectedIcon;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }

    public void setModels(List<Model> models) {
        this.models = models;
        invalidate();
    }

    public List<Model> getModels() {
        return models;
    }

    public void setViewPager(ViewPager viewPager, int index) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        this.index = index;
        viewPager.setCurrentItem(index);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !models.isEmpty() && viewPager != null) {
            int tab = (int) (event.getX() * models.size() / getWidth());
            viewPager.setCurrentItem(Math.max(0, Math.min(models.size() - 1, tab)));
        }
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        index = position;
        invalidate();
        if (onPageChangeListener != null) onPageChangeListener.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) onPageChangeListener.onPageScrollStateChanged(state);
    }

    /**
     * Draws each tab as a still cell, with a tint under the current one and a plain red dot as its
     * badge; the library instead animates a pointer between tabs and draws its badges with a
     * title.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (models.isEmpty()) return;
        int cell = getWidth() / models.size();
        int height = getHeight();
        paint.setTextSize(height / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            int left = i * cell;
            if (i == index) {
                paint.setColor(model.color);
                paint.setAlpha(0x50);
                canvas.drawRect(left, 0, left + cell, height, paint);
            }
            Drawable icon = i == index && model.selectedIcon != null ? model.selectedIcon : model.icon;
            int size = Math.min(cell, model.title == null ? height : height * 3 / 5) * 3 / 4;
            int top = model.title == null ? (height - size) / 2 : height / 10;
            icon.setBounds(left + (cell - size) / 2, top, left + (cell + size) / 2, top + size);
            icon.draw(canvas);
            paint.setColor(model.color);
            if (model.title != null) canvas.drawText(model.title, left + cell / 2f, height - height / 10f, paint);
            if (model.badgeShown) {
                paint.setColor(Color.RED);
                canvas.drawCircle(left + (cell + size) / 2f, top, height / 16f, paint);
            }
        }
    }
}
