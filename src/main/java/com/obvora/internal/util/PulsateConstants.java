/*
 * Shared preference keys, intent extra names, list view types and the server address used across
 * the SDK. changeData swaps the server parts at runtime, rebuilds the derived paths, sets network
 * logging and pushes the new HTTPS path to subscribers of mServerAddressSubject.
 */
package com.obvora.internal.util;

import com.obvora.internal.debug.PulsateDebugLogs;

import io.reactivex.subjects.PublishSubject;

public class PulsateConstants {
    public static final String SDK_VERSION = "2.14.0";

    /**
     * The app ID keys in the two pairs hold the same string, but the key constants differ
     * ("PulsateApiKey" and "PulsateAppKey"), so the two key constants cannot stand in for each
     * other.
     */
    public static final String PULSATE_APP_ID_KEY = "PulsateAppId";
    public static final String PULSATE_API_KEY_KEY = "PulsateApiKey";

    public static final String PULSATE_APP_ID = "PulsateAppId";
    public static final String PULSATE_API_KEY = "PulsateAppKey";

    public static final String PULSATE_ALIAS = "PulsateAlias";
    public static final String PULSATE_FCM_TOKEN = "PulsateFcmToken";
    public static final String PULSATE_LASTNAME = "PulsateLastname";
    public static final String PULSATE_FIRSTNAME = "PulsateFirstname";
    public static final String PULSATE_EMAIL = "PulsateEmail";
    public static final String PULSATE_AGE = "PulsateAge";
    public static final String PULSATE_GENDER = "PulsateGender";
    public static final String PULSATE_PRIVACY = "PulsatePrivacy";
    public static final String PULSATE_AVATAR = "PulsateAvatar";

    public static final String PULSATE_USE_INITIALS_FOR_USER_AVATAR = "PulsateUseInitialsForUserAvatar";
    public static final String PULSATE_IS_LOCATION_UPDATES_ENABLED = "PulsateLocationEnabled";
    public static final String PULSATE_IS_PUSH_ENABLED = "PulsatePushEnabled";
    public static final String PULSATE_IS_BEACON_SCANNING_ENABLED = "PulsateBeaconEnabled";
    public static final String PULSATE_IS_GEOFENCING_ENABLED = "PulsateGeofenceEnabled";
    public static final String PULSATE_IS_MICROFENCING_ENABLED = "PulsateMicrofencingEnabled";
    public static final String PULSATE_IS_INAPP_ENABLED = "PulsateInAppEnabled";
    public static final String PULSATE_IS_CHATBOT_ENABLED = "PulsateChatbotEnabled";

    public static final String THREAD_GUID = "threadGuid";
    public static final String CAMPAIGN_GUID = "campaignGuid";

    public static final String PULSATE_IS_USER_AUTHORIZED = "PulsateIsUserAuthorized";
    public static final String PULSATE_IS_NEW_THREAD_BUTTON_ENABLED = "PulsateNewThreadButtonEnabled";
    public static final String PULSATE_SEND_LOCATION_WITH_BEACON = "sendLocationWithBeaconEvents";

    public static final String PULSATE_INBOX_RIGHT_BTN_ENABLED = "PulsateInboxRightBtnEnabled";

    /**
     * View type ids; each must stay distinct, because an adapter chooses a layout by comparing
     * these values.
     */
    public static final int RECYLERVIEW_ITEM_CARD = 0;
    public static final int RECYLERVIEW_ITEM_TALK = 1;
    public static final int RECYLERVIEW_ITEM_INBOX_END = 2;
    public static final int RECYLERVIEW_ITEM_LOAD_MORE = 3;

    /**
     * HTTP_PATH and HTTPS_PATH are built once at class initialization and rebuilt only by
     * changeData, so assigning DOMAIN_URL directly leaves them unchanged.
     */
    public static String DOMAIN_URL = "app.obvora.com";
    public static String HTTP = "http://";
    public static String HTTP_PATH = HTTP + DOMAIN_URL;
    public static String HTTPS = "https://";
    public static String HTTPS_PATH = HTTPS + DOMAIN_URL;

    public static void changeData(String _server, String http, String https, boolean enableDebugging){
        DOMAIN_URL = _server;
        HTTP = http;
        HTTPS = https;
        HTTP_PATH = HTTP + DOMAIN_URL;
        HTTPS_PATH = HTTPS + DOMAIN_URL;

        PulsateDebugLogs.LOG_NETWORK = enableDebugging;

        // A PublishSubject only delivers to observers subscribed at the time of this call; code
        // that subscribes later must read HTTPS_PATH itself.
        mServerAddressSubject.onNext(HTTPS_PATH);
    }

    public static PublishSubject<String> mServerAddressSubject = PublishSubject.create();
}
