/*
 * Shows loyalty rewards as list rows and lets the user redeem them through a bottom sheet and a
 * network request. Each row's details action fills one shared details sheet built in the
 * constructor, and both the row and the sheet call redeemPoints, which shows a progress dialog and
 * sends a CartRequest through DataManager. DataManager was given this adapter as its redirection
 * target, so the outcome returns through onSuccessRedirection or onFailureRedirection, and both
 * hide the progress dialog. On task 131 the result is read from the shared
 * AppInstance.redeemCouponPoints and pushed to the callback. A success sheet then follows, chosen
 * by the static LoyaltyPointsFragment.isReturnCartListing flag.
 */
package com.daltavo.pizza.adapters;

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

import com.daltavo.pizza.R;
import com.daltavo.pizza.activities.DashboardActivity;
import com.daltavo.pizza.dataobject.AppInstance;
import com.daltavo.pizza.fragments.LoyaltyPointsFragment;
import com.daltavo.pizza.interfaces.LoyaltyPointsCallback;
import com.daltavo.pizza.interfaces.RetrofitServiceRedirection;
import com.daltavo.pizza.managers.DataManager;
import com.daltavo.pizza.models.CartRequest;
import com.daltavo.pizza.models.Rewards;
import com.daltavo.pizza.utils.Utility;

import java.util.List;

public class LoyaltyPointsAdapter extends BaseAdapter implements RetrofitServiceRedirection {

    /**
     * Details sheet created once and reused for every row; redeemPopup rebinds its texts and
     * listeners on each call, and both redirection callbacks dismiss it.
     */
    BottomSheetDialog mDialog;
    private Context mContext;
    private DataManager dataManager;
    private Utility mUtility;
    private List<Rewards> mRedeemCardList;
    private String mLocation_id;
    /**
     * Forwarded unchanged as available_points in every redeem request this adapter sends.
     */
    private String mAvailaiblePoints;
    private String mActualLocationId;
    /**
     * Receives the earned, available and used point totals after a successful redemption.
     */
    LoyaltyPointsCallback mLoyaltyPointsCallback;
    private String mCustomer_id;
    /**
     * Used by the success sheets to pop the activity's fragment back stack.
     */
    private DashboardActivity mDashboardActivity;

