/*
 * Builds a retailer dashboard as a grid of labelled icons, and tapping a cell swaps the main
 * content area to the chosen screen. onCreateView pairs the name and imgId arrays by index into
 * Item objects, hands that list to GridAdapter, and routes each click position to navigate.
 * navigate maps the position to a new fragment and replaces whatever sits in content_frame, while
 * the last position closes the host activity instead. The two arrays and the switch cases must
 * stay aligned index for index, because the click position is the only link between them.
 */
package com.torvavan;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvavan.Distributor.ReportFragment;
import com.torvavan.Retailer.ChangePasswordFragment;
import com.torvavan.Retailer.ComplaintFragment;
import com.torvavan.Retailer.PaymentRequestFragment;
import com.torvavan.Retailer.PurchaseReport;
import com.torvavan.Retailer.RechargeDthFragment;
import com.torvavan.Retailer.RechargeMobileFragment;

import java.util.ArrayList;

public class DashboardRetailer extends Fragment {

    LinearLayout thelayout;
    GridView gridView;
    ArrayList<Item> arrayList = new ArrayList<Item>();
    /**
     * Labels in grid order; entry i pairs with imgId[i] and with case i in navigate, so a new
     * entry must go in at the same index in all three places.
     */
    String[] name = {"Mobile Recharge", "DTH Recharge", "Transaction Report", "Payment Request", "DTH Reversal", "Purchase Report",
            "About Us", "Change Password", "My Info", "Exit"};
    /**
     * Drawables matched to name by index; this array needs at least as many entries as name, or
     * the loop in onCreateView throws ArrayIndexOutOfBoundsException.
     */
    int[] imgId = {R.drawable.mblrecharge, R.drawable.dth, R.drawable.treport, R.drawable.pay,
            R.drawable.complain, R.drawable.preport, R.drawable.logo, R.drawable.changepwd,
            R.drawable.myinf, R.drawable.exit};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_dashboard, container, false);

        gridView = thelayout.findViewById(R.id.gridViewDashboard);

        // Each pass builds one Item for one cell, e.g. i = 1 yields the "DTH Recharge" label with
        // the dth drawable.
        for (int i = 0; i < name.length; i++) {
            Item item = new Item();
            item.setImageId(imgId[i]);
            item.setName(name[i]);
            arrayList.add(item);
        }

        GridAdapter gridAdapter = new GridAdapter(getActivity(), arrayList);
        gridView.setAdapter(gridAdapter);

        // The click position i is the adapter index, which equals the array index because the list
        // is built in array order.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                navigate(i);
            }
        });

        return thelayout;
    }

    public void navigate(int pos) {
        Fragment fragment = null;
        // A position with no case leaves fragment null, so nothing replaces the content.
        switch (pos) {
            case 0: {
                fragment = new RechargeMobileFragment();
                break;
            }
            case 1: {
                fragment = new RechargeDthFragment();
                break;
            }
            case 2: {
                fragment = new ReportFragment();
                break;
            }
            case 3: {
                fragment = new PaymentRequestFragment();
                break;
            }
            case 4: {
                fragment = new ComplaintFragment();
                break;
            }
            case 5: {
                fragment = new PurchaseReport();
                break;
            }
            case 6: {
                fragment = new AboutFragment();
                break;
            }
            case 7: {
                fragment = new ChangePasswordFragment();
                break;
            }
            case 8: {
                fragment = new InfoFragment();
                break;
            }
            // Position 9 finishes the activity and leaves fragment null, so the replace below is
            // skipped.
            case 9: {
                getActivity().finish();
            }
        }

        // Only a chosen fragment triggers a replace of content_frame, and commit schedules that
        // transaction rather than running it at once.
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            fragmentManager.beginTransaction().addToBackStack(null);
        }
    }

    /**
     * Holds one grid cell's drawable resource id and label.
     */
    class Item {

        int imageId;
        String name;

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }

        public int getImageId() {
            return imageId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Adapts the Item list to the grid; getItem and getItemId both return the position itself
     * rather than the Item.
     */
    public class GridAdapter extends BaseAdapter {
        Context context;
        ArrayList<Item> arrayListRetailers;
        private LayoutInflater mInflater;

        public GridAdapter(Context context, ArrayList<Item> arrayListRetailers) {
            this.context = context;
            this.arrayListRetailers = arrayListRetailers;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayListRetailers.size();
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            Item item = arrayListRetailers.get(i);

            ViewHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grid_itom, null);
                holder = new ViewHolder();

                holder.tvName = convertView.findViewById(R.id.textViewGridItom);
                holder.imageView = convertView.findViewById(R.id.imageViewGridItom);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Concatenating with "" turns a null name into the text "null" instead of passing null
            // to setText.
            holder.tvName.setText(item.getName() + "");
            holder.imageView.setImageResource(item.getImageId());

            return convertView;
        }
    }

    /**
     * Child views of one grid cell, stored as the view's tag so findViewById runs once per
     * inflated cell.
     */
    class ViewHolder {
        TextView tvName, tvMobile, tvCounter, tvBalance;
        ImageView imageView;
    }

}
