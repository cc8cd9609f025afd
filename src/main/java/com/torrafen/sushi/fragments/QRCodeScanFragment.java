/*
 * Shows a QR code image for the customer whose id and contact number are kept in shared values,
 * and offers a way to the restaurant detail screen for one location. newInstance packs a location
 * index and a show flag into the arguments, and onCreate reads them back. onCreateView inflates
 * the layout, wires the views through initData and bindControls, and then requests the image only
 * when the flag is set and a network is available. DataManager answers through
 * onSuccessRedirection or onFailureRedirection on this fragment, and the image URL is read from
 * the shared AppInstance.qr_code. Restaurant and location data also come from
 * AppInstance.getRestaurantDetails rather than from the arguments.
 */
package com.torrafen.sushi.fragments;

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
import android.widget.Toast;

import com.torrafen.sushi.R;
import com.torrafen.sushi.activities.DashboardActivity;
import com.torrafen.sushi.dataobject.AppInstance;
import com.torrafen.sushi.interfaces.RetrofitServiceRedirection;
import com.torrafen.sushi.managers.DataManager;
import com.torrafen.sushi.models.CartRequest;
import com.torrafen.sushi.models.LocationModel;
import com.torrafen.sushi.models.Restaurant;
import com.torrafen.sushi.utils.NetworkUtils;
import com.torrafen.sushi.utils.Utility;
import com.squareup.picasso.Picasso;

public class QRCodeScanFragment extends Fragment implements RetrofitServiceRedirection, View.OnClickListener {

