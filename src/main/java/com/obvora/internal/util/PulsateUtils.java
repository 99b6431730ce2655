/*
 * Static helpers cover dispatching a tapped call to action, building helper and notification
 * intents, deriving the API access token, recording user actions, deriving a device UUID, making
 * initials and configuring Gson. handleCallToAction ties several together: it fires custom events,
 * launches the destination from the application context, then records the action through
 * saveUserAction. saveUserAction stores the action and asks the manager to sync attributes.
 */
package com.obvora.internal.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obvora.external.pulsate.manager.IPulsateManager;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.entities.location.PulsateGeofence;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxItemResponse;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.messaging.fcm.notification.PulsateNotification;
import com.obvora.internal.messaging.inbox.InboxActivity;
import com.obvora.internal.pulsate.managers.PulsateManager;
import com.obvora.internal.pulsate.managers.PulsateRealmManager;
import com.obvora.internal.util.gson.PulsateGeofenceDeserializer;
import com.obvora.internal.util.gson.PulsateInboxItemDeserializer;
import com.obvora.internal.util.gson.PulsateInboxItemSerializer;
import com.obvora.internal.util.gson.PulsateNotificationDeserializer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PulsateUtils {
    public static final String TAG = "PulsateUtils";

    public static String getUserAlias() {
        return PulsateSharedPreferences.getInstance().getString("PulsateAlias", false);
    }

    /**
     * Events go out before navigation, and only when the manager exists and the list is non-empty.
     * A null destination type throws NullPointerException from the string switch; an unknown type
     * does nothing and records nothing.
     */
    public static void handleCallToAction(Activity activity, IPulsateManager pulsateManager, String finalGuid, String finalDestinationType, String finalDestination, List<String> finalCustomEvent) {
        // Activities are started from the application context rather than an activity, which needs
        // FLAG_ACTIVITY_NEW_TASK on the intent.
        Context context = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();

        if (pulsateManager != null && finalCustomEvent != null && finalCustomEvent.size() != 0) {
            pulsateManager.createEvents(finalCustomEvent);
        }

        switch (finalDestinationType){
            case "link":
            case "url": {
                Uri webpage;
                if(finalDestination.startsWith("http://") || finalDestination.startsWith("https://")) {
                    webpage = Uri.parse(finalDestination);
                } else {
                    webpage = Uri.parse("http://" + finalDestination);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // As in the deeplink branch, a missing handler is logged and the action below is
                // still recorded.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    PulsateDebugLogs.showLog(TAG, "Cannot find activity for url " + finalDestination);
                }

                // Timestamps are whole seconds: 5250 ms since the epoch is stored as 5.
                PulsateUtils.saveUserAction(finalGuid, "campaign", (System.currentTimeMillis()/1000));
                break;
            }
            case "deeplink":
                Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalDestination));
                deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(deeplinkIntent);
                } catch (ActivityNotFoundException e) {
                    PulsateDebugLogs.showLog(TAG, "Cannot find activity for deeplink " + finalDestination);
                }
                PulsateUtils.saveUserAction(finalGuid, "campaign", (System.currentTimeMillis()/1000));
                break;

            case "openfeed":
            case "feed":
                if (pulsateManager != null) {
                    pulsateManager.showFeed();
                }
                PulsateUtils.saveUserAction(finalGuid, "campaign", (System.currentTimeMillis()/1000));
                break;

            case "dismiss":
                if (activity != null) {
                    // dismiss relies on the activity's own back handling; with a null activity
                    // only the action is recorded.
                    activity.onBackPressed();
                }
                PulsateUtils.saveUserAction(finalGuid, "campaign", (System.currentTimeMillis()/1000));
                break;

            case "card":
                try {
                    // A host-app class named <package>.activities.PulsateInboxActivity takes
                    // precedence; when it is absent the built-in InboxActivity opens instead. This
                    // branch records no user action.
                    Class<?> inboxActivityClass = Class.forName(context.getPackageName()+".activities.PulsateInboxActivity");
                    Intent intent = new Intent(context, inboxActivityClass);
                    intent.putExtra("PulsateInboxActivityName",
                            "CardFrontActivity");
                    intent.putExtra("PulsateInboxActivityGuid",finalGuid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    Intent intent = InboxActivity.createIntent(context,"CardFrontActivity", finalGuid, "0");
                    context.startActivity(intent);
                }

        }
    }

    //Creates and returns an intent for PulsateHelperService carrying the guid and destination
    public static Intent getCallToActionService(Context context, String guid, String destination) {
        Intent helperIntent = new Intent(context, PulsateHelperService.class);
        helperIntent.putExtra("guid", guid);
        helperIntent.putExtra("d", destination);

        return helperIntent;
    }

    //Creates and returns an intent for PulsateHelperActivity that handles the notification's destination
    public static Intent createNotificationPendingIntent(
        Context context,
        String destinationType,
        String destination,
        List<String> inAppEvents,
        String expiry,
        String guid
    ) {
        // A null event list becomes an empty one. The callee takes destination before
        // destinationType and guid before expiry, so the order differs from this method's
        // parameters.
        return PulsateHelperActivity.createIntent(
                context,
                destination,
                destinationType,
                inAppEvents == null ? new ArrayList<>() : inAppEvents,
                guid,
                expiry
        );
    }

    public static String generateApiAccessToken(Context context) {
        String PA_APP_ID;
        String PA_API_KEY;

        // Stays empty, and is returned as such, when the package lookup fails.
        String apiAccessToken = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            PA_APP_ID = ai.metaData.getString("PulsateAppId");
            PA_API_KEY = ai.metaData.getString("PulsateAppKey");

            // If either manifest value is missing, both are taken from shared preferences rather
            // than mixing sources.
            if(PA_APP_ID == null || PA_API_KEY == null) {
                PA_APP_ID =  PulsateSharedPreferences.getInstance().getString("PulsateAppId", false);
                PA_API_KEY =  PulsateSharedPreferences.getInstance().getString("PulsateApiKey", false);
            }

            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(String.format("%s%s", PA_APP_ID, PA_API_KEY).getBytes());
            byte[] byteData = sha256.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aByteData : byteData) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // each byte gives two lowercase digits: 0x0a becomes 266, "10a", then "0a". The
                // 32-byte digest yields 64 characters.
                sb.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
            }
            apiAccessToken = sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("NoSuchAlgorithmExceptions", e.getCause());
        } catch (NullPointerException e) {
            throw new IllegalStateException("PULSATE_APP_KEY or PULSATE_APP_ID was not found in Manifest.xml file");
        }
        return apiAccessToken;
    }

    public static void saveUserAction(String campaignGuid, String pattern, Long unix_timestamp)
    {
        // An empty guid records nothing; a null one throws NullPointerException here.
        if(campaignGuid.isEmpty())
            return;

        // The timestamp is stored as its decimal string; the callee takes it before the pattern.
        PulsateRealmManager.getInstance().saveUserAction(campaignGuid, "" + unix_timestamp, pattern);

        PulsateManager pulsateManager = PulsateInjector.INSTANCE.getPulsateManagerComponent().pulsateManager();
        pulsateManager.forceAttributeSync();
    }

    /**
     * Nothing is cached, so each call recomputes the value, and the same inputs always give the
     * same UUID.
     */
    public static UUID getGUID(Context context) {
        UUID uuid = createGUID(context);
        return uuid;
    }

    /**
     * The high 64 bits are the int sum of three hash codes, which wraps on overflow before
     * widening. The low 64 bits put the serial's hash in the upper half and OR in the Android ID
     * hash.
     */
    private static UUID createGUID(Context context) {
        // Device serial number
        String serialNumber = Build.SERIAL;
        // Android ID of this device
        String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        //Get application name
        int stringID = context.getApplicationInfo().labelRes;
        // When the label is not a string resource, labelRes is 0 and the literal label is used.
        String applicationName = stringID == 0
                ? String.valueOf(context.getApplicationInfo().nonLocalizedLabel)
                : context.getString(stringID);
        /*
         * Generating the UUID from the hash codes of the application name,
         * the serial number and the Android ID
         */
        return new UUID(applicationName.hashCode() + serialNumber.hashCode() +
                androidID.hashCode(), (long) serialNumber.hashCode() << 32 |
                androidID.hashCode());
    }

    public static String getInitials(String userName) {
        // A null name throws NullPointerException here.
        if (userName.isEmpty()) {
            return "";
        }

        // Splitting on single spaces yields empty tokens for runs of spaces or a leading space,
        // and these are skipped: " ab  cd" gives "ac". Case is kept and every word contributes, so
        // three words give three letters.
        String[] parts = userName.split(" ");
        String initials = "";
        for (String name : parts) {
            if (!name.isEmpty()) {
                initials += name.substring(0, 1);
            }
        }

        return initials;
    }

    public static Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Every call builds a new instance. Only @Expose fields are handled by reflection and
        // nulls are written out. PulsateInboxItemResponse gets its serializer and deserializer as
        // two separate registrations.
        gsonBuilder.registerTypeAdapter(PulsateGeofence.class, new PulsateGeofenceDeserializer())
                .registerTypeAdapter(PulsateInboxItemResponse.class, new PulsateInboxItemDeserializer())
                .registerTypeAdapter(PulsateInboxItemResponse.class, new PulsateInboxItemSerializer())
                .registerTypeAdapter(PulsateNotification.class, new PulsateNotificationDeserializer())
                .serializeNulls().excludeFieldsWithoutExposeAnnotation();
        return gsonBuilder.create();
    }
}
