/*
 * Stand-in for the device's geocoder backend (android.location.Geocoder answers from a service of the
 * device, which Robolectric does not have; its own ShadowGeocoder keeps results per Geocoder object,
 * out of reach of the objects the app creates). A Robolectric shadow of Geocoder, named in
 * robolectric.properties: the places it knows are read once from
 * stubs/data/device/places.json; a name search answers the places whose name, address lines, locality or country
 * contain the text, a position search the places nearest to it.
 */
package stubs.device;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class DeviceGeocoder {
    private static final List<Address> PLACES = new ArrayList<>();

    private static void load() {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "data", "device", "places.json"), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                Address a = new Address(Locale.getDefault());
                a.setFeatureName(p.get("FeatureName").getAsString());
                for (int i = 0; i < p.getAsJsonArray("Lines").size(); i++) {
                    a.setAddressLine(i, p.getAsJsonArray("Lines").get(i).getAsString());
                }
                a.setLocality(p.get("Locality").getAsString());
                a.setAdminArea(p.get("AdminArea").getAsString());
                a.setCountryName(p.get("CountryName").getAsString());
                a.setCountryCode(p.get("CountryCode").getAsString());
                a.setLatitude(p.get("Latitude").getAsDouble());
                a.setLongitude(p.get("Longitude").getAsDouble());
                PLACES.add(a);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        String text = locationName.trim().toLowerCase(Locale.ROOT);
        List<Address> found = new ArrayList<>();
        for (Address a : places()) {
            StringBuilder all = new StringBuilder(a.getFeatureName()).append('\n').append(a.getLocality()).append('\n').append(a.getCountryName());
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                all.append('\n').append(a.getAddressLine(i));
            }
            if (!text.isEmpty() && all.toString().toLowerCase(Locale.ROOT).contains(text) && found.size() < maxResults) {
                found.add(a);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = places();
        found.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)));
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    private static synchronized List<Address> places() {
        if (PLACES.isEmpty()) {
            load();
        }
        return new ArrayList<>(PLACES);
    }
}
