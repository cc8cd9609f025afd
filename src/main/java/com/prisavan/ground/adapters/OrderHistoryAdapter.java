package com.prisavan.ground.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.fragments.OrderHistoryDetailsFragment;
import com.prisavan.ground.interfaces.CallBackForRedirection;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.interfaces.ShowCartCount;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.models.OrderNew;
import com.prisavan.ground.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purpose - The customer's orders: id, date, status and total, and a favourite box. A row tap opens
 * the order in OrderHistoryDetailsFragment; the box marks or unmarks the order as favourite on the
 * server. The adapter is its own DataManager callback, so that answer comes back here.
 */
public class OrderHistoryAdapter extends BaseAdapter implements RetrofitServiceRedirection {

    private Context mContext;
    private List<OrderNew> mOrders;
    private DashboardActivity mDashboardActivity;
    private CallBackForRedirection mCallBackForRedirection;
    private ShowCartCount mShowCartCount;
    private Utility mUtility;
    private DataManager mDataManager;

    /**
     * Favourite state changed in this list, by order id. OrderNew has no setter, so a row reads
     * its state from here first and from getFavorite() otherwise.
     */
    private Map<String, Boolean> mFavoriteStates = new HashMap<>();
    /**
     * The order whose favourite request is pending, and its state before the tap. Only one request
     * is pending at a time: the progress dialog blocks the list until the answer comes.
     */
    private String mPendingOrderId;
    private boolean mPendingPreviousState;

    public OrderHistoryAdapter(Context context, List<OrderNew> orders, DashboardActivity dashboardActivity, CallBackForRedirection callBackForRedirection, ShowCartCount showCartCount) {
        this.mContext = context;
        this.mOrders = orders;
        this.mDashboardActivity = dashboardActivity;
        this.mCallBackForRedirection = callBackForRedirection;
        // No row action changes the cart, so setCartCountValue() is never needed here.
        this.mShowCartCount = showCartCount;
        this.mUtility = new Utility(context);
        this.mDataManager = new DataManager(context, OrderHistoryAdapter.this);
    }

    @Override
    public int getCount() {
        return mOrders != null ? mOrders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_order_history, parent, false);
            holder = new ViewHolder();
            holder.tvOrderId = (TextView) convertView.findViewById(R.id.tv_row_order_id);
            holder.tvOrderDate = (TextView) convertView.findViewById(R.id.tv_row_order_date);
            holder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tv_row_order_status);
            holder.tvOrderTotal = (TextView) convertView.findViewById(R.id.tv_row_order_total);
            holder.cbFavorite = (CheckBox) convertView.findViewById(R.id.cb_row_order_favorite);
            holder.cbFavorite.setFocusable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderNew order = mOrders.get(position);
        holder.tvOrderId.setText(mContext.getResources().getString(R.string.adapter_order_id, mUtility.checkNullString(order.getId())));
        holder.tvOrderDate.setText(mContext.getResources().getString(R.string.adapter_order_date, mUtility.checkNullString(order.getCreated())));
        holder.tvOrderStatus.setText(mContext.getResources().getString(R.string.adapter_order_status, mUtility.checkNullString(order.getStatus())));
        holder.tvOrderTotal.setText(mContext.getResources().getString(R.string.adapter_order_total, "$" + mUtility.checkNullString(order.getTotal_amount())));
        holder.cbFavorite.setChecked(isFavorite(order));

        // A click listener (not a checked-change one) so that setChecked above sends nothing.
        holder.cbFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFavorite(order, ((CheckBox) v).isChecked());
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDashboardActivity.commitAndAddToBackStack(OrderHistoryDetailsFragment.newInstance(order.getId(), order.getLocation_id()), "OrderHistoryDetailsFragment");
            }
        });
        return convertView;
    }

    private boolean isFavorite(OrderNew order) {
        Boolean changed = mFavoriteStates.get(order.getId());
        if (changed != null) {
            return changed;
        }
        return "1".equals(mUtility.checkNullString(order.getFavorite()).trim());
    }

    /**
     * The box shows the new state at once; a failed request puts the old one back.
     */
    private void setFavorite(OrderNew order, boolean favorite) {
        mPendingOrderId = order.getId();
        mPendingPreviousState = isFavorite(order);
        mFavoriteStates.put(order.getId(), favorite);

        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        CartRequest request = new CartRequest();
        request.authtoken = "YOUR_AUTH_TOKEN";
        request.restaurant_id = "14";
        request.customer_id = mUtility.getSharedValue("customer_id", "");
        request.unique_id = mUtility.getSharedValue("unique_id", "");
        request.order_id = order.getId();
        request.favorite = favorite ? "1" : "0";
        mDataManager.favoriteOrder(request);
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        mUtility.hideProgressDialog();
        switch (taskID) {
            // favourite order task: the row already shows the new state
            case 127:
                mPendingOrderId = null;
                break;
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        mUtility.hideProgressDialog();
        if (mPendingOrderId != null) {
            mFavoriteStates.put(mPendingOrderId, mPendingPreviousState);
            mPendingOrderId = null;
            notifyDataSetChanged();
        }
        mUtility.errorPopup(mContext, errorMessage);
    }

    private static class ViewHolder {
        private TextView tvOrderId, tvOrderDate, tvOrderStatus, tvOrderTotal;
        private CheckBox cbFavorite;
    }
}
