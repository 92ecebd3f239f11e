/*
 * Entry screen that asks for runtime permissions and, once every one is granted, routes to the
 * login or PIN screen based on which keys the shared preferences already hold; otherwise it stays
 * open so the user can submit a code. Submitting posts the code through Volley to one of up to
 * four base URLs from Config, chosen by serverreqcounter. A failed or unparsable reply calls
 * Uniquecode again so the next URL is tried. A successful reply stores the returned logo and
 * server URL, overwrites Config.JSON_URL and opens LoginActivity, with all preference access going
 * through the MySharedPreference built in onCreate.
 */
package com.torvavan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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

public class MainActivity extends AppCompatActivity {

    Button btnNext;
    EditText etUniqueCode;
    String ip;
    // Number of attempts; each retry falls back to the next server URL, giving up after the fourth
    int serverreqcounter=0;


    /**
     * Created in onCreate; every preference read and write in this activity goes through it, so it
     * must exist before the permission callback or a button press can run.
     */
    MySharedPreference myPref;

    private static final int PERMISSION_PHONE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myPref = new MySharedPreference(MainActivity.this);
        etUniqueCode = findViewById(R.id.etUniqueCode);
        btnNext = findViewById(R.id.btnNext);
        // Uniquecode runs only when validateFields passes, so an invalid field sends no request
        // and leaves serverreqcounter unchanged.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateFields()) {
                    Uniquecode();
                }
            }
        });

        // Writes the uniqueCode key on every launch, before permissions are requested, so the
        // checkSharedPrefs("uniqueCode") test in onRequestPermissionsResult finds the key present.
        myPref.setUniqueCode("MLR123");


        // The outcome arrives in onRequestPermissionsResult under request code 10; routing to
        // other screens happens there, not here.
        getAllPermissions();
    }

    public void getAllPermissions() {
        // Request code 10 must match the case in onRequestPermissionsResult; any other code falls
        // through to the superclass.
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECEIVE_SMS,
        }, 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 10: {
                if (hasAllPermissionsGranted(grantResults)) {
                    // The permission is granted
                    if(myPref.checkSharedPrefs("uniqueCode")){
                        // The getters used here return an empty string for unset keys, so these
                        // log calls still work on a first run.
                        Log.d("mlr",myPref.getuniqueCode());
                        Log.d("mlr",myPref.getLogoUrl());
                        Log.d("mlr",myPref.getMobile()+"mobile");
                        Log.d("mlr",myPref.checkSharedPrefs(MySharedPreference.USER_PIN)+"");
                        Log.d("mlr",myPref.getServerUrl());


                        // Order matters: with no stored mobile the user goes to LoginActivity;
                        // with a mobile but no user_pin key, to PinActivity; with both,
                        // PinActivity opens only if uniqueToken is stored. If none match, this
                        // activity stays open for code entry.
                        if (!myPref.checkSharedPrefs("mobile")) {
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(i);
                            finish();
                        } else if (!myPref.checkSharedPrefs(MySharedPreference.USER_PIN)) {
                            Intent i = new Intent(getApplicationContext(), PinActivity.class);
                            startActivity(i);
                            finish();
                        } else if (myPref.checkSharedPrefs("uniqueToken")) {
                            Intent i = new Intent(getApplicationContext(), PinActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                } else {
                    // Permission is denied
                    Toast.makeText(getApplicationContext(), "Access Permissions Denied... ", Toast.LENGTH_LONG).show();
                    // Exit finishes the activity; Retry calls getAllPermissions again, which leads
                    // back into this callback with the new results.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("Error..");
                    builder.setMessage("You have to accept all Permissions to continue this app");
                    builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getAllPermissions();
                        }
                    });
                    builder.create().show();

                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns false at the first PERMISSION_DENIED entry; an empty array yields true because the
     * loop never runs.
     */
    public boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }



    /**
     * Passes or fails exactly as MyValidator.isSix reports for the code field.
     */
    private boolean validateFields() {
        if (!MyValidator.isSix(etUniqueCode))
            return false;
        return true;
    }

    /**
     * Each call advances serverreqcounter first, so call one uses Config.JSON_URL, two BASE_URL,
     * three NEW_URL and four TEMP_URL, while a fifth only shows a toast. Example: two failures in
     * a row send the third request to NEW_URL. The counter is never set back to zero, so a later
     * button press continues from where earlier failures left it.
     */
    private void Uniquecode() {
        serverreqcounter++;

        Log.d("mlr","serverreqcounter"+serverreqcounter);

        String url=Config.JSON_URL;

        if (serverreqcounter ==1)
        {

            url=Config.JSON_URL;
        }
        if (serverreqcounter ==2)
        {

            url=Config.BASE_URL;
        }
        if (serverreqcounter ==3)
        {

            url=Config.NEW_URL;
        }
        if (serverreqcounter ==4)
        {

            url=Config.TEMP_URL;
        }

        if (serverreqcounter >4)
        {

            Toast.makeText(getApplicationContext(),"Server Problem Please call Customer Care..",Toast.LENGTH_LONG).show();
            return;
        }



        Log.d("mlr","Called Url"+url);
        final ProgressDialog progressDialog = ProgressDialog.show(MainActivity.this, "Authenticate",
                "Please Wait..",true);
        progressDialog.setCancelable(true);


        // The body comes from getParams below; Volley runs these listeners on the main thread,
        // which is why they touch views and preferences directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url+"UniqueCode ",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();


                        Log.d("mlr",response+"");
                        try {

                            // The reply must be a JSON array. Each object is handled separately: a
                            // Result key shows that text and sets serverreqcounter to 5, so any
                            // later call stops at the toast. Status equal to True saves the
                            // server's settings and moves on, and anything else shows OutputData
                            // and marks the field.
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                if (jsonObject.has("Result")){
                                    serverreqcounter=5;
                                    Toast.makeText(getApplicationContext(),jsonObject.getString("Result"),Toast.LENGTH_LONG).show();
                                }
                                else if(jsonObject.getString("Status").equalsIgnoreCase("True"))
                                {

                                    String logoImage = jsonObject.getString("Logo");
                                    String serverUrl = jsonObject.getString("URL");
                                    // Later requests in this process use the URL the server
                                    // returned, and the same value is stored as serverUrl.
                                    Config.JSON_URL=serverUrl;
                                    myPref.setLogoUrl(logoImage);
                                    // Stores the code the user typed, replacing the value written
                                    // in onCreate.
                                    myPref.setUniqueCode(etUniqueCode.getText().toString());
                                    myPref.setServerUrl(Config.JSON_URL);
                                    Log.d("mlr logo",myPref.getLogoUrl());
                                    Log.d("mlr server",myPref.getServerUrl());
                                    Log.d("mlr server",myPref.getuniqueCode());
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(),jsonObject.getString("OutputData"),Toast.LENGTH_LONG).show();
                                    etUniqueCode.setError("Invalid input");
                                }
                            }

                        } catch (JSONException e) {
                            // Any parse failure, including a reply that is not an array or an
                            // object without Status, counts as a failed attempt. The next URL is
                            // tried, and that call opens its own progress dialog before this one
                            // is dismissed.
                            e.printStackTrace();

                            Uniquecode();
                            progressDialog.dismiss();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network error or the 30 second timeout also moves on to the next URL; with
                // Volley's own retries set to 0 below, this chain is the only retry path.
                Uniquecode();

                Toast.makeText(getApplicationContext(),"Network Congection Please Retry..",Toast.LENGTH_LONG).show();

                progressDialog.dismiss();

            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueCode", etUniqueCode.getText().toString());
                return params;
            }
        };

        // 30000 ms timeout and 0 retries, so a slow server fails once and control passes to the
        // error listener above.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = FormRequest.newRequestQueue(getApplication());
        requestQueue.add(stringRequest);
    }

}
