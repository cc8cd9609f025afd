/*
 * Lists loyalty rewards with their name and point cost; each row's two buttons either open a
 * shared details bottom sheet or send a redeem request through DataManager. The outcome comes back
 * through this adapter's RetrofitServiceRedirection methods. On success the result is read from
 * the static AppInstance.redeemCouponPoints rather than from the callback arguments, the new point
 * totals go to LoyaltyPointsCallback, and one of two success sheets is shown, chosen by the static
 * LoyaltyPointsFragment.isReturnCartListing. The apply variant stores the coupon code in
 * AppInstance.CouponCode and pops the activity's back stack.
 */
package com.zalrinex.pizza.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrinex.pizza.R;
import com.zalrinex.pizza.activities.DashboardActivity;
import com.zalrinex.pizza.dataobject.AppInstance;
import com.zalrinex.pizza.fragments.LoyaltyPointsFragment;
import com.zalrinex.pizza.interfaces.LoyaltyPointsCallback;
import com.zalrinex.pizza.interfaces.RetrofitServiceRedirection;
import com.zalrinex.pizza.managers.DataManager;
import com.zalrinex.pizza.models.CartRequest;
import com.zalrinex.pizza.models.Rewards;
import com.zalrinex.pizza.utils.Utility;

import java.util.List;

public class LoyaltyPointsAdapter extends BaseAdapter implements RetrofitServiceRedirection {

    private Context mContext;
    /**
     * mLocation_id is sent with each redeem request; mAvailaiblePoints is set once here and sent
     * as available_points, and updated totals after a redemption go to the callback, not into this
     * field.
     */
    private String mCustomer_id, mLocation_id, mAvailaiblePoints, mActualLocationId;
    private List<Rewards> mRedeemCardList;
    private DashboardActivity mDashboardActivity;
    private Utility mUtility;
    private DataManager dataManager;
    LoyaltyPointsCallback mLoyaltyPointsCallback;
    /**
     * One details sheet, built in the constructor and reused by every row; redeemPopup rebinds its
     * texts and listeners on each open.
     */
    BottomSheetDialog mDialog;

