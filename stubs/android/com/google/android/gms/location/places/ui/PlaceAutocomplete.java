/*
 * Builds the picker intent without checking Google Play services, so build never throws its two
 * declared exceptions, which the library's build throws when the services are missing or need
 * repair.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/*
 * Stand-in for Google's PlaceAutocomplete (play-services-places is not served). The intent it
 * builds opens the stand-in picker PlaceAutocompleteActivity, and getPlace reads the place back out
 * of the picker's result.
 */
public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;

    static final String EXTRA_TYPE_FILTER = "type_filter";
    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_ADDRESS = "place_address";
    static final String EXTRA_LATITUDE = "place_latitude";
    static final String EXTRA_LONGITUDE = "place_longitude";

    public static Place getPlace(Context context, Intent intent) {
        LatLng latLng = null;
        if (intent.hasExtra(EXTRA_LATITUDE)) {
            latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        }
        return new Place(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ADDRESS), latLng);
    }

    public static class IntentBuilder {

        private AutocompleteFilter filter;

        /**
         * The stand-in picker is a full screen in every mode.
         */
        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            if (filter != null) {
                intent.putExtra(EXTRA_TYPE_FILTER, filter.getTypeFilter());
            }
            return intent;
        }
    }
}
