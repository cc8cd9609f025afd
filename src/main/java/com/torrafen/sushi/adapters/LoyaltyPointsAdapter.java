/*
 * Lists loyalty rewards; each row shows title and points, with a details button opening a bottom
 * sheet and a redeem button. Redeeming builds a CartRequest from the customer, location and points
 * values given to the constructor and hands it to DataManager, which answers through this
 * adapter's RetrofitServiceRedirection methods. On success the new point totals go to
 * LoyaltyPointsCallback and a result sheet shows the coupon.
 * LoyaltyPointsFragment.isReturnCartListing picks which result sheet appears. One detail sheet is
 * built in the constructor and reused by every row.
 */
package com.torrafen.sushi.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrafen.sushi.R;
import com.torrafen.sushi.activities.DashboardActivity;
import com.torrafen.sushi.dataobject.AppInstance;
import com.torrafen.sushi.fragments.LoyaltyPointsFragment;
import com.torrafen.sushi.interfaces.LoyaltyPointsCallback;
import com.torrafen.sushi.interfaces.RetrofitServiceRedirection;
import com.torrafen.sushi.managers.DataManager;
import com.torrafen.sushi.models.CartRequest;
import com.torrafen.sushi.models.Rewards;
import com.torrafen.sushi.utils.Utility;

import java.util.List;

public class LoyaltyPointsAdapter extends BaseAdapter implements RetrofitServiceRedirection {


    /**
     * Drives getCount and getItem.
     */
    private List<Rewards> mRedeemCardList;
    private Context mContext;
    private Utility mUtility;
    private DataManager dataManager;
    private DashboardActivity mDashboardActivity;
    /**
     * The single detail sheet shared by every row, filled anew by each redeemPopup call and
     * dismissed by the close button or either redirection callback.
     */
    BottomSheetDialog mDialog;

    /**
     * Copied into every redeem request; an empty customer id means redeeming is refused with a
     * login message.
     */
    private String mAvailaiblePoints,mLocation_id,mActualLocationId,mCustomer_id;

    /**
     * Receives earned, available and used point totals after a successful redeem.
     */
    LoyaltyPointsCallback mLoyaltyPointsCallback;

