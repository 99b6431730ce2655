package com.obvora.internal.data.preferences;

import android.content.SharedPreferences;

import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.util.PulsateUtils;

/**
 * A Singleton wrapper around the injected {@link SharedPreferences} ({@link #settings}),
 * used for storing data on device.
 */
public class PulsateSharedPreferences {
    
    //Will be used for accessing SharedPreferences
    private SharedPreferences settings = PulsateInjector.INSTANCE.getAppContextComponent().sharedPreferences();
    /**
     * Created eagerly when the class loads. The settings initializer asks PulsateInjector for
     * SharedPreferences at that moment, so the injector must be ready before the first
     * getInstance() call.
     */
    private static PulsateSharedPreferences ourInstance = new PulsateSharedPreferences();

     public static PulsateSharedPreferences getInstance() {
        return ourInstance;
    }
    
    private PulsateSharedPreferences() {}

    /**
     * Save a <i>String</i> to local storage
     * @param key The <i>SharedPreferences</i> key 
     * @param value Value which we want to save
     * @param isUserData <i>True</i> if it is a "user specific" variable
     */
    public void addData(String key, String value, boolean isUserData) {
        // User data keys are prefixed with the current user alias, e.g. alias "u1" and key "token"
        // are stored under "u1token". Another alias reads a separate value, and a change of alias
        // hides earlier entries without deleting them. A null alias gives the prefix "null".
        key = isUserData ? PulsateUtils.getUserAlias()+key : key;
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putString(key, value);
        // apply() updates memory at once and writes to disk in the background with no result, so a
        // read right after this already sees the value.
        preferencesEditor.apply();
    }

    /**
     * Retrieve data from local storage. If no data has been found, an empty string will be returned
     * @param key The <i>SharedPreferences</i> key you want to access
     * @param isUserData <i>True</i> if the data to be retrieve is "user specific"
     * @return The data saved locally, with the given key. If no data was found, empty string will be returned
     */
    public String getString(String key, boolean isUserData) {
        // Reads must pass the same isUserData flag that was used when writing, or the lookup goes
        // to the other key.
        key = isUserData ? PulsateUtils.getUserAlias()+key : key;
        // A missing key returns "", so a stored empty string cannot be told apart from no value.
        return settings.getString(key, "");
    }

    /**
     * Save a <i>boolean</i> to local storage
     * @param key The <i>SharedPreferences</i> key
     * @param value <i>True</i>/<i>False</i> Value to be stored
     * @param isUserData <i>True</i> if it is a "user specific" variable
     */
    public void addData(String key, boolean value, boolean isUserData) {
        key = isUserData ? PulsateUtils.getUserAlias()+key : key;
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putBoolean(key, value);
        preferencesEditor.apply();
    }

    /**
     * Retrieve data from local storage.
     * @param key The <i>SharedPreferences</i> key you want to access
     * @param defValue Default value that will be returned in case no value was found
     * @param isUserData <i>True</i> if the data to retrieved is "user specific"
     * @return The data saved locally, with the given key. If no data was found, <i>defValue</i> will be returned
     */
    public boolean getBoolean(String key, boolean defValue, boolean isUserData) {
        key = isUserData ? PulsateUtils.getUserAlias()+key : key;
        return settings.getBoolean(key, defValue);
    }

    /**
     * Save a <i>float</i> to local storage
     * @param key The <i>SharedPreferences</i> key
     * @param value <i>Float</i> Value to be stored
     * @param isUserData <i>True</i> if it is a "user specific" variable
     */
    public void addData(String key, float value, boolean isUserData) {
        key = isUserData ? PulsateUtils.getUserAlias()+key : key;
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putFloat(key, value);
        preferencesEditor.apply();
    }

    /**
     * Retrieve data from local storage. If no data has been found, 0f (zero) will be returned
     * @param key The <i>SharedPreferences</i> key you want to access
     * @param isUserData <i>True</i> if the data to retrieved is "user specific"
     * @return The data saved locally, with the given key. If no data was found, 0f (zero) will be returned
     */
    public float getFloat(String key, boolean isUserData) {
        // 0f also marks a missing key, so a stored zero and an absent entry look the same.
        key = isUserData ? PulsateUtils.getUserAlias()+key : key;
        return settings.getFloat(key, 0f);
    }

    /**
     * Save a <i>int</i> to local storage
     * @param key The <i>SharedPreferences</i> key
     * @param value <i>Int</i> Value to be stored
     * @param isUserData <i>True</i> if it is a "user specific" variable
     */
    public void addData(String key, int value, boolean isUserData) {
        key = isUserData ? PulsateUtils.getUserAlias()+key : key;
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putInt(key, value);
        preferencesEditor.apply();
    }

    /**
     * Retrieve data from local storage. If no data has been found, zero will be returned
     * @param key The <i>SharedPreferences</i> key you want to access
     * @param isUserData <i>True</i> if the data to retrieved is "user specific"
     * @return The data saved locally, with the given key. If no data was found, zero will be returned
     */
    public int getInt(String key, boolean isUserData) {
        key = isUserData ? PulsateUtils.getUserAlias()+key : key;
        // Returns 0 when the key is absent. If the key holds another type, SharedPreferences
        // throws ClassCastException.
        return settings.getInt(key, 0);
    }

    /**
     * Save a <i>long</i> to local storage
     * @param key The <i>SharedPreferences</i> key
     * @param value <i>Long</i> Value to be stored
     * @param isUserData <i>True</i> if it is a "user specific" variable
     */
    public void addData(String key, long value, boolean isUserData) {
        key = isUserData ? PulsateUtils.getUserAlias()+key : key;
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putLong(key, value);
        preferencesEditor.apply();
    }

    /**
     * Retrieve data from local storage. If no data has been found, zero will be returned
     * @param key The <i>SharedPreferences</i> key you want to access
     * @param isUserData <i>True</i> if the data to retrieved is "user specific"
     * @return The data saved locally, with the given key. If no data was found, zero will be returned
     */
    public long getLong(String key, boolean isUserData) {
        key = isUserData ? PulsateUtils.getUserAlias()+key : key;
        // As with getInt, 0 stands for both a stored zero and an absent key.
        return settings.getLong(key, 0);
    }

}
