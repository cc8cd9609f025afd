/*
 * Lists loyalty reward cards and lets the user open a details bottom sheet or redeem a reward,
 * then shows the coupon it produced. getView wires each row's buttons to redeemPopup and
 * redeemPoints. redeemPoints builds a CartRequest and passes it to DataManager.redeemCouponPoints,
 * with this adapter as the redirection target. Results come back to onSuccessRedirection or
 * onFailureRedirection. On success the adapter reads AppInstance.redeemCouponPoints and reports
 * point totals through LoyaltyPointsCallback. It then opens one of two coupon sheets, chosen by
 * LoyaltyPointsFragment.isReturnCartListing.
 */
package com.norvira.place.adapters;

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

import com.norvira.place.R;
import com.norvira.place.activities.DashboardActivity;
import com.norvira.place.dataobject.AppInstance;
import com.norvira.place.fragments.LoyaltyPointsFragment;
import com.norvira.place.interfaces.LoyaltyPointsCallback;
import com.norvira.place.interfaces.RetrofitServiceRedirection;
import com.norvira.place.managers.DataManager;
import com.norvira.place.models.CartRequest;
import com.norvira.place.models.Rewards;
import com.norvira.place.utils.Utility;

import java.util.List;

public class LoyaltyPointsAdapter extends BaseAdapter implements RetrofitServiceRedirection {
    private Context mContext;
    private DataManager dataManager;
    private Utility mUtility;
    private List<Rewards> mRedeemCardList;
    private String mLocation_id;
    private String mCustomer_id;
    /**
     * The balance given at construction is sent unchanged as available_points in every redeem
     * request. The totals in onSuccessRedirection do not update it.
     */
    private String mAvailaiblePoints;
    private String mActualLocationId;
    private DashboardActivity mDashboardActivity;
    /**
     * One details sheet is shared by every row. redeemPopup rebinds its views on each call, and
     * both redirection callbacks dismiss it.
     */
    BottomSheetDialog mDialog;
    /**
     * Receives the earned, available and used point strings after a successful redemption.
     */
    LoyaltyPointsCallback mLoyaltyPointsCallback;

    public LoyaltyPointsAdapter(Context context, List<Rewards> rewardsLists, String location_id, String availablpoints,
                                LoyaltyPointsCallback loyaltyPointsCallback, String customer_id, DashboardActivity dashboard_activity, String ActualLocationId) {
        mContext = context;
        mUtility = new Utility(mContext);
        // Because this adapter is the redirection target, its onSuccessRedirection and
        // onFailureRedirection receive the redeemCouponPoints results.
        dataManager = new DataManager(mContext, this);
        mRedeemCardList = rewardsLists;
        mLocation_id = location_id;
        mActualLocationId = ActualLocationId;
        mAvailaiblePoints = availablpoints;
        mLoyaltyPointsCallback = loyaltyPointsCallback;
        mCustomer_id = customer_id;
        mDashboardActivity = dashboard_activity;
        // The details sheet and its layout are built once here, so redeemPopup only looks up views
        // and shows it. setCancelable(false) stops back presses and outside taps from closing it;
        // the close button or a redeem result does.
        mDialog = new BottomSheetDialog(mContext);

        mDialog.setContentView(R.layout.redeem_details_popup);
        mDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(
                        Color.TRANSPARENT));
        mDialog.setCancelable(false);
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows.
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
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder viewHolder;

        // A row view is inflated and its TextViews cached in a ViewHolder tag only when no
        // convertView is supplied; recycled views reuse the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        // Row data comes from the shared AppInstance.getRewardList response at the same position,
        // while getCount uses mRedeemCardList's size. Both must hold the same rewards in the same
        // order, or the position can fall out of range.
        final Rewards rewards = AppInstance.getRewardList.responseData.response.getReward().get(position);
        final String cardname = rewards.title;
        final String reward_id = rewards.id;
        final String cardpoints = rewards.points;
        final String description = rewards.description;
        final String noofusage = rewards.uses_limit;
        final String coupon_id = rewards.coupon_id;

        viewHolder.cardname.setText(cardname);
        viewHolder.cardpoints.setText(cardpoints);

