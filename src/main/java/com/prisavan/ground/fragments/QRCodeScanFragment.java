/*
 * Shows a customer's QR code image and gives a shortcut to order online from one restaurant
 * location. On view creation it reads a location position and a QR flag from the arguments, and
 * loads the stored customer id and phone number. When the flag is set and a connection exists, it
 * asks DataManager for the code. The reply arrives in onSuccessRedirection, which reads the image
 * URL from the shared AppInstance result and loads it with Picasso. The order button reads
 * restaurant details already held in AppInstance and opens RestaurantDetailFragment, asking for
 * confirmation first when that location's online_ordering is "2".
 */
package com.prisavan.ground.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.models.LocationModel;
import com.prisavan.ground.models.Restaurant;
import com.prisavan.ground.utils.NetworkUtils;
import com.prisavan.ground.utils.Utility;
import com.squareup.picasso.Picasso;

public class QRCodeScanFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {

	private Context mContext;
	private Utility mUtility;
	private DataManager mDataManager;
	private View mView = null;
	private ImageView ivQRCode;
    private Button bOrderOnline;
	private DashboardActivity mDashboardActivity = null;
	/**
	 * Index into the restaurant's location list used by the order-online button; it is 0 when no
	 * arguments were given.
	 */
	private int locationListPostion;
	/**
	 * Decides both whether the QR layout is shown and whether a QR request is sent at all.
	 */
	private boolean isQrCodeAvailable;
	private LinearLayout liLayQrCode;
	private String sCustomerId, sPhoneNo;
	private LocationModel locationModel;
	private Restaurant restaurant;

