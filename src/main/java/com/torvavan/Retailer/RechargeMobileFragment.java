/*
 * Runs a mobile recharge screen for a retailer. It loads the operator list and the stored balance
 * from the server, lets the user enter or pick a customer number, and checks that number and an
 * amount against the selected operator's limits. It then posts either an offer lookup or, after a
 * confirmation dialog, a recharge. onCreateView wires the views and starts two requests, one for
 * operators and balance and one for recent transactions. Their responses fill the spinner's lists
 * and the transaction list, and both can overwrite the balance in MySharedPreference, which the
 * recharge check reads. Each request shows its own progress dialog, which its response or error
 * listener dismisses.
 */
package com.torvavan.Retailer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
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

/**
 * Sets the title on DashboardActivity's static toolbar while building its view, so that toolbar
 * must already exist when the fragment is shown.
 */
public class RechargeMobileFragment extends Fragment {

    LinearLayout thelayout;
    /**
     * Operator descriptions shown in the spinner. Entry i matches entry i of arrayListKeywords,
     * because both are appended in the same step of the BalanceEnquiry loop.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    /**
     * Operator rules, in spinner order; the button handlers look one up by the spinner's selected
     * position.
     */
    ArrayList<Keywords> arrayListKeywords = new ArrayList<>();
    Spinner spRecharge;
    /**
     * Created in onCreateView before any request starts, since every getParams reads the token and
     * member id from it.
     */
    MySharedPreference mySharedPreference;
    EditText etMobile, etAmt;
    ImageView btnRecharge, ivContact, btnOffer;
    ListView listTrans;
    /**
     * Stays null until the first MiniReport response with a Table arrives, and is replaced
     * together with the list's adapter. Rows can only be clicked once that adapter exists.
     */
    ArrayList<Transaction> arrayListTransactions;

