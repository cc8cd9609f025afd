/*
 * Lists loyalty rewards and redeems one when the user asks. Each row shows a reward's title and
 * required points. The details button fills a shared bottom sheet, and its redeem button and the
 * row's own redeem button both go through redeemPoints. redeemPoints sends a CartRequest through a
 * DataManager that reports back to this adapter. On success, the point totals stored in
 * AppInstance are passed to the LoyaltyPointsCallback, and one of two success sheets is shown
 * depending on LoyaltyPointsFragment.isReturnCartListing. The apply variant saves the coupon code
 * into AppInstance and pops the back stack.
 */
package com.prisavan.ground.adapters;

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

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.fragments.LoyaltyPointsFragment;
import com.prisavan.ground.interfaces.LoyaltyPointsCallback;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.models.Rewards;
import com.prisavan.ground.utils.Utility;

import java.util.List;

public class LoyaltyPointsAdapter extends BaseAdapter implements RetrofitServiceRedirection {

    private Context mContext;
    private List<Rewards> mRedeemCardList;
    /**
     * A single details sheet built once in the constructor and reused for every row. redeemPopup
     * rebinds its texts and listeners each time it opens.
     */
    BottomSheetDialog mDialog;
    private String mLocation_id;
    /**
     * The available point total, sent unchanged as available_points in each redeem request.
     */
    private String mAvailaiblePoints;
    private String mCustomer_id;
    private DashboardActivity mDashboardActivity;
    private DataManager dataManager;
    /**
     * Receives the earned, available and used totals after a successful redeem.
     */
    LoyaltyPointsCallback mLoyaltyPointsCallback;
    private Utility mUtility;
    private String mActualLocationId;

