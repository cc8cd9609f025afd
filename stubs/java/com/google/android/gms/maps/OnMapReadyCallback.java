// Stand-in for the Google Maps OnMapReadyCallback (play-services-maps is not served here); see MapView.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
