/*
 * Lets the user enter a new delivery address, pick a country from a resource list and a state
 * fetched from the server, and submit it. Picking any country past the prompt asks DataManager for
 * that country's states. The reply comes back through onSuccessRedirection, which fills the state
 * spinner from the shared AppInstance.stateObj. The state listener then maps the picked name back
 * to an id. Submit checks the fields in a fixed order, sends an Address, and on task 120 copies
 * the server's address from AppInstance.addEditAddress into the local database before going back.
 * That copy needs the database opened in onResume and not yet closed in onDestroyView.
 */
package com.prisavan.ground.fragments;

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

public class AddAddressFragment extends Fragment implements ServiceRedirection, RetrofitServiceRedirection, View.OnClickListener {
    /**
     * Static, so each call to newInstance overwrites it for every instance of this fragment rather
     * than travelling in the arguments bundle.
     */
    private static String fragmentRedirection;
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private Utility mUtility;
    private DataManager dataManager;
    private String address;
    private String street_address_one;
    private String street_address_two;
    private String city;
    private String zipcode;
    private String message;
    private Context mContext;
    private DBOperations mDBOperations;
    private Spinner mSpinnerCountries;
    private Spinner mSpinnerStates;
    private EditText mEt_address, mEt_street_address_one, mEt_street_address_two, mEt_city, mEt_zipcode;
    /**
     * Parallel to CountryIdList: a spinner position indexes both arrays, so the two resource
     * arrays must keep the same length and order, prompt entry included.
     */
    private String[] CountryNameList = null;
    private String[] CountryIdList = null;
    /**
     * Both ids start as "" in initData and are only filled by the spinner listeners; validation
     * checks spinner positions, not these strings.
     */
    private String country_id;
    private String state_id;
    private TextView mTv_back, mtv_myaccount;
    private Button mBtn_submit;
    private String mLocationId;
    private String mCoupon_code;
    private String sEarlyClosingStatus,sEarlyClosingMsg;
    /**
     * Built fresh on each valid submit and kept only as the payload handed to addDeliveryAddress.
     */
    private Address request;
    /**
     * Read once in onCreateView, so a customer id stored while this screen is open is not seen
     * until the view is rebuilt.
     */
    private String sCustomerId;
    /**
     * Runs before onCreate and onCreateView, so mDashboardActivity is set before initData uses it;
     * the cast fails if the host is any other activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * The keys written here must match those read back in onCreate. Arguments survive fragment
     * re-creation, unlike fragmentRedirection.
     */
    public static AddAddressFragment newInstance(String Redirection, String location_id, String coupon_code, String earlyClosingStatus,String earlyClosingMsg) {
        AddAddressFragment addAddressFragment = new AddAddressFragment();
        fragmentRedirection = Redirection;
        Bundle bundle = new Bundle();
        bundle.putString("location_id", location_id);
        bundle.putString("coupon_code", coupon_code);
        bundle.putString("EARLY_CLOSING_STATUS", earlyClosingStatus);
        bundle.putString("EARLY_CLOSING_MESSAGE", earlyClosingMsg);
        addAddressFragment.setArguments(bundle);
        return addAddressFragment;
    }

