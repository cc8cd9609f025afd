/*
 * Collects a new delivery address in a form, sends it to the server through DataManager, and saves
 * the server's copy in the local database once the server accepts it. Picking a country asks the
 * server for that country's states, and the reply (task 119) fills the state spinner. Submit
 * checks the fields, builds an Address and calls addDeliveryAddress, and the reply (task 120) is
 * written to the database before the back stack is popped. Server data is read from the static
 * AppInstance fields, not from the callback arguments. The spinner listeners set country_id and
 * state_id, and submit reads them.
 */
package com.norvira.place.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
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

import com.norvira.place.R;
import com.norvira.place.activities.DashboardActivity;
import com.norvira.place.dataobject.AppInstance;
import com.norvira.place.helpers.DBOperations;
import com.norvira.place.interfaces.RetrofitServiceRedirection;
import com.norvira.place.interfaces.ServiceRedirection;
import com.norvira.place.managers.DataManager;
import com.norvira.place.models.Address;
import com.norvira.place.models.CartRequest;
import com.norvira.place.utils.Utility;

import java.util.ArrayList;

public class AddAddressFragment extends Fragment implements ServiceRedirection, RetrofitServiceRedirection, View.OnClickListener {

    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    /**
     * Static, so it is shared by every instance, and each newInstance call overwrites it instead
     * of storing it in the arguments Bundle.
     */
    private static String fragmentRedirection;
    private Context mContext;
    private Button mBtn_submit;
    private TextView mTv_back, mtv_myaccount;
    private EditText mEt_address, mEt_street_address_one, mEt_street_address_two, mEt_city, mEt_zipcode;
    private Spinner mSpinnerStates, mSpinnerCountries;
    /**
     * Filled from the text fields by validatingRequired on each submit, except state_id and
     * country_id, which the spinner listeners set.
     */
    private String address, street_address_one, street_address_two, city, state_id, country_id, zipcode;
    private String message, mCoupon_code;
    private Address request;
    private Utility mUtility;
    private String mLocationId;
    private DataManager dataManager;
    private DBOperations mDBOperations;
    private String sCustomerId, sEarlyClosingStatus, sEarlyClosingMsg;
    /**
     * Parallel arrays: the country spinner shows CountryName, so the position of the picked row is
     * also the index of its id in CountryIdList.
     */
    private String[] CountryNameList = null;
    private String[] CountryIdList = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only attach to a DashboardActivity; any other host
        // throws ClassCastException here.
        mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * The four values go into the arguments Bundle, which onCreate reads back, so they are still
     * there if the system recreates the fragment.
     */
    public static AddAddressFragment newInstance(String fragmentName, String location_id,
                                                 String coupon_code, String early_closing, String early_closing_msg) {
        AddAddressFragment addAddressFragment = new AddAddressFragment();
        fragmentRedirection = fragmentName;
        Bundle bundle = new Bundle();
        bundle.putString("location_id", location_id);
        bundle.putString("coupon_code", coupon_code);
        bundle.putString("EARLY_CLOSING_STATUS", early_closing);
        bundle.putString("EARLY_CLOSING_MESSAGE", early_closing_msg);
        addAddressFragment.setArguments(bundle);
        return addAddressFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built without newInstance, and then these four
        // fields stay null.
        if (getArguments() != null) {
            mLocationId = getArguments().getString("location_id");
            mCoupon_code = getArguments().getString("coupon_code");
            sEarlyClosingStatus = getArguments().getString("EARLY_CLOSING_STATUS");
            sEarlyClosingMsg = getArguments().getString("EARLY_CLOSING_MESSAGE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_add_address, container, false);
        // initData must come first: it looks up the views that bindControls attaches listeners to,
        // and it creates mUtility, which the next line uses.
        initData();
        bindControls();
        sCustomerId = mUtility.getSharedValue("customer_id", "");
        mUtility.hideVirtualKeyboard();
        return mView;
    }

    public void initData() {
        message = "";
        mContext = getActivity();
        mUtility = new Utility(mContext);
        dataManager = new DataManager(mContext, this);
        mDBOperations = new DBOperations(mContext);
        CountryNameList = getResources().getStringArray(R.array.CountryName);
        CountryIdList = getResources().getStringArray(R.array.CountryId);
        mTv_back = (TextView) mView.findViewById(R.id.tv_back);
        mBtn_submit = (Button) mView.findViewById(R.id.btn_submit);
        mEt_address = (EditText) mView.findViewById(R.id.et_address);
        mEt_street_address_one = (EditText) mView.findViewById(R.id.et_street_address_one);
        mEt_street_address_two = (EditText) mView.findViewById(R.id.et_street_address_two);
        mEt_city = (EditText) mView.findViewById(R.id.et_city);
        mEt_zipcode = (EditText) mView.findViewById(R.id.et_zipcode);
        // Both ids start empty on every new view and are filled only by the spinner listeners.
        country_id = "";
        state_id = "";
        mSpinnerCountries = (Spinner) mView.findViewById(R.id.spinner_country);
        mSpinnerStates = (Spinner) mView.findViewById(R.id.spinner_state);
        mtv_myaccount = (TextView) mView.findViewById(R.id.tv_myaccount);
        // Hides the dashboard's bottom navigation while this form is shown.
        mDashboardActivity.hideShowBottomNavigationView(false);
        mtv_myaccount.setText(getResources().getString(R.string.addNewDeliveryAddress));
        mSpinnerCountries.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mSpinnerStates.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_address.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_street_address_one.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_street_address_two.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_city.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_zipcode.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        // Built from the same CountryName array as CountryNameList, so spinner positions line up
        // with CountryIdList. The listeners and validatingRequired treat row 0 as the "no country"
        // prompt.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, getResources().getStringArray(R.array.CountryName));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCountries.setAdapter(adapter);
    }

    public void bindControls() {
        mTv_back.setOnClickListener(this);
        mSpinnerCountries.setOnItemSelectedListener(onItemSelectListenerCountries);
        mSpinnerStates.setOnItemSelectedListener(onItemSelectListenerStates);
        mBtn_submit.setOnClickListener(this);
        mEt_zipcode.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mEt_zipcode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEt_zipcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // A null KeyEvent together with IME_ACTION_DONE means the keyboard's Done button
                // was pressed rather than a hardware key. That case clears focus, hides the
                // keyboard and returns true so the action is consumed.
                if (keyEvent == null && actionId == EditorInfo.IME_ACTION_DONE) {
                    mEt_zipcode.clearFocus();
                    mUtility.hideKeyboardFrom(mContext, mEt_zipcode);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // validatingRequired also copies the form text into the fields read below, so it
                // must run before the request is built.
                if (validatingRequired()) {
                    mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
                    request = new Address();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    request.restaurant_id = "32";
                    request.customer_id = sCustomerId;
                    request.unique_id = mUtility.getSharedValue("unique_id", "");
                    request.setName(address);
                    request.setStreet_address1(street_address_one);
                    request.setStreet_address2(street_address_two);
                    request.setCountry_id(country_id);
                    request.setState_id(state_id);
                    request.setCity(city);
                    request.setZip(zipcode);
                    // The progress dialog stays up until the reply arrives as onSuccessRedirection
                    // task 120 or as onFailureRedirection.
                    dataManager.addDeliveryAddress(request);
                }
                break;
            case R.id.tv_back:
                // Goes back when there is a back-stack entry; otherwise it replaces this screen
                // with MainDashboard through the activity.
                if (getFragmentManager().getBackStackEntryCount() >= 1) {
                    getFragmentManager().popBackStack();
                } else {
                    mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                }
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and shows only the first failure. For example, with both
     * address and city empty, only the address error appears. Country and state fail when row 0,
     * the prompt, is still selected. Street address two is never checked and may be empty. Returns
     * true only if no check set a message.
     */
    private boolean validatingRequired() {
        message = "";
        address = mEt_address.getText().toString();
        street_address_one = mEt_street_address_one.getText().toString();
        street_address_two = mEt_street_address_two.getText().toString();
        city = mEt_city.getText().toString();
        zipcode = mEt_zipcode.getText().toString();
        int selectedCountryPos = mSpinnerCountries.getSelectedItemPosition();
        int selectedStatePos = mSpinnerStates.getSelectedItemPosition();
        if (address.isEmpty()) {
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

        return ((message == null) || (message.isEmpty()));
    }

    /**
     * Each country pick either fetches that country's states or, for the prompt row, resets the
     * state spinner to the prompt alone.
     */
    AdapterView.OnItemSelectedListener onItemSelectListenerCountries = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int poistion, long id) {
            mUtility.hideVirtualKeyboard();
            // A real country is selected, so its id is stored and the state list is requested. The
            // spinner is refilled later in onSuccessRedirection task 119.
            if (poistion > 0) {
                mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
                country_id =  CountryIdList[poistion];
                CartRequest request = new CartRequest();
                request.authtoken = "YOUR_AUTH_TOKEN";
                request.restaurant_id = "32";
                request.country_id = country_id;
                dataManager.getStateList(request);
            } else {
                // Row 0 takes the first entry of CountryIdList. The state spinner then holds only
                // the prompt row, so state validation fails until a real country is chosen.
                country_id = CountryIdList[poistion];
                ArrayList<String> states = new ArrayList<>();
                states.add(getResources().getString(R.string.validStateErr));
                ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, states);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerStates.setAdapter(stateAdapter);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Turns the chosen state name back into its server id for the submit request.
     */
    AdapterView.OnItemSelectedListener onItemSelectListenerStates = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            mUtility.hideVirtualKeyboard();
            // Row 0 is the prompt, so picking it leaves state_id as it was. The rows after it are
            // the named states of the response list, so the picked state is found by its name.
            if (position > 0) {
                if (AppInstance.stateObj != null) {
                    // position 0 is the placeholder entry and nameless states are not listed, so match by name
                    String selectedName = (String) adapterView.getItemAtPosition(position);
                    // A linear search where the first matching name wins. If two states share a
                    // name, the first one's id is used; if nothing matches, state_id keeps its
                    // previous value.
                    for (int j = 0; j < AppInstance.stateObj.responseData.response.size(); j++) {
                        if (selectedName.equals(AppInstance.stateObj.responseData.response.get(j).name)) {
                            state_id = String.valueOf(AppInstance.stateObj.responseData.response.get(j).getId());
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Shows the state error when the spinner reports no selection at all.
            message = mContext.getResources().getString(R.string.validStateErr);
            mUtility.errorPopup(mContext, message);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with close() in onDestroyView, so database writes from server callbacks also work
        // while the fragment is paused.
        mDBOperations.open();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSuccessRedirection(int taskID) {
        // The dialog is hidden before the switch, so it closes for every task id, including ones
        // not handled below.
        mUtility.hideProgressDialog();
        switch (taskID) {
            // Builds the prompt row followed by each state name that is not null. Because nameless
            // states are skipped, spinner positions cannot index the response list, which is why
            // the state listener matches by name. Installing a new adapter puts the state spinner
            // back on row 0, so a state must be picked again after every country change.
            case 119: // state list loaded
                ArrayList<String> states = new ArrayList<>();
                states.add(getResources().getString(R.string.validStateErr));
                if (AppInstance.stateObj != null && AppInstance.stateObj.responseData != null
                        && AppInstance.stateObj.responseData.response != null && AppInstance.stateObj.responseData.response.size() > 0) {
                    for (int j = 0; j < AppInstance.stateObj.responseData.response.size(); j++) {
                        if (AppInstance.stateObj.responseData.response.get(j).name != null)
                            states.add(AppInstance.stateObj.responseData.response.get(j).name);
                    }
                }
                ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, states);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerStates.setAdapter(stateAdapter);
                break;
            case 120: // delivery address added
                // The write happens before the pop because popping leads to onDestroyView, which
                // closes the database.
                addAddressToDB();
                mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.successAddAdress));
                // The fragment is left on screen when there is no back-stack entry to pop.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
        }
    }

    @Override
    public void onFailureRedirection(String message) {
        // Server failures only close the dialog and show the server's message; the form keeps its
        // entries so the user can retry.
        mUtility.hideProgressDialog();
        mUtility.errorPopup(mContext, message);
    }

    /**
     * Copies the address from the server's response into the local database. Nothing is written
     * when any level of the response is null. The database must be open, which holds between
     * onResume and onDestroyView.
     */
    private void addAddressToDB() {
        if (AppInstance.addEditAddress != null && AppInstance.addEditAddress.responseData != null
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
            mDBOperations.addMyDeliveryAddress(addr);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database that onResume opened. Because it runs only here and not in onPause,
        // the database stays open while the fragment is paused.
        mDBOperations.close();
    }
}
