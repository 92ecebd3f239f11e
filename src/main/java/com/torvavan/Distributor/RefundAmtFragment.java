/*
 * Pulls balance back from a retailer. Once a ten-digit mobile and a non-blank amount pass, a
 * dialog shows both, and Confirm has FormRequest post them to BalanceTransfer along with the
 * member's token and id. The fields are cleared only when a reply element has Status True.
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
 * Takes balance back from one of the distributor's retailers: BalanceTransfer with keyword REV,
 * sent once the distributor confirms.
 */
public class RefundAmtFragment extends Fragment {
    LinearLayout thelayout;
    EditText etMobile, etAmt;
    Button btnRefund;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_refund, container, false);
        DashboardActivity.toolbar.setTitle("Refund Balance");

        etMobile = thelayout.findViewById(R.id.etMobile);
        etAmt = thelayout.findViewById(R.id.etAmt);
        btnRefund = thelayout.findViewById(R.id.btnRefund);

        btnRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isValid = MyValidator.isValidMobile(etMobile);
                // The amount only has to be non-blank here, so text such as 0 or abc passes this
                // check and is left to the server.
                if (!MyValidator.isValidField(etAmt)) {
                    isValid = false;
                }
                if (isValid) {
                    String mobile = etMobile.getText().toString().trim();
                    String amount = etAmt.getText().toString().trim();
                    Map<String, String> params = new HashMap<>();
                    params.put("Keyword", "REV");
                    params.put("mobile", mobile);
                    params.put("Amount", amount);
                    // Picking No sends nothing, and both fields keep their text.
                    FormRequest.confirm(getActivity(), "Refund from : " + mobile + "\nAmount : " + amount, "BalanceTransfer", params, new Runnable() {
                        @Override
                        public void run() {
                            etMobile.setText("");
                            etAmt.setText("");
                        }
                    });
                }
            }
        });
        return thelayout;
    }
}
