/*
 * Runs a DTH recharge screen: it loads the operator list and wallet balance from a server, lets
 * the user check offers or submit a recharge for a customer number, and lists recent transactions.
 * onCreateView binds the views, then starts getServiceProvidersInfo, which tries up to four base
 * URLs in turn and stores the one that answers in Config.JSON_URL. doOferCheck, doRecharge and
 * getTransactionInfo read Config.JSON_URL at the moment they are called. The spinner position
 * indexes arrayListKeywords, whose ranges check the customer number and amount before any request
 * is sent. Contact picking runs through getPermission, onRequestPermissionsResult and
 * onActivityResult, with ContBut choosing the field to fill.
 */
package com.torvavan.Retailer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
 * The fragment holds all state for the screen. Keywords and Transaction hold parsed server rows,
 * and TransactionAdapter reaches the fragment's resources through RechargeDthFragment.this.
 */
public class RechargeDthFragment extends Fragment {

    /**
     * Counts the base-URL attempts made by getServiceProvidersInfo. It only goes up and is never
     * reset in this class, so once it passes 4, any later call only shows an error toast.
     */
    int serverreqcounter=0;
    // Which field a picked contact fills: 1 = customer number, 2 = alternate mobile
    int ContBut=0;
    /**
     * The base URL getServiceProvidersInfo is trying right now; it is copied into Config.JSON_URL
     * only when a response arrives.
     */
    String Url=Config.JSON_URL;
    Spinner spRecharge;
    EditText etAmount, etVcNumber,etEndUserMobile;
    ImageView btnRecharge,ivContact,ivContactID;
    ListView listTrans;
    LinearLayout thelayout;
    /**
     * Supplies the token, member ID and other values sent with each request, and keeps the balance
     * that the recharge button checks; BalanceEnquiry and MiniReport replies overwrite that
     * balance.
     */
    MySharedPreference mySharedPreference;
    /**
     * Rows of the last loaded report, the same list object the TransactionAdapter shows; the list
     * click listener indexes it by row position. It stays null until a report with a "Table"
     * loads.
     */
    ArrayList<Transaction> arrayListTransactions;
    ImageView btnOffer;
    /**
     * Operator descriptions shown by the spinner. Each is appended in the same loop step as its
     * Keywords entry, so spinner position i matches arrayListKeywords entry i.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    ArrayList<Keywords> arrayListKeywords = new ArrayList<>();
    public RechargeDthFragment() {
        // Required empty public constructor
    }

    public static RechargeDthFragment newInstance() {
        RechargeDthFragment fragment = new RechargeDthFragment();
        return fragment;
    }

    /**
     * Inflates the layout, binds views and listeners, then queues the provider request and the
     * report request one after the other. Both run at once, so the report uses whatever
     * Config.JSON_URL holds at that moment.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.rechargedthfragment, viewGroup, false);
        // DashboardActivity.toolbar is reached through the class, so this sets the host's shared
        // toolbar title each time the view is built.
        DashboardActivity.toolbar.setTitle("DTH Recharge");
        spRecharge = thelayout.findViewById(R.id.spRecharge);
        mySharedPreference = new MySharedPreference(getActivity().getApplication());
        listTrans = thelayout.findViewById(R.id.listTrans);
        etAmount = thelayout.findViewById(R.id.etAmount);
        etVcNumber = thelayout.findViewById(R.id.etVcNumber);
        etEndUserMobile = thelayout.findViewById(R.id.etEndUserNumber);
        btnRecharge = thelayout.findViewById(R.id.btnRecharge);
        ivContact = thelayout.findViewById(R.id.ivContact);
        ivContactID = thelayout.findViewById(R.id.ivContactID);
        btnOffer = thelayout.findViewById(R.id.btnOffer);

        etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the amount keyboard runs the same checks and confirmation as
                // tapping the recharge button. Returning false leaves the action unconsumed, so
                // the keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnRecharge.callOnClick();
                }
                return false;
            }
        });

        // The offer lookup needs only a customer number; the amount and alternate mobile are not
        // checked for it.
        btnOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatemobile()) {
                    // No operator is selected while the list has not loaded or failed to load.
                    if (spRecharge.getSelectedItem() == null) {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String spKey="";
                    String VcNumber = etVcNumber.getText().toString().trim();
                    int selectedIndex = spRecharge.getSelectedItemPosition();
                    String selectedString = spRecharge.getSelectedItem().toString();
                    // The description comparison guards the index link between spinner and
                    // arrayListKeywords. On a mismatch spKey stays empty and only the toast
                    // reports it.
                    Keywords keywords = arrayListKeywords.get(selectedIndex);
                    if (keywords.getDescription().equals(selectedString)) {
                        spKey = keywords.getKeyword().trim();
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                    boolean isVcNumLengthRight = false;
                    int vcNumberLength = 0;
                    // Leading zeros are stripped before counting, so "0012345" counts as 5 digits.
                    // An empty number keeps length 0, which fails any range whose len1 is above 0.
                    if(VcNumber!=null&&!VcNumber.isEmpty()&&VcNumber.length()>0) {
                        VcNumber = VcNumber.replaceFirst("^0+","");
                        vcNumberLength = VcNumber.length();
                    }

                    // Both bounds are inclusive: with len1 10 and len2 12, lengths 10, 11 and 12
                    // pass and 9 fails.
                    if (keywords.getLen1() <= vcNumberLength && keywords.getLen2() >= vcNumberLength) {
                        isVcNumLengthRight = true;
                    } else {
                        isVcNumLengthRight = false;
                        etVcNumber.setError("Check Customer No Min" + keywords.getLen1() + " Digit and Maximum " + keywords.getLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + keywords.getLen1() + " Digit and Maximum " + keywords.getLen2() + " Digit", Toast.LENGTH_LONG).show();
                    }
                    if (isVcNumLengthRight) {
                        // The number sent for offers has no leading zeros, which matches the
                        // digits that were counted.
                        doOferCheck(spKey,VcNumber.replaceFirst("^0+",""));
                    }
                }
            }


        });
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateFields checks the amount, the customer number and the alternate mobile
                // through MyValidator before anything below parses them.
                if (validateFields()) {
                    final String VcNumber = etVcNumber.getText().toString().trim();
                    final String cost = etAmount.getText().toString().trim();
                    int costval = Integer.parseInt(cost);
                    if (spRecharge.getSelectedItem() == null) {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                        return;
                    }
                    int selectedIndex = spRecharge.getSelectedItemPosition();
                    String selectedString = spRecharge.getSelectedItem().toString();
                    final Keywords keywords = arrayListKeywords.get(selectedIndex);
                    boolean isKeywordRight = false;
                    String spKey="";
                    if (keywords.getDescription().equals(selectedString)) {
                        spKey = keywords.getKeyword().trim();
                        isKeywordRight = true;
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                    // Each check sets its own flag instead of returning early, so a single tap
                    // marks every failing field with its own error.
                    boolean isRechargeAmountRight = false;
                    // Amount limits are inclusive whole numbers: with minAmt 100 and maxAmt 5000,
                    // "250" passes and "50" fails.
                    if (keywords.getMinAmt() <= costval && keywords.getMaxAmt() >= costval) {
                        isRechargeAmountRight = true;
                    } else {
                        etAmount.setError("Error minimum Amount " + keywords.getMinAmt() + " and Maximum Amount " + keywords.getMaxAmt());
                        Toast.makeText(getActivity(), "Error minimum Amount " + keywords.getMinAmt() + " and Maximum Amount " + keywords.getMaxAmt(), Toast.LENGTH_LONG).show();
                    }
                    boolean isVcNumLengthRight = false;
                    // The length is counted without leading zeros, but the VcNumber shown in the
                    // dialog and passed to doRecharge keeps them, as typed and only trimmed.
                    int vcNumberLength = VcNumber.replaceFirst("^0+","").length();
                    if (keywords.getLen1() <= vcNumberLength && keywords.getLen2() >= vcNumberLength) {
                        isVcNumLengthRight = true;
                    } else {
                        isVcNumLengthRight = false;
                        etVcNumber.setError("Check Customer No Min" + keywords.getLen1() + " Digit and Maximum " + keywords.getLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + keywords.getLen1() + " Digit and Maximum " + keywords.getLen2() + " Digit", Toast.LENGTH_LONG).show();
                    }
                    boolean isSufficientAmount = false;
                    // The stored balance string comes from the last BalanceEnquiry or MiniReport
                    // reply. For example, "300.50" covers a recharge of 250 but not one of 400.
                    if (Double.parseDouble(mySharedPreference.getBalance()) >= costval) {
                        isSufficientAmount = true;
                    } else {
                        etAmount.setError("insufficient funds to Recharge " + etAmount.getText());
                    }
                    // A confirmation dialog appears only when all four flags are true, and
                    // doRecharge runs only from its Confirm button.
                    if (isRechargeAmountRight && isVcNumLengthRight&&isSufficientAmount&&isKeywordRight) {
                        String text = "Operator : " + selectedString + "\nCustID : " + VcNumber + "\r\nAmount : " + cost + "\r\nAlternate No. : "+etEndUserMobile.getText();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("Make Decision");
                        builder.setMessage(text);
                        // An anonymous listener can capture only effectively final locals, and
                        // spKey is reassigned above, so its value is copied into a final variable.
                        final String finalSpKey = spKey;
                        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                doRecharge(finalSpKey, VcNumber, cost);
                            }

                        });
                        // Declining sends nothing and only reloads the report.
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getTransactionInfo();
                            }
                        });
                        builder.create().show();
                    }
                }
            }

        });
        listTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes arrayListTransactions, the list the current adapter was
                // built on, so the tapped row and the record match.
                Transaction transaction = arrayListTransactions.get(position);
                // A row still "Processing" starts a report reload, but the dialog below shows the
                // data already held for that row, because the reload finishes later.
                if(transaction.getStatus().equalsIgnoreCase("Processing")){
                    getTransactionInfo();
                }
                String text ="Status : " + transaction.getStatus() + "\r\nTID : " + transaction.getTid() + "\r\nDate : " + transaction.getDate() +
                        "\r\nOperator :" + transaction.getOperator() + "\r\nCust No :" + transaction.getSubscriber() + "\r\nAmount :" + transaction.getAmt() + "\r\nChannel :" + transaction.getChannel() +"\r\n\r\nReply :"+ transaction.getRespMsg()+"\r\n";
                ResourceElements.showDialogOk(getActivity(), "Transaction Details", "" + text);
            }
        });
        getServiceProvidersInfo();
        getTransactionInfo();
        ivContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPermission();
                // getPermission opens the picker, with request code 2, once READ_CONTACTS is held.
                // ContBut is what tells onActivityResult which field to fill: 2 means the
                // alternate mobile and 1 means the customer number.
                ContBut = 2;
            }
        });
        ivContactID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPermission();
                ContBut = 1;
            }
        });
        return thelayout;
    }

    /**
     * On API 23 and up this always asks for READ_CONTACTS, and onRequestPermissionsResult opens
     * the picker when it is granted. Below 23 it opens the picker directly. The click listeners
     * open the picker only through this method.
     */
    public void getPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_CONTACTS)) {

                    requestPermissions(
                            new String[]{Manifest.permission.READ_CONTACTS},
                            1);

                } else {

                    requestPermissions(
                            new String[]{Manifest.permission.READ_CONTACTS},
                            1);
                }
            }
            else {
               requestPermissions(
                        new String[]{Manifest.permission.READ_CONTACTS},
                        1);
            }
        }else {
            // Before API 23, READ_CONTACTS is granted at install time, so the picker over phone
            // rows opens at once under request code 2.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Handles the READ_CONTACTS request that getPermission makes under code 1; after the
     * superclass call, any other request code does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 1: {

                // Only READ_CONTACTS is requested under code 1, so the first result is the only
                // one. If the request is cancelled, grantResults is empty and counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent, 2);


                } else {
                    Toast.makeText(getActivity(),"You have to allow permission.",Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }

    /**
     * Fills a field from the picked contact. Neither the request code nor the result code is
     * checked, and a null Intent skips everything. The last segment of the returned URI is used as
     * the phone row's _ID, and the query reads that single row's number and name.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (data != null) {
            Uri contact = data.getData();
            ContentResolver cr = getActivity().getContentResolver();
            Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone._ID + "=?",
                    new String[]{contact.getLastPathSegment()},
                    null);
            if (cur.getCount() >= 1 && cur.moveToFirst()) {
                String no = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Everything but digits is removed and only the last 10 digits are kept, which
                // drops a country prefix. For example, "+91 98765-43210" becomes "919876543210"
                // (12 digits) and then "9876543210".
                no = no.trim().replaceAll("[^0-9]", "");
                if (no.length() > 10) {
                    no = no.substring(no.length() - 10);
                }
                Log.d("devlog", name + " " + no);
                // ContBut picks the target field; while it is still 0, before any contact icon was
                // tapped, the number is only logged.
                if(ContBut == 1){
                    etVcNumber.setText(""+no);
                }
                if(ContBut == 2){
                    etEndUserMobile.setText(""+no);
                }

            }
            // The cursor is closed whether or not a row matched.
            cur.close();
        }
    }

    /**
     * All three validators run even after one fails, so every invalid field can be marked at once.
     * Only the recharge button uses this.
     */
    private boolean validateFields() {
        boolean isValid = true;
        if (!MyValidator.isValidField(etAmount)) {
            isValid = false;
        }
        if (!MyValidator.isValidField(etVcNumber)) {
            isValid = false;
        }
        if (!MyValidator.isValidMobile(etEndUserMobile)) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Checks only the customer number, for the offer lookup.
     */
    private boolean validatemobile(){
        boolean isValid = true;

        if (!MyValidator.isValidField(etVcNumber)) {
            isValid = false;
        }

        return isValid;
    }


    /**
     * Fetches operators and balance from Url + BalanceEnquiry and picks Url by attempt count: 1
     * uses Config.JSON_URL, 2 BASE_URL, 3 NEW_URL, 4 TEMP_URL. From the fifth call on it shows a
     * toast and sends nothing. Each network error calls this method again, so a first failure
     * moves straight on to BASE_URL.
     */
    private void getServiceProvidersInfo(){
        serverreqcounter++;
        Log.d("devlog","serverreqcounter" +serverreqcounter);
        if(serverreqcounter==1){
            Url = Config.JSON_URL;
        }
        if(serverreqcounter==2){
            Url = Config.BASE_URL;
        }if(serverreqcounter==3){
            Url = Config.NEW_URL;
        }
        if(serverreqcounter==4){
            Url = Config.TEMP_URL;
        }
        else if(serverreqcounter>4){
            Toast.makeText(getContext(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog can be cancelled while the request is pending; the callbacks dismiss it
        // either way.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url + "BalanceEnquiry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("devlog",response);
                        // The base that answered becomes Config.JSON_URL for the offer, recharge
                        // and report requests. This happens before parsing, so a reply that fails
                        // to parse still sets the base URL.
                        Config.JSON_URL=Url;
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Operators are added only while the fragment is attached to an
                            // activity; the Table1 balance is stored either way.
                            if (obj.has("Table") && getActivity() != null) {
                                JSONArray dataArray = obj.getJSONArray("Table");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject Obj1 = dataArray.getJSONObject(i);
                                    // Only keyword_type 2 rows become operators here. getInt and
                                    // getString throw JSONException on a missing field, which ends
                                    // the loop: rows added so far stay in both lists, but no
                                    // adapter is set.
                                    if (Obj1.getInt("keyword_type") == 2) {
                                        Keywords keywords = new Keywords();
                                        keywords.setKeyword(Obj1.getString("keyword"));
                                        keywords.setDescription(Obj1.getString("description"));
                                        keywords.setLen1(Obj1.getInt("id_len"));
                                        keywords.setLen2(Obj1.getInt("id_len2"));
                                        keywords.setMinAmt(Obj1.getInt("min_amt"));
                                        keywords.setMaxAmt(Obj1.getInt("max_amt"));
                                        keywords.setGroup(Obj1.getInt("keyword_group"));
                                        keywords.setType(Obj1.getInt("keyword_type"));
                                        arrayListKeywords.add(keywords);
                                        arrayList.add(Obj1.getString("description"));
                                    }
                                }
                                // The adapter is built over arrayList itself, so the spinner shows
                                // the collected descriptions in the order the server sent them.
                                spRecharge.setAdapter(new ArrayAdapter(getActivity(), R.layout.tv, arrayList));
                            }
                            if (obj.has("Table1")) {
                                JSONArray dataArray = obj.getJSONArray("Table1");
                                // If Table1 has several rows, each one overwrites the stored
                                // balance, so the last row wins.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject Obj1 = dataArray.getJSONObject(i);
                                    String balance = Obj1.getString("balance");
                                    mySharedPreference.setBalance(balance);
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("devlog err","" + e.getMessage());
                            if (getActivity() != null) Toast.makeText(getActivity(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Once the screen is left there is nothing to retry for.
                if (getActivity() == null) {
                    progressDialog.dismiss();
                    return;
                }
                // The retry raises serverreqcounter, so each network error moves on to the next
                // base URL until the fifth call gives up.
                getServiceProvidersInfo();
                Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei",mySharedPreference.getImei());
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                params.put("type", mySharedPreference.getType());
                return params;
            }
        };
        // A 30 second timeout with zero retries: Volley never resends, so the only retries are the
        // base-URL fallback above.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }


    /**
     * Asks Config.JSON_URL + RechargeOffer for plans for one operator key and customer number. The
     * reply is parsed as a JSON array and each element gets its own dialog: HTML content titled
     * key:-number when Status is "True" in any case, otherwise a plain "Unavailable" dialog.
     */
    private void doOferCheck(final String serviceKey,final String VcNumber) {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Getting offers", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL +"RechargeOffer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("devlog recharge",""+response);
                        // The dialog is dismissed before this check. With the fragment detached
                        // there is no context for toasts or dialogs, so the reply is dropped.
                        if (getActivity() == null) return;
                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            JSONObject jsonObject;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();

                                    ResourceElements.showhtmlDialogOk(getActivity(), serviceKey +":-"+VcNumber, "" + jsonObject.getString("OutputData"));
                                } else {
                                    Toast.makeText(getActivity(), "Unavailable", Toast.LENGTH_LONG).show();
                                    ResourceElements.showDialogOk(getActivity(), "Unavailable", "" + jsonObject.getString("OutputData"));

                                }
                            }
                        } catch (JSONException e) {
                            Log.d("devlog err","" + e.getMessage());
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken",mySharedPreference.getUniqueToken());
                params.put("MemberID",mySharedPreference.getMemberId());
                params.put("Keyword", serviceKey);
                params.put("CustomerMobile", VcNumber);
                return params;
            }
        };
        // A 50 second timeout, longer than the other requests here, again with no Volley retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }


    /**
     * Sends the recharge to Config.JSON_URL + DthRecharge. The only caller is the Confirm button,
     * after the range and balance checks.
     */
    private void doRecharge(final String spKey,final String VcNumber,final String cost) {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Processing", "Please Wait..", true);
        progressDialog.setCancelable(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL +"DthRecharge",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("devlog recharge",""+response);
                        if (getActivity() == null) return;
                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            JSONObject jsonObject;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                // Status is compared ignoring case, so "true" and "TRUE" count as
                                // success. On success the inputs are cleared for the next recharge
                                // and the report is reloaded.
                                if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                                    ResourceElements.showDialogOk(getActivity(), "Success", "" + jsonObject.getString("OutputData"));
                                    etVcNumber.setText("");
                                    etAmount.setText("");
                                    etEndUserMobile.setText("");
                                    getTransactionInfo();
                                } else {
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                    ResourceElements.showDialogOk(getActivity(), "Fail", "" + jsonObject.getString("OutputData"));

                                }
                            }
                        } catch (JSONException e) {
                            Log.d("devlog err","" + e.getMessage());
                            Toast.makeText(getActivity(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                        // Runs for every reply that reaches this point while the fragment is
                        // attached, parsed or not, so a success reloads the report twice: once
                        // inside the loop and once here.
                        getTransactionInfo();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken",mySharedPreference.getUniqueToken());
                params.put("MemberID",mySharedPreference.getMemberId());
                params.put("Keyword",spKey);
                params.put("CustomerMobile",VcNumber);
                params.put("Amount",cost);
                // EndUser is read from the field inside getParams rather than passed in like the
                // other values, so it holds whatever the field contains when Volley builds the
                // request body.
                params.put("EndUser",""+etEndUserMobile.getText());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }


    /**
     * Loads recent transactions and the balance from Config.JSON_URL + MiniReport. It runs at
     * start, after a declined or answered recharge, and when a Processing row is tapped.
     */
    private void getTransactionInfo(){
        // A new list is filled from the response and assigned with the adapter that shows it, so
        // until then, clicks on the old rows index the old list.
        final ArrayList<Transaction> transactions = new ArrayList<>();
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "MiniReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("devlog trans",response);

                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.has("Table") && getActivity() != null) {
                                JSONArray dataArray = obj.getJSONArray("Table");
                                // A missing or non-numeric SN, TID or recharge_amount makes getInt
                                // throw. The catch then leaves the previous list on screen,
                                // because the new list is assigned only after the loop.
                                for (int i = 0; i < dataArray.length(); i++) {

                                    JSONObject Obj1 = dataArray.getJSONObject(i);
                                    Transaction transaction = new Transaction();
                                    transaction.setDate(Obj1.getString("Date"));
                                    transaction.setOperator(Obj1.getString("Operator"));
                                    transaction.setSubscriber(Obj1.getString("Subscriber"));
                                    transaction.setOpTid(Obj1.getString("op_tid"));
                                    transaction.setStatus(Obj1.getString("Status"));
                                    transaction.setRespMsg(Obj1.getString("resp_msg"));
                                    transaction.setChannel(Obj1.getString("Channel"));
                                    transaction.setSn(Obj1.getInt("SN"));
                                    transaction.setTid(Obj1.getInt("TID"));
                                    transaction.setAmt(Obj1.getInt("recharge_amount"));
                                    transactions.add(transaction);
                                }
                                // The field and the adapter get the same list in one step, so row
                                // positions and arrayListTransactions indexes stay aligned.
                                arrayListTransactions = transactions;
                                TransactionAdapter adapter = new TransactionAdapter(getActivity(), arrayListTransactions);
                                listTrans.setAdapter(adapter);
                            }

                            if (obj.has("Table1")) {
                                JSONArray dataArray = obj.getJSONArray("Table1");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject Obj1 = dataArray.getJSONObject(i);
                                    String balance = Obj1.getString("balance");
                                    mySharedPreference.setBalance(balance);
                                }
                            }


                        } catch (JSONException e) {
                            Log.d("devlog err","" + e.getMessage());
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken",mySharedPreference.getUniqueToken());
                params.put("MemberID",mySharedPreference.getMemberId());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }

    /**
     * One operator row from BalanceEnquiry: keyword is the key sent to the server and description
     * the spinner text. len1 to len2 is the inclusive digit range for the customer number after
     * leading zeros are removed, and minAmt to maxAmt is the inclusive amount range.
     */
    class Keywords {
        int group;
        String keyword;

        String description;
        int len1;
        int len2;
        int maxAmt;
        int minAmt;
        String mobile;
        int type;

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getMobile() {
            return this.mobile;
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
            return this.description;
        }

        public String getKeyword() {
            return this.keyword;
        }

        public int getType() {
            return this.type;
        }

        public int getLen1() {
            return this.len1;
        }

        public int getLen2() {
            return this.len2;
        }

        public int getMinAmt() {
            return this.minAmt;
        }

        public int getMaxAmt() {
            return this.maxAmt;
        }

        public int getGroup() {
            return this.group;
        }
    }

    /**
     * The list adapter for the transaction rows. It shares its list with the fragment field that
     * has the same name.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater mInflater;
        ArrayList<Transaction> arrayListTransactions = new ArrayList<>();

        public TransactionAdapter(Context context, ArrayList<Transaction> arrayListTransactions) {
            this.context = context;
            this.arrayListTransactions = arrayListTransactions;
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return this.arrayListTransactions.size();
        }

        /**
         * Returns the position, not the Transaction; the click listener reads the record from
         * arrayListTransactions instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            Transaction transaction = this.arrayListTransactions.get(position);
            ViewHolder holder;
            // Rows are inflated once and then reused; the holder kept in the view tag saves
            // repeated findViewById calls.
            if (view == null) {
                holder = new ViewHolder();
                view = this.mInflater.inflate(R.layout.transasction, null);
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
            holder.tvCost.setText(transaction.getAmt() + "");
            holder.tvDate.setText(transaction.getDate());
            holder.tvStatus.setText(transaction.getStatus());
            holder.tvTid.setText(transaction.getTid() + "");
            // Both branches set the colour, because a reused row keeps the colour of the
            // transaction it showed before. Any status other than "Success", ignoring case, turns
            // red, so "Processing" does too.
            if (!transaction.getStatus().equalsIgnoreCase("Success")) {
                holder.tvStatus.setTextColor(Color.RED);
            } else {
                holder.tvStatus.setTextColor(RechargeDthFragment.this.getResources().getColor(R.color.colorPrimaryDark));
            }
            return view;
        }
    }

    /**
     * The text views of one transaction row, stored as the row view's tag.
     */
    class ViewHolder {
        TextView tvCost;
        TextView tvDate;
        TextView tvName;
        TextView tvOperator;
        TextView tvStatus;
        TextView tvTid;
    }


    /**
     * One MiniReport row as parsed in getTransactionInfo: sn, tid and amt come from integer
     * fields, and the rest come from strings.
     */
    class Transaction {
        int amt;
        String channel;
        String date;
        String opTid;
        String operator;
        String respMsg;
        int sn;
        String status;
        String subscriber;
        int tid;

        public void setSn(int SN) {
            this.sn = SN;
        }

        public void setTid(int Tid) {
            this.tid = Tid;
        }

        public void setAmt(int Amt) {
            this.amt = Amt;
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
            return this.sn;
        }

        public int getTid() {
            return this.tid;
        }

        public int getAmt() {
            return this.amt;
        }

        public String getDate() {
            return this.date;
        }

        public String getOperator() {
            return this.operator;
        }

        public String getSubscriber() {
            return this.subscriber;
        }

        public String getOpTid() {
            return this.opTid;
        }

        public String getStatus() {
            return this.status;
        }

        public String getRespMsg() {
            return this.respMsg;
        }

        public String getChannel() {
            return this.channel;
        }
    }
}