    public LoyaltyPointsAdapter(Context context, List<Rewards> rewardsLists, String location_id, String availablpoints,
                                LoyaltyPointsCallback loyaltyPointsCallback, String customer_id, DashboardActivity dashboard_activity,String ActualLocationId) {
        mContext = context;
        mUtility = new Utility(mContext);
        // Passing this adapter makes it the receiver of DataManager's responses, so the two
        // redirection methods below are the only places request results are handled.
        dataManager = new DataManager(mContext, this);
        mRedeemCardList = rewardsLists;
        mLocation_id = location_id;
        mActualLocationId = ActualLocationId;
        mAvailaiblePoints = availablpoints;
        mLoyaltyPointsCallback = loyaltyPointsCallback;
        mCustomer_id = customer_id;
        mDashboardActivity = dashboard_activity;

        mDialog = new BottomSheetDialog(mContext);

        // The content view must be set before redeemPopup looks up views by id in this dialog.
        mDialog.setContentView(R.layout.redeem_details_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the sheet closes only through its close button or the redirection
        // callbacks.
        mDialog.setCancelable(false);

    }

    @Override
    public int getCount() {

        // A null or empty list gives zero rows, so getView is never called in that case.
        return mRedeemCardList != null && !mRedeemCardList.isEmpty() ? mRedeemCardList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mRedeemCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // View holder pattern: child views are looked up only when a row is first inflated;
        // recycled rows get their holder back from the tag.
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
        // Row data is read from the rewards in AppInstance.getRewardList at this position, while
        // the row count comes from mRedeemCardList, so that shared list needs at least as many
        // entries as mRedeemCardList.
        Rewards rewards = (Rewards) AppInstance.getRewardList.responseData.response.getReward().get(position);
        String cardname = rewards.title;
        // These finals are captured by the click listeners below; the listeners are set again on
        // every bind, so a recycled row always acts on the reward it currently shows.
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

    private class ViewHolder {
        private TextView cardname;
        private TextView cardpoints;
        private TextView viewDetails;
        private TextView cardredeem;
    }

    /**
     * Fills the shared details sheet with one reward and shows it. Listeners are replaced on each
     * call, so the sheet's redeem button always uses the reward most recently opened.
     */
    public void redeemPopup(final String cardpoints, String descriptiondetails, String noofusagedetails, final String reward_id, final String coupon_id) {
        TextView btn_close = (TextView) mDialog.findViewById(R.id.tv_close);
        TextView btn_redeem = (TextView) mDialog.findViewById(R.id.tv_redeem);
        TextView description = (TextView) mDialog.findViewById(R.id.description);
        LinearLayout liLayDescription = (LinearLayout) mDialog.findViewById(R.id.liLayDescription);


        TextView points = (TextView) mDialog.findViewById(R.id.popuprequiredpoints);
        TextView noofusage = (TextView) mDialog.findViewById(R.id.nooftimes);

        // The description block is hidden when the text is null or empty, so no blank section
        // appears.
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
     * Sends the redeem request for one reward. An empty customer id is treated as not logged in
     * and shows the login message instead; mCustomer_id must not be null, since isEmpty is called
     * on it.
     */
    public void redeemPoints(String cardpoints, String reward_id, String coupon_id) {
        if (!mCustomer_id.isEmpty()) {
            // This progress dialog is hidden by whichever redirection callback receives the
            // result.
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "19";
            // Falls back to an empty string when no unique_id is stored.
            request.unique_id = mUtility.getSharedValue("unique_id","");
            request.customer_id = mCustomer_id;
            request.location_id = mLocation_id;
            request.reward_id = reward_id;
            request.available_points = mAvailaiblePoints;
            // The reward's points cost goes out as minimum_points, next to the available total
            // from construction.
            request.minimum_points = cardpoints;
            request.coupon_id = coupon_id;
            // The call is asynchronous; a success arrives as task id 131 in onSuccessRedirection.
            dataManager.redeemCouponPoints(request);
        } else {
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
        }

    }

/**
 * The method will be invoked after retrieving the success response.
 * <br> task 131 defines the redeem points  service response
 */
    @Override
    public void onSuccessRedirection(int taskID) {
        // The progress dialog is hidden first, whatever the task id.
        mUtility.hideProgressDialog();
        switch (taskID) {
            case 131:
                // Each step of the response chain is checked; if any is null nothing is shown and
                // the details sheet stays open.
                if (AppInstance.redeemCouponPoints != null && AppInstance.redeemCouponPoints.responseData
                        != null && AppInstance.redeemCouponPoints.responseData.response != null
                        && AppInstance.redeemCouponPoints.responseData.response.getPoints() != null) {
                    // checkNullInt turns each point value into a string for the callback.
                    String earned_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getEarned_points());
                    String available_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getAvailable_points());
                    String used_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUsed_points());

                    mLoyaltyPointsCallback.onResultPoints(earned_points, available_points, used_points);
                    // When the static flag equals 1 the sheet with an Apply button is shown; any
                    // other value gets the OK-only sheet.
                    if (LoyaltyPointsFragment.isReturnCartListing == 1) {

                        redeemSuccessApplyPopup(mContext, mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()), mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    } else {
                        redeemSuccessPopup(mContext, mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()), mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    }

                    // Closes the details sheet once the separate success sheet is open.
                    mDialog.dismiss();


                }


                break;
            default:
                break;
        }
    }

    /**
     * Builds a new sheet on each call. The local mDialog hides the field, so its buttons dismiss
     * only this sheet and not the details sheet.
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


        // Both success sheets show the same redeem message text.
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
                // The flag is checked again at click time; when it is 1 the code is stored in
                // AppInstance.CouponCode and one back-stack entry is popped, if any exists.
                if (LoyaltyPointsFragment.isReturnCartListing == 1) {
                    Log.e("Coupon Code:", coupon_code);
                    AppInstance.CouponCode = coupon_code;
                    if ( mDashboardActivity. getFragmentManager().getBackStackEntryCount() > 0) {
                        mDashboardActivity. getFragmentManager().popBackStack();
                    }
                }
                // The sheet is dismissed whether or not the coupon was applied.
                mDialog.dismiss();
            }
        });
        mDialog.show();

    }

    /**
     * Same layout binding as the apply variant, but only an OK button; OK pops one back-stack
     * entry when the flag equals 1.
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

                if (LoyaltyPointsFragment.isReturnCartListing == 1) {

                    // Popping only when the back stack has an entry avoids a pop on an empty
                    // stack.
                    if (mDashboardActivity. getFragmentManager().getBackStackEntryCount() > 0) {
                        mDashboardActivity. getFragmentManager().popBackStack();
                    }
                }

                mDialog.dismiss();
            }
        });
        mDialog.show();

    }
    /**
     * The method will be invoked after retrieving failure response.
     * * <br> when  http or virtual errors occurs  display the error message i.e returned via response string
     */

    @Override
    public void onFailureRedirection(String errorMessage) {
        // On failure the progress dialog is hidden, the message from the response is shown, and
        // the details sheet is closed so the user starts again from the list.
        mUtility.hideProgressDialog();
        mUtility.errorPopup(mContext, errorMessage);
        mDialog.dismiss();

    }
}
