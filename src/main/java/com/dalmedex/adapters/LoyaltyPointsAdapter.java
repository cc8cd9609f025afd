/*
 * Shows loyalty rewards in an adapter-backed list and drives redeeming one. Each row shows a
 * reward's title and points; "view details" opens a shared bottom sheet, and either redeem button
 * sends a CartRequest through DataManager. DataManager reports back to this adapter through
 * RetrofitServiceRedirection. On the success task, the adapter reads the redeemed points from
 * AppInstance and passes earned, available and used points to LoyaltyPointsCallback. It then shows
 * one of two success sheets, chosen by LoyaltyPointsFragment.isReturnCartListing. In the
 * cart-return case, the success sheet can store the coupon code in AppInstance.CouponCode and pop
 * the activity's fragment back stack.
 */
package com.dalmedex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmedex.R;
import com.dalmedex.activities.DashboardActivity;
import com.dalmedex.dataobject.AppInstance;
import com.dalmedex.fragments.LoyaltyPointsFragment;
import com.dalmedex.interfaces.LoyaltyPointsCallback;
import com.dalmedex.interfaces.RetrofitServiceRedirection;
import com.dalmedex.managers.DataManager;
import com.dalmedex.models.CartRequest;
import com.dalmedex.models.Rewards;
import com.dalmedex.utils.Utility;

import java.util.List;

public class LoyaltyPointsAdapter extends BaseAdapter implements RetrofitServiceRedirection {

    /**
     * A single details sheet is built in the constructor and reused for every row. redeemPopup
     * rebinds its text and listeners on each call, and both redeem callbacks dismiss it.
     */
    BottomSheetDialog mDialog;
    private List<Rewards> mRedeemCardList;
    private Context mContext;
    private Utility mUtility;
    private DataManager dataManager;
    /**
     * mLocation_id and mAvailaiblePoints are copied into each redeem request. mCustomer_id decides
     * whether a redeem is sent at all.
     */
    private String mLocation_id,mCustomer_id,mAvailaiblePoints,mActualLocationId;
    LoyaltyPointsCallback mLoyaltyPointsCallback;
    private DashboardActivity mDashboardActivity;

    /**
     * The details dialog is created eagerly here, so context must be able to host a dialog.
     * setCancelable(false) keeps the sheet open until its close button or a redeem result
     * dismisses it.
     */
    public LoyaltyPointsAdapter(Context context, List<Rewards> rewardsLists,String location_id,String availablpoints,LoyaltyPointsCallback loyaltyPointsCallback,String customer_id,
                                DashboardActivity dashboard_activity,String ActualLocationId) {
        this.mContext = context;
        mUtility = new Utility(mContext);
        dataManager = new DataManager(mContext, this);
        mRedeemCardList = rewardsLists;
        mLocation_id = location_id;
        mActualLocationId = ActualLocationId;
        mAvailaiblePoints = availablpoints;
        mLoyaltyPointsCallback = loyaltyPointsCallback;
        mCustomer_id = customer_id;
        mDashboardActivity = dashboard_activity;
        mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_details_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
    }

