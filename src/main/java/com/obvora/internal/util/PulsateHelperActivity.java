/*
 * A screen-less activity started from a notification tap. createIntent packs the target "d", its
 * type "dt", the guid, the expiry and the in-app event names. onCreate records those events and
 * hides the inbox notification for the guid. It then chooses an action by type: open a URL, a
 * deeplink, the app's launch activity, the feed or the card in the inbox, and every type except
 * "thiscard" records a "campaign" user action. It finishes straight away, and an unknown type does
 * nothing beyond the first two steps.
 */
package com.obvora.internal.util;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;

import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.messaging.inbox.InboxActivity;
import com.obvora.internal.messaging.inbox.PulsateInboxManager;
import com.obvora.internal.pulsate.managers.PulsateSessionManager;

import java.util.ArrayList;
import java.util.List;

public class PulsateHelperActivity extends AppCompatActivity {

    private final String NOTIFICATION_CLICK = "NotificationClick";

    /**
     * in_app_events is copied into an ArrayList because putStringArrayListExtra accepts only that
     * type; a null list would throw here.
     */
    public static Intent createIntent(Context context, String d, String dt, List<String> in_app_events, String guid, String expiry) {
        Intent starActivityIntent = new Intent(context, PulsateHelperActivity.class);
        starActivityIntent.putExtra("d", d);
        starActivityIntent.putExtra("dt", dt);
        starActivityIntent.putExtra("guid", guid);
        starActivityIntent.putExtra("expiry", expiry);

        starActivityIntent.putStringArrayListExtra("iae", new ArrayList<>(in_app_events));

        // With SINGLE_TOP and CLEAR_TOP, a tap reuses an instance already on top of the task and
        // removes activities stacked above it.
        starActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return starActivityIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing string extras fall back to "", so a missing "dt" matches no case; "iae" can
        // still come back null.
        Bundle myBundle  = getIntent().getExtras();

        String d = myBundle.getString("d", "");
        String dt = myBundle.getString("dt", "");
        String guid = myBundle.getString("guid", "");
        String expiry = myBundle.getString("expiry", "");
        ArrayList<String> in_app_events = myBundle.getStringArrayList("iae");

        PulsateInjector.INSTANCE.getPulsateManagerComponent().pulsateManager().createEvents(in_app_events);
        PulsateInboxManager.getInstance().hideNotification(guid);
        switch (dt) {
            case "link":
            case "url":
                // The timestamp is in whole seconds since the epoch.
                PulsateUtils.saveUserAction(guid, "campaign", System.currentTimeMillis() / 1000);
                Uri uri;
                if (d.regionMatches(true, 0, "http://", 0, 7) || d.regionMatches(true, 0, "https://", 0, 8))
                    uri = Uri.parse(d);
                else
                    uri = Uri.parse("http://" + d);

                Intent urlintent = new Intent(Intent.ACTION_VIEW, uri);
                urlintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(urlintent);
                break;
            case "deeplink":
                PulsateUtils.saveUserAction(guid, "campaign", System.currentTimeMillis() / 1000);
                // A deeplink is parsed as given, with no scheme added. If no app can handle it,
                // the error is logged and the helper still finishes.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(d));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try{
                    startActivity(browserIntent);
                }catch (ActivityNotFoundException e){
                    PulsateDebugLogs.showLog("Pulsate", "Cannot find activity for deeplink " + d);
                }
                break;
            case "openapp":
                PulsateUtils.saveUserAction(guid, "campaign", System.currentTimeMillis() / 1000);
                // The app is launched only when the session manager tracks no activity, that is,
                // when no app screen has been created since the UI was last hidden; otherwise the
                // app's existing screen stays in front once this activity finishes.
                if (PulsateSessionManager.currentActivity == null) {
                    PackageManager pm = getPackageManager();
                    Intent intent = pm.getLaunchIntentForPackage(getPackageName());
                    startActivity(intent);
                }
                break;
            case "openfeed":
            case "feed":
                PulsateUtils.saveUserAction(guid, "campaign", System.currentTimeMillis() / 1000);
                PulsateInjector.INSTANCE.getPulsateManagerComponent().pulsateManager().showFeed();
                break;
            case "thiscard":
                Intent inboxIntent;
                try {
                    // The first choice is the host app's own
                    // "<package>.activities.PulsateInboxActivity", loaded by reflection. If it
                    // cannot be found or built, the built-in InboxActivity opens the same card
                    // with the same guid and expiry.
                    Class pulsateClass = Class.forName(getPackageName() + ".activities.PulsateInboxActivity");
                    inboxIntent = new Intent(this, pulsateClass);
                    inboxIntent.putExtra("PulsateInboxActivityName", "CardFrontActivity");
                    inboxIntent.putExtra("PulsateInboxActivityExpiry", expiry);
                    inboxIntent.putExtra("PulsateInboxActivityGuid", guid);
                    inboxIntent.putExtra(NOTIFICATION_CLICK, true);
                } catch (ClassNotFoundException e) {

                    inboxIntent = InboxActivity.createIntent(this, "CardFrontActivity", guid, expiry);
                    inboxIntent.putExtra(NOTIFICATION_CLICK, true);
                }catch (Exception e){

                    inboxIntent = InboxActivity.createIntent(this, "CardFrontActivity", guid, expiry);
                    inboxIntent.putExtra(NOTIFICATION_CLICK, true);
                }

                startActivity(inboxIntent);
                break;
            // Dismiss only records the campaign action; nothing is opened.
            case "dismiss":
                PulsateUtils.saveUserAction(guid, "campaign", System.currentTimeMillis() / 1000);
                 break;
        }
        // Reached after every case, including unknown types, so this activity never stays on
        // screen.
        finish();
    }

    /**
     * These remaining lifecycle overrides only pass through to the superclass and add no
     * behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
