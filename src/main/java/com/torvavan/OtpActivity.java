/*
 * Reads the mobile from the launching intent, waits for a six-character OTP and posts both to
 * VerifyOTP. On a True Status it saves the member's id, token, mobile, name, company, type,
 * balance and notice to MySharedPreference, then opens InfoPageActivity and finishes. Otherwise
 * the server's OutputData is shown as a toast. The static fields are assigned in onCreate, so any
 * code that fills etOtp or clicks btnSubmit from outside must run after that.
 */
package com.torvavan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies the OTP sent to the mobile from LoginActivity. IncomingSms fills etOtp and presses
 * btnSubmit when the SMS arrives, so those and the mobile are static.
 */
public class OtpActivity extends AppCompatActivity {

    public static String mobile;
    public static EditText etOtp;
    public static Button btnSubmit;
    MySharedPreference myPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        myPref = new MySharedPreference(OtpActivity.this);

        // getStringExtra returns null when the intent has no mobile extra.
        mobile = getIntent().getStringExtra("mobile");
        etOtp = findViewById(R.id.etOtp);
        btnSubmit = findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSix checks only the trimmed length, so any six characters pass, for example
                // 12345a.
                if (MyValidator.isSix(etOtp)) {
                    verifyOtp();
                }
            }
        });
    }

    private void verifyOtp() {
        // Cancelable, so hiding the dialog does not stop the request, and the reply is still
        // processed.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Authenticate", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest postReq = new StringRequest(Request.Method.POST, Config.JSON_URL + "VerifyOTP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("veer", response);
                        try {
                            // Each array element is handled on its own: a True element opens the
                            // next screen, and any False element in the same reply still shows its
                            // toast.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject c = jsonArray.getJSONObject(i);
                                if (c.getString("Status").equalsIgnoreCase("True")) {
                                    // getString throws on any missing key, so a True reply that
                                    // lacks, say, Notice stops partway through, keeps the values
                                    // already saved, and never opens InfoPageActivity.
                                    myPref.setMemberId(c.getString("MemberID"));
                                    myPref.setUniqueToken(c.getString("uniqueToken"));
                                    myPref.setMobile(mobile);
                                    myPref.setMemberName(c.getString("Name"));
                                    myPref.setCompanyName(c.getString("CompanyName"));
                                    myPref.setMemberType(c.getString("Type"));
                                    // Type is stored twice, through setMemberType and through
                                    // savechoose.
                                    myPref.savechoose(c.getString("Type"));
                                    myPref.setBalance(c.getString("balance"));
                                    myPref.setNotice(c.getString("Notice"));
                                    startActivity(new Intent(getApplicationContext(), InfoPageActivity.class));
                                    // finish removes this screen, so it is no longer in the task
                                    // behind InfoPageActivity.
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "" + c.getString("OutputData"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("veer err", "" + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Uses the application context for the toast rather than the activity.
                        Toast.makeText(getApplicationContext(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // Read when Volley builds the body, so the OTP sent is the field's trimmed text at
                // that moment.
                map.put("MobileNo", mobile);
                map.put("OTP", etOtp.getText().toString().trim());
                return map;
            }
        };
        // One attempt with a 30-second timeout, so a retry never submits the OTP twice.
        postReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is built on the Application context, and FormRequest stops it when the request
        // finishes.
        RequestQueue requestQueue = FormRequest.newRequestQueue(getApplication());
        requestQueue.add(postReq);
    }
}
