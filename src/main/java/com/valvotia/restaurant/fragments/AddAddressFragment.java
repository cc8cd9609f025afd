/*
 * Lets the customer enter a delivery address, sends it to the server and stores the server's copy
 * in the local database. Picking a country on the first spinner asks DataManager for that
 * country's states. The reply arrives as task 119 and refills the state spinner from
 * AppInstance.stateObj, and picking a state looks up its id in that same list. Submitting
 * validates the fields, builds an Address request and sends it; task 120 then copies
 * AppInstance.addEditAddress into the database through DBOperations and returns to the previous
 * screen. The callbacks carry only a task id or a message, so every reply is read from
 * AppInstance.
 */
package com.valvotia.restaurant.fragments;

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

import com.valvotia.restaurant.R;
import com.valvotia.restaurant.activities.DashboardActivity;
import com.valvotia.restaurant.dataobject.AppInstance;
import com.valvotia.restaurant.helpers.DBOperations;
import com.valvotia.restaurant.interfaces.RetrofitServiceRedirection;
import com.valvotia.restaurant.interfaces.ServiceRedirection;
import com.valvotia.restaurant.managers.DataManager;
import com.valvotia.restaurant.models.Address;
import com.valvotia.restaurant.models.CartRequest;
import com.valvotia.restaurant.utils.Utility;

import java.util.ArrayList;

/**
 * Class allows the customer to enter and store his Delivery addresses.
 */

