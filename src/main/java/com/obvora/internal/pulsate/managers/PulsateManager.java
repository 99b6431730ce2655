/*
 * Serves as the SDK's public entry point, implementing IPulsateManager by handing calls to the
 * singleton inbox, location, session and in-app managers, to PulsateRequestManager for network
 * calls, and to PulsateSharedPreferences and PulsateRealmManager for stored state. Most setters
 * write a preference and, where the server is involved, also issue a request. User attributes and
 * counters are queued as Realm properties through updateProperty; forceAttributeSync sends them
 * with updateUser and clears them only after success. Session start is asynchronous: the caller's
 * listener is kept and is answered later by a PulsateSessionStartEvent, which EventBus delivers on
 * the main thread once a constructor has registered this instance.
 */
package com.obvora.internal.pulsate.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;

import com.obvora.external.pulsate.listener.IPulsateBeaconRangeNotifierListener;
import com.obvora.external.pulsate.listener.IPulsateGeofenceListener;
import com.obvora.external.pulsate.listener.IPulsateRequestListener;
import com.obvora.external.pulsate.listener.IPulsateUnreadCountUpdateListener;
import com.obvora.external.pulsate.listener.IPulsateUserUnauthorizedListener;
import com.obvora.external.pulsate.manager.IPulsateManager;
import com.obvora.internal.Pulsate;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.entities.PulsateCustomEvent;
import com.obvora.internal.data.network.PulsateRequestManager;
import com.obvora.internal.data.network.entities.request.PulsateLogoutBody;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxResponse;
import com.obvora.internal.data.network.entities.response.session.inappnotification.PulsateInAppNotification;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.data.realm.PulRealmActionEntities;
import com.obvora.internal.data.realm.PulRealmUpdateUserEntities;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.eventbus.data.PulsateSessionStartEvent;
import com.obvora.internal.eventbus.data.PulsateUnreadCountUpdateEvent;
import com.obvora.internal.location.PulsateLocationManager;
import com.obvora.internal.messaging.inapp.PulsateInAppManager;
import com.obvora.internal.messaging.inbox.PulsateInboxManager;
import com.obvora.internal.util.AuthorizationData;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.obvora.internal.debug.PulsateDebugLogs.LOG_PULSATE_MANAGER;
import static com.obvora.internal.debug.PulsateDebugLogs.LOG_PULSATE_MANAGER_LOW;

public class PulsateManager implements IPulsateManager {


    /**
     * Filled by field injection in the constructor. It is used to launch activities without an
     * Activity context, to locate the external cache directory, and as the argument to
     * initApplicationComponent.
     */
    @Inject
    Application mApplication;

    private final String TAG = "PULSATE_MANAGER";

    /**
     * Set when a session is requested for an alias that differs from the stored one, and passed to
     * startSession. It is reset only when a session actually starts, so if no activity is current
     * the flag carries over to the next start call.
     */
    private boolean mAliasChanged = false;

    private final PulsateInboxManager mPulsateInboxManager;
    private final PulsateLocationManager mPulsateLocationManager;
    private final PulsateSessionManager mPulsateSessionManager;
    private final PulsateInAppManager mPulsateInAppManager;
    /**
     * Only the listener from the latest start call is kept, because each call replaces it. It is
     * not cleared after use, so later session start events report to it again.
     */
    private IPulsateRequestListener mStartSessionRequestListener;
    private IPulsateUnreadCountUpdateListener mUnreadCountUpdateListener;

    /**
     * Assigned together with the PulsateInboxRightBtnEnabled preference in
     * setOnInboxRightButtonClickListener, which keeps the flag and the listener in step.
     */
    public View.OnClickListener mOnRightButtonClickListener;

    public PulsateManager(){

        PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER, TAG, "PulsateManager()");

        // The component must be set up and this instance injected before anything reads
        // mApplication.
        PulsateInjector.INSTANCE.initPulsateManagerComponent(this);
        PulsateInjector.INSTANCE.getAppContextComponent().inject(this);

