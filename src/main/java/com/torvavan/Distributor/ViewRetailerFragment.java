/*
 * Fetches the distributor's retailers from ViewRetailer using the search text and shows one label
 * per row. The list loads once when the view is created and again on each Search press. Labels and
 * parsed rows are built in the same loop, so a tapped position indexes straight into
 * arrayListRetailers. Tapping a row stores its company, mobile and member id in the static fields.
 * A dialog then replaces the content frame with BalanceTransferFragment or ReportFragment.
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
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvavan.Config;
import com.torvavan.DashboardActivity;
import com.torvavan.FormRequest;
import com.torvavan.MySharedPreference;
import com.torvavan.R;
import com.torvavan.ResourceElements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the distributor's retailers, filtered by the search text. Picking one keeps its company,
 * mobile and member id in the static fields and opens Balance Transfer or its Transaction report,
 * which read them.
 */
public class ViewRetailerFragment extends Fragment {
    /**
     * Set by choose from the tapped row. They are empty until the first pick and keep their values
     * across screens until the next pick.
     */
    public static String companyName = "", mobileNo = "", parentId = "";
    LinearLayout thelayout;
    EditText etSearch;
    Button btnSearch;
    ListView listRetailer;
    /**
     * Created in onCreateView and read again in getParams when Volley builds the request body.
     */
    MySharedPreference mySharedPreference;
    /**
     * Rows of the last ViewRetailer reply, in the order of the list's labels.
     */
    ArrayList<JSONObject> arrayListRetailers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_viewretailer, container, false);
        DashboardActivity.toolbar.setTitle("View Retailer");
        mySharedPreference = new MySharedPreference(getActivity());

        etSearch = thelayout.findViewById(R.id.etSearch);
        btnSearch = thelayout.findViewById(R.id.btnSearch);
        listRetailer = thelayout.findViewById(R.id.listRetailer);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRetailers();
            }
        });
        listRetailer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match because each label and its row are added together, and
                // OutputData elements add neither.
                choose(arrayListRetailers.get(position));
            }
        });
        // Loads at once, so the list appears without pressing Search.
        loadRetailers();
        return thelayout;
    }

    /**
     * Keeps the picked retailer and asks which of its screens to open.
     */
    private void choose(JSONObject retailer) {
        // optString returns an empty string for a missing key, so a row without member_id leaves
        // parentId empty instead of throwing.
        companyName = retailer.optString("CompanyName");
        mobileNo = retailer.optString("MobileNo");
        parentId = retailer.optString("member_id");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(companyName);
        // Name and balance appear only in this message and are not kept.
        builder.setMessage("Mobile : " + mobileNo + "\nName : " + retailer.optString("Name") + "\nBal : " + retailer.optString("balance"));
        builder.setPositiveButton("Balance Transfer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                open(new BalanceTransferFragment());
            }
        });
        // Dismissing the dialog, for example with Back, opens neither screen, but the static
        // fields have already been overwritten.
        builder.setNegativeButton("Report", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                open(new ReportFragment());
            }
        });
        builder.create().show();
    }

    private void open(Fragment fragment) {
        // The transaction is not added to the back stack.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    public void loadRetailers() {
        // Cancelable, so hiding the dialog does not stop the request, and its reply is still
        // handled.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest httpPost = new StringRequest(Request.Method.POST, Config.JSON_URL + "ViewRetailer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("veer", response);
                // The reply can arrive after the fragment has been detached; the dialog is
                // dismissed first, then the method stops before getActivity() is used for the
                // dialogs and the adapter.
                if (getActivity() == null) return;
                try {
                    // An element with OutputData is a server message shown in a dialog rather than
                    // a retailer row, so a reply holding only such an element gives an empty list
                    // plus the message.
                    JSONArray jsonArray = new JSONArray(response.trim());
                    ArrayList<String> arrayList = new ArrayList<>();
                    ArrayList<JSONObject> retailersFound = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object.has("OutputData")) {
                            ResourceElements.showDialogOk(getActivity(), "Result", "" + object.getString("OutputData"));
                        } else {
                            retailersFound.add(object);
                            // getString throws when CompanyName, MobileNo or balance is missing,
                            // which jumps to the catch and leaves the previous list and rows in
                            // place.
                            arrayList.add(object.getString("CompanyName").trim() + " - " + object.getString("MobileNo") + " - Bal : " + object.getString("balance"));
                        }
                    }
                    // The rows are swapped in only after the whole array has parsed, so they stay
                    // aligned with the adapter that is set next.
                    arrayListRetailers = retailersFound;
                    listRetailer.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.tv, arrayList));
                } catch (JSONException e) {
                    Log.d("veer err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is skipped once the fragment is detached, but the progress dialog is
                // dismissed in either case.
                if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The signed-in member's id goes as ParentID here, while FormRequest sends it as
                // MemberID.
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("ParentID", mySharedPreference.getMemberId());
                params.put("SearchString", etSearch.getText().toString().trim());
                return params;
            }
        };
        // A 30-second timeout with zero retries, so a slow server shows up as a network error
        // after a single attempt.
        httpPost.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each load makes a fresh queue, and FormRequest.newRequestQueue stops it once this
        // request finishes.
        FormRequest.newRequestQueue(getActivity()).add(httpPost);
    }
}
