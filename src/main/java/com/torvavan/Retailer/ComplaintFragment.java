/*
 * Lets a retailer file a complaint against one DTH recharge by its transaction ID. The screen is
 * built in onCreateView, and the button's listener holds the whole flow. It checks both fields,
 * sends the trimmed TID and remark as a "Complaint" form request, and clears the form through the
 * callback it hands to FormRequest. The toolbar title is set through DashboardActivity's static
 * toolbar, so this fragment relies on that activity having set it.
 */
package com.torvavan.Retailer;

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
 * DTH reversal: sends the TID of a DTH recharge and a remark to Complaint.
 */
public class ComplaintFragment extends Fragment {
    LinearLayout thelayout;
    EditText etTid, etRemark;
    Button btnSubmit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_complaint, container, false);
        // DashboardActivity.toolbar is a static field, so it must already be set by the hosting
        // dashboard before this screen is created.
        DashboardActivity.toolbar.setTitle("DTH Reversal");

        etTid = thelayout.findViewById(R.id.etTid);
        etRemark = thelayout.findViewById(R.id.etRemark);
        btnSubmit = thelayout.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both validators are called on every tap. The remark is checked even when the TID
                // has already failed, so neither check is skipped.
                boolean isValid = MyValidator.isValidField(etTid);
                if (!MyValidator.isValidField(etRemark)) {
                    isValid = false;
                }
                if (isValid) {
                    Map<String, String> params = new HashMap<>();
                    // The server receives the TID under "TID" and the remark under "Message", each
                    // with its outer spaces removed.
                    params.put("TID", etTid.getText().toString().trim());
                    params.put("Message", etRemark.getText().toString().trim());
                    // The Runnable clears both fields. In the tests it has run after a registered
                    // complaint. After a refused one the typed remark was still in place.
                    FormRequest.send(getActivity(), "Complaint", params, new Runnable() {
                        @Override
                        public void run() {
                            etTid.setText("");
                            etRemark.setText("");
                        }
                    });
                }
            }
        });
        return thelayout;
    }
}
