package com.prisavan.ground.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.fragments.EditAddressFragment;
import com.prisavan.ground.helpers.DBOperations;
import com.prisavan.ground.interfaces.CommonCallBackInteface;
import com.prisavan.ground.models.Address;
import com.prisavan.ground.utils.Utility;

import java.util.List;

/**
 * Purpose - The customer's delivery addresses on My Account: name, street lines, city and zip. A
 * row tap opens the address in EditAddressFragment, which edits or deletes it; My Account reads the
 * list again from the database when it shows again.
 */
public class AddressAdapter extends BaseAdapter {

    private Context mContext;
    private List<Address> mAddresses;
    private DashboardActivity mDashboardActivity;
    private String mCustomerId;
    private DBOperations mDBOperations;
    private CommonCallBackInteface mCallBack;
    private Utility mUtility;

    /**
     * The list may be null (no address stored). The customer id, database and callback belong to
     * the screen; no row action here changes the database, so the callback is not called.
     */
    public AddressAdapter(Context context, List<Address> addresses, DashboardActivity dashboardActivity, String customerId, DBOperations dbOperations, CommonCallBackInteface callBack) {
        this.mContext = context;
        this.mAddresses = addresses;
        this.mDashboardActivity = dashboardActivity;
        this.mCustomerId = customerId;
        this.mDBOperations = dbOperations;
        this.mCallBack = callBack;
        this.mUtility = new Utility(context);
    }

    @Override
    public int getCount() {
        return mAddresses != null ? mAddresses.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_delivery_address, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_row_address_name);
            holder.tvStreet = (TextView) convertView.findViewById(R.id.tv_row_address_street);
            holder.tvCityZip = (TextView) convertView.findViewById(R.id.tv_row_address_city_zip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Address address = mAddresses.get(position);
        holder.tvName.setText(mUtility.checkNullString(address.getName()));

        // The second street line is optional and shown on its own line only when it is set.
        String street = mUtility.checkNullString(address.getStreet_address1());
        String street2 = mUtility.checkNullString(address.getStreet_address2());
        if (!street2.trim().isEmpty()) {
            street = street.isEmpty() ? street2 : street + "\n" + street2;
        }
        holder.tvStreet.setText(street);

        String city = mUtility.checkNullString(address.getCity());
        String zip = mUtility.checkNullString(address.getZip());
        holder.tvCityZip.setText(city.isEmpty() || zip.isEmpty() ? city + zip : city + ", " + zip);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditAddressFragment fragment = EditAddressFragment.newInstance(address._id, address.getId(), address.getName(), address.getStreet_address1(), address.getStreet_address2(), address.getCountry_id(), address.getState_id(), address.getCity(), address.getZip());
                mDashboardActivity.commitAndAddToBackStack(fragment, "EditAddressFragment");
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvName, tvStreet, tvCityZip;
    }
}
