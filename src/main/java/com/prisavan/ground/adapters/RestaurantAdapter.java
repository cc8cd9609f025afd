package com.prisavan.ground.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.interfaces.CommonCallBackInteface;
import com.prisavan.ground.models.LocationModel;
import com.prisavan.ground.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Purpose - The restaurant's locations on the main dashboard: the logo, the location's name, phone
 * and business hours, and a call button. A row tap is left to the ListView's item listener
 * (MainDashboard opens the location); the call button hands the row position to the callback.
 */
public class RestaurantAdapter extends BaseAdapter {

    private Context mContext;
    private List<LocationModel> mLocations;
    private String mLogoUrl;
    private CommonCallBackInteface mCallBack;
    private Utility mUtility;

    public RestaurantAdapter(Context context, List<LocationModel> locations, String logoUrl, CommonCallBackInteface callBack) {
        this.mContext = context;
        this.mLocations = locations;
        this.mLogoUrl = logoUrl;
        this.mCallBack = callBack;
        this.mUtility = new Utility(context);
    }

    @Override
    public int getCount() {
        return mLocations != null ? mLocations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mLocations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_restaurant_location, parent, false);
            holder = new ViewHolder();
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_row_restaurant_logo);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_row_location_name);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_row_location_phone);
            holder.tvBusinessHours = (TextView) convertView.findViewById(R.id.tv_row_business_hours);
            holder.bCall = (Button) convertView.findViewById(R.id.b_row_call);
            // A focusable child would take the row's clicks away from the ListView's listener.
            holder.bCall.setFocusable(false);
            holder.bCall.setFocusableInTouchMode(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LocationModel location = mLocations.get(position);
        holder.tvName.setText(mUtility.checkNullString(location.name));
        holder.tvPhone.setText(mUtility.checkNullString(location.phone));
        holder.tvBusinessHours.setText(mUtility.checkNullString(location.getBusiness_hours_label()));

        String logoUrl = mUtility.checkNullString(mLogoUrl).trim();
        if (!logoUrl.isEmpty()) {
            Picasso.with(mContext).load(logoUrl.replaceAll(" ", "%20")).placeholder(R.drawable.app_icon).error(R.drawable.app_icon).into(holder.ivLogo);
        } else {
            // No logo: a recycled row must not keep a load started for another row.
            Picasso.with(mContext).cancelRequest(holder.ivLogo);
            holder.ivLogo.setImageResource(R.drawable.app_icon);
        }

        // Set on every bind, because a recycled row would otherwise call for its old position.
        holder.bCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.onCallBackResult(position);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private ImageView ivLogo;
        private TextView tvName, tvPhone, tvBusinessHours;
        private Button bCall;
    }
}
