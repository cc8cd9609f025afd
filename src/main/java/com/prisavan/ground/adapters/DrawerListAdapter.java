package com.prisavan.ground.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.ground.R;

/**
 * Purpose - One text row per drawer entry. The drawer's ListView handles the taps itself, by
 * position, so the entries keep the order of the array they come from.
 */
public class DrawerListAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mNavMenuTitles;

    public DrawerListAdapter(Context context, String[] navMenuTitles) {
        this.mContext = context;
        this.mNavMenuTitles = navMenuTitles;
    }

    @Override
    public int getCount() {
        return mNavMenuTitles != null ? mNavMenuTitles.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return mNavMenuTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_drawer_list, parent, false);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_row_drawer_title);
        tvTitle.setText(mNavMenuTitles[position]);
        return convertView;
    }
}
