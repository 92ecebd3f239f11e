/*
 * Shows the member's purchase history as a list and stores the latest balance in preferences.
 * onCreateView binds the list and its click handler, then getTransactionInfo posts the token and
 * member id. Rows under the reply's "Table" key become Transaction objects shown through
 * TransactionAdapter, and rows under "Table1" write the balance. Tapping a row shows a dialog
 * built from arrayListTransactions at that position, which works because the adapter is built over
 * that same list.
 */
package com.torvavan.Retailer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class PurchaseReport extends Fragment {
    LinearLayout thelayout;
    ListView listTrans;
    /**
     * getTransactionInfo replaces this list on each call, and the list is null before the first
     * call; the click handler and the adapter share the same reference.
     */
    ArrayList<Transaction> arrayListTransactions ;
    MySharedPreference mySharedPreference;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragement_purchase, container, false);
        // The title is set through the toolbar held statically by DashboardActivity, which must
        // already exist.
        DashboardActivity.toolbar.setTitle("Purchase Report");
        mySharedPreference = new MySharedPreference(getActivity());

        listTrans=thelayout.findViewById(R.id.gridMember);
        listTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header and the adapter wraps this very list, so the click
                // position is the list index; error rows are never added, so they don't shift it.
                Transaction transaction=arrayListTransactions.get(position);
                String info="Transaction Id : "+transaction.getTid()+"\n" +
                        "Date : "+transaction.getDate()+"\n"+
                        "Subscriber : "+transaction.getSubscriber()+"\n"+
                        "Amount : "+transaction.getAmt()+"\n"+
                        "Reply : "+transaction.getRespMsg()+"\n"+
                        "Status : "+transaction.getStatus()+"\n";
                ResourceElements.showDialogOk(getActivity(),"Transaction Details",""+info);
            }
        });
        getTransactionInfo();
        return thelayout;
    }
    private void getTransactionInfo(){

        // A new list is created before the request, and the adapter set by an earlier reply keeps
        // the old list until a new adapter replaces it.
        arrayListTransactions=new ArrayList<Transaction>();

        String url=Config.JSON_URL+"PurchaseReport";
        final ProgressDialog progressDialog=ProgressDialog.show(getActivity(),"Fetching Data","Please Wait..",true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("dev purchase",response);
                try {
                    JSONObject jsonObject1=new JSONObject(response);
                    // "Table" holds the transaction rows and "Table1" the balance; either key may
                    // be missing and is then skipped. The rows are only shown while the screen is
                    // still open.
                    if(jsonObject1.has("Table") && getActivity() != null){

                    JSONArray jsonArray=jsonObject1.getJSONArray("Table");
                    for(int i=0;i<jsonArray.length();i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // A row carrying OutputData is shown as an error dialog and skipped, while
                        // the other rows still load. A normal row missing any field read below
                        // throws JSONException, which stops the rest of the parse, including the
                        // Table1 balance.
                        if(jsonObject.has("OutputData")){
                            ResourceElements.showDialogOk(getActivity(),"Error",""+jsonObject.getString("OutputData"));
                        }else {
                            Transaction transaction=new Transaction();
                            transaction.setSn(jsonObject.getInt("SN"));
                            transaction.setTid(jsonObject.getInt("TID"));
                            transaction.setDate(jsonObject.getString("Date"));
                            transaction.setSubscriber(jsonObject.getString("Mobile"));
                            // Amount is read with getInt, so a fractional value such as 10.5 is
                            // stored as 10.
                            transaction.setAmt(jsonObject.getInt("Amount"));
                            transaction.setStatus(jsonObject.getString("Status"));
                            transaction.setRespMsg(jsonObject.getString("Message"));

                            arrayListTransactions.add(transaction);
                        }
                    }
                    TransactionAdapter adapter=new TransactionAdapter(getActivity(),arrayListTransactions);
                    listTrans.setAdapter(adapter);}

                    // This runs whether or not the screen is still open. Each row overwrites the
                    // stored balance, so the last row's value is the one kept.
                    if(jsonObject1.has("Table1")) {
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("Table1");
                        for(int j=0; j<jsonArray1.length();j++) {

                            JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                            String balance = "" + jsonObject2.getString("balance");
                            mySharedPreference.setBalance(balance);
                        }
                    }

                }catch (JSONException je){
                    Log.d("dev err",""+je.getMessage());
                    if (getActivity() != null) Toast.makeText(getActivity(),"Server Problem Please call Customer Care..",Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("dev err",""+error.getMessage());
                if (getActivity() != null) Toast.makeText(getActivity(),"Network Error Occure",Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> map=new HashMap<>();
                map.put("uniqueToken",mySharedPreference.getUniqueToken());
                map.put("MemberID",mySharedPreference.getMemberId());

                return map;
            }
        };
        // Each attempt times out after 30000 ms, with up to 5 retries. With Volley's default
        // multiplier of 1, each retry doubles the timeout (30 s, 60 s, 120 s and so on), for up to
        // six attempts in total.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue= FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);


    }
    /**
     * One report row. getTransactionInfo fills sn, tid, date, subscriber, amt, status and respMsg,
     * and the click dialog and TransactionAdapter read them.
     */
    class Transaction {
        int sn,tid,amt;
        String date,operator,subscriber,opTid;
        String status,respMsg, channel;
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
     * List adapter for the transaction rows.
     */
    public class TransactionAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;
        ArrayList<Transaction> arrayListTransactions;
        /**
         * The adapter keeps a reference to the caller's list, not a copy, so its row positions
         * match the list the click handler reads.
         */
        public TransactionAdapter(Context cxt, ArrayList<Transaction> arrayListTransactions) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            context = cxt;
            this.arrayListTransactions = arrayListTransactions;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayListTransactions.size();
        }
        @Override
        public Object getItem(int i) {
            // Returns the position itself as the item; the click handler reads
            // arrayListTransactions directly instead of calling this.
            return i;
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {

            final Transaction transaction = arrayListTransactions.get(pos);
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            final ViewHolder holder;
            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.transasction, null);
                // Creates a ViewHolder and stores references to the child views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.tvName = convertView.findViewById(R.id.tvName);
                holder.tvCost = convertView.findViewById(R.id.tvCost);
                holder.tvDate = convertView.findViewById(R.id.tvDate);
                holder.tvStatus = convertView.findViewById(R.id.tvStatus);
                holder.tvTid = convertView.findViewById(R.id.tvTid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(""+transaction.getSubscriber());
            holder.tvCost.setText(""+transaction.getAmt());
            holder.tvDate.setText(""+transaction.getDate());
            holder.tvStatus.setText(""+transaction.getStatus());
            holder.tvTid.setText(""+transaction.getTid());

            // A status of "Success", in any case, is drawn in colorPrimaryDark and anything else
            // in red. The colour is set in both branches so that a recycled row never keeps the
            // previous row's colour.
            if(transaction.getStatus().equalsIgnoreCase("Success"))
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            else
                holder.tvStatus.setTextColor(Color.RED);

            return convertView;
        }
    }
    /**
     * Stored as the tag of each inflated row so getView can find the five text views again without
     * searching.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvCost, tvDate, tvTid;
        TextView tvStatus;
    }
}