    private Context mContext;
    private DataManager mDataManager;
    private Utility mUtility;
    /**
     * Set in onAttach by casting the host activity, so hosting this fragment in any other activity
     * throws ClassCastException there.
     */
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private TextView tvBack;
    private LinearLayout liLayQrCode;
    private ImageView ivQRCode;
    /**
     * Taken from the "QR_Code_Available" argument; it is false when no arguments were given.
     */
    private boolean isQrCodeAvailable;
    private Button bOrderOnline;
    private String sCustomerId, sPhoneNo;
    private LocationModel locationModel;
    /**
     * Index into the location list of AppInstance.getRestaurantDetails, taken from the "position"
     * argument with a default of 0.
     */
    private int locationListPostion;
    private Restaurant restaurant;

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        mDashboardActivity = ( DashboardActivity ) activity;
    }

    /**
     * method to instantiate /create fragment instance with required fields
     *
     * @param position index of the restaurant location
     * @param isQrCodeAvailable whether the QR code should be shown
     * @return QRCodeScanFragment
     */
    public static QRCodeScanFragment newInstance(int position, boolean isQrCodeAvailable) {
        // The bundle keys must match the ones onCreate reads, or the defaults (position 0, QR
        // hidden) apply silently.
        QRCodeScanFragment qrCodeFragment = new QRCodeScanFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("QR_Code_Available", isQrCodeAvailable);
        qrCodeFragment.setArguments(bundle);
        return qrCodeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep their Java defaults, which are also 0 and false.
        if (getArguments() != null) {
            locationListPostion = getArguments().getInt("position",0);
            isQrCodeAvailable = getArguments().getBoolean("QR_Code_Available",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_qr_code, container, false);
        // initData must run before bindControls and the visibility switch below, because it
        // assigns the view fields they use and mUtility, which getQRCode needs.
        initData();
        bindControls();
        if (isQrCodeAvailable) {
            liLayQrCode.setVisibility(View.VISIBLE);
            // When offline, isNetWorkAvailable shows its own error popup and no request is sent,
            // so the QR section stays visible but has no image.
            if (isNetWorkAvailable()) {
                getQRCode();
            }
        } else
            liLayQrCode.setVisibility(View.GONE);
        return mView;
    }

    /**
     * to fetch QR Code from Web API
     */
    private void getQRCode() {
        // Both values come from shared values with a default of "", so an empty string means no
        // stored value. The progress dialog shown here is dismissed by either callback.
        if (!sCustomerId.isEmpty() && !sPhoneNo.isEmpty()) {
            mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
            CartRequest cartRequest = new CartRequest();
            cartRequest.authtoken = "YOUR_AUTH_TOKEN";
            cartRequest.restaurant_id = "85";
            cartRequest.customer_id = sCustomerId;
            cartRequest.contact_number = sPhoneNo;
            // The response arrives later in onSuccessRedirection, which loads the image for task
            // id 146.
            mDataManager.getQRCode(cartRequest);
        } else mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.unable_to_generate_qr_code_msg));
    }

    /**
     * to instantiate all private variables
     */
    public void initData() {
        // The host activity is the context. Utility and DataManager are rebuilt on each view
        // creation, and DataManager gets this fragment as the receiver of its callbacks.
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDataManager = new DataManager(mContext, this);
        tvBack = (TextView) mView.findViewById(R.id.tvBack);
        liLayQrCode = (LinearLayout) mView.findViewById(R.id.liLayQRCode);
        ivQRCode = (ImageView) mView.findViewById(R.id.ivQRCode);
        bOrderOnline = (Button) mView.findViewById(R.id.bOrderOnline);
        // Hides the host's bottom navigation while this screen is shown.
        mDashboardActivity.hideShowBottomNavigationView(false);
        mUtility.hideVirtualKeyboard();
        sCustomerId = mUtility.getSharedValue("customer_id", "");
        sPhoneNo = mUtility.getSharedValue("contact_number", "");
    }

    /**
     * binding listener for click events
     */
    public void bindControls() {
        tvBack.setOnClickListener(this);
        bOrderOnline.setOnClickListener(this);
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // Skips all UI work, including hiding the progress dialog, if the answer arrives after the
        // fragment is detached, since getResources and the views need an attached fragment.
        if (isAdded()) {
            mUtility.hideProgressDialog();
            switch (taskID) {
                case 146:
                    // Each level of the cached response may be null. The image is loaded only for
                    // a non-null, non-empty URL; otherwise the ImageView stays unchanged.
                    if (AppInstance.qr_code != null) {
                        if (AppInstance.qr_code.responseData != null) {
                            if (AppInstance.qr_code.responseData.response != null) {
                                if (AppInstance.qr_code.responseData.response.getQR_code_url() != null &&
                                        !AppInstance.qr_code.responseData.response.getQR_code_url().isEmpty())
                                    Picasso.with(mContext).load(AppInstance.qr_code.responseData.response.getQR_code_url()).into(ivQRCode);
                            }
                        }
                    }
                    break;

            }
        }
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        // The same attached check as the success path applies before the dialog is hidden and the
        // server's message is shown.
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
    public void onClick(View v) {
        // Only the order button and the back text are bound in bindControls, so only these two ids
        // reach this switch.
        switch (v.getId()) {

            case R.id.bOrderOnline:
                showOnlinePopUp_NavigateToRestDetailsFrag();
                break;

            case R.id.tvBack:
                // With a back stack entry, back returns to the previous screen. With none, the
                // screen is replaced by RewardsFragment, so back always leaves this screen.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    mDashboardActivity.commitStack(new RewardsFragment(), RewardsFragment.class.getSimpleName());
                }
                break;
        }
    }

    /**
     * show pop up to order online and navigate to Restaurant Detail Fragment
     */
    private void showOnlinePopUp_NavigateToRestDetailsFrag() {
        /*
         * Check the online ordering status
         */
        if (AppInstance.getRestaurantDetails != null) {
            if (AppInstance.getRestaurantDetails.responseData != null) {
                if (AppInstance.getRestaurantDetails.responseData.response != null) {
                    if( AppInstance.getRestaurantDetails.responseData.response.restaurant != null ) {
                        if( AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null ) {
                            if( AppInstance.getRestaurantDetails.responseData.response.restaurant.location.size() > 0 ) {
                                // The location chosen is the one at the index passed in through
                                // newInstance, and the restaurant it belongs to is kept with it.
                                locationModel = AppInstance.getRestaurantDetails.responseData.response.restaurant.location.get( locationListPostion );
                                restaurant = AppInstance.getRestaurantDetails.responseData.response.restaurant;
                                // An online_ordering value of "2" first asks for confirmation in a
                                // dialog. Any other value, null included, goes straight to the
                                // detail screen.
                                if( locationModel != null && locationModel.online_ordering != null
                                        && locationModel.online_ordering.equalsIgnoreCase( "2" ) ) {
                                    showOnlinePopUp(getResources().getString(R.string.onlineOrderingNotAvailable2), restaurant, locationModel);
                                } else {
                                    // The logo URL defaults to "" when the restaurant has no
                                    // design settings.
                                    String sLocationImageURL = "";
                                    if( restaurant.designSetting != null )
                                        sLocationImageURL = restaurant.designSetting.logo;

                                    RestaurantDetailFragment restaurantDetailFragment = RestaurantDetailFragment.newInstance( locationModel.id,
                                            restaurant.name, locationModel.phone,
                                            locationModel.getBusiness_hours_label(),
                                            locationModel.latitude, locationModel.longitude, locationModel.name,
                                            locationModel.early_closing_status, locationModel.early_closing_message,
                                            locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL );
                                    // The detail screen is added to the back stack, so back
                                    // returns to this fragment.
                                    mDashboardActivity.commitAndAddToBackStack( restaurantDetailFragment, RestaurantDetailFragment.class.getSimpleName() );
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a yes/no dialog; on yes opens the restaurant detail screen
     *
     * @param msg dialog message
     */
    private void showOnlinePopUp(String msg, final Restaurant restaurant, final LocationModel locationModel) {
        // The dialog uses the activity context that initData stored.
        final AlertDialog.Builder dialogObj = new AlertDialog.Builder(mContext);
        dialogObj.setMessage(msg);
        dialogObj.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The Yes branch repeats the direct navigation in
                // showOnlinePopUp_NavigateToRestDetailsFrag with the same arguments and the same
                // empty-logo default.
                String sLocationImageURL = "";
                if( restaurant.designSetting != null )
                    sLocationImageURL = restaurant.designSetting.logo;
                RestaurantDetailFragment restaurantDetailFragment = RestaurantDetailFragment.newInstance( locationModel.id,
                        restaurant.name, locationModel.phone,
                        locationModel.getBusiness_hours_label(),
                        locationModel.latitude, locationModel.longitude, locationModel.name,
                        locationModel.early_closing_status, locationModel.early_closing_message,
                        locationModel.online_ordering, locationModel.restaurant_business_hours_status, sLocationImageURL );
                mDashboardActivity.commitAndAddToBackStack( restaurantDetailFragment, RestaurantDetailFragment.class.getSimpleName() );
            }
        });
        // No has an empty handler, so the button only closes the dialog.
        dialogObj.setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialogObj.show();
    }

    /**
     * To check the user is connected to the internet through wifi or mobile data
     *
     * @return boolean
     */
    private boolean isNetWorkAvailable() {
        // Starts true and turns false only when there is no connection. A slow connection still
        // returns true and only shows a long toast.
        boolean isConnected = true;
        // Checking whether user connected to the internet
        if (NetworkUtils.isConnected(mContext)) {
            // Checking for user connection speed
            if (!NetworkUtils.isConnectedFast(mContext)) {
                mUtility.showToast(mContext, mContext.getResources().getString(R.string.slowInternetNetwork), Toast.LENGTH_LONG);
            }
        } else {
            isConnected = false;
            mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.noNetwork));
        }
        return isConnected;
    }
}
