/*
 * Shows a form filled with one saved delivery address, lets the user edit or delete it, and copies
 * the server's result into the local database. The arguments from newInstance are read in onCreate
 * and put into the views by initData. The listeners set in bindControls keep country_id and
 * state_id in step with the two spinners, and picking a country fetches that country's states.
 * Submit and delete go through DataManager, which calls back onSuccessRedirection with a task id
 * or onFailureRedirection; both hide the progress dialog that each request opens. Results are read
 * from the shared AppInstance objects, and the local database is open between onResume and
 * onDestroyView.
 */
package com.prisavan.ground.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.helpers.DBOperations;
import com.prisavan.ground.interfaces.RetrofitServiceRedirection;
import com.prisavan.ground.interfaces.ServiceRedirection;
import com.prisavan.ground.managers.DataManager;
import com.prisavan.ground.models.Address;
import com.prisavan.ground.models.CartRequest;
import com.prisavan.ground.utils.Utility;

import java.util.ArrayList;

/**
 * The fragment is its own DataManager callback (passed as this in initData) and its own click
 * listener for the back text, the submit button and the delete button.
 */
public class EditAddressFragment extends Fragment implements ServiceRedirection, RetrofitServiceRedirection,
        View.OnClickListener {
    private Context mContext;
    private Utility mUtility;
    private TextView mTv_back, mtv_myaccount;
    private Spinner mSpinnerCountries, mSpinnerStates;
    private EditText mEt_address, mEt_street_address_one, mEt_street_address_two, mEt_city, mEt_zipcode;
    private Button mBtn_submit, bDelete;
    private DataManager dataManager;
    private DBOperations mDBOperations;
    private DashboardActivity mDashboardActivity = null;
    private String[] CountryNameList = null;
    private String[] CountryIdList = null;
    private String message;
    /**
     * Holds the id of the state picked in the state spinner; it starts as the state_id argument,
     * so the state list can preselect it once loaded.
     */
    private String state_id;
    /**
     * Holds the id from CountryIdList at the spinner's current position; it is sent both when
     * fetching states and when submitting.
     */
    private String country_id;
    private String sCustomerId;
    private String mName;
    private Address request;
    private View mView = null;
    private String country;
    private String state;
    private String state_name;
    private String city;
    private String zipcode;
    private String street_address_one;
    private String street_address_two;
    /**
     * Server-side id of the address; it goes into the edit request and into the delete request as
     * delivery_address_id.
     */
    private String mId;
    /**
     * Zip code from the arguments, used only to fill the field; the submitted value is read back
     * into zipcode by validatingRequired.
     */
    private String mZip;
    /**
     * Local database row key, separate from mId; only deleteAddressFromDB uses it.
     */
    private long databaseId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DashboardActivity: the cast throws otherwise, and initData and back
        // navigation call methods on it.
        mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * The bundle keys written here must match the keys onCreate reads. Keeping the values in
     * arguments lets them survive the fragment being recreated.
     */
    public static EditAddressFragment newInstance(long _id, String id, String name, String street_address_one, String street_address_two, String country_id, String state_id, String city, String zip) {
        EditAddressFragment addAddressFragment = new EditAddressFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("_id",_id);
        bundle.putString("AddressId", id);
        bundle.putString("AddressName", name);
        bundle.putString("zipcode", zip);
        bundle.putString("country_id", country_id);
        bundle.putString("state_id", state_id);
        bundle.putString("street_address1", street_address_one);
        bundle.putString("street_address2", street_address_two);
        bundle.putString("city", city);
        addAddressFragment.setArguments(bundle);
        return addAddressFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field stays null, and initData then calls isEmpty on
        // street_address_one.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            databaseId = bundle.getLong("_id");
            mId = bundle.getString("AddressId");
            mName = bundle.getString("AddressName");
            mZip = bundle.getString("zipcode");
            country_id = bundle.getString("country_id");
            state_id = bundle.getString("state_id");
            street_address_one = bundle.getString("street_address1");
            street_address_two = bundle.getString("street_address2");
            city = bundle.getString("city");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before initData and bindControls, because both look up widgets
        // through mView.
        mView = inflater.inflate(R.layout.fragment_add_address, container, false);
        initData();
        bindControls();
        sCustomerId = mUtility.getSharedValue("customer_id", "");
        return mView;
    }

    public void initData() {
        message = "";
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mDBOperations = new DBOperations(mContext);
        dataManager = new DataManager(mContext, this);
        CountryNameList = getResources().getStringArray(R.array.CountryName);
        CountryIdList = getResources().getStringArray(R.array.CountryId);
        mTv_back = (TextView) mView.findViewById(R.id.tv_back);
        mBtn_submit = (Button) mView.findViewById(R.id.btn_submit);
        bDelete = (Button) mView.findViewById(R.id.bDelete);
        mEt_address = (EditText) mView.findViewById(R.id.et_address);
        mEt_street_address_one = (EditText) mView.findViewById(R.id.et_street_address_one);
        mEt_street_address_two = (EditText) mView.findViewById(R.id.et_street_address_two);
        mEt_city = (EditText) mView.findViewById(R.id.et_city);
        mEt_zipcode = (EditText) mView.findViewById(R.id.et_zipcode);
        mSpinnerCountries = (Spinner) mView.findViewById(R.id.spinner_country);
        mSpinnerStates = (Spinner) mView.findViewById(R.id.spinner_state);
        mtv_myaccount = (TextView) mView.findViewById(R.id.tv_myaccount);
        // Hides the dashboard's bottom navigation while this form is showing.
        mDashboardActivity.hideShowBottomNavigationView(false);
        mSpinnerCountries.setPrompt(getResources().getString(R.string.validCountryErr));
        mSpinnerStates.setPrompt(getResources().getString(R.string.validStateErr));
        mSpinnerCountries.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mSpinnerStates.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_address.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_street_address_one.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_street_address_two.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_city.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_zipcode.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);

        mtv_myaccount.setText(getResources().getString(R.string.editNewDeliveryAddress));
        mBtn_submit.setText(mContext.getResources().getString(R.string.edit));
        bDelete.setVisibility(View.VISIBLE);
        mEt_address.setText(mName);
        // street_address_two is only set when it is non-empty, so an empty value leaves the field
        // at its layout default.
        if (!street_address_one.isEmpty()) {
            mEt_street_address_one.setText(street_address_one);
        } else {
            mEt_street_address_one.setText("");
        }

        if (!street_address_two.isEmpty()) {
            mEt_street_address_two.setText(street_address_two);
        }
        mEt_city.setText(city);
        mEt_zipcode.setText(mZip);
        // Names and ids come from two parallel resource arrays, so index i in CountryNameList
        // pairs with CountryIdList[i]; index 0 is the prompt entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, getResources().getStringArray(R.array.CountryName));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCountries.setAdapter(adapter);
        // Finds the spinner position whose id matches the saved country, for example "IN" against
        // CountryIdList[3] selects position 3. The country listener, attached later in
        // bindControls, then runs for that selection once the spinner is laid out and loads its
        // states.
        if (country_id != null && !country_id.isEmpty()) {
            for (int i = 0; i < CountryIdList.length; i++) {
                if (country_id.equalsIgnoreCase(CountryIdList[i])) {
                    mSpinnerCountries.setSelection(i);
                    break;
                }
            }
            return;
        }


    }

    private void getStateList() {
        // The dialog stays up until DataManager reports back; both callback methods hide it.
        mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
        String authtoken = "YOUR_AUTH_TOKEN";
        String restaurant_id = "14";
        CartRequest request = new CartRequest();
        request.authtoken = authtoken;
        request.restaurant_id = restaurant_id;
        // The reply arrives as task 119, with the states read from AppInstance.stateObj.
        request.country_id = country_id;
        dataManager.getStateList(request);
    }

    public void bindControls() {
        mTv_back.setOnClickListener(this);
        mSpinnerCountries.setOnItemSelectedListener(onItemSelectListenerCountries);
        mSpinnerStates.setOnItemSelectedListener(onItemSelectListenerStates);
        mBtn_submit.setOnClickListener(this);
        bDelete.setOnClickListener(this);
        // A raw input type of text lets the zip code hold letters as well as digits.
        mEt_zipcode.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mEt_zipcode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEt_zipcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only soft-keyboard actions arrive with a null event. Hardware key events are
                // left unhandled so their default behaviour still applies.
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        mEt_zipcode.clearFocus();
                        mUtility.hideKeyboardFrom(mContext, mEt_zipcode);
                        handled = true;
                    }

                }
                return handled;
            }
        });
    }


    @Override
    public void onClick(View v) {
        String authToken = "";
        String restaurantId = "";
        switch (v.getId()) {
            case R.id.tv_back:
                // Goes back one step when possible; with an empty back stack it shows the main
                // dashboard instead, so the user is never left on a blank screen.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                }
                break;
            case R.id.btn_submit:
                // validatingRequired also copies the current field text into mName,
                // street_address_one and the other fields, so it must run before they are put into
                // the request.
                if (validatingRequired()) {
                    mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
                    request = new Address();
                    authToken = "YOUR_AUTH_TOKEN";
                    restaurantId = "14";
                    request.authtoken = authToken;
                    request.restaurant_id = restaurantId;
                    request.customer_id = sCustomerId;
                    String unique_id = mUtility.getSharedValue("unique_id", "");
                    request.unique_id = unique_id;
                    // Carrying the existing server id marks this as a change to that address;
                    // success returns as task 120.
                    request.setId(mId);
                    request.setName(mName);
                    request.setStreet_address1(street_address_one);
                    request.setStreet_address2(street_address_two);
                    request.setCountry_id(country_id);
                    request.setState_id(state_id);
                    request.setCity(city);
                    request.setZip(zipcode);
                    dataManager.addDeliveryAddress(request);
                }
                break;
            case R.id.bDelete:
                // Nothing is sent until the user confirms in the bottom sheet.
                showDeleteConfirmationMsg();
                break;
            default:
                break;
        }
    }

    private void showDeleteConfirmationMsg() {
        final BottomSheetDialog mDialog = new BottomSheetDialog(mContext);
        mDialog.setContentView(R.layout.delete_popup);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The sheet cannot be dismissed by touching outside it, so only the two buttons close it.
        mDialog.setCancelable(false);
        TextView tv_msg = (TextView) mDialog.findViewById(R.id.tv_msg);
        Button btn_cancel = (Button) mDialog.findViewById(R.id.btn_cancel);
        Button btn_send = (Button) mDialog.findViewById(R.id.btn_send);
        btn_send.setText(mContext.getResources().getString(R.string.delete));
        tv_msg.setText(getResources().getString(R.string.deleteAddressMsg));
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the request so it does not stay on screen under the
                // progress dialog.
                mDialog.dismiss();
                deleteAddress();
            }
        });
        mDialog.show();
    }

    private void deleteAddress() {
        mUtility.showProgressDialog(mContext.getResources().getString(R.string.pleasewait));
        String authtoken = "YOUR_AUTH_TOKEN";
        String restaurant_id = "14";
        CartRequest request = new CartRequest();
        request.authtoken = authtoken;
        request.restaurant_id = restaurant_id;
        request.customer_id = sCustomerId;
        // The server id is sent; success returns as task 145, which then removes the local row by
        // databaseId.
        request.delivery_address_id = mId;
        dataManager.deleteDeliveryAddress(request);
    }

    /**
     * Checks the fields in a fixed order and shows a popup only for the first failure. For
     * example, a filled name with an empty street line shows validStreetAddressErr and returns
     * false without checking the rest. Spinner position 0 is the prompt entry, so it counts as
     * nothing chosen. The second street line is optional.
     */
    private boolean validatingRequired() {
        message = "";
        mName = mEt_address.getText().toString();
        street_address_one = mEt_street_address_one.getText().toString();
        street_address_two = mEt_street_address_two.getText().toString();
        city = mEt_city.getText().toString();
        zipcode = mEt_zipcode.getText().toString();
        int selectedCountryPos = mSpinnerCountries.getSelectedItemPosition();
        int selectedStatePos = mSpinnerStates.getSelectedItemPosition();
        if (mName.isEmpty()) {
            message = mContext.getResources().getString(R.string.validAddressErr);
            mUtility.errorPopup(mContext, message);
        } else if (street_address_one.isEmpty()) {
            message = mContext.getResources().getString(R.string.validStreetAddressErr);
            mUtility.errorPopup(mContext, message);
        } else if (selectedCountryPos == 0) {
            message = mContext.getResources().getString(R.string.validCountryErr);
            mUtility.errorPopup(mContext, message);
        } else if (selectedStatePos == 0) {
            message = mContext.getResources().getString(R.string.validStateErr);
            mUtility.errorPopup(mContext, message);
        } else if (city.isEmpty()) {
            message = mContext.getResources().getString(R.string.validCityErr);
            mUtility.errorPopup(mContext, message);
        } else if (zipcode.isEmpty()) {
            message = mContext.getResources().getString(R.string.validZipcodeErr);
            mUtility.errorPopup(mContext, message);
        }

        // Succeeds only when no branch set an error message.
        return message == null || message.isEmpty();
    }

    AdapterView.OnItemSelectedListener onItemSelectListenerCountries = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // A real country triggers a state fetch. The prompt entry instead resets the state
            // spinner to a single prompt item, with no network call.
            if (position > 0) {
                country_id = CountryIdList[position];
                getStateList();
            } else {
                // Still records the id at position 0, the prompt's entry in CountryIdList.
                country_id = CountryIdList[position];
                ArrayList<String> states = new ArrayList<String>();
                states.add(getResources().getString(R.string.validStateErr));
                ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, states);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerStates.setAdapter(stateAdapter);

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    AdapterView.OnItemSelectedListener onItemSelectListenerStates = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Choosing the prompt entry leaves state_id unchanged; validatingRequired rejects
            // state position 0 anyway.
            if (position > 0) {
                if (AppInstance.stateObj != null
                        && AppInstance.stateObj.responseData != null
                        && AppInstance.stateObj.responseData.response != null
                        && AppInstance.stateObj.responseData.response.size() > 0) {
                    // position 0 is the prompt entry and nameless states are not listed, so match by name
                    String selectedName = (String) parent.getItemAtPosition(position);
                    for (int j = 0; j < AppInstance.stateObj.responseData.response.size(); j++) {
                        // The first state whose name equals the chosen text supplies state_id, so
                        // two states sharing a name resolve to the earlier one.
                        if (selectedName.equals(AppInstance.stateObj.responseData.response.get(j).name)) {
                            state_id = String.valueOf(AppInstance.stateObj.responseData.response.get(j).getId());
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The local database is opened in onResume and closed in onDestroyView. The success
        // callbacks below write to it.
        mDBOperations.open();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Every outcome first hides the progress dialog opened by the request.
     */
    @Override
    public void onSuccessRedirection(int taskID) {
        mUtility.hideProgressDialog();
        switch (taskID) {
            // state list loaded
            case 119:
                ArrayList<String> states = new ArrayList<String>();
                // The list always starts with the prompt, so a country with no states still shows
                // one item.
                states.add(getResources().getString(R.string.validStateErr));
                if (AppInstance.stateObj != null
                        && AppInstance.stateObj.responseData != null
                        && AppInstance.stateObj.responseData.response != null
                        && AppInstance.stateObj.responseData.response.size() > 0) {
                    for (int j = 0; j < AppInstance.stateObj.responseData.response.size(); j++) {

                        // States without a name are skipped, which shifts spinner positions away
                        // from response indexes; selection below therefore goes by name.
                        if (AppInstance.stateObj.responseData.response.get(j).name != null) {
                            states.add(AppInstance.stateObj.responseData.response.get(j).name);
                        }
                    }
                }

                ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, states);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerStates.setAdapter(stateAdapter);
                // Preselects the saved state. For example, if the response is [A id 5, unnamed id
                // 6, C id 7], the spinner list becomes [prompt, A, C]; state_id "7" gives
                // state_name C and selects index 2.
                if (state_id != null && !state_id.isEmpty()) {
                    if (AppInstance.stateObj != null
                            && AppInstance.stateObj.responseData != null
                            && AppInstance.stateObj.responseData.response != null
                            && AppInstance.stateObj.responseData.response.size() > 0) {
                        for (int j = 0; j < AppInstance.stateObj.responseData.response.size(); j++) {
                            if (state_id.equalsIgnoreCase(AppInstance.stateObj.responseData.response.get(j).getId())) {
                                state_name = AppInstance.stateObj.responseData.response.get(j).name;
                                mSpinnerStates.setSelection(states.indexOf(state_name));
                                break;
                            }

                        }
                    }
                    return;

                }
                break;
            // address edited
            case 120:
                // The local row is updated from the server's reply, not from the form, so values
                // the server adds, such as coordinates, are stored too.
                editAddressOnDB();
                mUtility.errorPopup(mContext, getResources().getString(R.string.successEditAdress));
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            // address deleted
            case 145:

                int count = deleteAddressFromDB();
                // The success popup and back navigation happen only when a local row was actually
                // removed; with zero rows the screen stays as it is.
                if (count > 0) {
                    mUtility.errorPopup(mContext, getResources().getString(R.string.successDeleteAddress));
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    }
                }
                break;
            default:
                break;
        }
    }

    private int deleteAddressFromDB() {
        // Returns the number of rows deleted, which the task 145 branch checks.
        return mDBOperations.deleteDeliveryAddress(databaseId);
    }

    private void editAddressOnDB() {
        // Skips the update when the reply has no address; each copied value passes through
        // checkNullString.
        if (AppInstance.addEditAddress != null
                && AppInstance.addEditAddress.responseData != null
                && AppInstance.addEditAddress.responseData.response != null) {
            Address addr = new Address();
            addr.setId(mUtility.checkNullString(AppInstance.addEditAddress.responseData.response.getId()));
            addr.setName(mUtility.checkNullString(AppInstance.addEditAddress.responseData.response.getName()));
            addr.setStreet_address1(mUtility.checkNullString(AppInstance.addEditAddress.responseData.response.getStreet_address1()));
            addr.setStreet_address2(mUtility.checkNullString(AppInstance.addEditAddress.responseData.response.getStreet_address2()));
            addr.setCountry_id(mUtility.checkNullString(AppInstance.addEditAddress.responseData.response.getCountry_id()));
            addr.setState_id(mUtility.checkNullString(AppInstance.addEditAddress.responseData.response.getState_id()));
            addr.setCity(mUtility.checkNullString(AppInstance.addEditAddress.responseData.response.getCity()));
            addr.setZip(mUtility.checkNullString(AppInstance.addEditAddress.responseData.response.getZip()));
            addr.setAddress_lat(mUtility.checkNullString(AppInstance.addEditAddress.responseData.response.getAddress_lat()));
            addr.setAddress_long(mUtility.checkNullString(AppInstance.addEditAddress.responseData.response.getAddress_long()));
            mDBOperations.updateDeliveryAddress(addr);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the open in onResume.
        mDBOperations.close();
    }

    @Override
    public void onFailureRedirection(String errorMessage) {
        mUtility.hideProgressDialog();
        // Failures keep the user on the form with the entered values intact, so they can try
        // again.
        mUtility.errorPopup(mContext, errorMessage);
    }

}
