/*
 * Shows the signed-in member's profile: company, name, type, mobile, id and a balance line, all
 * first read from MySharedPreference. On creation it also posts a BalanceEnquiry request with the
 * stored token and member id. On success, the Table1 rows of the response update both the
 * preference store and the balance text. A progress dialog covers the request and is dismissed on
 * success, on a parse failure or on a network error. The OK button goes back, and the update
 * button opens the app's store listing.
 */
package com.torvavan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class InfoFragment extends Fragment {

    LinearLayout thelayout;
    TextView tvCmp, tvPerson, tvBalance, tvTypeTitle,tvVer,tvMobile,tvUserID,tvtoken;
    Button btnOk;
    Button btnUpdate;
    ImageView ivLogo;
    MySharedPreference myPref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_info, container, false);
        // Relies on DashboardActivity's static toolbar being set while this fragment is shown.
        DashboardActivity.toolbar.setTitle("My Info");
        myPref = new MySharedPreference(getActivity());

        tvCmp = thelayout.findViewById(R.id.tvCmp);
        tvPerson = thelayout.findViewById(R.id.tvPerson);
        tvBalance = thelayout.findViewById(R.id.tvBalance);
        tvTypeTitle = thelayout.findViewById(R.id.tvTypeTitle);
        btnOk = thelayout.findViewById(R.id.btnOk);
        btnUpdate = thelayout.findViewById(R.id.btnupdate);
        ivLogo = thelayout.findViewById(R.id.ivLogo);
        tvVer = thelayout.findViewById(R.id.Ver);
        tvMobile = thelayout.findViewById(R.id.tvRegMob);
        tvUserID = thelayout.findViewById(R.id.tvUserID);


        // getInfo() is asynchronous. The texts below show the values already stored, and the
        // fetched balance and lock amount replace them in tvBalance when they arrive.
        getInfo();

        // The balance line has the form "<balance> -LockAmount-<lock>", e.g. 250 and 50 give "250
        // -LockAmount-50"; onResponse writes the same form.
        tvBalance.setText(myPref.getBalance()+" -LockAmount-"+myPref.getLockAmount());
        tvCmp.setText("" + myPref.getCompanyName());
        tvPerson.setText("" + myPref.getMemberName());
        tvTypeTitle.setText("" + myPref.getMemberType());
        // The version text is fixed here, not read from the package.
        tvVer.setText("Ver No.: 1.3"+" Ver Code: 3");
        tvMobile.setText("" + myPref.getMobile());
        tvUserID.setText(""+myPref.getMemberId());

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts like the system back key, so the host activity decides what is shown next.
                getActivity().onBackPressed();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             try {
              // ACTION_VIEW lets the system pick a handler for the store page; with none
              // installed, startActivity throws ActivityNotFoundException, which the catch turns
              // into a toast.
              Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.torvavan"));
               startActivity(intent);
               }catch (Exception e){
                 Toast.makeText(getContext(),"Unable to Connect Try Again...",Toast.LENGTH_LONG).show();
                   e.printStackTrace();
             }
            }
        });


        return thelayout;
    }

    private void getInfo() {
        // The dialog is indeterminate and the user can cancel it; cancelling only closes the
        // dialog, so the callbacks below still run.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest postReq = new StringRequest (Request.Method.POST,Config.JSON_URL + "BalanceEnquiry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        Log.d("veer", response);

                        try {
                            JSONObject obj = new JSONObject(response);

                            if (obj.has("Table1")) {
                                JSONArray reportArray = obj.getJSONArray("Table1");
                                // Each row of Table1 overwrites the stored and shown balance and
                                // lock amount, so the last row wins. Without Table1, the stored
                                // values stay unchanged.
                                for (int i = 0; i < reportArray.length(); i++) {
                                    JSONObject c = reportArray.getJSONObject(i);

                                    // getString throws JSONException if either key is missing,
                                    // which ends the loop through the catch below; values from
                                    // earlier rows stay stored.
                                    String Balance = ""+c.getString("balance");
                                    String LockValue = ""+c.getString("LockAmount");

                                    myPref.setBalance(Balance);
                                    myPref.setLockAmount(LockValue);
                                    tvBalance.setText(Balance+" -LockAmount-"+LockValue);
                                }
                            }

                        } catch (JSONException e) {
                            Log.d("veer err", "" + e.getMessage());
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getActivity() returns null once the fragment is detached, so in that
                        // case the toast is skipped.
                        if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        Log.d("veer err VolleyError", ""+error.getMessage());
                        progressDialog.dismiss();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String>  map = new HashMap<String, String>();
                map.put("uniqueToken",myPref.getUniqueToken());
                map.put("MemberID",myPref.getMemberId());
                return map;
            }
        };
        RequestQueue requestQueue = FormRequest.newRequestQueue(getActivity());
        requestQueue.add(postReq);
    }
}
