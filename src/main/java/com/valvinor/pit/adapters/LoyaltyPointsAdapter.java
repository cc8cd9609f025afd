/*
 * Shows the user's loyalty rewards as list rows and runs the flow that redeems one of them for a
 * coupon. Each row opens a shared details bottom sheet or redeems straight away, and both paths go
 * through redeemPoints, which builds a CartRequest and hands it to DataManager. DataManager
 * reports back through onSuccessRedirection or onFailureRedirection. On success the adapter reads
 * the response from AppInstance, passes the new point totals to LoyaltyPointsCallback and shows
 * one of two result sheets. Which sheet appears, and whether closing it pops the dashboard back
 * stack, depends on the static LoyaltyPointsFragment.isReturnCartListing flag.
 */
package com.valvinor.pit.adapters;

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

import com.valvinor.pit.R;
import com.valvinor.pit.activities.DashboardActivity;
import com.valvinor.pit.dataobject.AppInstance;
import com.valvinor.pit.fragments.LoyaltyPointsFragment;
import com.valvinor.pit.interfaces.LoyaltyPointsCallback;
import com.valvinor.pit.interfaces.RetrofitServiceRedirection;
import com.valvinor.pit.managers.DataManager;
import com.valvinor.pit.models.CartRequest;
import com.valvinor.pit.models.Rewards;
import com.valvinor.pit.utils.Utility;

import java.util.List;

/**
 * The adapter is also the RetrofitServiceRedirection that its own DataManager reports to, so
 * network results come back into this object.
 */
public class LoyaltyPointsAdapter extends BaseAdapter implements RetrofitServiceRedirection {
	private Context mContext;
	private List<Rewards> mRedeemCardList;
	/**
	 * mLocation_id and mAvailaiblePoints are copied into every redeem request. mActualLocationId
	 * is only stored here.
	 */
	private String mLocation_id, mActualLocationId;
	private String mAvailaiblePoints;
	LoyaltyPointsCallback mLoyaltyPointsCallback;
	private String mCustomer_id;
	private Utility mUtility;
	private DataManager dataManager;
	private DashboardActivity mDashboardActivity;
	/**
	 * Details sheet, built once in the constructor and reused for every row, so each redeemPopup
	 * call overwrites its texts and click listeners.
	 */
	BottomSheetDialog mDialog;

	/**
	 * The caller must pass a non-null customer_id, because redeemPoints calls isEmpty on it
	 * without a null check.
	 */
	public LoyaltyPointsAdapter(Context context, List<Rewards> rewardsLists,
			String location_id, String availablpoints,
			LoyaltyPointsCallback loyaltyPointsCallback, String customer_id,
			DashboardActivity dashboard_activity,String ActualLocationId) {
		mContext = context;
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
		mDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The details sheet can't be cancelled by touching outside it, so it closes only through
		// tv_close, a successful redeem or a failure.
		mDialog.setCancelable(false);
	}

	/**
	 * Returns 0 for a null list as well as for an empty one, so a null list shows no rows instead
	 * of throwing.
	 */
	@Override
	public int getCount() {
		return mRedeemCardList != null && !mRedeemCardList.isEmpty() ? mRedeemCardList
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mRedeemCardList.get(position);
	}

