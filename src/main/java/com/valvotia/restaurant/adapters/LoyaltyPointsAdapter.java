/*
 * Lists loyalty rewards, each row with a points value, a details button and a redeem button.
 * Details opens a shared bottom sheet that is built once in the constructor. Redeem, from either
 * the row or the sheet, sends a request through DataManager with this adapter registered as its
 * callback. On success the new point totals go to the callback and one of two result sheets is
 * shown, chosen by LoyaltyPointsFragment.isReturnCartListing; on failure an error popup is shown.
 * A progress dialog is shown before each request and hidden in both callbacks.
 */
package com.valvotia.restaurant.adapters;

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

import com.valvotia.restaurant.R;
import com.valvotia.restaurant.activities.DashboardActivity;
import com.valvotia.restaurant.dataobject.AppInstance;
import com.valvotia.restaurant.fragments.LoyaltyPointsFragment;
import com.valvotia.restaurant.interfaces.LoyaltyPointsCallback;
import com.valvotia.restaurant.interfaces.RetrofitServiceRedirection;
import com.valvotia.restaurant.managers.DataManager;
import com.valvotia.restaurant.models.CartRequest;
import com.valvotia.restaurant.models.Rewards;
import com.valvotia.restaurant.utils.Utility;

import java.util.List;

/**
 * <h1>LoyaltyPointsAdapter</h1>
 * Adapter which specifies how data should be displayed
 *
 */

public class LoyaltyPointsAdapter extends BaseAdapter implements RetrofitServiceRedirection {
    /**
     * Only its size drives getCount; the row contents are read from the reward list held in
     * AppInstance.
     */
    private List<Rewards> mRedeemCardList;
    private String mCustomer_id;

    /**
     * mLocation_id is sent as location_id in every redeem request.
     */
    private String mLocation_id, mActualLocationId;
    private Context mContext;
    private Utility mUtility;
    private DataManager dataManager;
    /**
     * Details sheet reused for every row; redeemPopup rebinds its views and listeners each time it
     * opens, and both callbacks dismiss it.
     */
    BottomSheetDialog mDialog;
    /**
     * Receives the earned, available and used totals after a successful redeem.
     */
    LoyaltyPointsCallback mLoyaltyPointsCallback;
    /**
     * Its fragment back stack is popped after a redeem when the user came from the cart listing.
     */
    private DashboardActivity mDashboardActivity;
    /**
     * Sent as available_points in every redeem request; it is set only in the constructor.
     */
    private String mAvailaiblePoints;

    /**
     * Constructor class
     *
     * @param mContext  - Activity Reference
     * @param redeemCardList - list that contains details of redeem cards
     */
    public LoyaltyPointsAdapter(Context mContext, List<Rewards> redeemCardList, String location_id, String availablpoints, LoyaltyPointsCallback loyaltyPointsCallback, String customer_id, DashboardActivity dashboard_activity, String ActualLocationId) {
        this.mContext = mContext;
        mUtility = new Utility(mContext);
        dataManager = new DataManager(mContext, this);
        this.mRedeemCardList = redeemCardList;
        mLocation_id = location_id;
        this.mActualLocationId = ActualLocationId;
        mAvailaiblePoints = availablpoints;
        mLoyaltyPointsCallback = loyaltyPointsCallback;
        mCustomer_id = customer_id;
        mDashboardActivity = dashboard_activity;
        // The sheet is non-cancelable, so it closes only through its close button or a redeem
        // callback.
        mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_details_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
    }