    public LoyaltyPointsAdapter(Context context, List<Rewards> rewardsLists, String location_id, String availablpoints,
                                LoyaltyPointsCallback loyaltyPointsCallback,String customer_id,DashboardActivity dashboard_activity,String ActualLocationId) {
        this.mContext = context;
        this.mUtility = new Utility(mContext);
        // Passing this adapter as listener routes request results to onSuccessRedirection and
        // onFailureRedirection below.
        this.dataManager = new DataManager(mContext, this);
        this.mRedeemCardList = rewardsLists;
        this.mLocation_id = location_id;
        this.mActualLocationId = ActualLocationId;
        this.mAvailaiblePoints = availablpoints;
        this.mLoyaltyPointsCallback=loyaltyPointsCallback;
        this.mCustomer_id = customer_id;
        this.mDashboardActivity=dashboard_activity;
        mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_details_popup);
        // Color 0 is fully transparent, so only the layout's own background is drawn.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Not cancelable, so back or outside taps leave it open until a button or a callback
        // dismisses it.
        mDialog.setCancelable(false);

    }

    @Override
    public int getCount() {
        return mRedeemCardList != null && !mRedeemCardList.isEmpty() ? mRedeemCardList.size() : 0;

    }

    @Override
    public Object getItem(int position) {
        return mRedeemCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;


        // Inflate and look up the four TextViews only for a new row; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        // The displayed reward is taken at this position from the shared AppInstance reward
        // response, while the row count comes from mRedeemCardList.
        Rewards rewards = AppInstance.getRewardList.responseData.response.getReward().get(position);

        // Captured as finals so the listeners below can use them. Both listeners are set on every
        // call, so a recycled row acts on its current reward.
        final String cardname = rewards.title;
        final String reward_id = rewards.id;
        final String cardpoints = rewards.points;
        final String description = rewards.description;
        final String noofusage = rewards.uses_limit;
        final String coupon_id = rewards.coupon_id;

        viewHolder.cardname.setText(cardname);
        viewHolder.cardpoints.setText(cardpoints);

        viewHolder.viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redeemPopup(cardpoints, description, noofusage,reward_id,coupon_id);
            }
        });

        viewHolder.cardredeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redeemPoints(cardpoints, reward_id,coupon_id);
            }
        });

        return convertView;
    }

    /**
     * Fills the shared sheet with one reward's details and replaces the close and redeem
     * listeners, so redeem sends this reward's ids rather than an earlier row's.
     */
    public void redeemPopup(final String cardpoints, String descriptiondetails, String noofusagedetails,final String reward_id,final String coupon_id) {

        TextView btn_close = (TextView) mDialog.findViewById(R.id.tv_close);
        TextView btn_redeem = (TextView) mDialog.findViewById(R.id.tv_redeem);
        TextView description = (TextView) mDialog.findViewById(R.id.description);
        LinearLayout liLayDescription = (LinearLayout)mDialog.findViewById(R.id.liLayDescription);
        TextView points = (TextView) mDialog.findViewById(R.id.popuprequiredpoints);
        TextView noofusage = (TextView) mDialog.findViewById(R.id.nooftimes);

        // A null or empty description hides the whole description section instead of showing a
        // blank one.
        if(descriptiondetails!=null && !descriptiondetails.isEmpty()){
            liLayDescription.setVisibility(View.VISIBLE);
            description.setText(descriptiondetails);
        }else{
            liLayDescription.setVisibility(View.GONE);
        }
        points.setText(cardpoints);
        noofusage.setText(noofusagedetails);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        btn_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemPoints(cardpoints, reward_id,coupon_id);
            }
        });

        mDialog.show();
    }

    /**
     * Starts a redeem request from either the row or the detail sheet, using the adapter's stored
     * customer, location and available points.
     */
    public void redeemPoints(String cardpoints, String reward_id,String coupon_id) {

        // An empty customer id skips the request and shows the login-to-cart message instead.
        if(!mCustomer_id.isEmpty()) {
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "85";
            // Read from shared values, with an empty string when none is stored.
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = mCustomer_id;
            request.location_id = mLocation_id;
            request.reward_id = reward_id;
            request.available_points = mAvailaiblePoints;
            request.minimum_points = cardpoints;
            request.coupon_id =coupon_id;

            // Runs asynchronously; the progress dialog shown above is hidden in whichever
            // redirection callback follows.
            dataManager.redeemCouponPoints(request);
        }else{
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
        }
    }

    private class ViewHolder {

        private TextView cardname, cardpoints, viewDetails, cardredeem;

    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Hidden before checking the task id, so the progress dialog closes for any task.
        mUtility.hideProgressDialog();
        switch (taskID) {

            // redeem coupon points task
            case 131:
                // If any link in this chain is null, nothing else happens: no totals are sent, no
                // result sheet appears and the detail sheet stays open.
                if (AppInstance.redeemCouponPoints!=null && AppInstance.redeemCouponPoints.responseData != null
                        && AppInstance.redeemCouponPoints.responseData.response != null
                        && AppInstance.redeemCouponPoints.responseData.response.getPoints() != null) {

                    String earned_points=    mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getEarned_points());
                    String available_points=    mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getAvailable_points());
                    String used_points=    mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUsed_points());

                    // Totals go to the callback before the result sheet is built.
                    mLoyaltyPointsCallback.onResultPoints(earned_points,available_points,used_points);

                    // A value of 1 picks the sheet with an apply button; any other value picks the
                    // plain sheet.
                    if(LoyaltyPointsFragment.isReturnCartListing==1){
                        redeemSuccessApplyPopup(mContext,
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    }else{

                        redeemSuccessPopup(mContext,
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    }

                    // Closes only the shared detail sheet; the result sheet just shown is a
                    // separate dialog.
                    mDialog.dismiss();
                }
                break;
        }

    }

    /**
     * The local mDialog shadows the field, so the button listeners here dismiss this result sheet
     * and leave the detail sheet alone.
     */
    public void redeemSuccessApplyPopup(Context mContext, final String coupon_code, String expiry_date, String discount, String min_order, String useLimit) {

        final BottomSheetDialog mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_success_apply_poupup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // When isReturnCartListing is 1, apply stores the coupon code in AppInstance.CouponCode
        // and pops one back-stack entry, if any, before closing the sheet.
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LoyaltyPointsFragment.isReturnCartListing==1){
                    Log.e("Coupon Code:", coupon_code);
                    AppInstance.CouponCode = coupon_code;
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
     * Same layout and fields as the apply variant without an apply button. Its local dialog also
     * shadows the field.
     */
    public void redeemSuccessPopup(Context mContext, String coupon_code, String expiry_date, String discount, String min_order, String useLimit) {

        final BottomSheetDialog mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_success_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK pops one back-stack entry only when isReturnCartListing is 1 and the stack is
                // not empty, then closes the sheet.
                if(LoyaltyPointsFragment.isReturnCartListing==1){
                    if (mDashboardActivity.getFragmentManager().getBackStackEntryCount() > 0) {
                        mDashboardActivity.getFragmentManager().popBackStack();
                    }
                }
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }
    @Override
    public void onFailureRedirection(String errorMessage) {
        mUtility.hideProgressDialog();
        mUtility.errorPopup(mContext, errorMessage);
        mDialog.dismiss();
    }

}