        // Listeners are reassigned on every bind, so a recycled row acts on its current reward
        // through the captured final locals.
        viewHolder.viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redeemPopup(cardpoints, description, noofusage, reward_id, coupon_id);
            }
        });

        // The row's redeem button calls redeemPoints directly, without showing the details sheet.
        viewHolder.cardredeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redeemPoints(cardpoints, reward_id, coupon_id);
            }
        });

        return view;
    }

    /**
     * Fills the shared sheet with the chosen reward and shows it. The redeem listener is replaced
     * on each call, so the sheet redeems the reward it was last opened for.
     */
    public void redeemPopup(final String cardpoints, String descriptiondetails, String noofusagedetails, final String reward_id, final String coupon_id) {
        TextView btn_close = (TextView) mDialog.findViewById(R.id.tv_close);
        TextView btn_redeem = (TextView) mDialog.findViewById(R.id.tv_redeem);
        TextView description = (TextView) mDialog.findViewById(R.id.description);
        LinearLayout liLayDescription = (LinearLayout) mDialog.findViewById(R.id.liLayDescription);
        TextView points = (TextView) mDialog.findViewById(R.id.popuprequiredpoints);
        TextView noofusage = (TextView) mDialog.findViewById(R.id.nooftimes);

        // A null or empty description hides the whole description block instead of leaving a blank
        // label.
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
     * Sends a redeem request only when a customer id is present; an empty id shows the
     * login-to-cart error instead. mCustomer_id must be non-null, because isEmpty is called on it
     * directly.
     */
    public void redeemPoints(final String cardpoints, final String reward_id, final String coupon_id) {
        if (!mCustomer_id.isEmpty()) {
            // Both redirection callbacks hide this progress dialog.
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));

            CartRequest request = new CartRequest();

            // authtoken and restaurant_id are fixed literals in every request. unique_id comes
            // from mUtility.getSharedValue, and the remaining fields come from constructor
            // arguments and the chosen reward.
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "32";
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = mCustomer_id;
            request.location_id = mLocation_id;
            request.reward_id = reward_id;
            request.available_points = mAvailaiblePoints;
            // The reward's required points go out as minimum_points, next to the balance passed at
            // construction.
            request.minimum_points = cardpoints;
            request.coupon_id = coupon_id;

            dataManager.redeemCouponPoints(request);
        } else
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
    }

    private class ViewHolder {
        private TextView cardname;
        private TextView cardpoints;
        private TextView viewDetails;
        private TextView cardredeem;
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Progress is hidden before the switch, so it clears for any task id, including ones the
        // switch ignores.
        mUtility.hideProgressDialog();

        switch (taskID) {
            // redeem coupon points request
            case 131:
                // Every level of the response is null-checked. If any level is missing, nothing is
                // reported and the details sheet stays open.
                if (AppInstance.redeemCouponPoints != null &&
                        AppInstance.redeemCouponPoints.responseData != null &&
                        AppInstance.redeemCouponPoints.responseData.response != null &&
                        AppInstance.redeemCouponPoints.responseData.response.getPoints() != null) {

                    // Each point total passes through checkNullInt to become the String that
                    // onResultPoints takes.
                    String earned_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getEarned_points());
                    String available_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getAvailable_points());
                    String used_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUsed_points());
                    mLoyaltyPointsCallback.onResultPoints(earned_points, available_points, used_points);

                    // When isReturnCartListing equals 1, the sheet with an Apply button is shown;
                    // any other value shows the sheet with only OK.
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

                    // The details sheet closes after the coupon sheet has been opened.
                    mDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailureRedirection(String str_fail_error) {
        // On failure the adapter hides progress, shows the error text in a popup and closes the
        // details sheet.
        mUtility.hideProgressDialog();
        mUtility.errorPopup(mContext, str_fail_error);
        mDialog.dismiss();
    }

    /**
     * Builds a new sheet on each call. The local mDialog and the mContext parameter shadow the
     * fields, so dismissing here leaves the shared details sheet alone.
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

        // When isReturnCartListing is 1, Apply stores the coupon code in AppInstance.CouponCode.
        // It then pops one entry from the activity's fragment back stack if the stack has any
        // entries. With any other value, Apply only closes the sheet.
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
     * Binds the same coupon fields as redeemSuccessApplyPopup to its own layout, with only an OK
     * button.
     */
    public void redeemSuccessPopup(Context mContext, String coupon_code, String expiry_date, String discount,
                                   String min_order, String useLimit) {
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
                // When isReturnCartListing is 1 and the back stack has entries, OK also pops one
                // entry before closing the sheet.
                if (LoyaltyPointsFragment.isReturnCartListing == 1 && mDashboardActivity.getFragmentManager().getBackStackEntryCount() > 0) {
                    mDashboardActivity.getFragmentManager().popBackStack();
                }
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }
}
