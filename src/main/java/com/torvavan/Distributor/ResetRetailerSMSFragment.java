/*
 * Lets the user pick a retailer and ask the server to reset that retailer's PIN, sent with the
 * keyword RESET under the screen title "Reset SMS Pin". When the view is created, loadRetailers
 * fetches the retailer list, fills the spinner with company names and keeps a parallel list of
 * Retailers records. Picking a spinner row copies that retailer's mobile, balance and name into
 * the form. The Reset button checks the mobile field, asks for confirmation through call, and only
 * Confirm makes resetPin post the request. The mobile EditText is shared state: it is both the
 * search string for loadRetailers and the number sent by resetPin, and each request reads it when
 * its parameters are built.
 */
package com.torvavan.Distributor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvavan.Config;
import com.torvavan.DashboardActivity;
import com.torvavan.FormRequest;
import com.torvavan.MySharedPreference;
import com.torvavan.MyValidator;
import com.torvavan.R;
import com.torvavan.ResourceElements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetRetailerSMSFragment extends Fragment {
    LinearLayout thelayout;
    Button btnReset;
    Button btnGo;
    Button btnClear;
    EditText etMobile;
    MySharedPreference mySharedPreference;
    String msg;
    TextView txtBalance;
    TextView txtCompanyName;

    /**
     * Parallel to arrayList: spinner row i shows arrayList.get(i), and selecting it reads
     * arrayListRetailers.get(i). Both are null until the first reply parses, and they are only
     * ever replaced together, never edited in place.
     */
    ArrayList<Retailers> arrayListRetailers;
    ArrayList<String> arrayList;
    Spinner spRetailor;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to container itself.
        thelayout = (LinearLayout) inflater.inflate(
                R.layout.fragment_smsretailer, container, false);
        DashboardActivity.toolbar.setTitle("Reset SMS Pin");

        mySharedPreference = new MySharedPreference(getActivity());

        etMobile = thelayout.findViewById(R.id.etMobile);
        btnReset = thelayout.findViewById(R.id.btnReset);
        btnClear= thelayout.findViewById(R.id.btnClear);
        spRetailor = thelayout.findViewById(R.id.spRetailor);
        btnGo = thelayout.findViewById(R.id.btnGo);
        txtBalance = thelayout.findViewById(R.id.tvBalance);
        txtCompanyName = thelayout.findViewById(R.id.tvShop);
        // Fetches retailers as soon as the views exist, using the mobile field's current text as
        // the search string.
        loadRetailers();
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a number accepted by MyValidator.isValidMobile reaches the confirmation
                // dialog; the request itself is sent later, from the dialog's Confirm button.
                if (validateFields()) {
                    String msg = "Confirm PIN Reset : " + etMobile.getText().toString().trim() + "\nSure ? ";
                    call(msg);

                }

            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etMobile.setText("");
            }
        });
        // Re-runs the lookup with whatever the mobile field holds as SearchString, including a
        // number the spinner copied in.
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRetailers();
            }
        });
        // The int parameter named id is the spinner position, and it indexes arrayListRetailers
        // because both lists are filled in the same order. Setting a new non-empty adapter selects
        // row 0, so this also runs after each load and overwrites the mobile field with the first
        // retailer's number.
        spRetailor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int id, long l) {

                Retailers retailers = arrayListRetailers.get(id);
                String mobile = retailers.getMobile();

                // Overwrites anything typed in the field, so the next Reset or Go uses this
                // retailer's number.
                etMobile.setText(mobile+"");
                // balance is a double, so a balance of 250 shows as "Bal : 250.0".
                txtBalance.setText("Bal : " + retailers.getBalance());
                // Shows the Name field here, while the spinner row shows CompanyName.
                txtCompanyName.setText(retailers.getName()+"");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return thelayout;
    }

    private boolean validateFields() {

        return MyValidator.isValidMobile(etMobile);
    }

    /**
     * Only shows the dialog. The reset request is sent from the Confirm handler, and pressing No
     * or dismissing the dialog changes nothing.
     */
    public void call(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        alert.setTitle("Make Decision");
        alert.setMessage(msg);
        alert.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                resetPin();


            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
    /**
     * Posts the RESET keyword to the Recharge endpoint for the number in the mobile field, with
     * Amount sent empty. The progress dialog is cancelable, but cancelling only hides it: the
     * request still runs and its callbacks still dismiss it.
     */
    private void resetPin() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "Recharge",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before the getActivity() check so it closes even when the
                        // fragment was detached while the request ran.
                        progressDialog.dismiss();
                        Log.d("dbg recharge", "" + response);
                        // A detached fragment has no activity to build toasts or dialogs with, so
                        // the reply is dropped.
                        if (getActivity() == null) return;
                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            // Each object in the array is handled in turn, so a reply holding two
                            // objects shows two dialogs.
                            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String status = jsonObject.getString("Status");
                                // Status is compared as text, ignoring case, so "true" and "TRUE"
                                // both count as success; any other value takes the failure path
                                // and shows both a toast and a dialog.
                                if (status.equalsIgnoreCase("True")) {
                                    // The number is cleared only on success, so after a failure it
                                    // stays in place for another try.
                                    etMobile.setText("");
                                    ResourceElements.showDialogOk(getActivity(),"Success",""+jsonObject.getString("OutputData"));


                                } else {
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();

                                    ResourceElements.showDialogOk(getActivity(), "Fail", ""+jsonObject.getString("OutputData") );

                                }


                            }

                        } catch (JSONException e) {
                            Log.d("dbg err", "" + e.getMessage());
                            // Reached when the body is not a JSON array or an object lacks Status
                            // or OutputData. Dialogs already shown for earlier objects stay open.
                            Toast.makeText(getActivity(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }


                    }


                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Runs for timeouts and HTTP errors reported by Volley. The toast is
                        // skipped once the fragment is detached, but the dialog is still
                        // dismissed.
                        if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }) {


            //     here is the parameter which you need to pass
            @Override
            protected Map<String, String> getParams() {

                // Built when Volley prepares the request body, so the mobile field is read at that
                // moment, not when resetPin was called.
                Map<String, String> map = new HashMap<String, String>();
                map.put("uniqueToken", mySharedPreference.getUniqueToken());
                map.put("MemberID", mySharedPreference.getMemberId());
                map.put("Keyword", "RESET");
                map.put("CustomerMobile",""+etMobile.getText().toString());
                map.put("Amount","");

                return map;
            }

        };
        // Each call builds a new queue through FormRequest and adds only this one request to it.
        RequestQueue requestQueue = FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
    /**
     * Builds both parallel lists from the response and puts them in place together with the
     * spinner's new adapter. Until then, and after a reply that does not parse, the spinner and
     * the lists stay as they were.
     */
    public  void loadRetailers() {
        // Fresh lists are made for each call and captured by the listener, so overlapping loads
        // each build their own pair and the reply that arrives last decides what the spinner
        // shows.
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<Retailers> retailersFound = new ArrayList<Retailers>();
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "ViewRetailer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        Log.d("dbg", response);
                        if (getActivity() == null) return;
                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // An object carrying OutputData is a message, not a retailer. It
                                // is shown in a dialog and adds nothing to either list, which
                                // keeps the two lists the same length. A reply made only of such
                                // objects leaves both lists empty and installs an empty spinner
                                // adapter.
                                if (jsonObject.has("OutputData")) {
                                    ResourceElements.showDialogOk(getActivity(), "Result", ""+jsonObject.getString("OutputData"));


                                } else {
                                    Retailers retailers = new Retailers();
                                    retailers.setName(jsonObject.getString("Name"));
                                    retailers.setCompanyName(jsonObject.getString("CompanyName"));
                                    retailers.setSn(jsonObject.getInt("SN"));
                                    retailers.setMemberId(jsonObject.getInt("member_id"));
                                    retailers.setMobile(jsonObject.getString("MobileNo"));
                                    retailers.setType(jsonObject.getString("Type"));
                                    retailers.setStatus(jsonObject.getString("Status"));
                                    // getDouble, getInt and the other getters throw JSONException
                                    // if a field is missing. That aborts the whole parse, so the
                                    // spinner keeps its previous adapter and lists.
                                    retailers.setBalance(jsonObject.getDouble("balance"));
                                    retailersFound.add(retailers);
                                    // Added in the same branch as the retailer, so index i of
                                    // names matches index i of retailersFound. The trim affects
                                    // only the spinner label.
                                    names.add(jsonObject.getString("CompanyName").trim());
                                }


                            }

                            // Both fields switch together, just before the adapter that shows
                            // them, so a selection never indexes a list of a different length.
                            arrayList = names;
                            arrayListRetailers = retailersFound;
                            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.tv, arrayList);
                            spRetailor.setAdapter(arrayAdapter);

                        } catch (JSONException e) {
                            Log.d("dbg err", "" + e.getMessage());
                            Toast.makeText(getActivity(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }


                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }) {


            //     here is the parameter which you need to pass
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uniqueToken", mySharedPreference.getUniqueToken());
                // Sends the logged-in member's id as ParentID and the trimmed mobile text as
                // SearchString; an empty field sends an empty SearchString.
                map.put("ParentID", mySharedPreference.getMemberId());
                map.put("SearchString", "" + etMobile.getText().toString().trim());
                return map;
            }

        };

        RequestQueue requestQueue = FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }
    /**
     * Plain record for one ViewRetailer row, filled through the setters by loadRetailers. Only
     * mobile, balance and name are read back in this fragment.
     */
    class Retailers {
        public void setSn(int sn) {
            this.sn = sn;
        }

        public void setMemberId(int memberId) {
            this.memberId = memberId;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getSn() {

            return sn;
        }

        public int getMemberId() {
            return memberId;
        }

        public double getBalance() {
            return balance;
        }

        public String getName() {
            return name;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        int memberId;
        double balance;
        String name;
        String companyName;
        String mobile;
        String type;
        String status;
        int sn;

    }
}
