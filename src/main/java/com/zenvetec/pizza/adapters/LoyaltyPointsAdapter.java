/*
 * Backs a list of loyalty rewards in which each row shows a title and points, a details link that
 * opens a bottom sheet, and a redeem action. Redeeming builds a CartRequest and hands it to a
 * DataManager created with this adapter as its RetrofitServiceRedirection, so the result comes
 * back through onSuccessRedirection or onFailureRedirection. On success the adapter reads
 * AppInstance.redeemCouponPoints, pushes the new point totals to the LoyaltyPointsCallback and
 * opens one of two success sheets, chosen by LoyaltyPointsFragment.isReturnCartListing. The apply
 * sheet stores the coupon code in AppInstance and pops the dashboard's fragment back stack.
 */
package com.zenvetec.pizza.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetec.pizza.R;
import com.zenvetec.pizza.activities.DashboardActivity;
import com.zenvetec.pizza.dataobject.AppInstance;
import com.zenvetec.pizza.fragments.LoyaltyPointsFragment;
import com.zenvetec.pizza.interfaces.LoyaltyPointsCallback;
import com.zenvetec.pizza.interfaces.RetrofitServiceRedirection;
import com.zenvetec.pizza.managers.DataManager;
import com.zenvetec.pizza.models.CartRequest;
import com.zenvetec.pizza.models.Rewards;
import com.zenvetec.pizza.utils.Utility;

import java.util.List;

public class LoyaltyPointsAdapter extends BaseAdapter implements RetrofitServiceRedirection {
    private Context mContext;
    private List<Rewards> mRedeemCardList;
    private String mLocation_id;
    /**
     * Set once in the constructor and sent unchanged as available_points with every redeem
     * request.
     */
    private String mAvailaiblePoints;
    private String mCustomer_id;
    private DataManager dataManager;
    private Utility mUtility;
    private DashboardActivity mDashboardActivity;

    /**
     * A single details sheet shared by all rows: redeemPopup rebinds its views and listeners on
     * each call. It is dismissed after a handled success or any failure.
     */
    BottomSheetDialog mDialog;

    LoyaltyPointsCallback mLoyaltyPointsCallback;
    private String mActualLocationId;


    public LoyaltyPointsAdapter(Context context, List<Rewards> rewardsLists, String location_id, String availablpoints, LoyaltyPointsCallback loyaltyPointsCallback, String customer_id, DashboardActivity dashboard_activity, String ActualLocationId) {
        this.mContext = context;
        this.mUtility = new Utility(mContext);
        this.dataManager = new DataManager(mContext, this);
        this.mRedeemCardList = rewardsLists;
        this.mLocation_id = location_id;
        this.mActualLocationId = ActualLocationId;
        this.mAvailaiblePoints = availablpoints;
        this.mLoyaltyPointsCallback = loyaltyPointsCallback;
        this.mCustomer_id = customer_id;
        this.mDashboardActivity = dashboard_activity;
        // Built once here so every row reuses the same sheet. It is not cancelable, so only its
        // close button or a redeem result dismisses it.
        mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_details_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
    }


    @Override
    public int getCount() {
        // Returns 0 for a null or empty list, and that count limits the positions getView is asked
        // for.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater;

        final ViewHolder viewHolder;
        // Views are inflated and looked up only when no recycled row is passed in. Otherwise the
        // cached holder is taken from the view's tag.
        if (convertView == null) {
            layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_grid_loyalty_poits_item, null);
            viewHolder.cardname = (TextView) convertView.findViewById(R.id.cardname);
            viewHolder.cardpoints = (TextView) convertView.findViewById(R.id.cardpoints);
            viewHolder.viewDetails = (TextView) convertView.findViewById(R.id.viewDetails);
            viewHolder.cardredeem = (TextView) convertView.findViewById(R.id.cardredeem);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Row data comes from the reward list held in AppInstance.getRewardList, not from
        // mRedeemCardList, which only sets the count. Every position below getCount must therefore
        // exist in that global list.
        final Rewards rewards = AppInstance.getRewardList.responseData.response.getReward().get(position);
        final String cardname = rewards.title;
        final String reward_id = rewards.id;
        final String cardpoints = rewards.points;
        final String description = rewards.description;
        final String noofusage = rewards.uses_limit;
        // These values are final so each click listener keeps the values of the row it was bound
        // for.
        final String coupon_id = rewards.coupon_id;


        viewHolder.cardname.setText(cardname);
        viewHolder.cardpoints.setText(cardpoints);

        // Both listeners are replaced on every bind, so a recycled row never acts on the reward it
        // showed before.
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
     * Fills the shared sheet with this reward's points, usage limit and description. The
     * description block is hidden when the text is null or empty, and the redeem button is rewired
     * to this reward before the sheet is shown.
     */
    public void redeemPopup(final String cardpoints, String descriptiondetails, String noofusagedetails, final String reward_id, final String coupon_id) {
        TextView btn_close = (TextView) mDialog.findViewById(R.id.tv_close);
        TextView btn_redeem = (TextView) mDialog.findViewById(R.id.tv_redeem);
        TextView description = (TextView) mDialog.findViewById(R.id.description);
        LinearLayout liLayDescription = (LinearLayout) mDialog.findViewById(R.id.liLayDescription);
        TextView points = (TextView) mDialog.findViewById(R.id.popuprequiredpoints);
        TextView noofusage = (TextView) mDialog.findViewById(R.id.nooftimes);

        if (descriptiondetails == null || descriptiondetails.isEmpty()) {
            liLayDescription.setVisibility(View.GONE);
        } else {
            liLayDescription.setVisibility(View.VISIBLE);
            description.setText(descriptiondetails);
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
                // Uses the same request path as the row's redeem button. The sheet stays open
                // until a success or failure callback dismisses it.
                redeemPoints(cardpoints, reward_id, coupon_id);
            }
        });

