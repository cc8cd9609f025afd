/*
 * Turns a list of Coupon objects into rows of four text lines, filling string templates with each
 * coupon's code, discount, minimum order with a dollar sign, and expiry date. Each row is inflated
 * once and its views are cached in a ViewHolder stored as the row's tag, so recycled rows only
 * have their text replaced.
 */
package com.prisavan.ground.adapters;

import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.models.Coupon;
import com.prisavan.ground.utils.Utility;

import java.util.List;

/**
 * Purpose - The coupons a location offers: code, discount, minimum order and expiry. The rows only
 * show them; CouponListingFragment's own promo field and Apply button apply a code.
 */
public class CouponCodeListingAdapter extends BaseAdapter {

    private Context mContext;
    private List<Coupon> mCoupons;
    private String mSubTotal;
    private String mLocationId;
    private FragmentManager mFragmentManager;
    private Utility mUtility;

    public CouponCodeListingAdapter(Context context, List<Coupon> coupons, String subTotal, String locationId, FragmentManager fragmentManager) {
        this.mContext = context;
        this.mCoupons = coupons;
        this.mSubTotal = subTotal;
        this.mLocationId = locationId;
        this.mFragmentManager = fragmentManager;
        this.mUtility = new Utility(context);
    }

    @Override
    public int getCount() {
        // A null coupon list counts as empty, so the list shows no rows.
        return mCoupons != null ? mCoupons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCoupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_coupon_code, parent, false);
            // The holder is stored as the tag so that a recycled row skips the four findViewById
            // calls.
            holder = new ViewHolder();
            holder.tvCode = (TextView) convertView.findViewById(R.id.tv_row_coupon_code);
            holder.tvDiscount = (TextView) convertView.findViewById(R.id.tv_row_coupon_discount);
            holder.tvMinOrder = (TextView) convertView.findViewById(R.id.tv_row_coupon_min_order);
            holder.tvExpiry = (TextView) convertView.findViewById(R.id.tv_row_coupon_expiry);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Coupon coupon = mCoupons.get(position);
        holder.tvCode.setText(mUtility.checkNullString(coupon.coupon_code));
        // Each line fills a string resource with one argument, so the wording around the value
        // comes from the resource.
        holder.tvDiscount.setText(mContext.getResources().getString(R.string.adapter_coupon_discount, mUtility.checkNullString(coupon.discount_amount)));
        // min_order goes through checkNullInt rather than checkNullString, and the dollar sign is
        // added here rather than by the template; the other three values go into their templates
        // as given.
        holder.tvMinOrder.setText(mContext.getResources().getString(R.string.adapter_coupon_min_order, "$" + mUtility.checkNullInt(coupon.min_order)));
        holder.tvExpiry.setText(mContext.getResources().getString(R.string.adapter_coupon_expiry, mUtility.checkNullString(coupon.expiration_date)));
        return convertView;
    }

    private static class ViewHolder {
        private TextView tvCode, tvDiscount, tvMinOrder, tvExpiry;
    }
}
