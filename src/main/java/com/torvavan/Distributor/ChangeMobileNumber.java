/*
 * Collects an old and a new ten-digit mobile, shows both in a confirmation dialog and, once
 * confirmed, posts them to ChangeMobile through FormRequest.confirm. Validation, dialog and
 * request run in that order inside the button's click handler. FormRequest adds the member's token
 * and id, shows each reply element, and runs the clearing callback for each element whose Status
 * is True.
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
import com.torvavan.FormRequest;
import com.torvavan.MyValidator;
import com.torvavan.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the mobile of one of the distributor's retailers: ChangeMobile with the old and the new
 * number, sent once the distributor confirms.
 */
public class ChangeMobileNumber extends Fragment {
    LinearLayout thelayout;
    EditText etOldMobile, etNewMobile;
    Button btnChange;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_changemobile, container, false);
        DashboardActivity.toolbar.setTitle("Change Mobile");

        etOldMobile = thelayout.findViewById(R.id.etOldMobile);
        etNewMobile = thelayout.findViewById(R.id.etNewMobile);
        btnChange = thelayout.findViewById(R.id.btnChange);

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both mobiles are checked before the results are combined, so each invalid field
                // gets its own error mark instead of stopping at the first failure.
                boolean isValid = MyValidator.isValidMobile(etOldMobile);
                if (!MyValidator.isValidMobile(etNewMobile)) {
                    isValid = false;
                }
                if (isValid) {
                    String oldMobile = etOldMobile.getText().toString().trim();
                    String newMobile = etNewMobile.getText().toString().trim();
                    Map<String, String> params = new HashMap<>();
                    params.put("OldMobile", oldMobile);
                    params.put("NewMobile", newMobile);
                    // The message shows the trimmed numbers, the same values put in params;
                    // nothing is sent if the distributor picks No.
                    FormRequest.confirm(getActivity(), "Old Mobile : " + oldMobile + "\nNew Mobile : " + newMobile, "ChangeMobile", params, new Runnable() {
                        @Override
                        public void run() {
                            // Runs only on a True Status, so after a failure the typed numbers
                            // stay for correction.
                            etOldMobile.setText("");
                            etNewMobile.setText("");
                        }
                    });
                }
            }
        });
        return thelayout;
    }
}
