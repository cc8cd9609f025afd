/*
 * Turns a list of OrderDetail lines into rows of item name, quantity and price, caching each row's
 * three TextViews in a ViewHolder attached as its tag. A recycled row keeps its views and only has
 * its text replaced, and each value passes through Utility.checkNullString before it is shown.
 */
package com.prisavan.ground.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.models.OrderDetail;
import com.prisavan.ground.utils.Utility;

import java.util.List;

/**
 * Purpose - The item lines of one order: name, quantity and price. OrderHistoryDetailsFragment
 * measures every row (at most 300dp wide, any height) to size its list, so a row is a plain
 * wrap-content layout whose long names wrap.
 */
public class OrderDetailsAdapterNew extends BaseAdapter {

    private Context mContext;
    private List<OrderDetail> mOrderDetails;
    private DashboardActivity mDashboardActivity;
    private Utility mUtility;

    public OrderDetailsAdapterNew(Context context, List<OrderDetail> orderDetails, DashboardActivity dashboardActivity) {
        this.mContext = context;
        this.mOrderDetails = orderDetails;
        this.mDashboardActivity = dashboardActivity;
        this.mUtility = new Utility(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the order shows no item rows.
        return mOrderDetails != null ? mOrderDetails.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mOrderDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up; a recycled one takes its
        // holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_order_detail_item, parent, false);
            holder = new ViewHolder();
            holder.tvItemName = (TextView) convertView.findViewById(R.id.tv_row_item_name);
            holder.tvQuantity = (TextView) convertView.findViewById(R.id.tv_row_item_quantity);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_row_item_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderDetail detail = mOrderDetails.get(position);
        holder.tvItemName.setText(mUtility.checkNullString(detail.item_name));
        // Quantity fills the adapter_quantity template, so the wording around the number comes
        // from the resource.
        holder.tvQuantity.setText(mContext.getResources().getString(R.string.adapter_quantity, mUtility.checkNullString(detail.quantity)));
        // The dollar sign is prepended in code rather than by a resource, directly before the
        // price text.
        holder.tvPrice.setText("$" + mUtility.checkNullString(detail.price));
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvItemName, tvQuantity, tvPrice;
    }
}
