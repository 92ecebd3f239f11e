/*
 * Inflates the fixed about layout and sets the shared dashboard toolbar's title each time the view
 * is created.
 */
package com.torvavan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the app's about text.
 */
public class AboutFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the static DashboardActivity.toolbar, so it throws if that field is still null
        // when this view is built.
        DashboardActivity.toolbar.setTitle("About Us");
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