    /**
     * Takes no arguments; all state comes from the views, stored preferences and server responses.
     */
    public static RechargeMobileFragment newInstance() {

        return new RechargeMobileFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a LinearLayout or this cast throws ClassCastException. Passing
        // false leaves attaching the view to the fragment system.
        thelayout = (LinearLayout) inflater.inflate(R.layout.rechargemobile, container, false);
        DashboardActivity.toolbar.setTitle("Mobile Recharge");
        mySharedPreference = new MySharedPreference(getActivity());
        spRecharge = thelayout.findViewById(R.id.spRecharge);
        etMobile = thelayout.findViewById(R.id.etMobile);
        etAmt = thelayout.findViewById(R.id.etAmount);
        btnRecharge = thelayout.findViewById(R.id.btnRecharge);
        ivContact = thelayout.findViewById(R.id.ivContact);
        btnOffer = thelayout.findViewById(R.id.btnOffer);
        listTrans = thelayout.findViewById(R.id.listTrans);
        // The clicked position indexes arrayListTransactions, which is the same list the current
        // adapter was built from.
        listTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Transaction transaction = arrayListTransactions.get(position);
                // A row still marked Processing triggers a background refresh of the whole list.
                // The dialog below still shows the clicked row's old values.
                if (transaction.getStatus().equalsIgnoreCase("Processing")) {

                    getTransactionInfo();
                }
                // Builds one detail block, one field per line, with CRLF separators and a blank
                // line before the server reply.
                String msg = "Status :" + transaction.getStatus()
                        + "\r\nTID : " + transaction.getTid()
                        + "\r\nDate : " + transaction.getDate()
                        + "\r\nOperator :"
                        + transaction.getOperator()
                        + "\r\nCust No :"
                        + transaction.getSubscriber() +
                        "\r\nAmount :" +
                        transaction.getAmt()
                        + "\r\nChannel :" + transaction.getChannel()
                        + "\r\n\r\nReply :" + transaction.getRespMsg() + "\r\n";
                ResourceElements.showDialogOk(getActivity(), "Transaction Details", "" + msg);
            }
        });
        // The Done key on the amount keyboard follows the same path as tapping the recharge
        // button. Returning false leaves the action unconsumed, so the editor's default handling
        // still runs.
        etAmt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // callOnClick runs the recharge listener directly, so all of its checks and
                    // the confirmation dialog still apply.
                    btnRecharge.callOnClick();
                }
                return false;
            }
        });
        // An offer lookup needs only a customer number, so only the mobile field is validated, not
        // the amount.
        btnOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatemobile()) {
                    String spKey = "";
                    boolean isGoNext = false;
                    final String mobile = etMobile.getText().toString().trim();
                    isGoNext = true;
                    // No operator is selected while the list has not loaded or failed to load.
                    if (spRecharge.getSelectedItem() == null) {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The selected position maps to the same operator in arrayListKeywords because
                    // both lists were filled in one pass and in the same order.
                    int selectedId = spRecharge.getSelectedItemPosition();
                    String serviceProvider = spRecharge.getSelectedItem().toString();
                    Keywords keywords = arrayListKeywords.get(selectedId);
                    // Comparing the description confirms that the entry found by position is the
                    // one the spinner shows before its keyword is used.
                    if (keywords.getDescription().equals(serviceProvider)) {

                        spKey = keywords.getKeyword().trim();

                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();

                    }
                    // Both bounds are inclusive. With len1 10 and len2 10, "9876543210" passes,
                    // while "98765" fails and puts an error on the number field.
                    if (keywords.getLen1() <= mobile.length() && keywords.getLen2() >= mobile.length()) {


                    } else {

                        isGoNext = false;
                        etMobile.setError("Check Customer No Min" + keywords.getLen1() + " Digit and Maximum " + keywords.getLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + keywords.getLen1() + " Digit and Maximum " + keywords.getLen2() + " Digit", Toast.LENGTH_LONG).show();

                    }
                    if (isGoNext) {
                        // Runs only when the length check passed. The keyword and trimmed number
                        // are passed on as they stand.
                        doOferCheck(spKey, mobile);
                    }
                }
            }
        });
        btnRecharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the amount field goes through MyValidator here; the number is checked
                // against the operator's length limits further down.
                if (validateFields()) {
                    boolean isGoNext = false;
                    final String mobile = etMobile.getText().toString().trim();
                    final String amount = etAmt.getText().toString().trim();


                    // Integer.parseInt throws NumberFormatException for text that is not a whole
                    // number, such as "10.5"; nothing in this handler catches it.
                    int amt = Integer.parseInt(amount);

                    String spKey = "";
                    // The flag starts true and each failed check below clears it. Every check
                    // still runs, so each bad field gets its own error instead of stopping at the
                    // first.
                    isGoNext = true;
                    if (spRecharge.getSelectedItem() == null) {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                        return;
                    }
                    int selectedId = spRecharge.getSelectedItemPosition();
                    String serviceProvider = spRecharge.getSelectedItem().toString();
                    Keywords keywords = arrayListKeywords.get(selectedId);
                    // A description mismatch clears the flag here, so no confirmation is shown.
                    // The range checks below still run against the same entry.
                    if (keywords.getDescription().equals(serviceProvider)) {

                        spKey = keywords.getKeyword().trim();

                    } else {
                        isGoNext = false;
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();

                    }
                    // Inclusive bounds: with minAmt 10 and maxAmt 5000, amounts 10 and 5000 pass,
                    // while 9 or 5001 set an error on the amount field.
                    if (keywords.getMinAmt() <= amt && keywords.getMaxAmt() >= amt) {


                    } else {

                        isGoNext = false;
                        etAmt.setError("Error minimum Amount " + keywords.getMinAmt() + " and Maximum Amount " + keywords.getMaxAmt());
                        Toast.makeText(getActivity(), "Error minimum Amount " + keywords.getMinAmt() + " and Maximum Amount " + keywords.getMaxAmt(), Toast.LENGTH_LONG).show();

                    }
                    if (keywords.getLen1() <= mobile.length() && keywords.getLen2() >= mobile.length()) {


                    } else {

                        isGoNext = false;
                        etMobile.setError("Check Customer No Min" + keywords.getLen1() + " Digit and Maximum " + keywords.getLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + keywords.getLen1() + " Digit and Maximum " + keywords.getLen2() + " Digit", Toast.LENGTH_LONG).show();

                    }
                    // The balance is the string last stored from a Table1 row, parsed as a double.
                    // With "150.50" stored, 150 passes and 151 fails. This check sets only a field
                    // error and shows no toast.
                    if (Double.parseDouble(mySharedPreference.getBalance()) >= amt) {


                    } else {
                        etAmt.setError("insufficient funds to Recharge " + etAmt.getText());

                        isGoNext = false;
                    }
                    if (isGoNext) {
                        // Shows what will be sent, so the user can catch a wrong operator or
                        // number before confirming.
                        String content = "Operator : " + serviceProvider + "\nMobile : " + mobile + "\nAmount : " + amount;

                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                        alert.setTitle("Make Decision");
                        alert.setMessage(content);
                        // spKey is reassigned above, so it is copied into a final local that the
                        // anonymous listener is allowed to capture.
                        final String spKey1 = spKey;
                        alert.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The recharge request is posted only from this Confirm button;
                                // the "No" button closes the dialog without sending anything.
                                doRecharge(spKey1, mobile, amount);
                            }
                        });
                        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alert.create().show();

                    }
                }
            }
        });

        // Both requests start at once, each with its own progress dialog. Their responses can
        // arrive in either order, and whichever Table1 is parsed last sets the stored balance.
        getServiceProvidersInfo();
        getTransactionInfo();

        ivContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPermission opens the contact picker, with request code 2, once READ_CONTACTS is
                // held. onActivityResult does not check the code and acts on any non-null data.
                getPermission();
            }
        });
        return thelayout;
    }

    /**
     * On Android M and above every branch asks for READ_CONTACTS with code 1. The picker then
     * opens from onRequestPermissionsResult once a grant is reported. Below M the permission comes
     * with installation, so the picker opens directly.
     */
    public void getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {

                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                } else {

                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                }
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);

            }

        } else {
            // Picking from the phone-number table returns a URI to a single Phone row, whose last
            // path segment is that row's _ID. onActivityResult depends on this.
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(contactPickerIntent, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The super call is kept so the base Fragment handling still receives the result before
        // code 1 is checked here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only READ_CONTACTS is requested, so the first result is the only one to read. A
            // cancelled request gives no result and counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactPickerIntent, 2);
            } else {
                Toast.makeText(getActivity(), "You have to allow permission.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            // Looks up the Phone row whose _ID equals the picked URI's last segment. A null
            // projection returns all columns, which include the NUMBER and DISPLAY_NAME read
            // below.
            Cursor cursor = (getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone._ID + "=?",
                    new String[]{uri.getLastPathSegment()}, null));
            // With no matching row the number field is left unchanged and the cursor is simply
            // closed.
            if (cursor.getCount() >= 1) {
                if (cursor.moveToFirst()) {
                    String mob = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // Everything but digits is removed before the length check, so formatted
                    // numbers count only their digits.
                    mob = mob.trim().replaceAll("[^0-9]", "");
                    // keep only the last 10 digits (drops any country prefix)
                    if (mob.length() > 10) {
                        // "+1 (123) 456-7890" leaves 11 digits, so the last 10 are kept: "1234567890".
                        mob = mob.substring(mob.length() - 10);
                    }
                    Log.d("devlog", name + " " + mob);
                    // Overwrites whatever number was typed, using only the digits kept above.
                    etMobile.setText(mob + "");
                }

            }
            // Reached whether or not a row was found, so the cursor is released on both paths that
            // return normally.
            cursor.close();
        }
    }

    /**
     * Posts device and member credentials to BalanceEnquiry. "Table" supplies the operator rules
     * and "Table1" supplies balance rows. Only onCreateView calls this.
     */
    private void getServiceProvidersInfo() {
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        // The user can close the dialog with Back, but the request keeps running and its listeners
        // still fire.
        pd.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "BalanceEnquiry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        Log.d("devlog", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // When the fragment is detached the operator list is skipped because
                            // it needs an activity. The Table1 balance below is still stored,
                            // since it needs only the preference object.
                            if (jsonObject.has("Table") && getActivity() != null) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Table");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                    // Only rows with keyword_type 1 are kept. Rows of any other
                                    // type go into neither list, so the spinner and
                                    // arrayListKeywords stay aligned.
                                    if (jsonObject1.getInt("keyword_type") == 1) {
                                        Keywords keywords = new Keywords();
                                        keywords.setKeyword(jsonObject1.getString("keyword"));
                                        keywords.setDescription(jsonObject1.getString("description"));
                                        keywords.setLen1(jsonObject1.getInt("id_len"));
                                        keywords.setLen2(jsonObject1.getInt("id_len2"));
                                        keywords.setMinAmt(jsonObject1.getInt("min_amt"));
                                        keywords.setMaxAmt(jsonObject1.getInt("max_amt"));
                                        keywords.setGroup(jsonObject1.getInt("keyword_group"));
                                        keywords.setType(jsonObject1.getInt("keyword_type"));
                                        arrayListKeywords.add(keywords);
                                        arrayList.add(jsonObject1.getString("description"));
                                    }

                                }
                                // The spinner gets its adapter only after the loop finishes. If a
                                // row throws midway, the spinner stays empty and getSelectedItem
                                // stays null, which the button handlers check for.
                                ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.tv, arrayList);
                                spRecharge.setAdapter(arrayAdapter);
                            }
                            // Each balance row overwrites the stored value, so the last one wins:
                            // rows "100" then "250" leave "250".
                            if (jsonObject.has("Table1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Table1");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                    String balance = jsonObject1.getString("balance") + "";
                                    mySharedPreference.setBalance(balance);
                                }
                            }

                        } catch (JSONException je) {
                            Log.d("devlog err", je.getMessage() + "");
                            if (getActivity() != null) Toast.makeText(getActivity(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure only shows a toast, and only while attached. The
                        // spinner stays without items.
                        if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("imei", mySharedPreference.getImei());
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                params.put("type", mySharedPreference.getType());
                return params;
            }
        };

        // A queue is obtained from FormRequest on each call and this single request is added to
        // it.
        RequestQueue requestQueue = FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the operator keyword and customer number to RechargeOffer. The reply is a JSON array
     * whose elements each carry a Status and an OutputData.
     */
    private void doOferCheck(final String spKey, final String mobile) {
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "Getting offers", "Please Wait..", true);
        pd.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "RechargeOffer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        Log.d("devlog recharge", response + "");
                        // The dialog is dismissed first so it cannot stay on screen when the
                        // fragment has been detached and nothing else is shown.
                        if (getActivity() == null) return;
                        try {
                            // Trailing whitespace is trimmed before parsing. A body that is not a
                            // JSON array throws and is only logged below, with no message for the
                            // user.
                            JSONArray jsonArray = new JSONArray(response.trim());
                            // Each element opens its own dialog, so a two-element reply shows two
                            // dialogs stacked.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                // Status is compared to "True" ignoring case. Offers are shown as
                                // HTML, titled with the keyword and number.
                                if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();

                                    ResourceElements.showhtmlDialogOk(getActivity(), "Offers:-" + spKey + ":-"+mobile, jsonObject.getString("OutputData") + "");
                                } else {
                                    Toast.makeText(getActivity(), "Unavailable", Toast.LENGTH_LONG).show();
                                    ResourceElements.showDialogOk(getActivity(), "Unavailable", jsonObject.getString("OutputData") + "");
                                }
                            }
                        } catch (JSONException je) {
                            Log.d("devlog err", je.getMessage() + "");
                            pd.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                params.put("Keyword", spKey);
                params.put("CustomerMobile", mobile);
                return params;
            }
        };
        // A 60-second timeout with zero retries means a timed-out lookup is never sent again
        // automatically; the error listener reports it instead.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Posts keyword, number and amount to Recharge and reads back a JSON array of results. This
     * runs only from the Confirm button of the dialog built in the recharge click handler.
     */
    private void doRecharge(final String spKey, final String mobile, final String amount) {
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "Processing", "Please Wait..", true);
        pd.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "Recharge",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before the attachment check so the spinner does not outlive a
                        // detached fragment.
                        pd.dismiss();
                        Log.d("devlog recharge", response + "");
                        if (getActivity() == null) return;
                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();

                                    // Success offers another recharge. "Yes" clears only the
                                    // amount and keeps the number for the same customer, while
                                    // "No" clears both fields and reloads the transaction list.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                                    builder.setTitle("Another Recharge");
                                    builder.setMessage(jsonObject.getString("OutputData") + "");
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            etAmt.setText("");

                                        }
                                    });
                                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            etMobile.setText("");
                                            etAmt.setText("");
                                            getTransactionInfo();
                                        }
                                    });
                                    builder.create().show();
                                } else {
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                    ResourceElements.showDialogOk(getActivity(), "Fail", jsonObject.getString("OutputData") + "");
                                }
                            }
                        } catch (JSONException je) {
                            Log.d("devlog err", je.getMessage() + "");
                            // getActivity was already checked at the top of onResponse, so the
                            // toast has a context here.
                            Toast.makeText(getActivity(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                        // Runs after success, failure or a parse error, so the list picks up the
                        // new transaction's status. It is reached only while the fragment is
                        // attached.
                        getTransactionInfo();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                params.put("Keyword", spKey);
                params.put("CustomerMobile", mobile);
                params.put("Amount", amount);
                return params;
            }
        };
        // A 30-second timeout with zero retries means a slow recharge is never posted a second
        // time by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * One operator rule from BalanceEnquiry. len1 to len2 bounds the customer number's length and
     * minAmt to maxAmt bounds the amount, both inclusive as the click handlers test them.
     */
    class Keywords {
        String description, keyword, mobile;
        int type, len1, len2, minAmt, maxAmt, group;

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getMobile() {
            return mobile;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setLen1(int len1) {
            this.len1 = len1;
        }

        public void setLen2(int len2) {
            this.len2 = len2;
        }

        public void setMinAmt(int minAmt) {
            this.minAmt = minAmt;
        }

        public void setMaxAmt(int maxAmt) {
            this.maxAmt = maxAmt;
        }

        public void setGroup(int group) {
            this.group = group;
        }

        public String getDescription() {
            return description;
        }

        public String getKeyword() {
            return keyword;
        }

        public int getType() {
            return type;
        }

        public int getLen1() {
            return len1;
        }

        public int getLen2() {
            return len2;
        }

        public int getMinAmt() {
            return minAmt;
        }

        public int getMaxAmt() {
            return maxAmt;
        }

        public int getGroup() {
            return group;
        }
    }

    /**
     * Only the amount field is passed to MyValidator. The recharge path relies on it before
     * calling Integer.parseInt.
     */
    private boolean validateFields() {
        return MyValidator.isValidField(etAmt);
    }

    /**
     * Guards the offer lookup, which needs a customer number but no amount.
     */
    private boolean validatemobile() {
        return MyValidator.isValidField(etMobile);
    }

    /**
     * Fetches recent transactions from MiniReport and rebuilds the list. A Table1 section, when
     * present, also updates the stored balance, as in getServiceProvidersInfo.
     */
    private void getTransactionInfo() {
        // The rows are collected in a new list, which replaces the field only together with the
        // adapter that shows it. Until then, the click handler on listTrans reads the list the
        // adapter is showing.
        final ArrayList<Transaction> transactions = new ArrayList<>();
        // Calls can overlap, for example from a Processing row click and from a recharge result,
        // each with its own dialog.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        pd.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "MiniReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        Log.d("devlog trans", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("Table") && getActivity() != null) {

                                JSONArray jsonArray = jsonObject.getJSONArray("Table");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObjectMenu = jsonArray.getJSONObject(i);
                                    Transaction transaction = new Transaction();
                                    transaction.setDate(jsonObjectMenu.getString("Date"));
                                    transaction.setOperator(jsonObjectMenu.getString("Operator"));
                                    transaction.setSubscriber(jsonObjectMenu.getString("Subscriber"));
                                    transaction.setOpTid(jsonObjectMenu.getString("op_tid"));
                                    transaction.setStatus(jsonObjectMenu.getString("Status"));
                                    transaction.setRespMsg(jsonObjectMenu.getString("resp_msg"));
                                    transaction.setChannel(jsonObjectMenu.getString("Channel"));
                                    // getInt truncates a fractional number, so a recharge_amount
                                    // of 99.75 would be stored as 99 and shown as "Rs. 99".
                                    transaction.setSn(jsonObjectMenu.getInt("SN"));
                                    transaction.setTid(jsonObjectMenu.getInt("TID"));
                                    transaction.setAmt(jsonObjectMenu.getInt("recharge_amount"));


                                    transactions.add(transaction);
                                }
                                arrayListTransactions = transactions;
                                TransactionAdapter transactionAdapter = new TransactionAdapter(getActivity(), arrayListTransactions);
                                listTrans.setAdapter(transactionAdapter);
                            }
                            if (jsonObject.has("Table1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Table1");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                    String balance = jsonObject1.getString("balance") + "";
                                    mySharedPreference.setBalance(balance);
                                }
                            }

                        } catch (JSONException je) {
                            // A bad row stops the build before the field and adapter are replaced,
                            // so the previous list stays on screen. Balance rows are not read in
                            // this case.
                            Log.d("devlog err", je.getMessage() + "");
                            pd.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On network failure the current list and balance are left as they were.
                        if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());

                return params;
            }
        };

        RequestQueue requestQueue = FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * One MiniReport row. The click handler and the adapter read its status: "Processing" triggers
     * a refresh on click and "Success" picks the row colour.
     */
    class Transaction {
        String date, operator, subscriber, opTid, status, respMsg, channel;
        int sn, tid, amt;

        public void setSn(int sn) {
            this.sn = sn;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public void setAmt(int amt) {
            this.amt = amt;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setSubscriber(String subscriber) {
            this.subscriber = subscriber;
        }

        public void setOpTid(String opTid) {
            this.opTid = opTid;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setRespMsg(String respMsg) {
            this.respMsg = respMsg;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public int getSn() {
            return sn;
        }

        public int getTid() {
            return tid;
        }

        public int getAmt() {
            return amt;
        }

        public String getDate() {
            return date;
        }

        public String getOperator() {
            return operator;
        }

        public String getSubscriber() {
            return subscriber;
        }

        public String getOpTid() {
            return opTid;
        }

        public String getStatus() {
            return status;
        }

        public String getRespMsg() {
            return respMsg;
        }

        public String getChannel() {
            return channel;
        }
    }

    /**
     * List adapter over the transaction rows.
     */
    public class TransactionAdapter extends BaseAdapter {
        /**
         * Refers to the list given at construction, the same one the fragment field holds until
         * the next refresh swaps both.
         */
        ArrayList<Transaction> arrayListTransactions;
        Context context;
        private LayoutInflater mInflater;

        public TransactionAdapter(Context context, ArrayList<Transaction> arrayListTransactions) {
            this.context = context;
            this.arrayListTransactions = arrayListTransactions;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayListTransactions.size();
        }

        /**
         * Returns the position rather than the Transaction, so callers index arrayListTransactions
         * directly, as the click handler does.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view already carries its holder in its tag, so findViewById runs only
            // when a row is first inflated.
            Transaction transaction = arrayListTransactions.get(position);
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.transasction, null);

                holder.tvName = view.findViewById(R.id.tvName);
                holder.tvOperator = view.findViewById(R.id.tvOperator);
                holder.tvCost = view.findViewById(R.id.tvCost);
                holder.tvDate = view.findViewById(R.id.tvDate);
                holder.tvStatus = view.findViewById(R.id.tvStatus);
                holder.tvTid = view.findViewById(R.id.tvTid);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvName.setText(transaction.getSubscriber());
            holder.tvOperator.setText(transaction.getOperator());
            // Amount 250 is shown as "Rs. 250".
            holder.tvCost.setText("Rs. " + transaction.getAmt());
            holder.tvDate.setText(transaction.getDate());
            holder.tvStatus.setText(transaction.getStatus());
            // Appending "" turns the int into text. Passing the bare int to setText would treat it
            // as a string resource id.
            holder.tvTid.setText(transaction.getTid() + "");

            // "Success" in any case gets colorPrimaryDark, read through the enclosing fragment's
            // resources. Every other status, including "Processing", is shown in red.
            if (transaction.getStatus().equalsIgnoreCase("Success")) {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.tvStatus.setTextColor(Color.RED);
            }

            return view;
        }
    }

    /**
     * Holds the six row text views so a recycled row can be refilled without looking them up
     * again.
     */
    class ViewHolder {
        TextView tvName, tvOperator, tvCost, tvDate, tvStatus, tvTid;
    }
}
