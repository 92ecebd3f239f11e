/*
 * Lets a retailer report a payment made into one of the company bank accounts listed by the
 * server. When the view is created, loadBankDetails posts the stored token and member id and fills
 * the bank spinner with a "Select Bank" placeholder followed by each account whose Status is True.
 * Picking an account shows its details below the spinner. Submit runs field validation, then the
 * bank choice, amount and reference checks, then a confirmation dialog whose Confirm button calls
 * doRequest to post the payment. Both replies are read as JSON arrays of objects that each carry a
 * Status field.
 */
package com.torvavan.Retailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class PaymentRequestFragment extends Fragment {
    LinearLayout thelayout;

    TextView tvBankDetails;

    EditText etAmt, etRefNumber;
    Button btnSubmit;
    Spinner spPayMode,spBank;

    MySharedPreference mySharedPreference;

    public static PaymentRequestFragment newInstance() {

        return new PaymentRequestFragment();
    }

    /**
     * arrayList holds the spinner labels: index 0 is the placeholder, then one bank name per
     * accepted row. arrayListBank holds the matching BankDetails one index lower, so spinner
     * position p maps to arrayListBank.get(p - 1); three accepted banks give arrayList four
     * entries and arrayListBank three.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    ArrayList<BankDetails> arrayListBank = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_paymentrequest, container, false);
        // The title is set through a static field on DashboardActivity, so that activity must have
        // created its toolbar before this view is built.
        DashboardActivity.toolbar.setTitle("Payment Request");
        // getParams of both requests later reads the token and member id through this wrapper.
        mySharedPreference = new MySharedPreference(getActivity());


        etAmt = thelayout.findViewById(R.id.etAmt);
        etRefNumber = thelayout.findViewById(R.id.etRefNumber);

        btnSubmit = thelayout.findViewById(R.id.btnSubmit);

        spPayMode = thelayout.findViewById(R.id.spPayMode);
        tvBankDetails = thelayout.findViewById(R.id.tvBankDetails);
        spBank = thelayout.findViewById(R.id.spBank);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validateFields comes first; if either field fails MyValidator, nothing below
                // runs.
                if (validateFields()) {

                    String strAmt = "", strRefNo = "", strPayMode = "";
                  // While the placeholder is still selected, the click does nothing at all: no
                  // alert and no request.
                  int selectdBank=spBank.getSelectedItemPosition();
                    // position 0 is the "Select Bank" placeholder
                    if(selectdBank >0){

                    strAmt = etAmt.getText().toString().trim();
                    strRefNo = etRefNumber.getText().toString().trim();
                    strPayMode = spPayMode.getSelectedItem().toString();

                    int nAmt = 0;
                    try {
                        // A non-numeric or out-of-int-range amount leaves nAmt at 0, so it is
                        // reported as below the minimum instead of throwing; "12a" and
                        // "99999999999" both end up as 0.
                        nAmt = Integer.parseInt(strAmt);
                    } catch (NumberFormatException e) {
                    }
                    // The amount is checked before the reference: "500" with ref "X" shows only
                    // the minimum amount message, "1500" with "X" shows "Invalid Ref No", and
                    // "1500" with "AB" goes on to confirmation.
                    if (nAmt < 1000 || strRefNo.length() < 2) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                        alert.setTitle("Error");
                        if (nAmt < 1000)
                            alert.setMessage("Minimum Amount 1000 Require for Distributors...");
                        else
                            alert.setMessage("Invalid Ref No");
                        alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        AlertDialog dialog = alert.create();
                        dialog.show();
                    } else {
                        // selectdBank is at least 1 here, so selectdBank - 1 is a valid index;
                        // spinner position 2 reads the second accepted bank.
                        BankDetails bankDetails=arrayListBank.get(selectdBank-1);
                        String accNo=bankDetails.getAccNo();
                        String ifsc = bankDetails.getIfscCode();
                        String bankName=bankDetails.getBankName();
                        String bankAddr = bankDetails.getBankAddr();

                        String informaton = "Amount: " + strAmt + "\n" +
                                "Ref No: " + strRefNo + "\n" +
                                "Mode:  " + strPayMode + "\n" +
                                "A/C No : " + accNo + "\n" +
                                "IFSC Code : " + ifsc+"\n"+
                                "Bank Name : "+bankName;

                        // The warning is the dialog title; nothing is sent until Confirm is
                        // pressed in showDialog.
                        showDialog(getActivity(), "Confirm Fake entry may suspend account", informaton, strRefNo, strAmt, strPayMode);
                    }
                }}
              }
        });

        spBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 leaves tvBankDetails as it was, so the details of an earlier choice
                // stay on screen if the user goes back to the placeholder.
                int sid=spBank.getSelectedItemPosition();
                if (sid>0) {
                    BankDetails bankDetails = arrayListBank.get(sid - 1);
                    String accNo = bankDetails.getAccNo();
                    String accName = bankDetails.getAccName();
                    String ifsc = bankDetails.getIfscCode();
                    String bankAddr = bankDetails.getBankAddr();
                    String bankName=bankDetails.getBankName();

                    // The account holder name and branch address are shown only here, not in the
                    // confirmation summary built by the submit handler.
                    String info = "A/C No    : " + accNo + "\n" +
                            "Name      : " + accName + "\n" +
                            "IFSC Code : " + ifsc+"\n"+
                            "Bank Name : "+bankName+"\n"+
                            "Bank Addr : " + bankAddr ;

                    tvBankDetails.setText(info);
                    tvBankDetails.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spPayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The hint is chosen by case-sensitive substring, and the first match wins: "Neft"
                // gets the UTR hint, while "NEFT" falls through to "Transaction ID". Only the hint
                // changes; the reference is posted whatever the mode.
                String strMode = spPayMode.getSelectedItem().toString();
                if (strMode.contains("Cash"))
                    etRefNumber.setHint("Enter Branch Code");
                else if (strMode.contains("Neft"))
                    etRefNumber.setHint("UTRL Number");
                else if (strMode.contains("IMPS"))
                    etRefNumber.setHint("Account Link Mobile No");
                else if (strMode.contains("UPI"))
                    etRefNumber.setHint("Account Link Mobile No/Ref No");
                else if (strMode.contains("Cheque"))
                    etRefNumber.setHint("Cheque Number");
                else if (strMode.contains("PayTm"))
                    etRefNumber.setHint("Registered PayTM Number");
                else
                    etRefNumber.setHint("Transaction ID");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs on every onCreateView; loadBankDetails starts arrayList and arrayListBank afresh, so
        // recreating the view on the same instance lists each bank once.
        loadBankDetails();

        return thelayout;
    }

    /**
     * Confirm calls doRequest with the amount, reference and mode captured when Submit was
     * pressed, while the bank name is read from the spinner only when doRequest builds its
     * parameters. "No" just closes the dialog.
     */
    public void showDialog(final Context context, String title, String message, final String refNo, final String amount, final String mode) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                doRequest(refNo, amount, mode);
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }
    /**
     * Fetches the account list and rebuilds both lists. The lists are replaced before the request
     * is sent, and the spinner keeps its old adapter until the reply installs a new one.
     */
    private void loadBankDetails(){
        final String url=Config.JSON_URL+"BankDetails";

        arrayList = new ArrayList<>();
        arrayListBank = new ArrayList<>();
        arrayList.add("Select Bank");
        // Because the dialog is cancellable, the user can close it with back, but the request
        // still runs and its callbacks still reach dismiss.
        final ProgressDialog progressDialog=ProgressDialog.show(getActivity(),"Processing","Please Wait..",true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("dev recharge",""+response);
                // By the time the reply arrives, the fragment may be detached and getActivity()
                // null; the reply is then dropped after the dialog is closed.
                if (getActivity() == null) return;
                try {
                    // Expects a top-level JSON array; anything else ends up in the JSONException
                    // branch, so the spinner gets no adapter and a toast says so.
                    JSONArray jsonArray=new JSONArray(response.trim());
                    for(int i=0;i<jsonArray.length();i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String status = jsonObject.getString("Status");
                        // A row whose Status is not True is left out of both lists together, which
                        // keeps the offset-by-one pairing intact, and each such row shows its own
                        // "Fail" toast.
                        if (status.equalsIgnoreCase("True")) {
                            String accNo=jsonObject.getString("AccountNo");
                            String accName=jsonObject.getString("AccountName");
                            String ifsc=jsonObject.getString("IFSC_Code");
                            String bankName=jsonObject.getString("BankName");
                            String bankAddr=jsonObject.getString("BranchAddr");

                            BankDetails bankDetails=new BankDetails();
                            bankDetails.setAccNo(accNo);
                            bankDetails.setAccName(accName);
                            bankDetails.setBankAddr(bankAddr);
                            bankDetails.setBankName(bankName);
                            bankDetails.setIfscCode(ifsc);

                            arrayList.add(bankName);
                            arrayListBank.add(bankDetails);
                        }else{
                            Toast.makeText(getActivity(),"Fail",Toast.LENGTH_LONG).show();
                        }

                    }
                    // The adapter is set once, after the loop. If no row is accepted, the spinner
                    // shows only the placeholder, so Submit can never get past the bank check.
                    spBank.setAdapter(new ArrayAdapter(getActivity(),R.layout.tv,arrayList));

                }catch (JSONException je){
                    Log.d("dev err",""+je.getMessage());
                    Toast.makeText(getActivity(),"Server Problem Please call Customer Care..",Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
        RequestQueue requestQueue= FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }
    /**
     * Both fields are always passed to MyValidator, even when the first one already fails, because
     * the result is accumulated instead of returned early.
     */
    private boolean validateFields()
    {
        boolean isValid=true;

        if(!MyValidator.isValidField(etAmt))
            isValid=false;

        if(!MyValidator.isValidField(etRefNumber))
            isValid=false;

        return isValid;
    }

    /**
     * Holds one account row parsed by loadBankDetails; the submit and spinner handlers read it
     * back by index.
     */
    class BankDetails{
        String accNo;
        String accName;
        String ifscCode;
        String bankName;
        String bankAddr;

        public void setAccNo(String accNo) {
            this.accNo = accNo;
        }

        public void setAccName(String accName) {
            this.accName = accName;
        }

        public void setIfscCode(String ifscCode) {
            this.ifscCode = ifscCode;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setBankAddr(String bankAddr) {
            this.bankAddr = bankAddr;
        }

        public String getAccNo() {
            return accNo;
        }

        public String getAccName() {
            return accName;
        }

        public String getIfscCode() {
            return ifscCode;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankAddr() {
            return bankAddr;
        }
    }
    /**
     * Posts the confirmed payment. Each object in the reply array is handled on its own: True
     * clears the amount and reference fields and shows OutputData, while anything else shows a
     * toast and an OutputData dialog. The mode and bank selections are kept in both cases.
     */
    private void doRequest(final String refNo, final String amount, final String mode) {

        final String url=Config.JSON_URL+"PaymentRequest";
        final ProgressDialog progressDialog=ProgressDialog.show(getActivity(),"Processing","Please Wait..",true);
        progressDialog.setCancelable(true);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("dev recharge",""+response);
                // This check also keeps a reply for a detached fragment away from the field and
                // dialog calls below.
                if (getActivity() == null) return;
                try {
                    JSONArray jsonArray=new JSONArray(response.trim());
                    for(int i=0;i<jsonArray.length();i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String status = jsonObject.getString("Status");
                        if (status.equalsIgnoreCase("True")) {
                            // The fields are cleared only on success, so after a failure the user
                            // can correct the entry and resubmit.
                            etAmt.setText("");
                            etRefNumber.setText("");
                            ResourceElements.showDialogOk(getActivity(),"Success",""+jsonObject.getString("OutputData"));
                        }else{
                            Toast.makeText(getActivity(),"Fail",Toast.LENGTH_LONG).show();
                            ResourceElements.showDialogOk(getActivity(),"Fail",""+jsonObject.getString("OutputData"));
                        }

                    }


                }catch (JSONException je){
                    Log.d("dev err",""+je.getMessage());
                    Toast.makeText(getActivity(),"Server Problem Please call Customer Care..",Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) Toast.makeText(getActivity(),"Network Error Occure",Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> map=new HashMap<>();
                map.put("uniqueToken",mySharedPreference.getUniqueToken());
                map.put("MemberID",mySharedPreference.getMemberId());
                map.put("Amount",amount);
                map.put("RefNo",refNo);
                map.put("Mode",mode);
                // The bank sent is the spinner label, which is the bank name taken from arrayList,
                // not the account number.
                map.put("Bank",""+spBank.getSelectedItem().toString().trim());

                return map;
            }
        };
        RequestQueue requestQueue= FormRequest.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
}
