package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/*
 * Stand-in for Google's Place (play-services-places is not served): the place the stand-in picker
 * (ui.PlaceAutocompleteActivity) returns. latLng is null when the place name could not be
 * geocoded.
 */
public class Place {

    private final CharSequence name;
    private final CharSequence address;
    private final LatLng latLng;

    public Place(CharSequence name, CharSequence address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
