/*
 * Hosts the mobile and DTH recharge screens as two swipeable pages inside this fragment.
 * onCreateView inflates the layout and sets the toolbar title through DashboardActivity's static
 * toolbar. It then gives the ViewPager an adapter that makes the pages and their tab titles.
 */
package com.torvavan.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvavan.DashboardActivity;
import com.torvavan.R;

/**
 * Holds the mobile and the DTH recharge screens as two pages.
 */
public class RechargeFragment extends Fragment {
    LinearLayout thelayout;
    ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_recharge, container, false);
        DashboardActivity.toolbar.setTitle("Recharge");
        viewPager = thelayout.findViewById(R.id.viewPager);
        // The adapter uses the child fragment manager, so the two pages are owned by this fragment
        // rather than by the activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getCount is 2, so only positions 0 and 1 are asked for. Position 0 is the mobile
                // page, and every other position gets the DTH page.
                if (position == 0) {
                    return RechargeMobileFragment.newInstance();
                }
                return RechargeDthFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The titles follow the same order as getItem: "Mobile" for 0 and "DTH" for 1.
                return position == 0 ? "Mobile" : "DTH";
            }
        });
        return thelayout;
    }
}
