/*
 * Checks that the name and company are non-blank and that the mobile is ten digits, then posts
 * Name, CompanyName and MobileNo straight to CreateRetailer with FormRequest.send, with no
 * confirmation step. FormRequest adds the member's token and id and shows the server's answer. On
 * a True Status it runs the callback that empties all three fields.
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
 * Creates a retailer under the signed-in distributor from a name, a company and a mobile.
 */
public class CreateRetailerFragment extends Fragment {
    LinearLayout thelayout;
    EditText etName, etCompany, etMobile;
    Button btnCreate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_createretailer, container, false);
        DashboardActivity.toolbar.setTitle("Create Retailer");

        etName = thelayout.findViewById(R.id.etName);
        etCompany = thelayout.findViewById(R.id.etCompany);
        etMobile = thelayout.findViewById(R.id.etMobile);
        btnCreate = thelayout.findViewById(R.id.btnCreate);

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs even after one fails, so each bad field shows its error at
                // once; chaining them with && would skip the later errors.
                boolean isValid = MyValidator.isValidField(etName);
                if (!MyValidator.isValidField(etCompany)) {
                    isValid = false;
                }
                if (!MyValidator.isValidMobile(etMobile)) {
                    isValid = false;
                }
                if (isValid) {
                    Map<String, String> params = new HashMap<>();
                    // Values are trimmed, matching what the validators tested; for example '  Shop
                    // ' is sent as 'Shop'.
                    params.put("Name", etName.getText().toString().trim());
                    params.put("CompanyName", etCompany.getText().toString().trim());
                    params.put("MobileNo", etMobile.getText().toString().trim());
                    FormRequest.send(getActivity(), "CreateRetailer", params, new Runnable() {
                        @Override
                        public void run() {
                            // Fields are cleared only on success, so a failed attempt can be
                            // corrected and sent again.
                            etName.setText("");
                            etCompany.setText("");
                            etMobile.setText("");
                        }
                    });
                }
            }
        });
        return thelayout;
    }
}
