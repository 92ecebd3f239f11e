/*
 * Collects the user's mobile number, prefilled from the SIM when Permission.checkPermission
 * passes, and asks a server to send a one-time password. OTP() posts the number to SendOTP and
 * falls back through up to four base URLs when a request fails or the reply cannot be parsed. The
 * URL that answered is saved into Config.JSON_URL for later calls. A True status opens OtpActivity
 * with the number and closes this screen; any other status shows the server's OutputData message.
 */
package com.torvavan;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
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

public class LoginActivity extends AppCompatActivity {

    Button btnLogin;
    EditText etMobile;

    /**
     * A click sets this to 0 and OTP() increments it before choosing. The first request therefore
     * goes to JSON_URL, then BASE_URL, NEW_URL and TEMP_URL, and 5 stops with a toast.
     */
    int serverreqcounter = 0;
    /**
     * Base URL of the attempt in flight; the response callback copies it into Config.JSON_URL.
     */
    String Url = Config.JSON_URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etMobile = findViewById(R.id.etMobile);
        btnLogin = findViewById(R.id.btnLogin);

        if (Permission.checkPermission(LoginActivity.this)){
            TelephonyManager tMgr = (TelephonyManager)LoginActivity.this.getSystemService(Context.TELEPHONY_SERVICE);

            @SuppressLint("MissingPermission")
            String mPhoneNumber = tMgr.getLine1Number();

            // A null number becomes the text "null" here through the string concatenation.
            etMobile.setText(""+mPhoneNumber);
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateFields()) {
                    // Resetting the counter makes each click start again from the first URL.
                    serverreqcounter = 0;
                    OTP();
                }
            }
        });
    }

    private boolean validateFields() {
        if (MyValidator.isValidMobile(etMobile) == false) return false;
        return true;
    }

    public void OTP() {

        serverreqcounter++;

        // Each retry falls back to the next server URL
        Log.d("veer", "serverreqcounter" + serverreqcounter);
        if (serverreqcounter == 1) Url = Config.JSON_URL;
        if (serverreqcounter == 2) Url = Config.BASE_URL;
        if (serverreqcounter == 3) Url = Config.NEW_URL;
        if (serverreqcounter == 4) Url = Config.TEMP_URL;

        // The fifth call ends the chain: counter 5 matches none of the assignments above, so no
        // request is sent.
        if (serverreqcounter > 4) {
            Toast.makeText(getApplicationContext(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
            return;
        }
        Log.d("veer", "Called Url" + Url);

        final ProgressDialog progressDialog = ProgressDialog.show(this, "Authenticate", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest postReq = new StringRequest (Request.Method.POST,Url + "SendOTP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("veer", "URL"+Config.JSON_URL+ "SendOTP");
                        Log.d("veer", response);
                        progressDialog.dismiss();

                        try {
                            // Runs before parsing, so any HTTP success records this URL, including
                            // one whose body then fails to parse.
                            Config.JSON_URL = Url;

                            JSONArray jsonArray = new JSONArray(response);

                            // Each object's Status is checked: every True object starts
                            // OtpActivity, and every other object shows a toast.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject c = jsonArray.getJSONObject(i);

                                if (c.getString("Status").equalsIgnoreCase("True")) {
                                    Intent intent = new Intent(getApplicationContext(), OtpActivity.class);
                                    intent.putExtra("mobile",etMobile.getText().toString().trim());
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(),""+c.getString("OutputData"),Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("veer err", "" + e.getMessage());
                            // A parse failure is handled like a network failure and moves on to
                            // the next URL.
                            OTP();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Moves straight on to the next URL; with the counter past 4, this call
                        // only shows the server-problem toast.
                        OTP();
                        Toast.makeText(getApplicationContext(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The trimmed field value is read when Volley builds the body, not when OTP() was
                // called.
                Map<String, String> map = new HashMap<String, String>();
                map.put("MobileNo", etMobile.getText().toString().trim());
                return map;
            }
        };

        // A 30-second timeout with zero Volley retries gives each URL one attempt, so failover
        // happens only through OTP().
        postReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = FormRequest.newRequestQueue(getApplication());
        requestQueue.add(postReq);

    }
}