        mDialog.show();
    }

    public void redeemPoints(String cardpoints, String reward_id, String coupon_id) {
        // An empty customer id skips the request and shows the loginToCartMsg error popup instead.
        // A null id would throw here, so the caller must pass a non-null string.
        if (!mCustomer_id.isEmpty()) {

            // This progress dialog is hidden at the start of both DataManager callbacks.
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));

            CartRequest request = new CartRequest();

            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "13";
            // Read from the value stored under "unique_id", with an empty string when none is
            // stored.
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = mCustomer_id;
            request.location_id = mLocation_id;
            request.reward_id = reward_id;
            request.available_points = mAvailaiblePoints;
            // The reward's required points travel as minimum_points, and the adapter-wide balance
            // travels as available_points.
            request.minimum_points = cardpoints;
            request.coupon_id = coupon_id;

            // The call returns at once. The outcome arrives later through this adapter's
            // redirection callbacks.
            dataManager.redeemCouponPoints(request);
        } else {
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Hidden before the task id is checked, so an unhandled id still clears the progress
        // dialog.
        mUtility.hideProgressDialog();

        // Only task id 131 is handled; any other id just hides the progress dialog.
        switch (taskID) {
            // redeem coupon points task
            case 131:

                // If any link in this chain is null, nothing happens: no totals are pushed, no
                // popup opens and the details sheet stays open.
                if (AppInstance.redeemCouponPoints != null &&
                        AppInstance.redeemCouponPoints.responseData != null &&
                        AppInstance.redeemCouponPoints.responseData.response != null &&
                        AppInstance.redeemCouponPoints.responseData.response.getPoints() != null) {

                    // Each point value is turned into a string through checkNullInt before it goes
                    // to the callback.
                    String earned_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getEarned_points());
                    String available_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getAvailable_points());
                    String used_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUsed_points());

                    // Lets the owner refresh its displayed earned, available and used totals.
                    mLoyaltyPointsCallback.onResultPoints(earned_points, available_points, used_points);

                    // The flag is read when the response arrives. A value of 1 opens the sheet
                    // with an apply button, and any other value opens the sheet with only OK.
                    if (LoyaltyPointsFragment.isReturnCartListing == 1) {
                        redeemSuccessApplyPopup(
                                mContext,
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));

                    } else {
                        redeemSuccessPopup(
                                mContext,
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));

                    }
                    // Closes the shared details sheet after the success sheet has been shown,
                    // whether or not the redeem was started from it.
                    mDialog.dismiss();

                }
                break;
        }

    }

    /**
     * Any failure closes the progress dialog, shows the message and closes the details sheet.
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
        mUtility.hideProgressDialog();
        mUtility.errorPopup(mContext, errorMessage);

        mDialog.dismiss();
    }


    /**
     * Holds a row's four text views so a recycled row skips repeated findViewById lookups.
     */
    private class ViewHolder {
        private TextView cardname;
        private TextView cardpoints;
        private TextView viewDetails;
        private TextView cardredeem;
    }


    /**
     * Builds a new sheet on each call, and its local mDialog hides the field, so OK and apply
     * dismiss only this sheet and never the shared details sheet. Its min_order argument is a
     * string, filled by the caller through checkNullInt.
     */
    public void redeemSuccessApplyPopup(Context mContext, final String coupon_code, String expiry_date, String discount, String min_order, String useLimit) {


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

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // When the flag is still 1 at click time, the code is saved to AppInstance.CouponCode and
        // the dashboard pops one back-stack entry, if there is any. In every case the sheet is
        // then dismissed.
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (LoyaltyPointsFragment.isReturnCartListing == 1) {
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
     * Shows the same coupon fields as redeemSuccessApplyPopup on its own local sheet, but with
     * only an OK button.
     */
    public void redeemSuccessPopup(Context mContext, String coupon_code, String expiry_date, String discount, String min_order, String useLimit) {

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

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is checked again at click time, so a flag changed to 1 while the sheet
                // was open still pops one back-stack entry, if there is any.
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
}
