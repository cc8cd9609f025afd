/*
 * Shows redeemable loyalty rewards as list rows, each with a title, a point cost, a details button
 * and a redeem button. Details fills one bottom sheet that is built once and reused, and redeeming
 * from a row or from that sheet sends a CartRequest through DataManager. DataManager reports back
 * through this adapter's RetrofitServiceRedirection methods. On success the result is read from
 * the shared AppInstance.redeemCouponPoints and the new totals go to the LoyaltyPointsCallback. A
 * success sheet then opens, and its variant is chosen by the static
 * LoyaltyPointsFragment.isReturnCartListing flag. On failure an error popup is shown and the
 * details sheet is closed.
 */
package com.midatra.food.adapters;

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

import com.midatra.food.R;
import com.midatra.food.activities.DashboardActivity;
import com.midatra.food.dataobject.AppInstance;
import com.midatra.food.fragments.LoyaltyPointsFragment;
import com.midatra.food.interfaces.LoyaltyPointsCallback;
import com.midatra.food.interfaces.RetrofitServiceRedirection;
import com.midatra.food.managers.DataManager;
import com.midatra.food.models.CartRequest;
import com.midatra.food.models.Rewards;
import com.midatra.food.utils.Utility;

import java.util.List;

public class LoyaltyPointsAdapter extends BaseAdapter implements RetrofitServiceRedirection {
    private Context mContext;
    private Utility mUtility;
    private DataManager dataManager;
    private List<Rewards> mRedeemCardList;
    private String mLocation_id;
    private String mActualLocationId;
    private String mAvailaiblePoints;
    LoyaltyPointsCallback mLoyaltyPointsCallback;
    private String mCustomer_id;
    private DashboardActivity mDashboardActivity;
    /**
     * Details sheet shared by every row. Each redeemPopup call rebinds its views and listeners, so
     * it shows the row opened last. It is closed by its close button, by a success response that
     * carries a points block, or by a failure.
     */
    BottomSheetDialog mDialog;

    public LoyaltyPointsAdapter(Context context, List<Rewards> rewardsLists, String location_id, String availablpoints, LoyaltyPointsCallback loyaltyPointsCallback, String customer_id, DashboardActivity dashboard_activity,String ActualLocationId) {
        mContext = context;
        mUtility = new Utility(mContext);
        // DataManager gets this adapter as its redirection target, so the result of
        // redeemCouponPoints arrives in onSuccessRedirection or onFailureRedirection.
        dataManager = new DataManager(mContext, this);
        mRedeemCardList = rewardsLists;
        mLocation_id = location_id;
        mActualLocationId=ActualLocationId;
        mAvailaiblePoints = availablpoints;
        mLoyaltyPointsCallback = loyaltyPointsCallback;
        mCustomer_id = customer_id;
        mDashboardActivity = dashboard_activity;
        mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.redeem_details_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back press or a touch outside leaves it open; only the paths listed
        // on the field close it.
        mDialog.setCancelable(false);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return mRedeemCardList != null && !mRedeemCardList.isEmpty() ? mRedeemCardList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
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
        // Holder pattern: a new row inflates and caches its views in the tag, and a recycled row
        // reads them back instead of calling findViewById again.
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

        // Row data is read from the shared AppInstance reward response at this position, not from
        // mRedeemCardList. getCount uses mRedeemCardList's size, so that response must hold at
        // least that many rewards.
        final Rewards rewards = AppInstance.getRewardList.responseData.response.getReward().get(position);
        final String cardname = rewards.title;
        final String reward_id = rewards.id;
        final String cardpoints = rewards.points;
        final String description = rewards.description;
        final String noofusage = rewards.uses_limit;
        final String coupon_id = rewards.coupon_id;

        viewHolder.cardname.setText(cardname);
        viewHolder.cardpoints.setText(cardpoints);
        // Listeners are set again on every bind, so a recycled row's buttons act on this
        // position's values, which the final locals capture.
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
     * Fills the shared sheet with one reward's details and shows it. The description block is
     * hidden when the text is null or empty. The sheet's redeem button calls redeemPoints with the
     * same values, and the sheet stays open until a response dismisses it.
     */
    public void redeemPopup(final String cardpoints, String descriptiondetails, String noofusagedetails, final String reward_id, final String coupon_id) {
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

    public void redeemPoints(String cardpoints, String reward_id, String coupon_id) {
        // An empty customer id shows the login-required popup and sends nothing.
        if (!mCustomer_id.isEmpty()) {
            // The progress dialog opened here is hidden in both response callbacks.
            mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
            CartRequest request = new CartRequest();
            request.authtoken = "YOUR_AUTH_TOKEN";
            request.restaurant_id = "10";
            // The unique id comes from Utility.getSharedValue, with an empty string as the
            // default.
            request.unique_id = mUtility.getSharedValue("unique_id", "");
            request.customer_id = mCustomer_id;
            request.location_id = mLocation_id;
            request.reward_id = reward_id;
            request.available_points = mAvailaiblePoints;
            // The reward's point cost is sent as minimum_points.
            request.minimum_points = cardpoints;
            request.coupon_id = coupon_id;

            // The call is asynchronous; its outcome comes back through the two redirection methods
            // below.
            dataManager.redeemCouponPoints(request);
        } else {
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.loginToCartMsg));
        }
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Progress is hidden first, whatever the task id.
        mUtility.hideProgressDialog();
        // 131 is the only task id handled; any other id only hides the progress dialog.
        switch (taskID) {

            // redeem coupon points response
            case 131:

                // If any link in this chain is null, no callback fires, no success sheet opens and
                // the details sheet stays open.
                if (AppInstance.redeemCouponPoints != null && AppInstance.redeemCouponPoints.responseData != null && AppInstance.redeemCouponPoints.responseData.response != null && AppInstance.redeemCouponPoints.responseData.response.getPoints() != null) {
                    String earned_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getEarned_points());
                    String available_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getAvailable_points());
                    String used_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUsed_points());

                    // Passes the refreshed earned, available and used totals to the host after
                    // each passing through Utility.checkNullInt.
                    mLoyaltyPointsCallback.onResultPoints(earned_points, available_points, used_points);

                    // A flag of 1 picks the sheet with an Apply button; any other value picks the
                    // sheet with only OK.
                    if(LoyaltyPointsFragment.isReturnCartListing == 1) {
                        redeemSuccessApplyPopup(mContext,
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()),
                                    mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    }
                    else {
                        redeemSuccessPopup(mContext,
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getRandom_coupon_code()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getExpiration_date()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getDiscount_amount()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getMin_order()),
                                mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response.getPoints().getUse_limit()));
                    }
                    // The details sheet is closed after the success sheet has been shown.
                    mDialog.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a new sheet on each call. The local mDialog hides the field, so OK and Apply close
     * only this sheet. The minimum order arrives here already passed through checkNullInt rather
     * than checkNullString.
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
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again at click time, not taken from when the sheet was built.
                if (LoyaltyPointsFragment.isReturnCartListing == 1) {

                    Log.e("Coupon Code:", coupon_code);
                    // Stores the redeemed code in AppInstance.CouponCode for other screens to
                    // read, then returns to the previous fragment.
                    AppInstance.CouponCode = coupon_code;
                    // Pops only when the activity's fragment back stack has at least one entry.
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
     * Same fields as the apply variant but with a single OK button. When the flag is 1 at click
     * time, OK also pops the back stack, but it never sets AppInstance.CouponCode.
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

    /**
     * Caches one row's four TextViews.
     */
    private class ViewHolder {
        private TextView cardname, cardpoints, cardredeem, viewDetails;
    }

}