    @Override
    public int getCount() {
        // A null or empty reward list gives zero rows.
        return (mRedeemCardList != null && !mRedeemCardList.isEmpty()) ? mRedeemCardList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mRedeemCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final String cardname, cardpoints,noofusage,description,reward_id,coupon_id;
        // A recycled row already carries its ViewHolder as a tag, so findViewById runs only when a
        // new row is inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_grid_loyalty_poits_item, null);
            viewHolder.cardname = (TextView) convertView.findViewById(R.id.cardname);
            viewHolder.cardpoints = (TextView) convertView.findViewById(R.id.cardpoints);
            viewHolder.viewDetails = (TextView) convertView.findViewById(R.id.viewDetails);
            viewHolder.cardredeem = (TextView) convertView.findViewById(R.id.cardredeem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Row data is read from the shared AppInstance reward list at this position. That list
        // must therefore hold an entry for every position up to getCount() - 1.
        Rewards rewards = (Rewards) AppInstance.getRewardList.responseData.response.getReward().get(position);
        cardname =  rewards.title;
        reward_id =  rewards.id;
        cardpoints =  rewards.points;
        description = rewards.description;
        noofusage =  rewards.uses_limit;
        coupon_id = rewards.coupon_id;
        viewHolder.cardname.setText(cardname);
        viewHolder.cardpoints.setText(cardpoints);

        // Listeners are reset on every getView so that a recycled row acts on the reward it now
        // shows. They capture the final locals above, not the position.
        viewHolder.viewDetails.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                redeemPopup(cardpoints,description,noofusage,reward_id,coupon_id);
            }
        });

        viewHolder.cardredeem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                redeemPoints(cardpoints,reward_id,coupon_id);
            }
        });
        return convertView;
    }

    /**
     * Caches the four row views so recycled rows skip the lookups.
     */
    private class ViewHolder {
        private TextView cardname;
        private TextView cardpoints;
        private TextView cardredeem;
        private TextView viewDetails;
    }

    /**
     * Fills the shared details sheet and shows it. The description block is hidden when the text
     * is null or empty.
     */
    public void redeemPopup(final String cardpoints, String descriptiondetails,String noofusagedetails,final String reward_id,final String coupon_id){
        TextView btn_close = (TextView) mDialog.findViewById(R.id.tv_close);
        TextView btn_redeem = (TextView) mDialog.findViewById(R.id.tv_redeem);
        TextView description = (TextView) mDialog.findViewById(R.id.description);
        LinearLayout liLayDescription = (LinearLayout) mDialog.findViewById(R.id.liLayDescription);
        TextView points = (TextView) mDialog.findViewById(R.id.popuprequiredpoints);
        TextView noofusage = (TextView) mDialog.findViewById(R.id.nooftimes);

        if (descriptiondetails != null && !descriptiondetails.isEmpty()) {
            liLayDescription.setVisibility(View.VISIBLE);
            description.setText(descriptiondetails);
        } else {
            liLayDescription.setVisibility(View.GONE);
        }
        points.setText(cardpoints);
        noofusage.setText(noofusagedetails);
        // Assigning the listeners again on each call replaces the ones from the previously viewed
        // reward.
        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // Redeeming from the sheet takes the same path as the row's redeem button, so the sheet
        // stays open until a callback dismisses it.
        btn_redeem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                redeemPoints(cardpoints,reward_id,coupon_id);
            }
        });
        mDialog.show();

}
    /**
     * mCustomer_id must not be null, since isEmpty is called on it. An empty id shows the login
     * message and sends nothing.
     */
    public void redeemPoints(String cardpoints,String reward_id,String coupon_id){
        if(!mCustomer_id.isEmpty()) {
            // This progress dialog is hidden in both onSuccessRedirection and
            // onFailureRedirection, so each request must end in one of them.
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "15";
            // The unique id comes from shared values, with an empty string when none is stored.
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = mCustomer_id;
            request.location_id = mLocation_id;
            request.reward_id = reward_id;
            request.available_points = mAvailaiblePoints;
            request.minimum_points = cardpoints;
            request.coupon_id = coupon_id;
            // DataManager was built with this adapter as its listener, so the result comes back
            // through the redirection methods below.
            dataManager.redeemCouponPoints(request);
        }else {
            mUtility.errorPopup(mContext,mContext.getResources().getString(R.string.loginToCartMsg));
        }
    }

    /**
     * The progress dialog is hidden before the switch, so it closes for any task id, including
     * ones this adapter ignores.
     */
    @Override
    public void onSuccessRedirection(int taskID) {
        mUtility.hideProgressDialog();
        switch (taskID) {
            // redeem coupon points response
            case 131:
                // If any link in this chain is null, no callback or success sheet runs, and the
                // details sheet stays open.
                if (AppInstance.redeemCouponPoints != null && AppInstance.redeemCouponPoints.responseData != null
                        && AppInstance.redeemCouponPoints.responseData.response != null && AppInstance.redeemCouponPoints.responseData.response.getPoints() != null) {

                    // The point counts go through checkNullInt, which returns a String here,
                    // before being passed to the callback.
                    String earned_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getEarned_points());
                    String available_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getAvailable_points());
                    String used_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUsed_points());

                    mLoyaltyPointsCallback.onResultPoints(earned_points,available_points,used_points);

                    // A value of 1 means the user came from the cart. They then get the sheet with
                    // an Apply button, which can carry the coupon back.
                    if(LoyaltyPointsFragment.isReturnCartListing == 1){
                        redeemSuccessApplyPopup(mContext,mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    }else{
                        redeemSuccessPopup(mContext,mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    }
                    // The details sheet is closed only after the success sheet has been shown.
                    mDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The local mDialog shadows the field, so this success sheet is separate from the details
     * sheet. Dismissing it leaves the field untouched.
     */
    public void redeemSuccessApplyPopup(Context mContext, final String coupon_code, String
            expiry_date, String discount, String min_order, String useLimit){
        final BottomSheetDialog mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_success_apply_poupup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        TextView btn_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
        TextView btn_apply = (TextView) mDialog.findViewById(R.id.tv_apply);
        TextView tv_success_msg = (TextView) mDialog.findViewById(R.id.tv_success_msg);
        TextView tv_coupon_value = (TextView) mDialog.findViewById(R.id.tv_coupon_value);
        TextView tv_expiry_date = (TextView) mDialog.findViewById(R.id.tv_expiry_date);
        TextView tv_minimum_order = (TextView) mDialog.findViewById(R.id.tv_minimum_order);
        TextView tv_discount_amount = (TextView) mDialog.findViewById(R.id.tv_discount_amount);
        TextView tv_remaining_coupons = (TextView) mDialog.findViewById(R.id.tv_remaining_coupons);

        tv_coupon_value.setText(coupon_code);
        tv_expiry_date.setText(expiry_date);
        tv_discount_amount.setText(discount);
        tv_minimum_order.setText(min_order);
        tv_remaining_coupons.setText(useLimit);
        tv_success_msg.setText(mContext.getResources().getString(R.string.couponSuccessRedeem));

        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Apply hands the coupon over only in the cart-return case. It does this by setting
        // AppInstance.CouponCode before leaving the screen.
        btn_apply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LoyaltyPointsFragment.isReturnCartListing == 1){
                    Log.e("Coupon Code:",coupon_code);
                    AppInstance.CouponCode = coupon_code;
                    // The back stack is popped only when it has an entry, so Apply with an empty
                    // stack just closes the sheet.
                    if (mDashboardActivity.getFragmentManager().getBackStackEntryCount() > 0) {
                        mDashboardActivity.getFragmentManager().popBackStack();
                    }
                }
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Same layout binding as the apply variant but with only an OK button. Here min_order is
     * passed through checkNullString.
     */
    public void redeemSuccessPopup(Context mContext, String coupon_code, String
                                   expiry_date, String discount, String min_order, String useLimit){
        final BottomSheetDialog mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_success_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);

        TextView btn_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
        TextView tv_success_msg = (TextView) mDialog.findViewById(R.id.tv_success_msg);
        TextView tv_coupon_value = (TextView) mDialog.findViewById(R.id.tv_coupon_value);
        TextView tv_expiry_date = (TextView) mDialog.findViewById(R.id.tv_expiry_date);
        TextView tv_minimum_order = (TextView) mDialog.findViewById(R.id.tv_minimum_order);
        TextView tv_discount_amount = (TextView) mDialog.findViewById(R.id.tv_discount_amount);
        TextView tv_remaining_coupons = (TextView) mDialog.findViewById(R.id.tv_remaining_coupons);

        tv_coupon_value.setText(coupon_code);
        tv_expiry_date.setText(expiry_date);
        tv_discount_amount.setText(discount);
        tv_minimum_order.setText(min_order);
        tv_remaining_coupons.setText(useLimit);
        tv_success_msg.setText(mContext.getResources().getString(R.string.couponSuccessRedeem));

        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the cart-return case, OK also leaves the screen by popping one back-stack
                // entry when there is one.
                if(LoyaltyPointsFragment.isReturnCartListing == 1){
                    if (mDashboardActivity.getFragmentManager().getBackStackEntryCount() > 0) {
                        mDashboardActivity.getFragmentManager().popBackStack();
                    }
                }
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * On failure the error is shown in a popup and the details sheet is closed, so the user must
     * reopen it to try again.
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        mUtility.hideProgressDialog();
        mUtility.errorPopup(mContext, errorMessage);
        mDialog.dismiss();
    }
}