    @Override
    public int getCount() {
        // Both a null list and an empty list give 0 rows.
        return (mRedeemCardList != null && !mRedeemCardList.isEmpty()) ? mRedeemCardList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mRedeemCardList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows reuse the holder stored in the view tag, which skips inflation and the
        // findViewById lookups.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_grid_loyalty_poits_item, null);
            viewHolder.cardname = (TextView) view.findViewById(R.id.cardname);
            viewHolder.cardpoints = (TextView) view.findViewById(R.id.cardpoints);
            viewHolder.viewDetails = (TextView) view.findViewById(R.id.viewDetails);
            viewHolder.cardredeem = (TextView) view.findViewById(R.id.cardredeem);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Row data is read from the AppInstance reward list at the same position, so that list
        // must hold at least getCount() entries.
        Rewards rewards = AppInstance.getRewardList.responseData.response.getReward().get(position);
        final String cardname = rewards.title;
        final String reward_id = rewards.id;
        final String cardpoints = rewards.points;
        final String description = rewards.description;
        final String noofusage = rewards.uses_limit;
        final String coupon_id = rewards.coupon_id;

        viewHolder.cardname.setText(cardname);
        viewHolder.cardpoints.setText(cardpoints);

        // Listeners are set again on every bind, so a recycled row always acts on the reward it
        // currently shows.
        viewHolder.viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemPopup(cardpoints, description, noofusage, reward_id, coupon_id);

            }
        });
        // Redeems directly, without opening the details sheet.
        viewHolder.cardredeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemPoints(cardpoints, reward_id, coupon_id);
            }
        });

        return view;
    }


    /**
     * Fills the shared details sheet for one reward and shows it. The description block is hidden
     * when the text is null or empty. Close only dismisses the sheet. Redeem sends the request and
     * leaves the sheet open until a callback dismisses it.
     */
    public void redeemPopup(final String cardpoints, final String descriptiondetails, final String noofusagedetails, final String reward_id, final String coupon_id) {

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
     * Builds and sends a redeem request for one reward, or shows a login prompt when the customer
     * id is empty. The result arrives later in onSuccessRedirection or onFailureRedirection, and
     * each of them hides the progress dialog shown here.
     */
    public void redeemPoints(String cardpoints, String reward_id, String coupon_id) {

        if (!mCustomer_id.isEmpty()) {


            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest request = new CartRequest();
            // The auth token and restaurant id are fixed values; the device id is read from shared
            // preferences, with an empty default.
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "21";
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = mCustomer_id;
            request.location_id = mLocation_id;
            request.reward_id = reward_id;
            request.available_points = mAvailaiblePoints;
            // The reward's required points are sent as minimum_points.
            request.minimum_points = cardpoints;
            request.coupon_id = coupon_id;
            dataManager.redeemCouponPoints(request);
        } else {
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
        }
    }

    /**
     * Hides the progress dialog for any task id, then handles only task 131. That case needs the
     * whole response chain, down to the points object, to be non-null; otherwise nothing more
     * happens and the details sheet stays open.
     */
    @Override
    public void onSuccessRedirection(int taskID) {

        mUtility.hideProgressDialog();
        switch (taskID) {
            case 131:
                if (AppInstance.redeemCouponPoints != null && AppInstance.redeemCouponPoints.responseData != null &&
                        AppInstance.redeemCouponPoints.responseData.response != null &&
                        AppInstance.redeemCouponPoints.responseData.response.getPoints() != null) {

                    // Each total passes through checkNullInt before reaching the callback, which
                    // gets them in the order earned, available, used.
                    String earned_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getEarned_points());
                    String available_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getAvailable_points());
                    String used_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUsed_points());
                    mLoyaltyPointsCallback.onResultPoints(earned_points, available_points, used_points);
                    // When isReturnCartListing is 1, the sheet with an Apply button is shown; any
                    // other value gives the plain result sheet. The minimum order goes through
                    // checkNullInt in this branch and through checkNullString in the other.
                    if (LoyaltyPointsFragment.isReturnCartListing == 1) {
                        redeemSuccessApplyPopup(mContext,
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    } else {
                        redeemSuccessPopup(mContext,
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    }
                    // Closes the details sheet even when the redeem was started from the row
                    // button and the sheet was never opened.
                    mDialog.dismiss();
                }
                break;
        }


    }

    /**
     * Result sheet with OK and Apply buttons; each call builds a new dialog in a local that
     * shadows the shared details sheet. Apply stores the coupon code in AppInstance.CouponCode and
     * pops one back-stack entry, if the stack is not empty, when the user came from the cart
     * listing. It then closes the sheet.
     */
    public void redeemSuccessApplyPopup(Context mContext, final String coupon_code, final String expiry_date, final String discount, final String min_order, final String useLimit) {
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
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again at click time, so a change after the sheet was built
                // takes effect here.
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
     * Result sheet with only an OK button; it pops one back-stack entry under the same
     * cart-listing condition as Apply but stores no coupon code.
     */
    public void redeemSuccessPopup(Context mContext, final String coupon_code, final String expiry_date, final String discount, final String min_order, final String useLimit) {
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
     * Shows the server message and also closes the details sheet, so a failed redeem started from
     * the sheet returns the user to the list.
     */
    @Override
    public void onFailureRedirection(String errorMessage) {

        mUtility.hideProgressDialog();

        mUtility.errorPopup(mContext, errorMessage);
        mDialog.dismiss();
    }

    /**
     * Holds the four text views of one row so getView looks them up only once per inflated view.
     */
    private class ViewHolder {
        private TextView cardname;
        private TextView cardpoints;
        private TextView viewDetails;
        private TextView cardredeem;

    }


}
