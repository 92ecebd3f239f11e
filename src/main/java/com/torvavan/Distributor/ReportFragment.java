/*
 * Prefills both date fields with today's date and lets the user edit them and a search text. On
 * View it copies all three into the public static fields and then replaces the content frame with
 * ViewReport. The static fields carry the values to that screen, so they are written before the
 * transaction commits. They keep their last values until the next press of View.
 */
package com.torvavan.Distributor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torvavan.DashboardActivity;
import com.torvavan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes the report's date range (yyyy-MM-dd, both days included) and search text, then opens
 * ViewReport, which reads them from the static fields.
 */
public class ReportFragment extends Fragment {
    /**
     * Empty strings, never null, before the first press of View.
     */
    public static String fromDate = "", toDate = "", searchString = "";
    LinearLayout thelayout;
    EditText etFromDate, etToDate, etSearch;
    Button btnView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_report, container, false);
        DashboardActivity.toolbar.setTitle("Transaction Report");

        etFromDate = thelayout.findViewById(R.id.etFromDate);
        etToDate = thelayout.findViewById(R.id.etToDate);
        etSearch = thelayout.findViewById(R.id.etSearch);
        btnView = thelayout.findViewById(R.id.btnView);

        // Locale.US keeps a four-digit year and two-digit month and day in Western digits,
        // whatever the device language.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        etFromDate.setText(today);
        etToDate.setText(today);

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDate = etFromDate.getText().toString().trim();
                toDate = etToDate.getText().toString().trim();
                searchString = etSearch.getText().toString().trim();
                // The replace is not added to the back stack.
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new ViewReport())
                        .commit();
            }
        });
        return thelayout;
    }
}
