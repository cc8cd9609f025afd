/*
 * Turns a list of LocationModel into one-line rows for a bottom sheet's ListView, inflating a row
 * only when none is recycled and showing each location's name through Utility.checkNullString.
 */
package com.prisavan.ground.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.models.LocationModel;
import com.prisavan.ground.utils.Utility;

import java.util.List;

/**
 * Purpose - The location picker of a bottom sheet: row i shows the name of location.get(i). The
 * ListView's item listener handles the tap, so the row holds nothing that takes focus.
 */
public class BottomSheetListAdapter extends BaseAdapter {

    private Context mContext;
    private List<LocationModel> mLocations;
    private Utility mUtility;

    public BottomSheetListAdapter(Context context, List<LocationModel> locations) {
        this.mContext = context;
        this.mLocations = locations;
        this.mUtility = new Utility(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the sheet shows no rows.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; only its text changes below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_bottom_sheet_location, parent, false);
        }
        // No holder is kept, so the lookup runs on every call, including for recycled rows.
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_row_location_title);
        tvName.setText(mUtility.checkNullString(mLocations.get(position).name));
        return convertView;
    }
}
