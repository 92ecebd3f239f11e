/*
 * Android fragment screen where a logged-in member picks one of their retailers and moves balance
 * to them. Creating the view starts two Volley POSTs, one for the retailer list and one for the
 * mini transaction report. Choosing a retailer from the spinner or the autocomplete fills balance,
 * name and mobile, and shows the transfer section once the mobile passes MyValidator. The transfer
 * button checks the amount against the balance cached in MySharedPreference and a 500 minimum,
 * asks for confirmation, and then posts the transfer. After a reply it reloads the report, which
 * also rewrites the cached balance.
 */
package com.torvavan.Distributor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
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
 * Each network callback replaces a list field together with the adapter built from it, so the
 * click and selection listeners index the same list the widget is showing.
 */
public class BalanceTransferFragment extends Fragment{
    Button btnClear, btnGo, btnTrans;
    EditText etMobile, etAmt;
    AutoCompleteTextView actvCounter;
    LinearLayout thelayout, linear;
    Spinner spRetailor;
    /**
     * Trimmed company names, kept in the same order as arrayListRetailers, so an index into one
     * picks the matching retailer in the other.
     */
    ArrayList<String> arrayList;
    /**
     * Report rows in the order given to the TransactionAdapter that is currently set on listTrans.
     */
    ArrayList<Transaction> arrayListTransactions;
    ArrayList<Retailers> arrayListRetailers;
    ListView listTrans;
    /**
     * Balance of the retailer picked last, written by both selection listeners; the transfer check
     * reads the cached balance from MySharedPreference instead.
     */
    double balance = 0;
    TextView txtBalance,txtCompanyName;
    /**
     * Source of the token and member id sent with every request, and of the cached balance used by
     * the transfer check.
     */
    MySharedPreference mySharedPreference;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to the container.
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_balancetransfer,container,false);
        DashboardActivity.toolbar.setTitle("Balance Transfer");
        mySharedPreference = new MySharedPreference(getActivity());

        btnGo = thelayout.findViewById(R.id.btnGo);

        btnTrans = thelayout.findViewById(R.id.btnTrans);
        spRetailor = thelayout.findViewById(R.id.spRetailor);
        linear = thelayout.findViewById(R.id.linear);

        etMobile = thelayout.findViewById(R.id.etMobile);
        etAmt = thelayout.findViewById(R.id.etAmt);

        listTrans = thelayout.findViewById(R.id.listViewTransfer);

        actvCounter = thelayout.findViewById(R.id.actvBalTrans);
        // Suggestions start to appear after one typed character.
        actvCounter.setThreshold(1);
        actvCounter.setTextColor(Color.BLACK);
        txtBalance = thelayout.findViewById(R.id.tvBalance);
        txtCompanyName = thelayout.findViewById(R.id.tvShop);

        actvCounter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position refers to the filtered suggestion list, so the index is found
                // by looking up the chosen text in the full arrayList. For example, picking the
                // third name of the full list as the only suggestion gives key 2, not 0.
                int key = arrayList.indexOf(actvCounter.getText().toString().trim());
                Retailers retailers = arrayListRetailers.get(key);
                balance = retailers.getBalance();
                txtBalance.setText("Bal : "+retailers.getBalance());
                txtCompanyName.setText(""+retailers.getName());
                // etMobile is filled from the chosen retailer and then read back. Both sides are
                // trimmed before the comparison, so spaces around the stored mobile do not cause a
                // mismatch.
                etMobile.setText(""+retailers.getMobile());
                String mobile = arrayListRetailers.get(key).getMobile().trim();
                String enter = etMobile.getText().toString().trim();
                Log.d("veer", enter+" "+mobile);
                if (mobile.equals(enter)){
                    // The transfer section becomes visible only when MyValidator accepts the
                    // mobile; if it does not, the section keeps its current visibility.
                    if (validateFields()) {
                        linear.setVisibility(View.VISIBLE);
                    }
                }else {
                    Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();
                    etMobile.setError("Incorrect mobile");
                }
            }
        });

        spRetailor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner adapter is built from arrayList in the same order as
                // arrayListRetailers, so the spinner position indexes the retailer list directly.
                Retailers retailers = arrayListRetailers.get(position);
                balance = retailers.getBalance();
                txtBalance.setText("Bal : "+retailers.getBalance());
                txtCompanyName.setText(""+retailers.getName());
                etMobile.setText(""+retailers.getMobile());
                // While this callback runs, the selected position equals the position argument, so
                // both lookups read the same retailer.
                int pos = spRetailor.getSelectedItemPosition();
                String mobile = arrayListRetailers.get(pos).getMobile().trim();
                String enter = etMobile.getText().toString().trim();
                if (mobile.equals(enter)){
                    if (validateFields()) {
                        linear.setVisibility(View.VISIBLE);
                    }
                }else {
                    Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();
                    etMobile.setError("Incorrect mobile");
                }
              }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        etAmt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key on the amount keyboard takes the same path as tapping the transfer
                // button. Returning false leaves the event unconsumed, so the default editor
                // action still happens.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnTrans.callOnClick();
                }
                return false;
            }
        });

        btnTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the amount field is checked here; the mobile is whatever etMobile holds at
                // this point.
                if(validateTransfer()){
                    String mobile = etMobile.getText().toString().trim();
                    String amount = etAmt.getText().toString().trim();
                    // The amount is parsed as an int for the comparisons, while the trimmed text
                    // itself is what gets sent.
                    int money =Integer.parseInt(amount.trim());
                    String message = "Number : "+mobile+"\nAmount : "+amount;
                    // Both branches apply the same two rules and differ only in the toast text for
                    // a small amount. For example, with a cached balance of "1200.5": an amount of
                    // 600 opens the confirmation, 400 shows the minimum message, and 1500 shows
                    // the balance message with 1200.5.
                    if (ViewRetailerFragment.companyName.length() > 0) {
                        // The cached balance is rewritten from Table1 each time getTransactionInfo
                        // parses a report.
                        double amt = Double.parseDouble(mySharedPreference.getBalance());
                        if (amt >= money) {
                            if (money >= 500) {
                                call(message, mobile, amount);
                            }else {
                                Toast.makeText(getActivity(), "Amount must be greater than or equal to 500", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Balance is not enough, Current balance is " + amt, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        double amt = Double.parseDouble(mySharedPreference.getBalance());
                        if (amt >= money) {
                            if (money >= 500){
                                call(message, mobile, amount);
                            }else {
                                Toast.makeText(getActivity(), "Minimum Amount Should be 500", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Balance is not enough, Current balance is " + amt, Toast.LENGTH_LONG).show();
                        }
                    }

                }
                  }
             });

        listTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes arrayListTransactions, which is the list the current
                // adapter was built from.
                Transaction transactions = arrayListTransactions.get(position);
                // The detail lines are joined with CRLF and shown in a single OK dialog.
                String message = "Status :" + transactions.getStatus() + "\r\nTID : " + transactions.getTid() + "\r\nDate : " + transactions.getDate() + "\r\nOperator :" + transactions.getOperator()
                        + "\r\nCust No : " + transactions.getSubscriber() + "\r\nAmount :" + transactions.getAmt() + "\r\nChannel :" + transactions.getChannel()
                        + "" + "\r\n\r\nReply :" + transactions.getRespMsg() + "\r\n";
                ResourceElements.showDialogOk(getActivity(), "Transaction Details", "" + message);
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retailer list is fetched again with the current mobile text as the search
                // filter.
                loadRetailers();
            }
        });
        // Both requests start at once, each with its own progress dialog, and their replies can
        // arrive in either order.
        getTransactionInfo();
        loadRetailers();
        return thelayout;
    }

    /**
     * Opens the confirmation dialog. Only Confirm leads to doTransfer; No just closes the dialog,
     * and nothing is sent.
     */
    public void call(String message,String mobile,String amount){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("Make Decision");

        builder.setMessage(message);

        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                    // mobile and amount are the values read when the transfer was requested, so
                    // edits made while the dialog is open do not change what is posted.
                    doTransfer(mobile,amount);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
/**
 * Fetches the parent's retailers matching the mobile field as SearchString, which is empty on
 * first load. It replaces both lists at once, together with the adapters, so the spinner and
 * autocomplete data never mix results from two fetches.
 */
public void loadRetailers(){
    // Both lists are filled from the response and replace the fields only with the new adapters,
    // so until then, and after a reply that does not parse, listeners index the lists on screen.
    final ArrayList<Retailers> retailersFound = new ArrayList<>();
    // Filled in step with retailersFound, so index i in both lists comes from the same JSON row.
    final ArrayList<String> names = new ArrayList<>();
    final ProgressDialog progressDialog =ProgressDialog.show(getActivity(),"Fetching Data","Please Wait..",true);
    // The user can dismiss the progress dialog with back, but the request continues and its
    // callbacks still run.
    progressDialog.setCancelable(true);
    StringRequest httpPost  =new StringRequest(Request.Method.POST, Config.JSON_URL+"ViewRetailer", new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            Log.d("veer",response);
            // The dialog is dismissed first, and if the fragment is no longer attached the reply
            // is dropped without touching any views.
            if (getActivity() == null) return;
            try {
                JSONArray jsonArray = new JSONArray(response.trim());
                for(int i =0;i<jsonArray.length();i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    // A row carrying OutputData is shown as a server message and added to neither
                    // list, so the two lists stay aligned.
                    if (object.has("OutputData")){
                        ResourceElements.showDialogOk(getActivity(),"Result",""+object.getString("OutputData"));
                    }else {
                        Retailers retailers = new Retailers();
                        retailers.setName(object.getString("Name"));
                        retailers.setCompanyName(object.getString("CompanyName"));
                        retailers.setSn(object.getInt("SN"));
                        retailers.setMemberId(object.getInt("member_id"));
                        retailers.setMobile(object.getString("MobileNo"));
                        retailers.setType(object.getString("Type"));
                        retailers.setStatus(object.getString("Status"));
                        retailers.setBalance(object.getDouble("balance"));
                        retailersFound.add(retailers);
                        // The name is trimmed so it matches the trimmed lookups done on the
                        // autocomplete text and on ViewRetailerFragment.companyName.
                        names.add(object.getString("CompanyName").trim());
                    }
                }
                arrayListRetailers = retailersFound;
                arrayList = names;
                // Both adapters wrap the same arrayList instance, so spinner positions and
                // autocomplete lookups resolve against identical data.
                spRetailor.setAdapter(new ArrayAdapter(getActivity(),R.layout.tv,arrayList));
                actvCounter.setAdapter(new ArrayAdapter(getActivity(),R.layout.tv,arrayList));
                // When a company name was passed from ViewRetailerFragment, the spinner preselects
                // it, and the selection reaches onItemSelected, which fills that retailer's
                // details.
                if( ViewRetailerFragment.companyName.length() > 0 ){
                    int pos = arrayList.indexOf(ViewRetailerFragment.companyName.trim());
                    spRetailor.setSelection(pos);
                }
            } catch (JSONException e) {
                Log.d("veer err" , ""+e.getMessage());
                Toast.makeText(getActivity(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // getActivity is checked because the fragment may have been detached before the error
            // arrives.
            if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }
    ){
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("uniqueToken", mySharedPreference.getUniqueToken());
            params.put("ParentID", mySharedPreference.getMemberId());
            // Volley reads the params when it builds the request body, so the search text is taken
            // at send time.
            params.put("SearchString", ""+etMobile.getText().toString().trim());
            return params;
        }

    };
    // 30-second timeout with zero retries, so a timed-out POST goes to the error listener instead
    // of being sent again.
    httpPost.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    // The request is added to the queue that FormRequest supplies for this activity.
    FormRequest.newRequestQueue(getActivity()).add(httpPost);
}
    /**
     * Returns the result of MyValidator.isValidMobile for the mobile field.
     */
    private boolean validateFields() {
        boolean yes = true;
        if (!MyValidator.isValidMobile(etMobile)) {
            yes = false;
        }
        return yes;
    }

    /**
     * Returns the result of MyValidator.isValidField for the amount field.
     */
    private boolean validateTransfer() {
        boolean yes = true;
        if (!MyValidator.isValidField(etAmt)) {
            yes = false;
        }
        return yes;
    }
    /**
     * Posts the transfer with the fixed keyword TRA and reports each reply row as success or
     * failure. Afterwards it reloads the report, which refreshes the transaction list and the
     * cached balance.
     */
    private void doTransfer(final String mobile,final String amount) {
        final ProgressDialog progressDialog =ProgressDialog.show(getActivity(),"Processing","Please Wait..",true);
        progressDialog.setCancelable(true);
        StringRequest httpPost  =new StringRequest(Request.Method.POST, Config.JSON_URL+"BalanceTransfer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("veer transfer",""+response);
                if (getActivity() == null) return;
                try {
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        String status = object.getString("Status");
                        // The match ignores case, so "true" and "TRUE" both count as success; any
                        // other status is reported as a failure with the server's OutputData.
                        if (status.equalsIgnoreCase("True")){
                            Toast.makeText(getActivity(),"Success",Toast.LENGTH_LONG).show();
                            ResourceElements.showDialogOk(getActivity(),"Success",""+object.getString("OutputData"));
                            // On success the inputs are cleared so the same transfer is not sent
                            // again by accident.
                            etMobile.setText("");
                            etAmt.setText("");
                        }else {
                            ResourceElements.showDialogOk(getActivity(),"Fail",""+object.getString("OutputData"));
                            Toast.makeText(getActivity(),"Fail",Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.d("veer err" , ""+e.getMessage());
                    Toast.makeText(getActivity(),"Fail "+e.getMessage(),Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
                // The report is reloaded after both a parsed reply and a parse failure, but not
                // after a network error, which goes to the error listener.
                getTransactionInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                params.put("Keyword", "TRA");
                params.put("mobile", mobile);
                params.put("Amount", amount);
                return params;
            }

        };
        httpPost.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FormRequest.newRequestQueue(getActivity()).add(httpPost);
    }

    /**
     * One row of the ViewRetailer reply. The selection listeners read its balance, name and
     * mobile.
     */
    class Retailers{
        double balance;
        String name,companyName,mobile,type,status;
        int sn,memberId;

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
    }
    /**
     * Holds the six row TextViews and is stored as the view tag, so recycled rows skip the
     * findViewById calls.
     */
    class ViewHolder {
        TextView tvName, tvOperator, tvCost, tvDate,tvStatus,tvTid;
    }

    /**
     * One row of the MiniReport Table array. sn, tid and amt are read with getInt, and the rest as
     * strings.
     */
    class Transaction {
        int sn, tid, amt;
        String date, operator, subscriber, opTid, status, respMsg, channel;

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

    private void getTransactionInfo() {

        // A fresh list is filled each time and takes the field's place with the adapter built from
        // it, so the row click listener reads the list that the shown adapter was built from.
        final ArrayList<Transaction> transactions = new ArrayList<>();
        final ProgressDialog progressDialog =ProgressDialog.show(getActivity(),"Fetching Data","Please Wait..",true);
        progressDialog.setCancelable(true);
        StringRequest httpPost  =new StringRequest(Request.Method.POST, Config.JSON_URL+"MiniReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("veer trans",response);
                try {
                    JSONObject jsonPayment = new JSONObject(response);
                    // The list is replaced only when Table is present and the fragment is
                    // attached; a reply without Table leaves the previous rows on screen.
                    if(jsonPayment.has("Table") && getActivity() != null){
                        JSONArray jsonArray = jsonPayment.getJSONArray("Table");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            Transaction transaction =new Transaction();
                            transaction.setDate(object.getString("Date"));
                            transaction.setOperator(object.getString("Operator"));
                            transaction.setSubscriber(object.getString("Subscriber"));
                            transaction.setOpTid(object.getString("op_tid"));
                            transaction.setStatus(object.getString("Status"));
                            transaction.setRespMsg(object.getString("resp_msg"));
                            transaction.setChannel(object.getString("Channel"));
                            transaction.setSn(object.getInt("SN"));
                            transaction.setTid(object.getInt("TID"));
                            // getInt accepts a JSON number or a numeric string and keeps the
                            // integer part, so 250.75 becomes 250.
                            transaction.setAmt(object.getInt("recharge_amount"));
                            transactions.add(transaction);
                        }
                            arrayListTransactions = transactions;
                            TransactionAdapter transactionAdapter=new TransactionAdapter(getActivity(),arrayListTransactions);
                            listTrans.setAdapter(transactionAdapter);
                    }
                    // Table1 is read whether or not the fragment is attached. Each row overwrites
                    // the cached balance, so with rows "100" then "250" the value "250" is kept.
                    if (jsonPayment.has("Table1")){
                        JSONArray jsonArray = jsonPayment.getJSONArray("Table1");
                        for (int i =0;i<jsonArray.length();i++){
                            JSONObject object =jsonArray.getJSONObject(i);
                            // The balance is stored as text, and the transfer check later parses
                            // it with Double.parseDouble.
                            String bal = ""+object.getString("balance");
                            mySharedPreference.setBalance(bal);
                        }
                    }
                } catch (JSONException e) {
                    Log.d("veer err" , ""+e.getMessage());
                    if (getActivity() != null) Toast.makeText(getActivity(),"Fail "+e.getMessage(),Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) Toast.makeText(getActivity(), "Network Error Occure", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", mySharedPreference.getUniqueToken());
                params.put("MemberID", mySharedPreference.getMemberId());
                return params;
            }

        };
        httpPost.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FormRequest.newRequestQueue(getActivity()).add(httpPost);
    }

    /**
     * List adapter for the transaction rows.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        /**
         * This is the list handed to the constructor, and it is the same instance the fragment
         * assigned to its own arrayListTransactions.
         */
        ArrayList<Transaction> arrayListTransactions;
        private LayoutInflater mInflater;

        public TransactionAdapter(Context context, ArrayList<Transaction> arrayList) {
            this.context = context;
            this.arrayListTransactions = arrayList;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayListTransactions.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Transaction; the row click listener reads the
            // fragment's list itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Transaction transaction = arrayListTransactions.get(position);
            ViewHolder viewHolder;
            // A new row is inflated and tagged with a holder, while a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                viewHolder =new ViewHolder();
                convertView = mInflater.inflate(R.layout.transasction, null);
                viewHolder.tvName = convertView.findViewById(R.id.tvName);
                viewHolder.tvOperator = convertView.findViewById(R.id.tvOperator);
                viewHolder.tvCost = convertView.findViewById(R.id.tvCost);
                viewHolder.tvDate = convertView.findViewById(R.id.tvDate);
                viewHolder.tvStatus = convertView.findViewById(R.id.tvStatus);
                viewHolder.tvTid = convertView.findViewById(R.id.tvTid);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvName.setText(transaction.getSubscriber());
            viewHolder.tvOperator.setText(transaction.getOperator());
            viewHolder.tvCost.setText(""+transaction.getAmt());
            viewHolder.tvDate.setText(transaction.getDate());
            viewHolder.tvStatus.setText(transaction.getStatus());
            viewHolder.tvTid.setText(""+transaction.getTid());
            // Any casing of "Success" is drawn in colorPrimaryDark and every other status in red.
            // Both branches set a color, so a recycled row never keeps the previous row's color.
            if (transaction.getStatus().equalsIgnoreCase("Success")){
               // getResources is the enclosing fragment's, reached because this is an inner class.
               viewHolder.tvStatus.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }else {
               viewHolder.tvStatus.setTextColor(Color.RED);
            }
            return convertView;
        }
    }


    }