    /**
     * Copies the four arguments into fields. Without arguments they stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLocationId = getArguments().getString("location_id");
            mCoupon_code = getArguments().getString("coupon_code");
            sEarlyClosingStatus=getArguments().getString("EARLY_CLOSING_STATUS");
            sEarlyClosingMsg=getArguments().getString("EARLY_CLOSING_MESSAGE");
        }
    }

    /**
     * initData must run first because it finds the views and creates mUtility, which bindControls
     * and the customer id lookup both use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_add_address, container, false);
        initData();
        bindControls();
        sCustomerId=mUtility.getSharedValue("customer_id","");
        mUtility.hideVirtualKeyboard();
        return mView;
    }

    /**
     * Besides finding views, it resets message and both ids, tints each input's background, hides
     * the bottom navigation and fills the country spinner. State entries arrive only after a
     * country is chosen.
     */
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
        country_id = "";
        state_id = "";
        mSpinnerCountries = (Spinner) mView.findViewById(R.id.spinner_country);
        mSpinnerStates = (Spinner) mView.findViewById(R.id.spinner_state);
        mtv_myaccount = (TextView) mView.findViewById(R.id.tv_myaccount);
        mDashboardActivity.hideShowBottomNavigationView(false);
        mtv_myaccount.setText(getResources().getString(R.string.addNewDeliveryAddress));
        mSpinnerCountries.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mSpinnerStates.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_address.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_street_address_one.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_street_address_two.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_city.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_zipcode.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);

        // The adapter is built from the CountryName array again rather than CountryNameList; both
        // come from the same resource, so positions still line up with CountryIdList.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, getResources().getStringArray(R.array.CountryName));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCountries.setAdapter(adapter);
    }

    /**
     * Wires the back and submit clicks, both spinner listeners, and the zipcode Done key.
     */
    public void bindControls() {
        mTv_back.setOnClickListener(this);
        mSpinnerCountries.setOnItemSelectedListener(onItemSelectListenerCountries);
        mSpinnerStates.setOnItemSelectedListener(onItemSelectListenerStates);
        mBtn_submit.setOnClickListener(this);
        mEt_zipcode.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mEt_zipcode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEt_zipcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // A null event means an IME action rather than a hardware key. Only Done from the
                // soft keyboard is consumed: it clears focus and hides the keyboard. Every other
                // case returns false so default handling runs.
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

    /**
     * Position 0 is the prompt entry of the country list.
     */
    AdapterView.OnItemSelectedListener onItemSelectListenerCountries = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mUtility.hideVirtualKeyboard();
            // For a real country a progress dialog opens and stays up until onSuccessRedirection
            // or onFailureRedirection hides it.
            if (position > 0) {
                mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
                country_id = CountryIdList[position];
                CartRequest request = new CartRequest();
                request.authtoken = "YOUR_AUTH_TOKEN";
                request.restaurant_id = "14";
                request.country_id = country_id;
                dataManager.getStateList(request);
            } else {
                // On the prompt the state spinner is reset to a single prompt entry, so
                // selectedStatePos is 0 and submit fails the state check until a country is
                // chosen.
                country_id = CountryIdList[position];
                ArrayList<String> states = new ArrayList<>();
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

    /**
     * Turns the picked state name into state_id. Position 0 and names with no match leave state_id
     * at its previous value.
     */
    AdapterView.OnItemSelectedListener onItemSelectListenerStates = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mUtility.hideVirtualKeyboard();
            if (position > 0) {
                if (AppInstance.stateObj != null) {
                    // The first spinner entry is the prompt and nameless states are not listed, so
                    // match by name
                    String selectedName = (String) parent.getItemAtPosition(position);
                    // Linear search taking the first name match. For example, with spinner entries
                    // [prompt, "A", "B"], picking position 2 searches the response for "B". If two
                    // states share a name, the earlier one's id is used.
                    for (int j = 0; j < AppInstance.stateObj.responseData.response.size(); j++) {
                        if (selectedName.equals(AppInstance.stateObj.responseData.response.get(j).name)) {
                            state_id = String.valueOf(AppInstance.stateObj.responseData.response.get(j).getId());
                            break;
                        }
                    }
                }
            }
        }

        // Shows the state error popup when the spinner reports that nothing is selected.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            message = mContext.getResources().getString(R.string.validStateErr);
            mUtility.errorPopup(mContext, message);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // validatingRequired must run first: besides checking, it copies the text fields into
            // address, street_address_one and the other fields read below.
            case R.id.btn_submit:
                if (validatingRequired()) {
                    mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
                    // street_address_two is sent even when empty, since validation never checks
                    // it.
                    request = new Address();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    request.restaurant_id = "14";
                    request.customer_id = sCustomerId;
                    request.unique_id = mUtility.getSharedValue("unique_id", "");
                    request.setName(address);
                    request.setStreet_address1(street_address_one);
                    request.setStreet_address2(street_address_two);
                    request.setCountry_id(country_id);
                    request.setState_id(state_id);
                    request.setCity(city);
                    request.setZip(zipcode);
                    dataManager.addDeliveryAddress(request);
                }
                break;
            case R.id.tv_back:
                // Goes back if there is a back-stack entry; otherwise it replaces the screen with
                // MainDashboard so the user is not left with nowhere to return.
                if (getFragmentManager().getBackStackEntryCount() >= 1) {
                    getFragmentManager().popBackStack();
                } else {
                    mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                }
                break;
        }
    }

    /**
     * Reads every input, then stops at the first failing check in the order address, street one,
     * country, state, city, zip, showing one popup. For example, address "Home" with an empty
     * street one shows validStreetAddressErr and returns false. Success is signalled by message
     * staying "".
     */
    private boolean validatingRequired() {
        message = "";
        address = mEt_address.getText().toString();
        street_address_one = mEt_street_address_one.getText().toString();
        street_address_two = mEt_street_address_two.getText().toString();
        city = mEt_city.getText().toString();
        zipcode = mEt_zipcode.getText().toString();
        // Position 0 in either spinner is the prompt entry, so 0 counts as no choice.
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
        // message is set to "" at the top, so the null test never decides the result; only an
        // empty message means every check passed.
        return (message == null || message.isEmpty());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database is opened here and closed in onDestroyView, so a reply that arrives
        // while the screen is paused can still store the address.
        mDBOperations.open();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hides the progress dialog for either task before handling it.
     */
    @Override
    public void onSuccessRedirection(int taskID) {
        mUtility.hideProgressDialog();
        switch (taskID) {
            // The list is rebuilt from scratch, so entries from a previous country are dropped. A
            // null or empty response leaves only the prompt.
            case 119:
                // The prompt goes first; the state listener finds the picked state by its name.
                ArrayList<String> states = new ArrayList<>();
                states.add(getResources().getString(R.string.validStateErr));
                if(AppInstance.stateObj!=null &&AppInstance.stateObj.responseData!=null && AppInstance.stateObj.responseData.response!=null){
                     if (AppInstance.stateObj.responseData.response.size() > 0) {
                         for (int j = 0; j < AppInstance.stateObj.responseData.response.size(); j++) {
                             // Nameless entries are skipped, so spinner positions can differ from
                             // response indices; this is why the state listener matches by name.
                             if (AppInstance.stateObj.responseData.response.get(j).name != null) {
                                 states.add(AppInstance.stateObj.responseData.response.get(j).name);
                             }
                         }
                     }
                }
                ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, states);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerStates.setAdapter(stateAdapter);
                break;

            // The address is stored locally before the success popup, which goes through
            // errorPopup.
            case 120:
                addAddressToDB();
                mUtility.errorPopup(mContext, mContext.getResources().getString(R.string.successAddAdress));
                // Goes back only if there is a back-stack entry; otherwise this screen stays shown
                // after a successful add.
                if(getFragmentManager().getBackStackEntryCount()>0){
                    getFragmentManager().popBackStack();
                }
             break;
        }
    }

    /**
     * Copies the server's copy of the new address, including id and coordinates, into the local
     * table. Each value passes through checkNullString first. If any of the three nested levels is
     * null, nothing is stored.
     */
    private void addAddressToDB(){
            if(AppInstance.addEditAddress!=null){
                if(AppInstance.addEditAddress.responseData!=null){

                    if(AppInstance.addEditAddress.responseData.response!=null){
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
            }
        }

    /**
     * Closes the database that onResume opened, so no reply handled after this point can store an
     * address.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDBOperations.close();
    }

    /**
     * Hides the dialog and shows the message passed in, for either task.
     */
    @Override
    public void onFailureRedirection(String errorMessage) {
            mUtility.hideProgressDialog();
            mUtility.errorPopup(mContext,errorMessage);
    }
}