        mPulsateInboxManager = PulsateInboxManager.getInstance();
        mPulsateLocationManager = PulsateLocationManager.getInstance();
        mPulsateSessionManager = PulsateSessionManager.getInstance();
        mPulsateInAppManager = PulsateInAppManager.getInstance();


        // The guard prevents a second registration of the same subscriber, which greenrobot
        // EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Same setup as the no-argument constructor, except that it first persists the app id and key
     * from the given authorization data.
     */
    public PulsateManager(AuthorizationData _authData){

        PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER, TAG, "PulsateManager(AuthorizationData _authData)");

        PulsateInjector.INSTANCE.initPulsateManagerComponent(this);
        // Injection has to come before SaveAuthData, because SaveAuthData passes mApplication to
        // initApplicationComponent. In the reverse order that call would receive null.
        PulsateInjector.INSTANCE.getAppContextComponent().inject(this);

        // Save values
        SaveAuthData(_authData);

        mPulsateInboxManager = PulsateInboxManager.getInstance();
        mPulsateLocationManager = PulsateLocationManager.getInstance();
        mPulsateSessionManager = PulsateSessionManager.getInstance();
        mPulsateInAppManager = PulsateInAppManager.getInstance();

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Writes the app id and key under fixed preference keys and then rebuilds the application
     * component with the injected Application. A null argument throws at the toString call in the
     * log line.
     */
    private void SaveAuthData(AuthorizationData _authData)
    {
        PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER, TAG, "SaveAuthData(AuthorizationData _authData) - " + _authData.toString());

        PulsateSharedPreferences.getInstance().addData("PulsateAppId" , _authData.APP_ID , false );
        PulsateSharedPreferences.getInstance().addData("PulsateApiKey" , _authData.APP_KEY , false );

