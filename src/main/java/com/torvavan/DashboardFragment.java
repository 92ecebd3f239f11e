/*
 * Home grid that DashboardActivity shows to non-retailer users: fourteen tiles, each opening a
 * fragment in the activity's content_frame, or finishing the activity for Exit. onCreateView
 * copies the parallel title and imgIds arrays into Item objects, and GridAdapter draws them,
 * reusing rows through ViewHolder tags. navigate receives the tapped position, so its case numbers
 * must follow the order of those arrays.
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

import com.torvavan.Distributor.BalanceTransferFragment;
import com.torvavan.Distributor.ChangeMobileNumber;
import com.torvavan.Distributor.CreateRetailerFragment;
import com.torvavan.Distributor.ReportFragment;
import com.torvavan.Distributor.ResetRetailerSMSFragment;
import com.torvavan.Distributor.ViewRetailerFragment;
import com.torvavan.Retailer.ChangePasswordFragment;
import com.torvavan.Retailer.ComplaintFragment;
import com.torvavan.Retailer.PaymentRequestFragment;
import com.torvavan.Retailer.PurchaseReport;
import com.torvavan.Retailer.RechargeFragment;

import java.util.ArrayList;

public class DashboardFragment extends Fragment {
    LinearLayout thelayout;
    GridView gridView;
    /**
     * Filled in onCreateView and handed to GridAdapter, which reads it by position.
     */
    ArrayList<Item>arrayList=new ArrayList<>();
    /**
     * One tile: a drawable resource id and its label.
     */
    class Item{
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
     * Tile labels. Their index order is the order of the cases in navigate, for example 12 is My
     * Info (InfoFragment) and 13 is Exit.
     */
    String[] title={"Bal Transfer","Recharge","Create Retailer","View Retailer","Transaction Report","Payment Request","DTH Reversal","Purchase Report","Change Mobile No", "Reset Pin","About Us", "Change Password","My Info","Exit"};
    /**
     * Drawables matched to title by index. The loop in onCreateView indexes this array with
     * title's indexes, so it must be at least as long as title.
     */
    int[] imgIds={R.drawable.balancetrans,R.drawable.recharge,R.drawable.addmem,R.drawable.member,R.drawable.treport,R.drawable.pay,R.drawable.complain,R.drawable.preport,R.drawable.changemobile,R.drawable.resetsmspiin,R.drawable.logo,R.drawable.changepwd,R.drawable.myinf,R.drawable.exit};
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thelayout = (LinearLayout) inflater.inflate(R.layout.fragment_dashboard, container, false);
        gridView=thelayout.findViewById(R.id.gridViewDashboard);

        // Builds one Item per label, pairing title[i] with imgIds[i].
        for (int i=0;i<title.length;i++){
            Item item=new Item();
            item.setImageId(imgIds[i]);
            item.setName(title[i]);
            arrayList.add(item);
        }
        // Uses the hosting activity as context, which the adapter needs to get a LayoutInflater.
        GridAdapter gridAdapter=new GridAdapter(getActivity(),arrayList);
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                navigate(position);

            }
        });

        return thelayout;

    }

    public class GridAdapter extends BaseAdapter {
        Context context;
        ArrayList<Item> arrayListRetailers;
        private LayoutInflater mInflater;


        public GridAdapter(Context context, ArrayList<Item> arrayListRetailers)
        {

            this.context=context;
            this.arrayListRetailers=arrayListRetailers;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayListRetailers.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates grid_itom only when there is no row to recycle and stores the holder as the
         * view tag. A recycled row gets its holder back from the tag and only its text and image
         * are reset.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Item item = arrayListRetailers.get(position);
            ViewHolder holder;
            if (convertView == null) {

                holder=new ViewHolder();
                convertView=mInflater.inflate(R.layout.grid_itom,null);
                holder.tvName = convertView.findViewById(R.id.textViewGridItom);
                holder.imageView=convertView.findViewById(R.id.imageViewGridItom);
                convertView.setTag(holder);
            }
            else
            {
                holder=(ViewHolder) convertView.getTag();
            }
            // Prefixing an empty string turns a null name into the text "null" rather than passing
            // null.
            holder.tvName.setText(""+item.getName());
            holder.imageView.setImageResource(item.getImageId());
            return convertView;
        }
    }
    /**
     * Only tvName and imageView are filled by GridAdapter.
     */
    class ViewHolder{

        TextView tvName,tvBalance,tvCounter,tvMobile;
        ImageView imageView;

    }


    /**
     * Turns a tile position into the matching fragment and puts it in content_frame. Position 13
     * finishes the activity and leaves fragment null, as do positions outside 0 to 13, so no
     * transaction is made for them. This differs from the drawer: position 1 here is Recharge,
     * whereas position 1 in the distributor drawer is Refund Balance.
     */
    public void navigate(int position){
        Fragment fragment = null;


        switch (position){

            case 0:
                fragment = new BalanceTransferFragment();
                break;
            case 1:
                fragment = new RechargeFragment();
                break;
            case 2:
                fragment = new CreateRetailerFragment();
                break;
            case 3:
                fragment = new ViewRetailerFragment();

                break;
            case 4:
                // Blanks the static companyName and mobileNo of ViewRetailerFragment before
                // opening the report, as the activity's drawer also does.
                ViewRetailerFragment.companyName="";
                ViewRetailerFragment.mobileNo="";
                fragment = new ReportFragment();
                break;
            case 5:
                fragment = new PaymentRequestFragment();
                break;
            case 6:
                fragment = new ComplaintFragment();
                break;
            case 7:
                fragment = new PurchaseReport();
                break;
            case 8:
                fragment = new ChangeMobileNumber();
                break;
            case 9:
                fragment = new ResetRetailerSMSFragment();
                break;
            case 10:
                fragment = new AboutFragment();
                break;
            case 11:
                fragment = new ChangePasswordFragment();
                break;
            case 12:
                fragment = new InfoFragment();
                break;
            case 13:
                getActivity().finish();
                break;
            default:
                fragment=null;
        }

        if (fragment!=null){
            // For a fragment added through the activity's support manager, this is that same
            // manager, so the replace acts on the activity's content_frame that holds this grid.
            FragmentManager frgManager = getFragmentManager();
            frgManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            frgManager.beginTransaction().addToBackStack(null);
        }
    }

}
