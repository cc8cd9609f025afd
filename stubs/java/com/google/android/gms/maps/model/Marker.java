// Stand-in for the Google Maps Marker (play-services-maps is not served here): a marker kept by the
// stand-in GoogleMap, with the position and title it was added with.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;

    public Marker(LatLng position, String title) {
        mPosition = position;
        mTitle = title;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