public class AddAddressFragment extends Fragment implements
        ServiceRedirection, RetrofitServiceRedirection,
        View.OnClickListener {

    //views
    private TextView mTv_back, mtv_myaccount;
    private Button mBtn_submit;
    private Spinner mSpinnerCountries, mSpinnerStates;
    private EditText mEt_address,mEt_street_address_one,mEt_street_address_two,mEt_city,mEt_zipcode;

    //request objects
    private Address request;

    //Strings
    private String address,street_address_one,street_address_two,city,zipcode,message,country_id,state_id,mCoupon_code;
    private String sCustomerId, sEarlyClosingStatus, sEarlyClosingMsg;

    //Initialization of variables
    private View mView = null;
    private Context mContext;
    private Utility mUtility;
    private DashboardActivity mDashboardActivity = null;
    private DataManager dataManager;


    private DBOperations mDBOperations;
    /**
     * Static, so newInstance sets it for every instance of this class and the latest call
     * overwrites it.
     */
    private static String fragmentRedirection;
    private String mLocationId;

    public AddAddressFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * The values go into the arguments bundle; the keys used here must match the ones onCreate
     * reads back.
     */
    public static AddAddressFragment newInstance(String fragmentName, String location_id,String coupon_code, String earlyClosingStatus, String earlyClosingMsg) {
        AddAddressFragment addAddressFragment = new AddAddressFragment();
        fragmentRedirection = fragmentName;
        Bundle bundle = new Bundle();
        bundle.putString("location_id", location_id);
        bundle.putString("coupon_code", coupon_code);
        bundle.putString("EARLY_CLOSING_STATUS", earlyClosingStatus);
        bundle.putString("EARLY_CLOSING_MESSAGE", earlyClosingMsg);
        addAddressFragment.setArguments(bundle);
        return addAddressFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the four fields stay null; getString also returns null for any key
        // that is absent.
        if (getArguments() != null) {
            mLocationId = getArguments().getString("location_id");
            mCoupon_code = getArguments().getString("coupon_code");
            sEarlyClosingStatus = getArguments().getString("EARLY_CLOSING_STATUS");
            sEarlyClosingMsg = getArguments().getString("EARLY_CLOSING_MESSAGE");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_add_address, container, false);

        initData();//Initialization
        bindControls();//setting on Click listeners

        // Falls back to an empty string when no customer id is stored; the value is sent as
        // customer_id on submit.
        sCustomerId = mUtility.getSharedValue("customer_id","");

        mUtility.hideVirtualKeyboard();

        return mView;
    }

    //set initial parameters
    public void initData() {

        message = "";
        mContext = this.getActivity();
        mUtility = new Utility(mContext);
        dataManager = new DataManager(mContext,this);
        mDBOperations = new DBOperations(mContext);
        // The name and id arrays are matched by index: the spinner shows names, and the country
        // listener reads the id at the same position, so both arrays must have the same order and
        // length.
        CountryNameList = getResources().getStringArray(R.array.CountryName);//Country Name list below to string Array
        CountryIdList = getResources().getStringArray(R.array.CountryId);//Country Id list below to string Array

        // Views
        mTv_back = (TextView) mView.findViewById(R.id.tv_back);
        mBtn_submit = (Button) mView.findViewById(R.id.btn_submit);//Add button
        mEt_address = (EditText)mView.findViewById(R.id.et_address);
        mEt_street_address_one = (EditText)mView.findViewById(R.id.et_street_address_one);
        mEt_street_address_two = (EditText)mView.findViewById(R.id.et_street_address_two);
        mEt_city = (EditText)mView.findViewById(R.id.et_city);
        mEt_zipcode = (EditText)mView.findViewById(R.id.et_zipcode);
        // Both ids start empty until a spinner selection sets them.
        country_id = "";
        state_id = "";
        mSpinnerCountries = (Spinner)mView.findViewById(R.id.spinner_country);
        mSpinnerStates = (Spinner)mView.findViewById(R.id.spinner_state);
        mtv_myaccount = (TextView) mView.findViewById(R.id.tv_myaccount);

        mDashboardActivity.hideShowBottomNavigationView(false);

        mtv_myaccount.setText(getResources().getString(R.string.addNewDeliveryAddress));

        //set background tint color
        mSpinnerCountries.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mSpinnerStates.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);

        mEt_address.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_street_address_one.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_street_address_two.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_city.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);
        mEt_zipcode.getBackground().setColorFilter(getResources().getColor(R.color.constant_lightGrey), PorterDuff.Mode.SRC_IN);

        //Set Custom spinner arrays
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner,getResources().getStringArray(R.array.CountryName));

        // this is the (custom) adapter you are setting to the spinner view
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCountries.setAdapter(adapter);
    }

    //setting on Click listeners
    public void bindControls() {
        mTv_back.setOnClickListener(this);
        // The listeners are attached after initData has set the country adapter, because
        // bindControls reads the views initData found.
        mSpinnerCountries.setOnItemSelectedListener(onItemSelectListenerCountries);
        mSpinnerStates.setOnItemSelectedListener(onItemSelectListenerStates);
        mBtn_submit.setOnClickListener(this);
        // A text raw input type lets the zip field accept letters as well as digits, and Done is
        // the action shown on the keyboard key.
        mEt_zipcode.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mEt_zipcode.setImeOptions(EditorInfo.IME_ACTION_DONE);

        mEt_zipcode.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // The soft-keyboard Done action arrives with a null event; a hardware Enter passes
                // a KeyEvent, returns false here and keeps its default handling.
                if ((event == null)&&(keyCode == EditorInfo.IME_ACTION_DONE)) {
                    //close keyboard
                    mEt_zipcode.clearFocus(); //To remove focus from the widget
                    mUtility.hideKeyboardFrom(mContext, mEt_zipcode); //hide the keyboard now
                    return true;
                }
                return false;
            }
        });
    }

    // Country Name list below to string Array
    private String[] CountryNameList = null;

    // Country Id list below to string Array
    private String[] CountryIdList = null;

    //Get position based Onclick listener
    AdapterView.OnItemSelectedListener onItemSelectListenerCountries = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

            mUtility.hideVirtualKeyboard();

            // Position 0 is the first entry of the country list and is treated as no country
            // chosen.
            if (position > 0) {
                // The dialog is hidden by onSuccessRedirection for task 119 or by
                // onFailureRedirection.
                mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
                // For example, choosing the entry at position 3 sends CountryIdList[3] as the
                // country id.
                country_id = CountryIdList[position];

                //Get state list from webservice based on selected country id
                CartRequest request = new CartRequest();
                request.authtoken = "YOUR_AUTH_TOKEN";
                request.restaurant_id = "21";
                request.country_id = country_id;
                dataManager.getStateList(request);

            } else {

                //Set spinner value 'Please Select' Based on position
                country_id = CountryIdList[position];
                ArrayList<String> states = new ArrayList<>();
                states.add(getResources().getString(R.string.validStateErr));
                final ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(getActivity(),R.layout.item_spinner, states);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerStates.setAdapter(stateAdapter);

            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Provide onItemSelectListener event listener for Spinner
     *
     */
    AdapterView.OnItemSelectedListener onItemSelectListenerStates = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
            mUtility.hideVirtualKeyboard();
            // Selecting the placeholder at position 0 does not change state_id.
            if(position>0 && AppInstance.stateObj!=null){
                // The state spinner has a placeholder at index 0 and skips entries without a name,
                // so spinner position n maps to the n-th named entry of the response.
                int named = 0;
                for (int j = 0; j < AppInstance.stateObj.responseData.response.size(); j++) {
                    // Worked example: for response entries A, an entry with a null name, and C,
                    // the spinner shows placeholder, A, C; choosing position 2 counts A as 1 and C
                    // as 2, so C's id is taken.
                    if (AppInstance.stateObj.responseData.response.get(j).name != null && ++named == position) {
                        state_id = String.valueOf(AppInstance.stateObj.responseData.response.get(j).getId());
                        break;
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Shows the state error popup when the spinner loses its selection.
            message = mContext.getResources().getString(R.string.validStateErr);
            mUtility.errorPopup(mContext,message);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            /**
             * Back press. When back is pressed and if there is no fragment in
             * stack, need to display MainDashboard
             **/
            case R.id.tv_back:
                // Pops the top back-stack entry if there is one; otherwise it shows MainDashboard
                // through the activity.
                if (getFragmentManager().getBackStackEntryCount() >= 1) {
                    getFragmentManager().popBackStack();
                } else {
                    mDashboardActivity.commitStack(MainDashboard.newInstance(),MainDashboard.class.getSimpleName());
                }
                break;
            case R.id.btn_submit:
                // The request is sent only when every required field passes; otherwise
                // validatingRequired has already shown the error.
                if(validatingRequired()){// Submit button click and check validation
                    mUtility.showProgressDialog(getResources().getString(R.string.pleasewait));
                    request = new Address();
                    request.authtoken = "YOUR_AUTH_TOKEN";
                    request.restaurant_id = "21";
                    request.customer_id = sCustomerId;
                    // Falls back to an empty string when no unique id is stored.
                    request.unique_id = mUtility.getSharedValue("unique_id","");
                    // The text of the first address field is sent as the address name.
                    request.setName(address);
                    request.setStreet_address1(street_address_one);
                    request.setStreet_address2(street_address_two);
                    request.setCountry_id(country_id);
                    request.setState_id(state_id);
                    request.setCity(city);
                    request.setZip(zipcode);
                    // To call the webservice for add delivery mAddress
                    dataManager.addDeliveryAddress(request);
                }
                break;
        }
    }

    // Validations for the address fields
    private boolean validatingRequired() {
        // message is cleared first, and each check runs only if all earlier ones passed, so the
        // first failing field sets the one error that is shown. For example, a filled address with
        // an empty first street line shows the street error and returns false.
        message = "";
        address =mEt_address.getText().toString();
        street_address_one =mEt_street_address_one.getText().toString();
        street_address_two =mEt_street_address_two.getText().toString();
        city =mEt_city.getText().toString();
        zipcode =mEt_zipcode.getText().toString();

        // Index 0 is the placeholder in both spinners, so position 0 means nothing has been
        // chosen.
        int selectedCountryPos =mSpinnerCountries.getSelectedItemPosition();
        int selectedStatePos =mSpinnerStates.getSelectedItemPosition();

        if (address.isEmpty()) {// Empty address
            message = mContext.getResources().getString(R.string.validAddressErr);
            mUtility.errorPopup(mContext,message);
        }else if(street_address_one.isEmpty()) {// Empty street address one
            message = mContext.getResources().getString(R.string.validStreetAddressErr);
            mUtility.errorPopup(mContext,message);
        }else if(selectedCountryPos==0) {// country not selected
            message = mContext.getResources().getString(R.string.validCountryErr);
            mUtility.errorPopup(mContext,message);
        }else if(selectedStatePos==0) {// state not selected
            message = mContext.getResources().getString(R.string.validStateErr);
            mUtility.errorPopup(mContext,message);
        }else if(city.isEmpty()) {// Empty city
            message = mContext.getResources().getString(R.string.validCityErr);
            mUtility.errorPopup(mContext,message);
        }else if(zipcode.isEmpty()) {// Empty zip
            message = mContext.getResources().getString(R.string.validZipcodeErr);
            mUtility.errorPopup(mContext,message);
        }
        return message == null || message.isEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database is opened on resume and closed in onDestroyView. addAddressToDB writes
        // through it, also when the reply arrives while the fragment is paused.
        mDBOperations.open();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //get success message from web service side & handle response according to that
    @Override
    public void onSuccessRedirection(int taskID) {
        // The dialog is hidden for every task id, whether it came from the state list request or
        // from the submit.
        mUtility.hideProgressDialog();
        switch (taskID) {
            case 120://TASK ADD DELIVERY ADDRESS
                // The database write needs the connection opened in onResume, and it happens
                // before the popup and the back navigation.
                addAddressToDB();//add mAddress to Database.
                //show popup while address added successfully
                mUtility.errorPopup(mContext,mContext.getResources().getString(R.string.successAddAdress));
                // The fragment stays on screen when the back stack is empty.
                if(getFragmentManager().getBackStackEntryCount()>0){
                    getFragmentManager().popBackStack();
                }
                break;
           case 119://TASK STATE LIST
                // The placeholder goes at index 0, followed only by entries with a non-null name,
                // in response order; the state listener's counting depends on exactly this layout.
                ArrayList<String> states = new ArrayList<String>();
                states.add(getResources().getString(R.string.validStateErr));

                if (AppInstance.stateObj != null && AppInstance.stateObj.responseData != null && AppInstance.stateObj.responseData.response != null && AppInstance.stateObj.responseData.response.size()>0) {
                    for(int j= 0;j < AppInstance.stateObj.responseData.response.size();j++ ){
                        if(AppInstance.stateObj.responseData.response.get(j).name != null){
                            states.add(AppInstance.stateObj.responseData.response.get(j).name);
                        }
                    }
                }

                // Replacing the adapter discards any states loaded for the previously chosen
                // country.
                final ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(getActivity(),R.layout.item_spinner, states);

                // this is the (custom) adapter you are setting to the spinner view
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerStates.setAdapter(stateAdapter);
                break;

        }
    }

    //save address in to the Database.
    private void addAddressToDB() {
        // The whole address is skipped unless the reply, its responseData and its response all
        // exist.
        if(AppInstance.addEditAddress!=null && AppInstance.addEditAddress.responseData!=null && AppInstance.addEditAddress.responseData.response != null ){

            Address addr = new Address();
            // Each field of the reply passes through checkNullString before it is stored.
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
            mDBOperations.addMyDeliveryAddress(addr);//add address
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This close pairs with the open in onResume.
        mDBOperations.close();
    }

    @Override
    public void onFailureRedirection(String message) {
        // Hides the dialog for whichever request was in flight, state list or submit, and then
        // shows the message received from the failed call.
        mUtility.hideProgressDialog();
        mUtility.errorPopup(mContext, message);

    }

}