	/**
	 * Every row reports id 0, whatever its position.
	 */
	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * The row count comes from mRedeemCardList, but each row's texts and ids are read from the
	 * shared AppInstance reward list at the same position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		// A recycled row already holds its ViewHolder in its tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.list_grid_loyalty_poits_item, null);
			viewHolder.cardname = (TextView) convertView
					.findViewById(R.id.cardname);
			viewHolder.cardpoints = (TextView) convertView
					.findViewById(R.id.cardpoints);
			viewHolder.viewDetails = (TextView) convertView
					.findViewById(R.id.viewDetails);
			viewHolder.cardredeem = (TextView) convertView
					.findViewById(R.id.cardredeem);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reads from the cached reward-list response, which must already be loaded when the list
		// draws, or this chain of fields throws a NullPointerException.
		Rewards rewards = (Rewards) AppInstance.getRewardList.responseData.response.getReward().get(position);
		final String cardname = rewards.title;
		final String reward_id = rewards.id;
		final String cardpoints = rewards.points;
		final String description = rewards.description;
		final String noofusage = rewards.uses_limit;
		final String coupon_id = rewards.coupon_id;
		viewHolder.cardname.setText(cardname);
		viewHolder.cardpoints.setText(cardpoints);
		// Listeners are set again on every bind, so a recycled row always acts on the reward now
		// shown in it.
		viewHolder.viewDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				redeemPopup(cardpoints, description, noofusage, reward_id,
						coupon_id);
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
	 * Fills the shared details sheet for one reward and shows it. Its redeem button calls the same
	 * redeemPoints path as the row's own redeem button.
	 */
	public void redeemPopup(final String cardpoints,
                            String descriptiondetails, String noofusagedetails,
                            final String reward_id, final String coupon_id) {


		TextView btn_close = (TextView) mDialog
				.findViewById(R.id.tv_close);
		TextView btn_redeem = (TextView) mDialog
				.findViewById(R.id.tv_redeem);
		TextView description = (TextView) mDialog
				.findViewById(R.id.description);
		LinearLayout liLayDescription = (LinearLayout) mDialog
				.findViewById(R.id.liLayDescription);
		TextView points = (TextView) mDialog
				.findViewById(R.id.popuprequiredpoints);
		TextView noofusage = (TextView) mDialog
				.findViewById(R.id.nooftimes);


		// Hides the whole description block when the text is null or empty, so the sheet doesn't
		// show an empty labelled area.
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
		// This listener captures the ids of the reward last opened, replacing the previous one
		// because the sheet is shared.
		btn_redeem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				redeemPoints(cardpoints, reward_id, coupon_id);
			}
		});
		mDialog.show();
	}

	/**
	 * Redeem Points Redemption Flow
	 */
	public void redeemPoints(String cardpoints, String reward_id,
			String coupon_id) {
		// An empty customer id ends the flow with a login prompt and sends no request.
		if (!mCustomer_id.isEmpty()) {
			mUtility.showProgressDialog(mContext.getResources().getString(
					R.string.pleasewait));
			// The progress dialog shown above stays up until either redirection callback hides it.
			CartRequest request = new CartRequest();
			request.authtoken = "YOUR_AUTH_TOKEN";
			request.restaurant_id = "2";
			request.unique_id = mUtility
					.getSharedValue("unique_id", "");
			request.customer_id = mCustomer_id;
			request.location_id = mLocation_id;
			request.reward_id = reward_id;
			request.available_points = mAvailaiblePoints;
			request.minimum_points = cardpoints;
			request.coupon_id = coupon_id;
			// The call is asynchronous. The result arrives later in onSuccessRedirection or
			// onFailureRedirection, not as a return value.
			dataManager.redeemCouponPoints(request);
		} else {
			mUtility.errorPopup(mContext,
					mContext.getResources().getString(R.string.loginToCartMsg));
		}
	}

	/**
	 * Hides the progress dialog before anything else, so it is closed even when the task id isn't
	 * handled or the response has no points.
	 */
	@Override
	public void onSuccessRedirection(int taskID) {
		mUtility.hideProgressDialog();
		// Only task 131 is handled. Any other id just leaves the progress dialog hidden.
		switch (taskID) {
		// redeem coupon points
		case 131:
			// If any link in this chain is null, no callback fires, no result sheet appears and
			// the details sheet stays open.
			if (AppInstance.redeemCouponPoints != null
					&& AppInstance.redeemCouponPoints.responseData != null
					&& AppInstance.redeemCouponPoints.responseData.response != null
					&& AppInstance.redeemCouponPoints.responseData.response
							.getPoints() != null) {
				// The integer fields go through checkNullInt and the text fields through
				// checkNullString before they reach the callback and the sheets.
				String earned_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response
						.getPoints().getEarned_points());
				String available_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response
						.getPoints().getAvailable_points());
				String used_points = mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response
						.getPoints().getUsed_points());
				mLoyaltyPointsCallback.onResultPoints(earned_points,
						available_points, used_points);

				// A value of 1 means redeeming started from the cart, so the sheet with an Apply
				// button is used. Any other value uses the plain success sheet.
				if (LoyaltyPointsFragment.isReturnCartListing == 1) {
					redeemSuccessApplyPopup(
							mContext,
							mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response
									.getPoints().getRandom_coupon_code()),
							mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response
									.getPoints().getExpiration_date()),
							mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response
									.getPoints().getDiscount_amount()),
							mUtility.checkNullInt(AppInstance.redeemCouponPoints.responseData.response.getPoints()
									.getMin_order()),
							mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response
									.getPoints().getUse_limit()));
				} else {
					redeemSuccessPopup(
							mContext,
							mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response
									.getPoints().getRandom_coupon_code()),
							mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response
									.getPoints().getExpiration_date()),
							mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response
									.getPoints().getDiscount_amount()),
							mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response
									.getPoints().getMin_order()),
							mUtility.checkNullString(AppInstance.redeemCouponPoints.responseData.response
									.getPoints().getUse_limit()));
				}
				// Closes the shared details sheet once a result sheet is on screen, whether the
				// redeem began from the sheet or from a row.
				mDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The local mDialog and mContext shadow the fields, so this new sheet is separate from the
	 * shared details sheet.
	 */
	public void redeemSuccessApplyPopup(Context mContext, final String coupon_code,
			String expiry_date, String discount, String min_order,
			String useLimit) {

		final BottomSheetDialog mDialog = new BottomSheetDialog(mContext);
		mDialog.setContentView(R.layout.redeem_success_apply_poupup);
		mDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mDialog.setCancelable(false);
		TextView btn_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
		TextView btn_apply = (TextView) mDialog.findViewById(R.id.tv_apply);
		TextView tv_success_msg = (TextView) mDialog
				.findViewById(R.id.tv_success_msg);
		TextView tv_coupon_value = (TextView) mDialog
				.findViewById(R.id.tv_coupon_value);
		TextView tv_expiry_date = (TextView) mDialog
				.findViewById(R.id.tv_expiry_date);
		TextView tv_minimum_order = (TextView) mDialog
				.findViewById(R.id.tv_minimum_order);
		TextView tv_discount_amount = (TextView) mDialog
				.findViewById(R.id.tv_discount_amount);
		TextView tv_remaining_coupons = (TextView) mDialog
				.findViewById(R.id.tv_remaining_coupons);

		tv_coupon_value.setText(coupon_code);
		tv_expiry_date.setText(expiry_date);
		tv_discount_amount.setText(discount);
		tv_minimum_order.setText(min_order);
		tv_remaining_coupons.setText(useLimit);
		tv_success_msg.setText(mContext.getResources().getString(
				R.string.couponSuccessRedeem));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		btn_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When the flow came from the cart, the coupon code is saved in the static
				// AppInstance.CouponCode. The top back-stack entry is popped only if one exists,
				// so an empty back stack is left alone.
				if (LoyaltyPointsFragment.isReturnCartListing == 1) {
					Log.e("Coupon Code:", coupon_code);
					AppInstance.CouponCode = coupon_code;
					if (mDashboardActivity.getFragmentManager()
							.getBackStackEntryCount() > 0) {
						mDashboardActivity.getFragmentManager().popBackStack();
					}
				}
				mDialog.dismiss();

			}
		});
		mDialog.show();

	}

	/**
	 * Works like redeemSuccessApplyPopup but has no Apply button, and its OK button does the
	 * back-stack pop without saving a coupon code.
	 */
	public void redeemSuccessPopup(Context mContext, String coupon_code,
			String expiry_date, String discount, String min_order,
			String useLimit) {

		final BottomSheetDialog mDialog = new BottomSheetDialog(mContext);
		mDialog.setContentView(R.layout.redeem_success_popup);
		mDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mDialog.setCancelable(false);
		TextView btn_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
		TextView tv_success_msg = (TextView) mDialog
				.findViewById(R.id.tv_success_msg);
		TextView tv_coupon_value = (TextView) mDialog
				.findViewById(R.id.tv_coupon_value);
		TextView tv_expiry_date = (TextView) mDialog
				.findViewById(R.id.tv_expiry_date);
		TextView tv_minimum_order = (TextView) mDialog
				.findViewById(R.id.tv_minimum_order);
		TextView tv_discount_amount = (TextView) mDialog
				.findViewById(R.id.tv_discount_amount);
		TextView tv_remaining_coupons = (TextView) mDialog
				.findViewById(R.id.tv_remaining_coupons);

		tv_coupon_value.setText(coupon_code);
		tv_expiry_date.setText(expiry_date);
		tv_discount_amount.setText(discount);
		tv_minimum_order.setText(min_order);
		tv_remaining_coupons.setText(useLimit);
		tv_success_msg.setText(mContext.getResources().getString(
				R.string.couponSuccessRedeem));
		// When isReturnCartListing is 1, OK also pops the dashboard back stack if it has an entry.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoyaltyPointsFragment.isReturnCartListing == 1) {
					if (mDashboardActivity.getFragmentManager()
							.getBackStackEntryCount() > 0) {
						mDashboardActivity.getFragmentManager().popBackStack();
					}
				}
				mDialog.dismiss();

			}
		});
		mDialog.show();
	}

	/**
	 * Any failure closes the progress dialog, shows the server message and closes the shared
	 * details sheet, even if it was never opened.
	 */
	@Override
	public void onFailureRedirection(String errorMessage) {
		mUtility.hideProgressDialog();
		mUtility.errorPopup(mContext, errorMessage);
		mDialog.dismiss();

	}

	/**
	 * Holds a row's four text views so a recycled row can skip the view lookups.
	 */
	private class ViewHolder {

		private TextView cardname, cardpoints, viewDetails, cardredeem;

	}

}
