/*
 * Requires all three password fields to be non-blank, then checks that the new password equals its
 * confirmation. It then posts OldPassword and NewPassword to ChangePassword through
 * FormRequest.send, with no confirmation dialog. FormRequest adds the member's token and id and
 * shows the reply. Only a True Status runs the callback that empties the fields.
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
 * Sends the old password and the new one, typed twice, to ChangePassword.
 */
public class ChangePasswordFragment extends Fragment {
    LinearLayout thelayout;
    EditText etOldPassword, etNewPassword, etConfirmPassword;
    Button btnChange;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_changepassword, container, false);
        DashboardActivity.toolbar.setTitle("Change Password");

        etOldPassword = thelayout.findViewById(R.id.etOldPassword);
        etNewPassword = thelayout.findViewById(R.id.etNewPassword);
        etConfirmPassword = thelayout.findViewById(R.id.etConfirmPassword);
        btnChange = thelayout.findViewById(R.id.btnChange);

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three checks run, so every blank field is marked; the match check waits
                // until none is blank.
                boolean isValid = MyValidator.isValidField(etOldPassword);
                if (!MyValidator.isValidField(etNewPassword)) {
                    isValid = false;
                }
                if (!MyValidator.isValidField(etConfirmPassword)) {
                    isValid = false;
                }
                if (!isValid) {
                    return;
                }
                // The texts are compared untrimmed, so 'abc ' and 'abc' differ and are rejected
                // here.
                if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                    etConfirmPassword.setError("Password does not match");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                // Passwords are sent exactly as typed, with any surrounding spaces kept, unlike
                // the trimmed values the other forms send.
                params.put("OldPassword", etOldPassword.getText().toString());
                params.put("NewPassword", etNewPassword.getText().toString());
                FormRequest.send(getActivity(), "ChangePassword", params, new Runnable() {
                    @Override
                    public void run() {
                        // Cleared only on success, so a failed change can be retried without
                        // retyping.
                        etOldPassword.setText("");
                        etNewPassword.setText("");
                        etConfirmPassword.setText("");
                    }
                });
            }
        });
        return thelayout;
    }
}
