/*
 * Returns RESULT_OK with the first geocoder match once the user confirms non-blank text, with no
 * list of suggestions to choose from as the library's screen shows; blank text is ignored and a
 * geocoder IOException counts as no match.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.location.places.AutocompleteFilter;

import java.io.IOException;
import java.util.List;

/*
 * Stand-in for Google's place picker screen (play-services-places is not served). The user types a
 * place name; the first android.location.Geocoder match gives the place's name, address and
 * position, and with no match the typed text is both name and address.
 */
public class PlaceAutocompleteActivity extends Activity {

    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = new EditText(this);
        query.setId(android.R.id.edit);
        query.setHint(android.R.string.search_go);
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((view, actionId, event) -> {
            pick();
            return true;
        });
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(view -> pick());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(query);
        layout.addView(ok);
        setContentView(layout);
    }

    private void pick() {
        String text = query.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        String name = text;
        String addressText = text;
        Intent result = new Intent();
        Address address = geocode(text);
        if (address != null) {
            name = firstOf(address.getFeatureName(), text);
            if (getIntent().getIntExtra(PlaceAutocomplete.EXTRA_TYPE_FILTER, AutocompleteFilter.TYPE_FILTER_NONE) == AutocompleteFilter.TYPE_FILTER_REGIONS) {
                name = firstOf(address.getLocality(), firstOf(address.getAdminArea(), firstOf(address.getCountryName(), name)));
            }
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
            }
            addressText = firstOf(lines.toString(), text);
            if (address.hasLatitude() && address.hasLongitude()) {
                result.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, address.getLatitude());
                result.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, address.getLongitude());
            }
        }
        result.putExtra(PlaceAutocomplete.EXTRA_NAME, name);
        result.putExtra(PlaceAutocomplete.EXTRA_ADDRESS, addressText);
        setResult(RESULT_OK, result);
        finish();
    }

    private Address geocode(String text) {
        try {
            List<Address> addresses = new Geocoder(this).getFromLocationName(text, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            return null;
        }
    }

    private static String firstOf(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }
}