    public LoyaltyPointsAdapter(Context mContext, List<Rewards> rewardsLists, String location_id, String availablpoints, LoyaltyPointsCallback mLoyaltyPointsCallback, String customer_id, DashboardActivity dashboard_activity, String ActualLocationId) {
        this.mContext = mContext;
        this.mUtility = new Utility(this.mContext);
        // Passing this adapter as the RetrofitServiceRedirection routes the redeem response to
        // onSuccessRedirection or onFailureRedirection below.
        this.dataManager = new DataManager(this.mContext, LoyaltyPointsAdapter.this);
        this.mRedeemCardList = rewardsLists;
        this.mLocation_id = location_id;
        this.mActualLocationId = ActualLocationId;
        this.mAvailaiblePoints = availablpoints;
        this.mLoyaltyPointsCallback = mLoyaltyPointsCallback;
        this.mCustomer_id = customer_id;
        this.mDashboardActivity = dashboard_activity;
        mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_details_popup);
        // A transparent window background means only the popup layout's own background is drawn.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back press and outside taps cannot close the sheet. It closes only through the close
        // button, a successful redeem or a failure.
        mDialog.setCancelable(false);
    }

    @Override
    public int getCount() {
        // A null or empty reward list gives zero rows.
        return mRedeemCardList != null &&
                !mRedeemCardList.isEmpty() ?
                mRedeemCardList.size() :
                0;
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
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag, so views are inflated and
        // looked up only for new rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_grid_loyalty_poits_item, null);
            holder.cardname = (TextView) convertView.findViewById(R.id.cardname);
            holder.cardpoints = (TextView) convertView.findViewById(R.id.cardpoints);
            holder.viewDetails = (TextView) convertView.findViewById(R.id.viewDetails);
            holder.cardredeem = (TextView) convertView.findViewById(R.id.cardredeem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row's data comes from AppInstance.getRewardList at the same position, while the row
        // count comes from mRedeemCardList. The global list must therefore hold at least
        // getCount() rewards.
        Rewards mRedeemCardListData = AppInstance.getRewardList.responseData.response.getReward().get(position);
        // These values are captured as finals so the click listeners below use this row's reward.
        // Both listeners are replaced on every bind, so a recycled view never keeps an older row's
        // values.
        final String cardname = mRedeemCardListData.title;
        final String reward_id = mRedeemCardListData.id;
        final String cardpoints = mRedeemCardListData.points;
        final String description = mRedeemCardListData.description;
        final String noofusage = mRedeemCardListData.uses_limit;
        final String coupon_id = mRedeemCardListData.coupon_id;
        holder.cardname.setText(cardname);
        holder.cardpoints.setText(cardpoints);
        holder.viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemPopup(cardpoints, description, noofusage, reward_id, coupon_id);
            }
        });
        holder.cardredeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemPoints(cardpoints, reward_id, coupon_id);
            }
        });

        return convertView;
    }

    public void redeemPopup(String cardpoints, String descriptiondetails, String noofusagedetails, String reward_id, String coupon_id) {
        TextView btn_close = (TextView) mDialog.findViewById(R.id.tv_close);
        TextView btn_redeem = (TextView) mDialog.findViewById(R.id.tv_redeem);
        TextView description = (TextView) mDialog.findViewById(R.id.description);
        LinearLayout liLayDescription = (LinearLayout) mDialog.findViewById(R.id.liLayDescription);
        TextView points = (TextView) mDialog.findViewById(R.id.popuprequiredpoints);
        TextView noofusage = (TextView) mDialog.findViewById(R.id.nooftimes);

        // The description block is hidden for a null or empty description.
        if (descriptiondetails != null &&
                !descriptiondetails.isEmpty()) {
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

        // This listener is reset on each open, so the shared sheet always redeems the reward last
        // opened.
        btn_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemPoints(cardpoints, reward_id, coupon_id);
            }
        });

        mDialog.show();
    }

    public void redeemPoints(String cardpoints, String reward_id, String coupon_id) {

        // An empty customer id shows the login message instead of sending a request. mCustomer_id
        // must not be null.
        if (!mCustomer_id.isEmpty()) {
            // The progress dialog stays up until one of the two redirection callbacks hides it.
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest cartRequest = new CartRequest();

            cartRequest.authtoken = "YOUR_AUTH_TOKEN";
            cartRequest.restaurant_id = "14";
            cartRequest.unique_id = mUtility.getSharedValue("unique_id", "");
            cartRequest.customer_id = mCustomer_id;
            cartRequest.location_id = mLocation_id;
            cartRequest.reward_id = reward_id;
            cartRequest.available_points = mAvailaiblePoints;
            // The reward's required points are sent as minimum_points, next to the customer's
            // available_points.
            cartRequest.minimum_points = cardpoints;
            cartRequest.coupon_id = coupon_id;
            // The request runs asynchronously, and its result arrives through onSuccessRedirection
            // or onFailureRedirection.
            dataManager.redeemCouponPoints(cartRequest);
        } else {
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // The progress dialog is hidden for every task id before the switch, including ids not
        // handled here.
        mUtility.hideProgressDialog();
        switch (taskID) {
            // redeem coupon points task
            case 131:
                // If any link in this chain is null, nothing more happens: no callback fires, no
                // popup appears, and the details sheet stays open.
                if (AppInstance.redeemCouponPoints != null &&
                        AppInstance.redeemCouponPoints.responseData != null &&
                        AppInstance.redeemCouponPoints.responseData.response != null &&
                        AppInstance.redeemCouponPoints.responseData.response.getPoints() != null) {
                    String earned_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getEarned_points());
                    String available_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getAvailable_points());
                    String used_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUsed_points());
                    mLoyaltyPointsCallback.onResultPoints(earned_points, available_points, used_points);
                    // The flag is read when the response arrives. A value of 1 shows the sheet
                    // with an apply button, and any other value shows the plain one. The apply
                    // path converts min_order with checkNullInt, while the plain path uses
                    // checkNullString.
                    if (LoyaltyPointsFragment.isReturnCartListing == 1) {
                        redeemSuccessApplyPopup(mContext, mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()), mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()), mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()), mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()), mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    } else {
                        redeemSuccessPopup(mContext, mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()), mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()), mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()), mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()), mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    }

                    // The details sheet is closed after the success popup is shown. This also runs
                    // when the redeem came from a row button and the sheet was never opened.
                    mDialog.dismiss();
                }
                break;
        }
    }

    public void redeemSuccessApplyPopup(Context mContext, final String coupon_code, String expiry_date, String discount, String min_order, String useLimit) {
        // This local dialog hides the mDialog field, so each success builds a fresh sheet and the
        // shared details sheet is untouched.
        final BottomSheetDialog mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_success_apply_poupup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);

        TextView btn_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
        TextView btn_apply = (TextView) mDialog.findViewById(R.id.tv_apply);
        TextView tv_success_msg = (TextView) mDialog.findViewById(R.id.tv_success_msg);
        final TextView tv_coupon_value = (TextView) mDialog.findViewById(R.id.tv_coupon_value);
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

                // Apply acts only while the flag is 1 at click time. It stores the code in
                // AppInstance.CouponCode, then pops one fragment, but only if the back stack has
                // an entry.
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


    public void redeemSuccessPopup(Context mContext, String coupon_code, String expiry_date, String discount, String min_order, String useLimit) {
        // A new local sheet is built each time, separate from the shared details sheet in the
        // field.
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
                // The flag is checked again at click time, so OK pops back one fragment only if
                // the flag has become 1 since the response.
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
        // On failure the details sheet is closed as well, and the server's message is shown in an
        // error popup.
        mUtility.hideProgressDialog();
        mUtility.errorPopup(mContext, errorMessage);
        mDialog.dismiss();
    }

    /**
     * Caches the four row TextViews so getView finds them without repeated findViewById calls.
     */
    private class ViewHolder {
        private TextView cardpoints, cardname, cardredeem, viewDetails;
    }
}
