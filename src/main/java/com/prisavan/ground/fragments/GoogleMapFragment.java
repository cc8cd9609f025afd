package com.prisavan.ground.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prisavan.ground.R;
import com.prisavan.ground.activities.DashboardActivity;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.models.LocationModel;
import com.prisavan.ground.utils.Utility;

import java.util.List;

/**
 * Purpose - A map with a marker for each location of the restaurant (title = the location's name,
 * position = its latitude and longitude), from the cached restaurant details
 */
public class GoogleMapFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener {
    private final String TAG = GoogleMapFragment.class.getSimpleName();
    private DashboardActivity mDashboardActivity = null;
    private View mView = null;
    private Context mContext;
    private Utility mUtility;
    private TextView mtv_back, mtv_error_msg;
    private MapView mMapView;

    /**
     * Defined here after attaching to an activity i.e parent activity
     *
     * @param activity defined the activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DashboardActivity, or this cast throws ClassCastException.
        mDashboardActivity = (DashboardActivity) activity;
    }

    /**
     * Defined to get the instance of the fragment
     *
     * @return this fragment
     */
    public static GoogleMapFragment newInstance() {
        return new GoogleMapFragment();
    }

    /**
     * The map view gets its lifecycle calls from this fragment, as a MapView needs; the markers are
     * added when the map is ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_google_map, container, false);
        initData();
        bindControls();
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        return mView;
    }

    /***********
     * Defined to initialise the variables and views.
     */
    public void initData() {
        mContext = getActivity();
        mUtility = new Utility(mContext);
        mtv_back = (TextView) mView.findViewById(R.id.tv_back);
        mtv_error_msg = (TextView) mView.findViewById(R.id.tv_error_msg);
        mMapView = (MapView) mView.findViewById(R.id.map_view);
        mDashboardActivity.hideShowBottomNavigationView(false);
    }

    /*********************
     * onClickListener of the views.
     */
    public void bindControls() {
        mtv_back.setOnClickListener(this);
    }

    /**
     * One marker for each location whose latitude and longitude are numbers; a location without them
     * is skipped. When no marker could be added, the empty message shows in place.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        int iMarkers = 0;
        if (AppInstance.getRestaurantDetails != null && AppInstance.getRestaurantDetails.responseData != null
                && AppInstance.getRestaurantDetails.responseData.response != null
                && AppInstance.getRestaurantDetails.responseData.response.restaurant != null
                && AppInstance.getRestaurantDetails.responseData.response.restaurant.location != null) {
            List<LocationModel> locations = AppInstance.getRestaurantDetails.responseData.response.restaurant.location;
            for (LocationModel location : locations) {
                if (location == null) {
                    continue;
                }
                try {
                    double latitude = Double.parseDouble(mUtility.checkNullString(location.latitude).trim());
                    double longitude = Double.parseDouble(mUtility.checkNullString(location.longitude).trim());
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(mUtility.checkNullString(location.name)));
                    iMarkers++;
                } catch (NumberFormatException e) {
                    Log.e(TAG, "No position for location " + location.id);
                }
            }
        }
        if (mtv_error_msg != null) {
            mtv_error_msg.setVisibility(iMarkers == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Goes back when there is something on the back stack; otherwise the dashboard is
                // opened, so back never leaves a blank host.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    mDashboardActivity.commitStack(MainDashboard.newInstance(), MainDashboard.class.getSimpleName());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Detect the "back" key event when this fragment is displayed
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        mUtility.backPressed(mView, mDashboardActivity);
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }
}
