/*
 * Hosts the main screen after login: a navigation drawer and toolbar around a content frame whose
 * fragment is swapped as the user picks entries. The saved preference user_choose decides every
 * role-dependent choice. If it equals retailer (ignoring case), the activity uses the eight-entry
 * Title menu and DashboardRetailer as its home fragment; any other value uses the thirteen-entry
 * Distri menu and DashboardFragment. selectItem turns a drawer position into a fragment and
 * toolbar title with the same check, so its cases must stay in step with both arrays. A back press
 * first returns to the home fragment and only leaves on a second press within two seconds.
 */
package com.torvavan;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvavan.Distributor.BalanceTransferFragment;
import com.torvavan.Distributor.ChangeMobileNumber;
import com.torvavan.Distributor.CreateRetailerFragment;
import com.torvavan.Distributor.RefundAmtFragment;
import com.torvavan.Distributor.ReportFragment;
import com.torvavan.Distributor.ResetRetailerSMSFragment;
import com.torvavan.Distributor.ViewRetailerFragment;
import com.torvavan.Retailer.ChangePasswordFragment;
import com.torvavan.Retailer.ComplaintFragment;
import com.torvavan.Retailer.PaymentRequestFragment;
import com.torvavan.Retailer.PurchaseReport;
import com.torvavan.Retailer.RechargeFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {
    MySharedPreference mySharedPreference;
    private ListView mDrawerList;
    private String[] mNavigationDrawerItemTitles;
    /**
     * Public static, so each field holds the object set by the most recently created instance of
     * this activity. setupDrawerToggle builds the toggle from toolbar, so setupToolbar has to fill
     * toolbar first.
     */
    public static ActionBarDrawerToggle mDrawerToggle;
    public static DrawerLayout mDrawerLayout;
    public static Toolbar toolbar;
    TextView tvScroll;
    boolean flag = false;
    /**
     * Retailer drawer entries. Each index is the position handled by the retailer branch of
     * selectItem; for example, index 7 (Exit) finishes the activity.
     */
    String Title[] = {"Recharge", "Transaction Report", "Payment Request", "DTH Reversal", "Purchase Report", "About Us","Change Password","Exit"};
    /**
     * Distributor drawer entries. Each index matches the non-retailer branch of selectItem; for
     * example, 8 opens ChangeMobileNumber and 12 finishes the activity.
     */
    String Distri[] = {"Bal Transfer","Refund Balance", "Create Retailer", "View Retailer", "Transaction Report", "Payment Request", "DTH Reversal", "Purchase Report","Change Mobile No", "Reset Pin","About Us", "Change Password","Exit"};
    MenuAdapter menuAdapter;
    /**
     * Set by a back press and cleared by a Handler two seconds later. While it is true, a back
     * press falls through to the default back handling.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Created before anything else because every later step reads the notice, company name or
        // user_choose from it.
        mySharedPreference = new MySharedPreference(DashboardActivity.this);
        Log.d("veer",mySharedPreference.getMemberId());
        Log.d("veer",mySharedPreference.getLogoUrl());
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        tvScroll = findViewById(R.id.textViewScrollText);
        tvScroll.setSelected(true);
        tvScroll.setText(mySharedPreference.getNotice());

        // The order matters: setupDrawerToggle passes the toolbar field, which is only filled by
        // setupToolbar.
        setupToolbar();
        setupDrawerToggle();
        // Registers the toggle as the drawer listener so that the toggle icon follows the drawer
        // opening and closing.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // If reading the preference or building the adapter throws, only a Toast is shown and the
        // drawer list is left without an adapter.
        try {


            // The comparison ignores case. Any other value, including an empty one, takes the
            // distributor branch.
            if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                //Bind To Adapter
                menuAdapter = new MenuAdapter(getApplicationContext(), Title);

                mDrawerList.setAdapter(menuAdapter);

            } else {
                //Bind To Adapter
                menuAdapter = new MenuAdapter(getApplicationContext(), Distri);

                mDrawerList.setAdapter(menuAdapter);
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Error in selecting options", Toast.LENGTH_LONG).show();

        }

        // The position passed on is the index into the bound array, which is why it lines up with
        // the switch in selectItem.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Shows the role's home fragment in content_frame at start. onBackPressed repeats the same
        // choice when it returns home.
        if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
            DashboardRetailer dashboardRetailer = new DashboardRetailer();
            FragmentManager frgManager = getSupportFragmentManager();
            frgManager.beginTransaction().replace(R.id.content_frame, dashboardRetailer).commit();
            frgManager.beginTransaction().addToBackStack(null);
        } else {

            DashboardFragment dashboardFragment = new DashboardFragment();
            FragmentManager frgManager = getSupportFragmentManager();
            frgManager.beginTransaction().replace(R.id.content_frame, dashboardFragment).commit();
            frgManager.beginTransaction().addToBackStack(null);

        }
    }


    /**
     * Drawer adapter that produces one row per string in result, each built from lnrlayout with
     * that string in tvTitle.
     */
    public class MenuAdapter extends BaseAdapter {
        Context context;
        String[] result;
        private LayoutInflater inflater=null;

        public MenuAdapter(Context context, String[] result) {
            this.result = result;
            this.context = context;
            inflater = ( LayoutInflater ) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return result.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the title string. A caller that needs the text must
            // index result itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder=new Holder();
            View rowView;
            // A new row is inflated on every call and convertView is not reused. The Holder only
            // serves as a local for the title view.
            rowView = inflater.inflate(R.layout.lnrlayout, null);
            holder.tvTitle=rowView.findViewById(R.id.tvTitle);
            holder.tvTitle.setText(result[position]);
            return rowView;
        }

        public class Holder
        {
            TextView tvTitle;
            ImageView imgLogo;

        }

    }

    /**
     * Titles the toolbar with the cached company name in colorYellow and installs it as the
     * support action bar. The home icon is shown through that action bar.
     */
    void setupToolbar(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(mySharedPreference.getCompanyName());
        toolbar.setTitleTextColor(this.getResources().getColor(R.color.colorYellow));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    void setupDrawerToggle(){
        // Ties the toggle to the drawer and toolbar. The app_name string fills both description
        // arguments that the constructor requires.
        mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,toolbar,R.string.app_name,R.string.app_name);
        //This is necessary to change the icon of the Drawer Toggle upon state change.
        mDrawerToggle.syncState();
    }
    /**
     * Maps a drawer position to a fragment and a toolbar title, choosing the retailer or
     * distributor meaning of that position from user_choose. For example, position 2 gives
     * PaymentRequestFragment for a retailer and CreateRetailerFragment otherwise. The Exit
     * positions (7 for retailer, 12 for distributor) call finish and leave fragment null. Retailer
     * positions 8 to 12, which lie past the eight retailer entries, also leave fragment null.
     */
    public void selectItem(int position) {
        Fragment fragment = null;

        switch (position){
            case 0:
                if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                    fragment = new RechargeFragment();
                    toolbar.setTitle("Recharge");
                }else {
                    // Both static fields of ViewRetailerFragment are blanked here and again before
                    // the distributor report at position 4, so those screens start with them
                    // empty.
                    ViewRetailerFragment.companyName="";
                    ViewRetailerFragment.mobileNo="";
                    fragment = new BalanceTransferFragment();
                    toolbar.setTitle("Balance Transfer");
                }
                break;
            case 1:
                if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                    // This is the imported com.torvavan.Distributor.ReportFragment, the same class
                    // that position 4 names in full for distributors.
                    fragment = new ReportFragment();
                    toolbar.setTitle("Report");
                }else {
                   fragment = new RefundAmtFragment();
                   toolbar.setTitle("Refund Balance");

                }
                break;
            case 2:

                if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                fragment = new PaymentRequestFragment();
                    toolbar.setTitle("Payment Request");
                }else {
                    fragment = new CreateRetailerFragment();
                    toolbar.setTitle("Create Retailer");
                }
                break;
            case 3:

                if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                    fragment = new ComplaintFragment();
                    toolbar.setTitle("DTH Reversal");
                }else {
                    fragment = new ViewRetailerFragment();
                    toolbar.setTitle("View Retailer");
                }
                break;
            case 4:

                if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                    fragment = new PurchaseReport();
                    toolbar.setTitle("Purchase Report");
                }else {
                    ViewRetailerFragment.companyName="";
                    ViewRetailerFragment.mobileNo="";
                    // The full name refers to the same class as the imported ReportFragment used
                    // at position 1 for retailers.
                    fragment = new com.torvavan.Distributor.ReportFragment();
                    toolbar.setTitle("Transaction Report");
                }
                break;
            case 5:
                if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                    fragment = new AboutFragment();
                    toolbar.setTitle("About Us");
                }else {
                    fragment = new PaymentRequestFragment();
                    toolbar.setTitle("Payment Request");
                }
            break;
            case 6:
                if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                    fragment = new ChangePasswordFragment();
                    toolbar.setTitle("Change Password");
                }else {
                    fragment = new ComplaintFragment();
                    toolbar.setTitle("DTH Reversal");

                }
            break;
            case 7:
                if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                    finish();
                }else {
                // The full name refers to the same class as the imported PurchaseReport used at
                // position 4 for retailers.
                fragment = new com.torvavan.Retailer.PurchaseReport();
                    toolbar.setTitle("Purchase Report");

                }
            break;
            case 8:
                if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {

                }else {
                    fragment = new ChangeMobileNumber();
                    toolbar.setTitle("Change Mobile");

                }
                break;
            case 9:
                if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {

                }else {
                    fragment = new ResetRetailerSMSFragment();
                    toolbar.setTitle("Reset PIN");

                }
                break;
            case 10:
                if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {

                }else {
                fragment = new AboutFragment();
                    toolbar.setTitle("About Us");

                }
                break;
            case 11:
                if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                }else {
                    fragment = new ChangePasswordFragment();
                    toolbar.setTitle("Change Password");

                }
                break;
            case 12:
                if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {

                }else {
                    finish();
                }
                break;
            default:
                fragment = null;

        }

        // Only a chosen fragment leads to the swap, the drawer highlight, the activity title and
        // closing the drawer. The exit positions finish without any of these, and every null case
        // is logged.
        if (fragment != null) {
            FragmentManager frgManager = getSupportFragmentManager();
            frgManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            frgManager.beginTransaction().addToBackStack(null);

            // Marks the picked row as checked and scrolls the list to it, so the drawer shows
            // which section is open.
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            if ( mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                // Sets the activity title by role; the toolbar title chosen in the switch above is
                // set separately.
                setTitle("Retailer");


            }else {

                this.setTitle("Distributor");

            }

            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * On the first press, replaces the content with the role's home fragment and restores the
     * company-name title without leaving the screen. A second press within two seconds goes to
     * super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        } else {
            doubleBackToExitPressedOnce = true;
            if (mySharedPreference.getPref("user_choose").equalsIgnoreCase("retailer")) {
                DashboardRetailer dashboardRetailer = new DashboardRetailer();
                FragmentManager frgManager = getSupportFragmentManager();
                frgManager.beginTransaction().replace(R.id.content_frame, dashboardRetailer).commit();
                frgManager.beginTransaction().addToBackStack(null);
            } else {

                DashboardFragment dashboardFragment = new DashboardFragment();
                FragmentManager frgManager = getSupportFragmentManager();
                frgManager.beginTransaction().replace(R.id.content_frame, dashboardFragment).commit();
                frgManager.beginTransaction().addToBackStack(null);

            }
           // Replaces the section title set by selectItem with the company name saved in
           // preferences.
           toolbar.setTitle(mySharedPreference.getCompanyName());


        }

        // Only reached after a first press, because the second press returns early. A press at 0 s
        // shows home, one at 1.5 s does the default back, and one at 2.5 s counts as a first press
        // again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    /**
     * Returns true as soon as Wi-Fi, mobile data or the active network reports connected, checked
     * in that order. It reads NetworkInfo from ConnectivityManager through the context passed in.
     */
    public static boolean hasConnection(Context context) {
        //check wifi is connected?
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        //check mobile data is connected?
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        //check active network is connected?
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        // Reached when every lookup returned null or a network that is not connected.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item shows the cached balance from preferences. It does not ask the server.
        ResourceElements.showDialogOk(DashboardActivity.this, "Balance", "Hi " + mySharedPreference.getMemberName() + ", Your Current Balance : " + mySharedPreference.getBalance());

        // The balance dialog is shown first, then the selection is passed on to the superclass,
        // whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * POSTs the saved token and member id to the TokenVerification endpoint under Config.JSON_URL,
     * showing a progress dialog meanwhile. On success, each row of the Table1 array in the reply
     * updates the cached balance and shows it in a dialog.
     */
    public void getBalanceFromServer() {

        final ProgressDialog progressDialog = ProgressDialog.show(DashboardActivity.this, "Authenticate", "Please Wait..", true);
        // The user can dismiss the dialog, but the request keeps running and its listeners still
        // fire.
        progressDialog.setCancelable(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.JSON_URL + "TokenVerification",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("veer", response);
                        try {
                            //converting the string to json object
                            JSONObject json = new JSONObject(response);
                            // Without Table1, only the progress dialog is dismissed. With two
                            // rows, two dialogs open and the second row's balance is the one left
                            // cached.
                            if (json.has("Table1")) {
                                JSONArray array = json.getJSONArray("Table1");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObjectBalance = array.getJSONObject(i);
                                    String balance=jsonObjectBalance.getString("balance");
                                    mySharedPreference.setBalance(balance);
                                    ResourceElements.showDialogOk(getApplicationContext(), "Available Balance", "Balance: " + balance);



                                }
                            }
                        } catch (JSONException e) {
                            Log.d("veer err", "" + e.getMessage());
                            // A reply that is not valid JSON, or a row without balance, ends here
                            // with a Toast. The dialog is dismissed a second time, which follows
                            // the dismiss at the start of onResponse.
                            Toast.makeText(getApplicationContext(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any Volley failure, such as a timeout or an HTTP error, only shows a
                        // Toast and closes the dialog; the cached balance is left as it was.
                        Toast.makeText(getApplicationContext(), "Network Error Occure", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();

                    }
                }) {
            // Supplies the POST form fields uniqueToken and MemberID, both read from preferences
            // when the request is sent.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters

                params.put("uniqueToken",mySharedPreference.getUniqueToken());
                params.put("MemberID",mySharedPreference.getMemberId());


                //returning parameters
                return params;
            }
        };

        //Creating a Request Queue
        RequestQueue requestQueue = FormRequest.newRequestQueue(getApplication());

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }
}