    private TextView tvBack;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be hosted by DashboardActivity; any other host
		// throws ClassCastException here.
		mDashboardActivity = (DashboardActivity) activity;
	}

	public QRCodeScanFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment QRCodeScanFragment.
	 */
	public static QRCodeScanFragment newInstance(int postion, boolean isQRCodeAvailable) {
		QRCodeScanFragment fragment = new QRCodeScanFragment();
		Bundle arguments = new Bundle();
		// These keys must match the ones read in onCreate, or the defaults 0 and false are used
		// instead.
		arguments.putInt("position", postion);
		arguments.putBoolean("QR_Code_Available", isQRCodeAvailable);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the defaults leave the QR layout hidden and no request is made.
		if (getArguments() != null) {
			locationListPostion = getArguments().getInt("position", 0);
			isQrCodeAvailable = getArguments().getBoolean("QR_Code_Available", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_my_qr_code, container, false);
		// initData must run first, because bindControls and getQRCode use the views, mUtility and
		// the stored ids it sets up.
		initData();
		bindControls();
		if (isQrCodeAvailable) {
			liLayQrCode.setVisibility(View.VISIBLE);
			// When offline, isNetWorkAvailable has already shown an error popup, and the layout
			// stays visible with no image loaded.
			if(isNetWorkAvailable()) {
				getQRCode();
			}
		} else {
			liLayQrCode.setVisibility(View.GONE);
		}
		return mView;
	}

    private void getQRCode() {
		// The stored values default to "", so when either is missing no request is sent and an
		// error popup is shown instead.
		if (!sCustomerId.isEmpty() && !sPhoneNo.isEmpty()) {
			// The dialog is hidden again in whichever callback receives the reply.
			mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
			CartRequest cancelOrder = new CartRequest();
			cancelOrder.authtoken = "YOUR_AUTH_TOKEN";
			cancelOrder.restaurant_id = "14";
			cancelOrder.customer_id = sCustomerId;
			cancelOrder.contact_number = sPhoneNo;
			// DataManager was built with this fragment as its RetrofitServiceRedirection, so the
			// reply is handled in onSuccessRedirection or onFailureRedirection below.
			mDataManager.getQRCode(cancelOrder);
		} else {
			mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.unable_to_generate_qr_code_msg));
		}
	}

	/**
	 * To initialize the view components
	 */
	public void initData() {
		// The context is the host activity, taken here because it is first needed while the view
		// is being built.
		mContext = getActivity();
		mUtility = new Utility(mContext);
		mDataManager = new DataManager(mContext, this);
        tvBack = mView.findViewById(R.id.tvBack);
        liLayQrCode = mView.findViewById(R.id.liLayQRCode);
        ivQRCode = mView.findViewById(R.id.ivQRCode);
        bOrderOnline = mView.findViewById(R.id.bOrderOnline);
        // Hides the dashboard's bottom navigation while this screen is shown.
        mDashboardActivity.hideShowBottomNavigationView(false);
        mUtility.hideVirtualKeyboard();
        sCustomerId = mUtility.getSharedValue("customer_id", "");
		sPhoneNo = mUtility.getSharedValue("contact_number", "");
	}


	/**
	 * Binding views from xml
	 */
	public void bindControls() {
        tvBack.setOnClickListener(this);
        bOrderOnline.setOnClickListener(this);
    }


	@Override
	public void onSuccessRedirection(int taskID) {
		// Skips all work when the reply arrives after the fragment has been detached, since
		// mContext and the views would no longer belong to a live screen.
		if (isAdded()) {
			mUtility.hideProgressDialog();
			switch (taskID) {
				case 146:
					// Each link in the response chain is checked, so a partial or empty response
					// leaves the image blank instead of throwing.
					if(AppInstance.qr_code != null && AppInstance.qr_code.responseData != null && AppInstance.qr_code.responseData.response != null && AppInstance.qr_code.responseData.response.getQR_code_url() != null && !AppInstance.qr_code.responseData.response.getQR_code_url().isEmpty()) {
						Picasso.with(mContext).load(AppInstance.qr_code.responseData.response.getQR_code_url()).into(ivQRCode);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onFailureRedirection(String errorMessage) {
		if (isAdded()) {
			mUtility.hideProgressDialog();
			mUtility.errorPopup(mContext, errorMessage);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bOrderOnline:
				showOnlinePopUp_NavigateToRestDetailsFrag();
                break;
            case R.id.tvBack:
                // To check the backstack count and navigate user to rewards fragment
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
					// When nothing is on the back stack, a new RewardsFragment replaces this one
					// through the activity's commitStack.
					mDashboardActivity.commitStack(new RewardsFragment(), RewardsFragment.class.getSimpleName());
				}
                break;
        }
    }

	// Order online button
	private void showOnlinePopUp_NavigateToRestDetailsFrag() {
		// If any part of the cached restaurant details is missing or the location list is empty,
		// the button does nothing.
		if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null && AppInstance.getRestaurantDetails.responseData.response != null && AppInstance.getRestaurantDetails.responseData.response.restaurant != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null && AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() > 0) {
			// The position from the arguments picks the location. With the default 0 this is the
			// first location.
			locationModel = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get(locationListPostion);
			restaurant = AppInstance.getRestaurantDetails.responseData.response.restaurant;
			// Only an online_ordering value equal to "2", ignoring case, triggers the confirmation
			// popup. Null or any other value goes straight to the detail screen.
			if (locationModel != null && locationModel.online_ordering != null && locationModel.online_ordering.equalsIgnoreCase("2")) {
				String message = getResources().getString(R.string.onlineOrderingNotAvailable2);
				showOnlinePopUp(message, restaurant, locationModel);
			} else {
				String sLocationImageURL = "";
				// The logo URL stays "" when the restaurant has no design settings.
				if (restaurant.designSetting != null) {
					sLocationImageURL = restaurant.designSetting.logo;
				}
				RestaurantDetailFragment details = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label(),locationModel.latitude,
						locationModel.longitude, locationModel.name,locationModel.early_closing_status,locationModel.early_closing_message,locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL);
				mDashboardActivity.commitAndAddToBackStack(details, RestaurantDetailFragment.class.getSimpleName());
			}
		}
	}

	/**
	 * The Yes button builds the same RestaurantDetailFragment as the direct path and adds it to
	 * the back stack. The No button only closes the dialog.
	 */
	private void showOnlinePopUp(String msg, Restaurant restaurant, LocationModel locationModel) {
		AlertDialog.Builder dialogObj = new AlertDialog.Builder(mContext);
		dialogObj.setMessage(msg);
		dialogObj.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String sLocationImageURL = "";
				if (restaurant.designSetting != null) {
					sLocationImageURL = restaurant.designSetting.logo;
				}
				RestaurantDetailFragment details = RestaurantDetailFragment.newInstance(locationModel.id, restaurant.name, locationModel.phone, locationModel.getBusiness_hours_label(),locationModel.latitude,
						locationModel.longitude, locationModel.name,locationModel.early_closing_status,locationModel.early_closing_message,locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL);
				mDashboardActivity.commitAndAddToBackStack(details,RestaurantDetailFragment.class.getSimpleName());
			}
		});
		dialogObj.setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialogObj.show();
	}


	/**
	 * Returns false only when there is no connection, and shows a popup in that case. A slow
	 * connection shows a toast but still returns true, so the request goes ahead.
	 */
	private boolean isNetWorkAvailable() {
		boolean isNetworkAvailable = false;
		if (!NetworkUtils.isConnected(mContext)) {
			mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
		} else if (!NetworkUtils.isConnectedFast(mContext)) {
			mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), 1);
			isNetworkAvailable = true;
		} else {
			isNetworkAvailable = true;
		}
		return isNetworkAvailable;
	}

}
