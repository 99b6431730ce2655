/*
 * Describes the current device for request bodies. It holds the registration token passed in, plus
 * the OS release, a fixed SDK version string, the app version, the language, the time zone and the
 * Bluetooth LE state. The constructor reads each of these once from the platform or from the
 * application context supplied by PulsateInjector. The type field is always "android".
 */
package com.obvora.internal.data.network.entities.request.updateuser;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvora.internal.dagger.PulsateInjector;

import java.util.Locale;
import java.util.TimeZone;

public class PulsateDeviceBody {
    @Expose
    @SerializedName("type")
    public String type = "android";

    @Expose
    @SerializedName("token")
    public String token;

    @Expose
    @SerializedName("os_version")
    public String os_version;

    @Expose
    @SerializedName("sdk_version")
    public String sdk_version;

    @Expose
    @SerializedName("app_version")
    public String app_version;

    @Expose
    @SerializedName("language")
    public String language;

    @Expose
    @SerializedName("bluetooth_state")
    public String bluetooth_state;

    @Expose
    @SerializedName("timezone")
    public String timezone;

    public PulsateDeviceBody(String registrationToken) {
        this.token = registrationToken;
        this.os_version = Build.VERSION.RELEASE;
        this.sdk_version= "2.14.0";
        this.app_version=getAppVersion();
        this.bluetooth_state= getBLEState();
        // Short display name of the default zone with daylight saving ignored, for example "PST"
        // rather than "PDT".
        this.timezone = "" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        // Lowercase language code of the default locale, such as "en".
        this.language = Locale.getDefault().getLanguage();
    }
    public void showLog(){
    }

    /**
     * Falls back to "0.0" when the package manager cannot find this app's own package; the
     * exception is printed and not rethrown.
     */
    private String getAppVersion(){
        Context context = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();
        String versionName ="0.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Returns "unknown" when the device lacks the Bluetooth LE feature; otherwise returns "on" or
     * "off" depending on whether the default adapter is enabled.
     */
    private String getBLEState(){
        String value = "unknown";
        Context context = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();

        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BluetoothAdapter mBluetooth = BluetoothAdapter.getDefaultAdapter();
            if(!mBluetooth.isEnabled()) {
                value="off";
            } else {
                value="on";
            }
        }

        return value;
    }

}