        PulsateInjector.INSTANCE.initApplicationComponent(mApplication);
    }

    private void startSessionManager(){
        PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER, TAG, "startSessionManager()");

        // A session starts only while the session manager knows a current activity. Otherwise the
        // call only logs, and mAliasChanged stays set.
        if(PulsateSessionManager.currentActivity != null) {
            mPulsateSessionManager.startSession(mAliasChanged, false);
            mAliasChanged = false;
        } else {
            PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER, TAG, "No current Activity found");
        }
    }

    @Override
    public void startPulsateSession(IPulsateRequestListener requestListener) {
        // The listener is stored before starting, so the asynchronous start event can report back
        // to it. The sessionStart preference is written as true even when no activity was
        // available and nothing started.
        mStartSessionRequestListener = requestListener;
        startSessionManager();
        PulsateSharedPreferences.getInstance().addData("sessionStart" , true , false );

    }

    @Override
    public void startPulsateSessionForAlias(String alias, IPulsateRequestListener requestListener) {

        //If the alias is different
        if(!PulsateSharedPreferences.getInstance().getString("PulsateAlias" , false ).equals(alias)){
            // On an alias change, the pending unauthorized intent, the notification bar and both
            // queued Realm entity tables are cleared, so nothing queued for the previous alias
            // remains. A null alias also counts as a change, because equals(null) is false.
            mAliasChanged = true;
            Pulsate.unauthorizedIntent = null;
            mPulsateInboxManager.clearNotificationBar();
            PulsateRealmManager.getInstance().deleteClassFromRealm(PulRealmActionEntities.class);
            PulsateRealmManager.getInstance().deleteClassFromRealm(PulRealmUpdateUserEntities.class);
        }
        // The alias is stored whether or not it changed, and the normal start path then runs.
        PulsateSharedPreferences.getInstance().addData("PulsateAlias" , alias , false );
        startPulsateSession(requestListener);
    }

    @Override
    public void setLocationUpdatesEnabled(boolean enabled) {
        // The preference is written first, then the server is told, and only then are the beacon
        // and GPS managers refreshed through updateLocationManager.
        PulsateSharedPreferences.getInstance().addData("PulsateLocationEnabled" , enabled , true );

        PulsateRequestManager pulsateRequestManager = PulsateRequestManager.getInstance();
        pulsateRequestManager.setLocationSettings(enabled);

        updateLocationManager();
    }

    @Override
    public boolean isLocationUpdatesEnabled() {
        // Reports true until the preference has been set.
        return PulsateSharedPreferences.getInstance().getBoolean("PulsateLocationEnabled", true, true);
    }

    /**
     * Refreshes beacon scanning before GPS. It is public so that code outside this class can force
     * the same refresh.
     */
    public void updateLocationManager(){
        updateBeaconManager();
        updateGpsManager();
    }

    private void updateBeaconManager() {
        mPulsateLocationManager.updateBeaconManager();
    }

    private void updateGpsManager() {
        mPulsateLocationManager.updateGpsManager();
    }

    @Override
    public void setMicrofencingEnabled(boolean enabled) {
        mPulsateLocationManager.setMicrofencingEnabled(enabled);
    }

    @Override
    public boolean isMicrofencingEnabled() {
        // Unlike location, microfencing reports false until the preference has been set.
        return PulsateSharedPreferences.getInstance().getBoolean("PulsateMicrofencingEnabled", false, true);
    }


    @Override
    public void logoutCurrentAlias(final IPulsateRequestListener requestListener) {

        PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER, TAG, "logoutCurrentAlias(final IPulsateRequestListener requestListener)");
        // Local state is cleared at once, before any network result: the pending unauthorized
        // intent, the notification bar and the sessionStart flag.
        Pulsate.unauthorizedIntent = null;
        mPulsateInboxManager.clearNotificationBar();
        PulsateSharedPreferences.getInstance().addData("sessionStart" , false , false);

        PulsateRequestManager pulsateRequestManager = PulsateRequestManager.getInstance();
        // The end-session request runs first, and stopPulsate follows on either outcome. The
        // queued action and update-user entities are deleted only on completion, so after an error
        // they survive the logout.
        pulsateRequestManager.endSessionUpdateData(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // Do nothing
            }

            @Override
            public void onError(Throwable e) {
                PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER, TAG, "End Session onError " + e.toString());
                e.printStackTrace();
                stopPulsate(requestListener);
            }

            @Override
            public void onComplete() {
                PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER, TAG, "End Session onAlways");

                PulsateRealmManager.getInstance().deleteClassFromRealm(PulRealmActionEntities.class);
                PulsateRealmManager.getInstance().deleteClassFromRealm(PulRealmUpdateUserEntities.class);
                stopPulsate(requestListener);
            }
        });
    }

    /**
     * Stops the session manager, then sends the logout request. Both outcomes clear the stored
     * alias and the startSessionRequest value and then notify requestListener, so the listener
     * must not be null.
     */
    private void stopPulsate(final IPulsateRequestListener requestListener) {
        mPulsateSessionManager.stopPulsate();

        PulsateRequestManager pulsateRequestManager = PulsateRequestManager.getInstance();
        pulsateRequestManager.logoutCurrentUser(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // Do nothing
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                PulsateSharedPreferences.getInstance().addData("PulsateAlias" , "" , false );
                // On failure, a serialized PulsateLogoutBody is kept under logoutRequest. On
                // success that key is emptied instead.
                PulsateSharedPreferences.getInstance().addData("logoutRequest" , new PulsateLogoutBody().toString() , false);
                PulsateSharedPreferences.getInstance().addData("startSessionRequest" , "" , false);
                requestListener.onError(e);
            }

            @Override
            public void onComplete() {
                PulsateSharedPreferences.getInstance().addData("PulsateAlias" , "" , false );
                PulsateSharedPreferences.getInstance().addData("logoutRequest" , "" , false);
                PulsateSharedPreferences.getInstance().addData("startSessionRequest" , "" , false);
                requestListener.onSucess();
            }
        });

    }

    /**
     * Copies the Realm database to export.realm in the external cache directory and offers it
     * through a share chooser.
     */
    public void saveRealm(){

        Realm realm = Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());

        File exportRealmFile = new File(mApplication.getExternalCacheDir(), "export.realm");
        // Any earlier export is removed first, because Realm's writeCopyTo does not overwrite an
        // existing file.
        exportRealmFile.delete();
        realm.writeCopyTo(exportRealmFile);

        // The Realm instance is closed once the copy exists, because the share intent needs only
        // the file.
        realm.close();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@vendor.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Realm Database");
        intent.putExtra(Intent.EXTRA_TEXT, "Realm Database");

        Uri u = Uri.fromFile(exportRealmFile);

        intent.putExtra(Intent.EXTRA_STREAM, u);

        // FLAG_ACTIVITY_NEW_TASK is needed because the chooser is started from the Application
        // context rather than from an Activity.
        mApplication.startActivity(Intent.createChooser(intent,"YOUR CHOOSER TITLE").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void setInAppNotificationEnabled(boolean enabled) {
        PulsateSharedPreferences.getInstance().addData ("PulsateInAppEnabled" , enabled , true );
    }

    @Override
    public boolean isInAppNotificationEnabled() {
        // In-app notifications count as enabled until the preference has been set.
        return PulsateSharedPreferences.getInstance().getBoolean("PulsateInAppEnabled", true, true);
    }

    @Override
    public void showLastInAppNotification() {
        // Shows whatever message the in-app manager currently holds, which is the latest one
        // stored through setInAppMessage.
        mPulsateInAppManager.showInAppMessage();
    }

    @Override
    public void setPushNotificationEnabled(boolean enabled) {
        PulsateSharedPreferences.getInstance().addData("PulsatePushEnabled" , enabled , true );

        PulsateRequestManager pulsateRequestManager = PulsateRequestManager.getInstance();
        pulsateRequestManager.setPushPreferences(!enabled);
    }

    @Override
    public boolean isPushNotificationEnabled() {
        return PulsateSharedPreferences.getInstance().getBoolean("PulsatePushEnabled", true, true);
    }

    @Override
    public void setUserAuthorized(boolean authorized) {
        PulsateSharedPreferences.getInstance().addData("PulsateIsUserAuthorized" , authorized , true );
    }

    @Override
    public boolean isUserAuthorized() {
        // Reports the user as authorized until the preference has been set.
        return PulsateSharedPreferences.getInstance().getBoolean("PulsateIsUserAuthorized", true, true);
    }

    @Override
    public void setUserUnauthorizedListener(IPulsateUserUnauthorizedListener listener) {
        Pulsate.userUnauthorizedListener = listener;
    }

    @Override
    public void showLastUnauthorizedMessage() {
        // Launches the stored unauthorized intent at most once. It is cleared on every call,
        // including when it was already null.
        if(Pulsate.unauthorizedIntent != null) {
            mApplication.startActivity(Pulsate.unauthorizedIntent);
        }
        Pulsate.unauthorizedIntent = null;
    }

    @Override
    public void setNewThreadButtonEnabled(boolean enabled) {
        PulsateSharedPreferences.getInstance().addData ("PulsateNewThreadButtonEnabled" , enabled , false );
    }

    @Override
    public boolean isNewThreadButtonEnabled() {
        // The new-thread button counts as enabled until the preference has been set.
        return PulsateSharedPreferences.getInstance().getBoolean("PulsateNewThreadButtonEnabled", true, false);
    }


    @Override
    public void setAuthorizationData(AuthorizationData authorizationData) {
        SaveAuthData(authorizationData);
    }

    @Override
    public void sendLocationWithBeaconEvents(boolean enabled) {
        PulsateSharedPreferences.getInstance().addData("sendLocationWithBeaconEvents" , enabled , true );
    }

    @Override
    public boolean isLocationWithBeaconEvents() {
        // Defaults to true when the preference is missing.
        return PulsateSharedPreferences.getInstance().getBoolean("sendLocationWithBeaconEvents", true, true);
    }


    @Override
    public void updateFirstName(String firstName) {

        // Each profile setter does two things: it stores the value locally and queues an "update"
        // property of type "string" for the next attribute sync.
        PulsateSharedPreferences.getInstance().addData("PulsateFirstname" , firstName , true);
        updateProperty("update", "firstName", firstName, "string");
    }

    @Override
    public void updateLastName(String lastName) {

        PulsateSharedPreferences.getInstance().addData("PulsateLastname" , lastName , true);
        updateProperty("update", "lastName", lastName, "string");
    }

    @Override
    public void updateEmail(String email) {

        PulsateSharedPreferences.getInstance().addData("PulsateEmail" , email , true);
        updateProperty("update", "email", email, "string");
    }

    @Override
    public void updateGender(int gender) {

        String genderType = "";

        // Only 0 and 1 map to a gender. Any other value, for example 2, stores and queues an empty
        // string.
        if(gender == 0)
            genderType = "female";
        else if(gender == 1)
            genderType = "male";

        PulsateSharedPreferences.getInstance().addData("PulsateGender" , genderType , true);
        updateProperty("update", "gender", genderType, "string");
    }

    @Override
    public void updateAge(String age) {

        PulsateSharedPreferences.getInstance().addData("PulsateAge" , age , true);
        updateProperty("update", "age", age, "string");

    }

    @Override
    public void setPrivacy(int subscribe) {

        // The stored flag is true only for 1. For the request, 1 maps to "subscribe" and 0 to
        // "unsubscribe".
        PulsateSharedPreferences.getInstance().addData("PulsatePrivacy" , subscribe == 1 , true);

        String privacy = "subscribe";

        if(subscribe == 1)
            privacy = "subscribe";
        else if(subscribe == 0)
            privacy = "unsubscribe";

        PulsateRequestManager pulsateRequestManager = PulsateRequestManager.getInstance();
        pulsateRequestManager.setPrivacy(privacy);
    }

    @Override
    public int getPrivacy() {

        // Converts the stored flag back to an int; a missing preference reads as true, which gives
        // 1.
        boolean privacy = PulsateSharedPreferences.getInstance().getBoolean("PulsatePrivacy" , true , true);

        if(privacy)
            return 1;

        return 0;
    }


    @Override
    public void createAttribute( String attributeName, String attributeValue){
        // Every createAttribute overload queues the value as a string together with a type label,
        // so the type information travels separately from the text.
        updateProperty("update", attributeName, attributeValue, "String");
    }

    /**
     * The int is turned into text by string concatenation; for example, 42 is queued as "42" with
     * the label "Integer".
     */
    @Override
    public void createAttribute( String attributeName, int attributeValueInt){

        //todo send int ?
        updateProperty("update", attributeName, ""+attributeValueInt, "Integer");
    }

    @Override
    public void createAttribute( String attributeName, float attributeValueFloat){
        // The float is turned into text with Java's default formatting, so 1.5f is queued as
        // "1.5".
        updateProperty("update", attributeName, ""+attributeValueFloat, "Float");
    }

    @Override
    public void createAttribute( String attributeName, boolean attributeValueBool){
        // A boolean is queued as "true" or "false".
        updateProperty("update", attributeName, ""+attributeValueBool, "Boolean");
    }

    @Override
    public void createAttribute(String attributeName, Date attributeValueDate){
        // The date is queued as Date.toString output, not as an epoch value.
        updateProperty("update", attributeName, ""+attributeValueDate, "Date");
    }


    @Override
    public void createEvent(String event) {
        PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER_LOW, TAG, "createEvent(String event)");
        // An empty name is logged and dropped. A null name throws at isEmpty.
        if(event.isEmpty())
        {
            PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER_LOW, TAG, "createEvent - event is empty");
            return;
        }

        List<PulsateCustomEvent> customEvents = new ArrayList<>();
        // The timestamp is the current time in whole seconds: 1700000000123 ms becomes
        // "1700000000".
        PulsateCustomEvent customEvent = new PulsateCustomEvent(event, "" + ((System.currentTimeMillis() / 1000L)));
        customEvents.add(customEvent);

        // The response may carry an in-app notification. setInAppMessage ignores an incomplete
        // one, but showInAppMessage is still called and shows whatever the in-app manager already
        // holds.
        PulsateRequestManager.getInstance().sendCustomEvents(customEvents, new Observer<PulsateInAppNotification>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PulsateInAppNotification pulsateInAppNotification) {
                setInAppMessage(pulsateInAppNotification);
                showInAppMessage();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void createEvents(List<String> events) {
        PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER_LOW, TAG, "createEvents(List<String> events)");

        // An empty list is logged and dropped. Individual event names are not checked, so empty
        // strings inside the list are still sent.
        if(events.isEmpty())
        {
            PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER_LOW, TAG, "createEvent - event is empty");
            return;
        }

        List<PulsateCustomEvent> customEvents = new ArrayList<>();

        for(String event : events){
            // The clock is read separately for each event, so events in one batch can differ by a
            // second if the loop crosses a second boundary.
            PulsateCustomEvent customEvent = new PulsateCustomEvent(event, "" + ((System.currentTimeMillis() / 1000L)));
            customEvents.add(customEvent);
        }

        PulsateRequestManager.getInstance().sendCustomEvents(customEvents, new Observer<PulsateInAppNotification>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(PulsateInAppNotification pulsateInAppNotification) {
                setInAppMessage(pulsateInAppNotification);
                showInAppMessage();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void incrementCounter(String counterName, int value ){

        PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER_LOW, TAG, "incrementCounter(String counterName, int value)");

        // Empty counter names are ignored. For example, incrementCounter("visits", 3) queues an
        // "increment" of "3" with the type label "Integer".
        if(counterName.isEmpty())
        {
            PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER_LOW, TAG, "incrementCounter - counterName is empty");
            return;
        }

        updateProperty("increment", counterName, "" + value, "Integer");
    }

    @Override
    public void decrementCounter(String counterName, int value){

        PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER_LOW, TAG, "decrementCounter(String counterName, int value)");

        if(counterName.isEmpty())
        {
            PulsateDebugLogs.showLog(LOG_PULSATE_MANAGER_LOW, TAG, "decrementCounter - counterName is empty");
            return;
        }

        // Queued as a "decrement" with the value as given. The sign is not changed here, so the
        // sign handling is left to the queued operation type.
        updateProperty("decrement", counterName, "" + value, "Integer");
    }

    @Override
    public void forceAttributeSync() {
        // Sends the queued user updates to the server. Both queued entity tables are deleted only
        // on completion, so after an error they remain for a later sync.
        PulsateRequestManager.getInstance().updateUser(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // nothing
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                PulsateRealmManager.getInstance().deleteClassFromRealm(PulRealmActionEntities.class);
                PulsateRealmManager.getInstance().deleteClassFromRealm(PulRealmUpdateUserEntities.class);
            }
        });
    }

    @Override
    public void showFeed() {
        // Opens the inbox through the inbox manager. The null check keeps the call harmless if
        // that manager singleton was unavailable at construction.
        if(mPulsateInboxManager != null){
            mPulsateInboxManager.startInbox();
        }
    }

    /**
     *
     * @return Last known location object received from system Location API
     */

    @Override
    public Location getLastKnownLocation(){
        // Returns null when there is no location manager. Otherwise it returns the location
        // manager's last fused location, which may itself be null.
        if(mPulsateLocationManager == null) return null;
        return mPulsateLocationManager.getLastFusedLocation();
    }


    @Override
    public void setGeofenceListener(IPulsateGeofenceListener listener){
        mPulsateLocationManager.setGeofenceListener(listener);
    }

    @Override
    public void setBeaconRangeNotifier(IPulsateBeaconRangeNotifierListener listener){
        mPulsateLocationManager.setBeaconRangeNotifierListener(listener);
    }

    @Override
    public void setUnreadCountUpdateListener(IPulsateUnreadCountUpdateListener listener){

        // Stored for onPulsateUnreadCountUpdateEvent, which fetches the count only while a
        // listener is set.
        mUnreadCountUpdateListener = listener;
    }

    @Override
    public void useInitialsForUserAvatar(boolean useInitials){
        PulsateSharedPreferences.getInstance().addData("PulsateUseInitialsForUserAvatar", useInitials, false);
    }

    @Override
    public void setOnInboxRightButtonClickListener(View.OnClickListener listener ){
        // The enabled flag follows the listener, so passing null both removes the listener and
        // records the button as disabled.
        PulsateSharedPreferences.getInstance().addData("PulsateInboxRightBtnEnabled", listener != null, false);
        mOnRightButtonClickListener = listener;
    }

    private void setInAppMessage(PulsateInAppNotification inAppNotification ){
        // A notification that is null or lacks a type or size never reaches the in-app manager, so
        // the previously held message stays in place.
        if(inAppNotification == null || inAppNotification.type == null || inAppNotification.size == null)
            return;

        mPulsateInAppManager.setInAppMessage(inAppNotification);

    }

    public void showInAppMessage(){
        mPulsateInAppManager.showInAppMessage();
    }
    public void dismissInAppMessage(){
        mPulsateInAppManager.dismissInAppMessage();
    }

    public void setCurrentActivity(Activity activity){
        mPulsateInAppManager.setCurrentActivity(activity);
    }

    private void updateProperty(String updateType, String propertyName, String propertyValue, String valueType){

        // Empty update types or property names are silently skipped. Null values for either throw
        // at isEmpty, while a null propertyValue is passed through unchecked.
        if(updateType.isEmpty() || propertyName.isEmpty())
            return;

        PulsateRealmManager.getInstance().saveProperty(updateType, propertyName, propertyValue, valueType);
    }


    /**
     * Delivered on the main thread, so the location updates and in-app display below run on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulsateSessionStartEvent(PulsateSessionStartEvent event){

        if(!event.mIsError) {
            // Geofences and beacons are replaced, and an in-app message is shown, only when the
            // successful response carried data. The listener is notified of success in both cases.
            if(event.mHasData){
                // Update geofences
                mPulsateLocationManager.updateGeofences(event.mPulsateGeofences, event.mPulsatePolygonalGeofence);
                mPulsateLocationManager.updateBeacons(event.mPulsateBeacons);

                // Show inapp
                setInAppMessage(event.mPulsateInAppNotification);
                showInAppMessage();
            }

            // Call back
            if(mStartSessionRequestListener != null){
                mStartSessionRequestListener.onSucess();
            }
        } else {
            // Call back to app
            if(mStartSessionRequestListener != null){
                // On failure, the throwable carried by the event is handed to the start listener
                // unchanged.
                mStartSessionRequestListener.onError(event.mThrowable);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulsateUnreadCountUpdateEvent(PulsateUnreadCountUpdateEvent event){

        // The unread count is fetched only when a listener is set and an activity is current. The
        // listener then receives totalUnread from the inbox response, and a failed request leaves
        // the last reported count in place.
        if(mUnreadCountUpdateListener != null && PulsateSessionManager.currentActivity != null) {
            PulsateRequestManager.getInstance().getUnreadMessages(new Observer<PulsateInboxResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(PulsateInboxResponse pulsateInboxResponse) {
                    mUnreadCountUpdateListener.onUnreadCountUpdate(pulsateInboxResponse.totalUnread);
                }

                @Override
                public void onError(Throwable e) {
                    // Do not update unread count when error
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }
}
