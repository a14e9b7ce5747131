/*
 * Shows the saved account list or, when that list is empty, a five-page help pager with indicator
 * dots and an add button that starts a QR scan. onAttach fetches the shared AccM instance, reloads
 * its info list and builds the list adapter. onCreateView inflates and wires the views. onResume
 * and the broadcast receiver both end in refreshMain, which uses the list's item count to choose
 * between the two layouts. The receiver is registered only between onResume and onPause, so it
 * fires only while the views it touches exist.
 */
package com.bravanex.irukey.doosan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.integration.android.IntentIntegrator;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;

public class ListFragment extends Fragment {

    /**
     * Fires on MainAdapter.Broadcast_MainReceive_Action. It reloads the adapter's data before
     * notifying, so both the rows and the list-or-empty choice in refreshMain reflect the new
     * contents.
     */
    private BroadcastReceiver BroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.refreshData();
            adapter.notifyDataSetChanged();
            refreshMain();
        }
    };

    private ViewPager empty_account;
    private ListView listAccount;
    private MainAdapter adapter;
    private AccM accountManager;
    private Button add_account;
    private LinearLayout layoutList;
    private NavigationTabBar navigationTabBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The shared instance is looked up from the attaching context, and its info list is
        // refreshed here, before the adapter is built and before onCreateView attaches that
        // adapter to the list.
        accountManager = AccM.getInstance(context);
        accountManager.refreshInfoList();
        adapter = new MainAdapter(context);
        // Asks the adapter to notify its list on each change by itself. The receiver, onResume and
        // refreshMain still call notifyDataSetChanged directly.
        adapter.setNotifyOnChange(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause. Unregistering a receiver
        // that was never registered throws IllegalArgumentException, so the two must stay
        // balanced.
        getContext().registerReceiver(BroadCastReceiver, new IntentFilter(MainAdapter.Broadcast_MainReceive_Action));
        adapter.notifyDataSetChanged();
        refreshMain();
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(BroadCastReceiver);
    }

    /**
     * Shows exactly one state. With at least one row, the list layout is shown and the help pager,
     * dots and add button are hidden; with zero rows, the reverse. It reads views assigned in
     * onCreateView, so it can only run after that.
     */
    private void refreshMain() {
        adapter.notifyDataSetChanged();
        // Notifying first keeps the count current. For example, once the last account is gone,
        // getCount() returns 0 and the empty-state views come back.
        if (listAccount.getCount() > 0) {
            empty_account.setVisibility(View.GONE);
            navigationTabBar.setVisibility(View.GONE);
            add_account.setVisibility(View.GONE);
            layoutList.setVisibility(View.VISIBLE);
        } else {
            empty_account.setVisibility(View.VISIBLE);
            navigationTabBar.setVisibility(View.VISIBLE);
            add_account.setVisibility(View.VISIBLE);
            layoutList.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        layoutList = rootView.findViewById(R.id.layout_list);
        empty_account = rootView.findViewById(R.id.vp_empty_account);
        add_account = rootView.findViewById(R.id.add_item);
        navigationTabBar = rootView.findViewById(R.id.pager_ntb);

        add_account.setText(R.string.button_add_account);

        // The same five step images as the help dialog, loaded here through Resources.getDrawable
        // on every release.
        empty_account.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view.equals(object);
            }

            @Override
            public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Inflated without a parent and then added to the container, because the adapter
                // must attach each page itself. The same view is returned as the page key.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_item, null, false);
                ImageView help_image = view.findViewById(R.id.empty_image);
                // Positions 0 to 4 map to step1 to step5, matching the count of 5 returned by
                // getCount.
                switch (position) {
                    case 0:
                        help_image.setImageDrawable(getResources().getDrawable(R.drawable.step1));
                        break;
                    case 1:
                        help_image.setImageDrawable(getResources().getDrawable(R.drawable.step2));
                        break;
                    case 2:
                        help_image.setImageDrawable(getResources().getDrawable(R.drawable.step3));
                        break;
                    case 3:
                        help_image.setImageDrawable(getResources().getDrawable(R.drawable.step4));
                        break;
                    case 4:
                        help_image.setImageDrawable(getResources().getDrawable(R.drawable.step5));
                        break;
                }
                container.addView(view);
                return view;
            }

            @Override
            public int getCount() {
                return 5;
            }
        });

        // The integrator is built on the hosting activity, so the scan result is delivered to that
        // activity's onActivityResult. MainActivity handles request code 31337 by opening
        // PinActivity with the scanned text.
        add_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator scanIntegrator = new IntentIntegrator(getActivity());
                // ZxingCapture replaces the library's default capture screen. Orientation is left
                // unlocked and the beep is turned off.
                scanIntegrator.setCaptureActivity(ZxingCapture.class);
                scanIntegrator.setRequestCode(31337);
                scanIntegrator.setOrientationLocked(false);
                scanIntegrator.setPrompt("QR Code를 비춰주세요.");
                scanIntegrator.setBeepEnabled(false);
                scanIntegrator.initiateScan();
            }
        });

        // One dot model per help page, with pass2 marking the selected page.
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

        navigationTabBar.setModels(models);
        // Ties the dots to the empty-state pager, starting on the first page.
        navigationTabBar.setViewPager(empty_account, 0);

        listAccount = rootView.findViewById(R.id.list_account);
        // Attaches the adapter built in onAttach. refreshMain later reads this ListView's count to
        // pick the layout.
        listAccount.setAdapter(adapter);
        return rootView;
    }
}
