/*
 * Lists the coupons available for a location and lets the user type a promo code to apply against
 * a cart subtotal; the location and subtotal both come in through the newInstance arguments. On
 * view creation the list is requested if the network check passes, and the Apply button sends the
 * typed code. Both requests use one DataManager and report back through the same two callbacks.
 * iwebserviceRunned records whether the pending request is the apply call, so onFailureRedirection
 * can show the error under the promo field or in the list area. A successful apply stores the code
 * in AppInstance.CouponCode and pops back to the previous screen.
 */
package com.valvinor.pit.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvinor.pit.R;
import com.valvinor.pit.activities.DashboardActivity;
import com.valvinor.pit.adapters.CouponCodeListingAdapter;
import com.valvinor.pit.dataobject.AppInstance;
import com.valvinor.pit.interfaces.RetrofitServiceRedirection;
import com.valvinor.pit.managers.DataManager;
import com.valvinor.pit.models.CartRequest;
import com.valvinor.pit.utils.NetworkUtils;
import com.valvinor.pit.utils.Utility;
import com.valvinor.pit.widget.MyTextWatcher;

public class CouponListingFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {
	private DashboardActivity mDashboardActivity;
	private View mView = null;
	private Context mContext;
	private Utility mUtility;
	private TextView mtv_back;
	/**
	 * Set to 1 while an apply request is pending and to 0 otherwise; applyCoupon sets it, and both
	 * callbacks reset it.
	 */
	private int iwebserviceRunned=0;

	private DataManager mDataManager;

	private ListView lvCouponCodes;
	private EditText edPromoCode;
	private CouponCodeListingAdapter mAdapter;
	private TextView tvErrorMsg;
	private String mLocationId;
	private String sSubTotal;
	private TextInputLayout inLayPromoCode;
	private Button bApply;

	/**
	 * These bundle keys must match the ones read back in onCreate.
	 */
	public static CouponListingFragment newInstance(String location_id, String subtotal) {
		CouponListingFragment fragment = new CouponListingFragment();
		Bundle args = new Bundle();
		args.putString("location_id", location_id);
		args.putString("SubTotal", subtotal);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mDashboardActivity = (DashboardActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mLocationId and sSubTotal stay null, and both requests are built with
		// null values.
		if (getArguments() != null) {
			mLocationId = getArguments().getString("location_id", "");
			sSubTotal = getArguments().getString("SubTotal", "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_coupon_listing, container, false);
		initData();
		bindControls();
		// When offline, no request is made: the list stays empty and isNetworkAvailable has
		// already shown the no-network popup.
		if (isNetworkAvailable())
			getCouponListing();
		return mView;
	}

	public void initData() {
		mContext = getActivity();
		mUtility = new Utility(mContext);
		mDataManager = new DataManager(mContext, this);

		mtv_back = (TextView) mView.findViewById(R.id.tv_back);
		lvCouponCodes = (ListView) mView.findViewById(R.id.lvCouponCodes);
		tvErrorMsg = (TextView) mView.findViewById(R.id.tvErrorMsg);
		edPromoCode = (EditText) mView.findViewById(R.id.edPromoCode);
		inLayPromoCode = (TextInputLayout) mView.findViewById(R.id.inLayPromoCode);
		bApply = (Button) mView.findViewById(R.id.bApply);
		
		mDashboardActivity.hideShowBottomNavigationView(false);
	}

	public void bindControls() {
		mtv_back.setOnClickListener(this);
		bApply.setOnClickListener(this);
		edPromoCode.addTextChangedListener(new MyTextWatcher(inLayPromoCode));
	}

	private void getCouponListing() {
		mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
		CartRequest cartRequest = new CartRequest();
		cartRequest.authtoken = "YOUR_AUTH_TOKEN";
		cartRequest.restaurant_id = "2";
		cartRequest.location_id = mLocationId;
		// Falls back to an empty string when no unique_id has been stored.
		cartRequest.unique_id = mUtility.getSharedValue("unique_id", "");
		mDataManager.getCouponListing(cartRequest);
	}
	
	private void applyCoupon(String coupon_code) {
		// Set before sending so that a failure reply can be told apart from a failure of the list
		// request.
		iwebserviceRunned =1;
		mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
		CartRequest cartRequest = new CartRequest();
		cartRequest.authtoken = "YOUR_AUTH_TOKEN";
		cartRequest.restaurant_id = "2";
		cartRequest.location_id = mLocationId;
		cartRequest.customer_id = mUtility.getSharedValue("customer_id", "");
		cartRequest.coupon_code = coupon_code;
		cartRequest.sub_total = sSubTotal;
		cartRequest.unique_id  = mUtility.getSharedValue("unique_id", "");
		mDataManager.applyCoupon(cartRequest);
	}

	/**
	 * Returns false only when there is no connection; a slow connection just shows a toast and
	 * still returns true.
	 */
	private boolean isNetworkAvailable() {
		boolean flag = true;
		if (NetworkUtils.isConnected(mContext)) {
			if (!NetworkUtils.isConnectedFast(mContext)) {
				mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), 1);
			}
		} else {
			mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
			flag = false;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// The stack is popped only when it has entries; with zero entries, the tap does
			// nothing.
			if (getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
				getActivity().getFragmentManager().popBackStack();
			}
			break;
			
		case R.id.bApply:
			// The code is trimmed, so whitespace-only input counts as empty and shows the error on
			// the layout. An input of "  abc " is sent as "abc".
			if(!edPromoCode.getText().toString().trim().isEmpty()){
				// Hide Keyboard
				mUtility.hideVirtualKeyboard();
				applyCoupon(edPromoCode.getText().toString().trim());
			}
			else
				inLayPromoCode.setError(mContext.getResources().getString(R.string.coupon_promo_CodeEmpty));
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessRedirection(int taskID) {
		if (isAdded()) {
			mUtility.hideProgressDialog();
			switch (taskID) {
			case 112:
				// The adapter is set only for a non-empty list; otherwise the list stays empty and
				// tvErrorMsg keeps its current visibility.
				if (AppInstance.couponList != null && AppInstance.couponList.responseData != null
						&& AppInstance.couponList.responseData.response != null
						&& AppInstance.couponList.responseData.response.size() > 0) {
					mAdapter = new CouponCodeListingAdapter(mContext, AppInstance.couponList.responseData.response,
							sSubTotal,mLocationId,getActivity().getFragmentManager());
					lvCouponCodes.setAdapter(mAdapter);
					tvErrorMsg.setVisibility(View.GONE);
				}
				break;
				
			case 139:
				iwebserviceRunned=0;
				// The stored code is re-read from the field rather than taken from the request
				// that was sent.
				AppInstance.CouponCode = edPromoCode.getText().toString().trim();
				if (getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
					getActivity().getFragmentManager().popBackStack();
				}
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onFailureRedirection(String errorMessage) {
		if (isAdded()) {
			mUtility.hideProgressDialog();
			// An apply failure is shown as an error on the promo field, and the flag is cleared so
			// later failures go to the list branch.
			if (iwebserviceRunned == 1){
				iwebserviceRunned = 0;
				inLayPromoCode.setError(errorMessage);
			}else{
				// A list failure whose text matches couponErr2, ignoring case, is shown inline in
				// tvErrorMsg; any other message appears as a popup.
				if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.couponErr2))){
					tvErrorMsg.setVisibility(View.VISIBLE);
					tvErrorMsg.setText(errorMessage);
				}else{
					mUtility.errorPopup(mContext, errorMessage);
				}
			}
		}
	}
}
