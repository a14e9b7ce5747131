/*
 * Shows a full-screen, dimmed help dialog that pages through five step images, with a row of five
 * indicator dots underneath. The constructor only stores the caller's click listener. onCreate
 * builds everything: it wires that listener to the OK button, gives the pager an inline adapter
 * that inflates one image page per position, and binds the dot bar to the same pager. The
 * adapter's page count, its five image cases and the five dot models must stay in agreement.
 */
package com.bravanex.irukey.doosan;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;

public class HelpDialog extends Dialog {
    private Button mTopButton;
    /**
     * Supplied by the caller and attached to the OK button in onCreate. The dialog adds no
     * dismissal of its own, so what OK does depends entirely on this listener.
     */
    private View.OnClickListener mTopClickListener;
    private ViewPager vp_help;

    public HelpDialog(Context context, View.OnClickListener singleListener) {
        // The translucent no-title theme lets the dimmed content behind the dialog show through
        // around its layout.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mTopClickListener = singleListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // dimAmount only takes effect because FLAG_DIM_BEHIND is set. The value runs from 0 (no
        // dimming) to 1 (fully dark), so 0.8 leaves the content behind mostly darkened.
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        // The content view must be set before the findViewById calls below, which would otherwise
        // find nothing.
        setContentView(R.layout.dialog_help);
        mTopButton = findViewById(R.id.help_ok);
        mTopButton.setOnClickListener(mTopClickListener);

        vp_help = findViewById(R.id.vp_help);
        // Each page is its own inflated view, and that view doubles as the key object that
        // ViewPager later passes to isViewFromObject and destroyItem.
        vp_help.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The key returned by instantiateItem is the page view itself, so plain equality
                // identifies which view belongs to which page.
                return view.equals(object);
            }

            // Removes the page view that instantiateItem added, so pages that scroll out of the
            // kept range leave the container.
            @Override
            public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Inflated with no parent and added to the container further down. The adapter has
                // to attach the page itself, then return it as the page key.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_item, null, false);
                ImageView help_image = view.findViewById(R.id.empty_image);
                // Positions 0 to 4 map to step1 to step5. getCount keeps positions inside this
                // range, so no default case is needed.
                switch (position) {
                    case 0:
                        // Context.getDrawable(int) exists only from Lollipop (API 21), so older
                        // releases load the image through Resources.getDrawable instead. Each case
                        // below repeats this choice for its own image.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            help_image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.step1));
                        } else {
                            help_image.setImageDrawable(getContext().getDrawable(R.drawable.step1));
                        }
                        break;
                    case 1:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            help_image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.step2));
                        } else {
                            help_image.setImageDrawable(getContext().getDrawable(R.drawable.step2));
                        }
                        break;
                    case 2:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            help_image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.step3));
                        } else {
                            help_image.setImageDrawable(getContext().getDrawable(R.drawable.step3));
                        }
                        break;
                    case 3:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            help_image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.step4));
                        } else {
                            help_image.setImageDrawable(getContext().getDrawable(R.drawable.step4));
                        }
                        break;
                    case 4:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            help_image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.step5));
                        } else {
                            help_image.setImageDrawable(getContext().getDrawable(R.drawable.step5));
                        }
                        break;
                }
                container.addView(view);
                return view;
            }

            @Override
            public int getCount() {
                // Must match the five switch cases above and the five dot models below.
                return 5;
            }

        });

        // Five identical models give one dot per page: the selected page shows pass2 and the
        // others show pass1.
        NavigationTabBar navigationTabBarr = findViewById(R.id.pager_ntb);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        models.add(
                new NavigationTabBar.Model.Builder(
                        getContext().getResources().getDrawable(R.drawable.pass1),
                        Color.WHITE
                ).selectedIcon(getContext().getResources().getDrawable(R.drawable.pass2)).build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getContext().getResources().getDrawable(R.drawable.pass1),
                        Color.WHITE
                ).selectedIcon(getContext().getResources().getDrawable(R.drawable.pass2)).build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getContext().getResources().getDrawable(R.drawable.pass1),
                        Color.WHITE
                ).selectedIcon(getContext().getResources().getDrawable(R.drawable.pass2)).build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getContext().getResources().getDrawable(R.drawable.pass1),
                        Color.WHITE
                ).selectedIcon(getContext().getResources().getDrawable(R.drawable.pass2)).build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getContext().getResources().getDrawable(R.drawable.pass1),
                        Color.WHITE
                ).selectedIcon(getContext().getResources().getDrawable(R.drawable.pass2)).build()
        );

       navigationTabBarr.setModels(models);
        // Binding lets the bar follow and drive the pager, starting on index 0, the first step
        // image.
        navigationTabBarr.setViewPager(vp_help, 0);
    }

}
