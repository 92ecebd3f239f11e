/*
 * Shows a list of transactions fetched from the FullReport endpoint and opens the full details of
 * a tapped row in a dialog. getTransactionInfo runs once when the view is created and again on
 * each Search press. Its parameters come partly from this screen's search box and partly from
 * static fields of ReportFragment (date range, fallback search text) and ViewRetailerFragment
 * (which member id to send). Each JSON object becomes a Transaction, and the finished list goes
 * both to arrayListTransactions and to a TransactionAdapter whose rows reuse views through
 * ViewHolder. A reply object carrying OutputData is shown as an error, and the screen is swapped
 * for a new ReportFragment.
 */
package com.torvavan.Distributor;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.torvavan.R;
import com.torvavan.ResourceElements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewReport extends Fragment {
    LinearLayout thelayout;

    MySharedPreference mySharedPreference;
    ListView listTrans;
    EditText etSearch;
    Button btnSearch;
    ArrayList<String> arrayList= new ArrayList<String>();
    /**
     * Null until the first reply parses. The item-click handler indexes it by list position, and
     * it is assigned only right before the adapter built from it is set.
     */
    ArrayList<Transaction> arrayListTransactions;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(
                R.layout.fragment_view_report, container, false);
        DashboardActivity.toolbar.setTitle("View Report");


        mySharedPreference = new MySharedPreference(getActivity());

        listTrans= thelayout.findViewById(R.id.gridMember);
        etSearch = thelayout.findViewById(R.id.etSearch);
        btnSearch = thelayout.findViewById(R.id.btnSearch);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTransactionInfo();
            }
        });
        listTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into this list because the adapter draws row i from
                // the same ArrayList.
                Transaction transaction = arrayListTransactions.get(position);
                // Fields are joined with \r\n. TID and amount are ints, so a recharge of 100 shows
                // as "Amount :100".
                String msg = "Status : " + transaction.getStatus() + "\r\nTID : " + transaction.getTid()
                        + "\r\nDate : " + transaction.getDate() + "\r\nOperator :" + transaction.getOperator() + "\r\nCust No : " + transaction.getSubscriber() + "\r\nAmount :" + transaction.getAmt() + "\r\nChannel :" + transaction.getChannel() + "\r\n\r\nReply :" + transaction.getRespMsg() + "\r\n";
                ResourceElements.showDialogOk(getActivity(),"Transaction Details",""+msg);
            }
        });
        // The first load runs with the search box still empty, so the request falls back to
        // ReportFragment.searchString.
        getTransactionInfo();

        return thelayout;
    }


    private void getTransactionInfo(){
        // The rows are collected here and take the field's place only with the adapter that shows
        // them, so a click that lands before the response arrives reads the rows on screen.
        final ArrayList<Transaction> transactions = new ArrayList<Transaction>();
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "FullReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("dbg trans", response);
                        if (getActivity() == null) return;
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // An OutputData object is a server message, not a row. It is
                                // shown, the content frame is replaced with a new ReportFragment,
                                // and the loop goes on with the remaining objects.
                                if (jsonObject.has("OutputData")) {
                                    ResourceElements.showDialogOk(getActivity(), "Error", jsonObject.getString("OutputData"));

                                    ReportFragment reportFragment= new ReportFragment();
                                    FragmentManager fragmentManager = getFragmentManager();
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.content_frame, reportFragment)
                                            .commit();
                                    fragmentManager.beginTransaction().addToBackStack(null);
                                } else {
                                    Transaction transaction = new Transaction();
                                    transaction.setDate(jsonObject.getString("Date"));
                                    transaction.setOperator(jsonObject.getString("Operator"));
                                    transaction.setSubscriber(jsonObject.getString("Subscriber"));
                                    transaction.setOpTid(jsonObject.getString("op_tid"));
                                    transaction.setStatus(jsonObject.getString("Status"));
                                    transaction.setRespMsg(jsonObject.getString("resp_msg"));
                                    transaction.setChannel(jsonObject.getString("Channel"));
                                    // SN, TID and recharge_amount are read with getInt, so a
                                    // missing or non-numeric value throws, and the list on screen
                                    // is left as it was.
                                    transaction.setSn(jsonObject.getInt("SN"));
                                    transaction.setTid(jsonObject.getInt("TID"));
                                    transaction.setAmt(jsonObject.getInt("recharge_amount"));
                                    transactions.add(transaction);
                                }

                            }

                            arrayListTransactions = transactions;
                            TransactionAdapter transactionAdapter= new TransactionAdapter(getActivity(),arrayListTransactions);
                            listTrans.setAdapter(transactionAdapter);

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
                String searchString = etSearch.getText().toString().trim();
                // The search text is trimmed first, so a box holding only spaces counts as empty,
                // and the text chosen on ReportFragment is sent instead.
                if (searchString.length() <= 0) {
                    searchString = ReportFragment.searchString;
                }

                map.put("uniqueToken",mySharedPreference.getUniqueToken());
                // A non-empty ViewRetailerFragment.mobileNo makes the request use
                // ViewRetailerFragment.parentId as MemberID; otherwise the logged-in member's id
                // is sent. Both values are static, so they keep whatever was last set on that
                // screen.
                if( ViewRetailerFragment.mobileNo.length()>0){
                    map.put("MemberID",""+ ViewRetailerFragment.parentId);

                }else{
                    map.put("MemberID",mySharedPreference.getMemberId());

                }
                // The dates are sent as the text of the static ReportFragment values; a null value
                // becomes the string "null".
                map.put("frmDate",""+ ReportFragment.fromDate);
                map.put("toDate", ""+ReportFragment.toDate);
                map.put("OperatorID","");
                map.put("SearchString", ""+searchString);
                return map;
            }

        };
        // Timeout is 30000 ms with one retry. With Volley's default backoff multiplier of 1, the
        // retry waits 60000 ms, so a dead connection can keep the progress dialog up for about 90
        // s before the error toast.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
    /**
     * One FullReport row, filled field by field in getTransactionInfo and read by the adapter and
     * by the detail dialog.
     */
    class Transaction {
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

        int sn;
        int tid;
        int amt;
        String date;
        String operator;
        String subscriber;
        String opTid;
        String status;
        String respMsg;
        String channel;

    }

    /**
     * Keeps its own reference to the list it was given, so assigning a new list to the fragment's
     * field does not change what an existing adapter shows.
     */
    public class TransactionAdapter extends BaseAdapter{
        Context context;
        ArrayList<Transaction> arrayListTransactions;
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

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a new row is inflated.
            ViewHolder holder;
            Transaction transaction = arrayListTransactions.get(i);
            if (view == null) {
                holder = new  ViewHolder();
                // Inflated with a null parent, so the row root's layout_ attributes from XML are
                // not applied.
                view = mInflater.inflate(R.layout.transasction, null);
                holder.tvName = view.findViewById(R.id.tvName);
                holder.tvOperator = view.findViewById(R.id.tvOperator);
                holder.tvCost = view.findViewById(R.id.tvCost);
                holder.tvDate = view.findViewById(R.id.tvDate);
                holder.tvStatus = view.findViewById(R.id.tvStatus);
                holder.tvTid = view.findViewById(R.id.tvTid);
                view.setTag( holder );

            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvName.setText(transaction.getSubscriber());
            holder.tvOperator.setText(transaction.getOperator());
            holder.tvCost.setText(""+transaction.getAmt());
            holder.tvDate.setText(transaction.getDate());
            holder.tvStatus.setText(transaction.getStatus());
            holder.tvTid.setText(""+transaction.getTid());
            // The color is set in both branches because a recycled row may still carry the
            // previous row's color. The comparison ignores case, so "SUCCESS" also gets
            // colorPrimaryDark, and any other status, such as "Failure", is red.
            if(transaction.getStatus().equalsIgnoreCase("Success")){
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }else{
                holder.tvStatus.setTextColor(Color.RED);
            }
            return view;
        }


    }
    /**
     * Holds the six TextViews of one transaction row; getView stores it as the row view's tag.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvOperator;
        TextView tvCost;
        TextView tvDate;
        TextView tvStatus;
        TextView tvTid;
    }


}