    public LoyaltyPointsAdapter(Context context, List<Rewards> rewardsLists, String location_id, String availablpoints, LoyaltyPointsCallback loyaltyPointsCallback,
                                String customer_id, DashboardActivity dashboard_activity, String ActualLocationId) {
        this.mContext = context;
        mUtility = new Utility(mContext);
        // This adapter is handed to DataManager, and the redirection methods below handle its
        // replies.
        dataManager = new DataManager(mContext, this);
        this.mRedeemCardList = rewardsLists;
        this.mLocation_id = location_id;
        this.mActualLocationId = ActualLocationId;
        this.mAvailaiblePoints = availablpoints;
        this.mLoyaltyPointsCallback = loyaltyPointsCallback;
        this.mCustomer_id = customer_id;
        this.mDashboardActivity = dashboard_activity;
        mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_details_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // With cancel disabled, back or an outside tap do not close the sheet; only Close, a
        // successful response or a failure does.
        mDialog.setCancelable(false);
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows.
        return mRedeemCardList != null && !mRedeemCardList.isEmpty() ? mRedeemCardList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below getCount(); a null list throws here.
        return mRedeemCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row view gets its four TextViews looked up once and cached in the tag; recycled
        // views reuse the cached holder.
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
        // Row data is read from AppInstance.getRewardList by position while the row count comes
        // from mRedeemCardList, so both lists must have the same length and order.
        final Rewards reward = AppInstance.getRewardList.responseData.response.getReward().get(position);
        // Values are captured as finals for the click listeners below; both listeners are set
        // again on every bind, so a recycled view never keeps an earlier row's reward.
        final String cardname = reward.title;
        final String reward_id = reward.id;
        final String cardpoints = reward.points;
        final String description = reward.description;
        final String noofusage = reward.uses_limit;
        final String coupon_id = reward.coupon_id ;
        viewHolder.cardname.setText(cardname);
        viewHolder.cardpoints.setText(cardpoints);
        viewHolder.viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redeemPopup(cardpoints, description, noofusage, reward_id, coupon_id);
            }
        });
        viewHolder.cardredeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                redeemPoints(cardpoints, reward_id, coupon_id);

            }
        });
        return convertView;
    }

    /**
     * Fills the shared sheet for one reward and shows it; its Redeem button calls redeemPoints
     * exactly like the row's own button, and the sheet stays open while the request runs.
     */
    public void redeemPopup(final String cardpoints, String descriptiondetails, String noofusagedetails, final String reward_id, final String coupon_id) {
        TextView btn_close = (TextView) mDialog.findViewById(R.id.tv_close);
        final TextView btn_redeem = (TextView) mDialog.findViewById(R.id.tv_redeem);
        TextView description = (TextView) mDialog.findViewById(R.id.description);
        LinearLayout liLayDescription = (LinearLayout) mDialog.findViewById(R.id.liLayDescription);
        TextView points = (TextView) mDialog.findViewById(R.id.popuprequiredpoints);
        TextView noofusage = (TextView) mDialog.findViewById(R.id.nooftimes);
        // The description block is hidden when the text is null or empty.
        if (descriptiondetails != null && !descriptiondetails.isEmpty()) {
            liLayDescription.setVisibility(View.VISIBLE);
            description.setText(descriptiondetails);
        } else {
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
            public void onClick(View view) {
                redeemPoints(cardpoints, reward_id, coupon_id);

            }
        });
        mDialog.show();
    }


    /**
     * Builds a CartRequest for one reward and sends it; mCustomer_id must be non-null, and an
     * empty id shows the loginToCartMsg error instead of sending.
     */
    public void redeemPoints(String cardpoints, String reward_id, String coupon_id) {
        if (!mCustomer_id.isEmpty()) {
            // The progress dialog opened here is hidden by both onSuccessRedirection and
            // onFailureRedirection.
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "12";
            // Read through mUtility under key "unique_id", with "" as the fallback argument.
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = mCustomer_id;
            request.location_id = mLocation_id;
            request.reward_id = reward_id;
            // available_points is the constructor snapshot; minimum_points is this reward's point
            // cost.
            request.available_points = mAvailaiblePoints;
            request.minimum_points = cardpoints;
            request.coupon_id = coupon_id ;
            dataManager.redeemCouponPoints(request);
        } else {
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
        }

    }

    /**
     * Caches a row's four TextViews so getView skips findViewById for recycled views.
     */
    private class ViewHolder {
        private TextView cardname, cardpoints, viewDetails, cardredeem;
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Progress is hidden for every task id before the switch, so unknown ids just end the
        // wait.
        mUtility.hideProgressDialog();
        switch (taskID) {
            // redeem coupon points request
            case 131:
                // If any level of the response chain is null, nothing further happens, and the
                // details sheet stays open.
                if (AppInstance.redeemCouponPoints != null && AppInstance.redeemCouponPoints.responseData != null && AppInstance.redeemCouponPoints.responseData.response != null &&
                        AppInstance.redeemCouponPoints.responseData.response.getPoints() != null) {
                    // Totals are converted through checkNullInt before being passed to the
                    // callback.
                    String earned_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getEarned_points());
                    String available_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getAvailable_points());
                    String used_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUsed_points());
                    mLoyaltyPointsCallback.onResultPoints(earned_points, available_points, used_points);

                    // A value of 1 chooses the sheet with an Apply button; any other value chooses
                    // the plain success sheet.
                    if (LoyaltyPointsFragment.isReturnCartListing == 1) {
                        redeemSuccessApplyPopup(mContext, mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order())
                                , mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    } else {
                        redeemSuccessPopup(mContext, mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    }
                    // The details sheet closes only after a complete success response; the success
                    // sheet is a separate dialog.
                    mDialog.dismiss();
                }


                break;
        }
    }

    /**
     * The local mDialog and mContext shadow the fields, so the buttons here dismiss only this
     * success sheet, never the shared details sheet.
     */
    public void redeemSuccessApplyPopup(Context mContext, final String coupon_code, String expiry_date, String discount, String min_order, String useLimit) {
        final BottomSheetDialog mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_success_apply_poupup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again at tap time; when it is 1 the code is stored for later
                // use in AppInstance.CouponCode and the top back stack entry is popped.
                if (LoyaltyPointsFragment.isReturnCartListing == 1) {
                    Log.e("Coupon Code:", coupon_code);
                    AppInstance.CouponCode = coupon_code;
                    // Pops only when the activity's FragmentManager holds at least one entry.
                    if (mDashboardActivity.getFragmentManager().getBackStackEntryCount() > 0) {
                        mDashboardActivity.getFragmentManager().popBackStack();
                    }
                }
                // The sheet closes whether or not the code was applied.
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Same layout binding as the apply variant but with a single OK button; reached from
     * onSuccessRedirection only when isReturnCartListing was not 1.
     */
    public void redeemSuccessPopup(Context mContext, String coupon_code, String expiry_date, String discount, String min_order, String useLimit) {
        final BottomSheetDialog mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_success_popup);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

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
                // The flag is checked when OK is tapped, not when the sheet was built; popping
                // happens only if it reads 1 then.
                if (LoyaltyPointsFragment.isReturnCartListing == 1) {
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
        // On failure the progress dialog is hidden, the error text shown, and the details sheet
        // closed so the user is back at the list.
        mUtility.hideProgressDialog();
        mUtility.errorPopup(mContext, errorMessage);
        mDialog.dismiss();
    }
}
