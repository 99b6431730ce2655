/*
 * Keeps an SDK session in step with the app's activity and memory lifecycle, using one shared
 * instance that registers itself for Application activity-lifecycle and ComponentCallbacks2
 * callbacks. While manageSessions is true, each created or resumed activity calls startSession.
 * startSession asks PulsateRequestManager for session data; on a result it stores the location,
 * push and avatar settings and posts a PulsateSessionStartEvent on the EventBus. When all app UI
 * is hidden, endSession schedules PulsateEndSessionJob. The isSessionActive and isSessionStarting
 * flags are cleared together in setSessionState, and they stop repeated lifecycle calls from
 * sending overlapping start requests.
 */
package com.obvora.internal.pulsate.managers;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvora.internal.Pulsate;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.network.PulsateRequestManager;
import com.obvora.internal.data.network.entities.response.session.PulsateStartAndGetDataResponse;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.eventbus.data.PulsateSessionStartEvent;
import com.obvora.internal.eventbus.data.PulsateUnreadCountUpdateEvent;
import com.obvora.internal.jobs.PulsateEndSessionJob;
import com.obvora.internal.util.PulsateConstants;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class PulsateSessionManager {

    private final String TAG = "PULSATE_SESSION_MANAGER";
    /**
     * Created eagerly at class load, so the first touch of this class runs the constructor, which
     * reads its context and managers from PulsateInjector.
     */
    private static final PulsateSessionManager ourInstance = new PulsateSessionManager();

    private Context context;
    /**
     * When true, the lifecycle callbacks below start sessions by themselves; startSession sets it,
     * stopPulsate clears it, and the constructor seeds it from the persisted "sessionStart"
     * preference.
     */
    public boolean manageSessions = false;
    private PulsateManager pulsateManager;


    public static PulsateSessionManager getInstance() {
        return ourInstance;
    }

    /**
     * isSessionStarting is true from the moment a start request is sent until setSessionState runs
     * on its result or error.
     */
    private boolean isSessionActive = false;
    private boolean isSessionStarting = false;

    public PulsateSessionManager() {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_SESSION_MANAGER, TAG, "PulsateSessionManager()");

        PulsateInjector.INSTANCE.initSessionManagerComponent(this);

        context = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();
        pulsateManager = PulsateInjector.INSTANCE.getPulsateManagerComponent().pulsateManager();

        manageSessions = PulsateSharedPreferences.getInstance().getBoolean("sessionStart", false, false);

        // Registers the callbacks even when sessions are not managed, so a later startSession only
        // has to flip manageSessions for lifecycle events to take over.
        registerApplicationLifeCallbacks();


        // automaticCall is true, so if a session is already running or starting, this returns
        // quietly without posting an event.
        if (manageSessions && currentActivity != null)
            startSession(false, true);
    }

    /**
     * Starts a session for Pulsate SDK
     */
    public void startSession(boolean aliasChanged, boolean automaticCall) {

        // With a session active and aliasChanged false, a resumed activity calling
        // startSession(false, true) returns silently, while a direct startSession(false, false)
        // posts an empty PulsateSessionStartEvent so listeners still hear back; aliasChanged true
        // skips this guard and requests a new session even when one is active.
        if ((isSessionActive || isSessionStarting) && !aliasChanged) {
            if(!automaticCall)
                EventBus.getDefault().post(new PulsateSessionStartEvent());
            return;
        }

        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_SESSION_MANAGER, TAG, "startSession(boolean aliasChanged, boolean automaticCall)");

        // isSessionStarting is set before the request is sent, so any call arriving while it is in
        // flight hits the guard above; re-registering is harmless because
        // registerApplicationLifeCallbacks unregisters first.
        manageSessions = true;
        isSessionStarting = true;
        registerApplicationLifeCallbacks();

        initSession(false);
    }

    /**
     * Sends the start-and-get-data request; onNext marks the session active and applies the
     * returned settings, onError reports the failure and marks it inactive, and onComplete asks
     * for a fresh unread count.
     */
    private void initSession(boolean withoutData) {

        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_SESSION_MANAGER, TAG, "initSession(boolean withoutData)");

        PulsateRequestManager pulsateRequestManager = PulsateRequestManager.getInstance();
        pulsateRequestManager.startSessionGetData(withoutData, new Observer<PulsateStartAndGetDataResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(PulsateStartAndGetDataResponse pulsateStartAndGetDataResponse) {
                // This also clears isSessionStarting, which reopens the guard in startSession for
                // later aliasChanged or manual calls.
                setSessionState(true);

                PulsateSharedPreferences.getInstance().addData(PulsateConstants.PULSATE_IS_LOCATION_UPDATES_ENABLED, pulsateStartAndGetDataResponse.locationTrackingEnabled, true);
                pulsateManager.updateLocationManager();

                // Push is stored as the inverse of the server flag, so optedOutOfPush = true
                // stores PULSATE_IS_PUSH_ENABLED = false.
                PulsateSharedPreferences.getInstance().addData(PulsateConstants.PULSATE_IS_PUSH_ENABLED, !pulsateStartAndGetDataResponse.optedOutOfPush, true);
                PulsateSharedPreferences.getInstance().addData(PulsateConstants.PULSATE_AVATAR, pulsateStartAndGetDataResponse.userAvatarUrl, true);
                // Hands the beacons, geofences, polygonal geofences and in-app notification from
                // the response to EventBus subscribers.
                EventBus.getDefault().post(new PulsateSessionStartEvent(pulsateStartAndGetDataResponse.beacons,
                        pulsateStartAndGetDataResponse.geofences,
                        pulsateStartAndGetDataResponse.polygonalGeofences,
                        pulsateStartAndGetDataResponse.inAppNotification
                ));
            }

            @Override
            public void onError(Throwable e) {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_SESSION_MANAGER, TAG, "startSessionGetData onError(): " + e.toString());
                // The event carries the exception so subscribers can tell a failed start from a
                // successful one; resetting the flags afterwards lets the next resumed activity
                // retry.
                EventBus.getDefault().post(new PulsateSessionStartEvent(e));
                e.printStackTrace();

                setSessionState(false);
            }

            @Override
            public void onComplete() {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_SESSION_MANAGER, TAG, "startSessionGetData onComplete()");

                // Session data is in, so refresh the unread count
                EventBus.getDefault().post(new PulsateUnreadCountUpdateEvent());
            }
        });
    }

    /**
     * Unlike endSession, this schedules no end-session job. The lifecycle callbacks stay
     * registered, but with manageSessions false they no longer start sessions.
     */
    public void stopPulsate() {
        manageSessions = false;
        pulsateManager.dismissInAppMessage();
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_SESSION_MANAGER, TAG, "Trying to end session but session isnt active");
        setSessionState(false);
        System.gc();
    }

    /**
     * Static and shared across the SDK: it is set by the activity callbacks and cleared when the
     * UI is hidden, and PulsateHelperActivity reads it to decide whether to launch the app.
     */
    public static Activity currentActivity = null;
    public static boolean shouldUseGetData = false;

    private final ComponentCallbacks2 callbacks = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(final int level) {

            // Only TRIM_MEMORY_UI_HIDDEN is acted on; it is the level reported when all of the
            // app's UI has gone to the background.
            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, TAG, "ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN");
                // Dropping the stored activity and intent means nothing from the previous
                // foreground is reused after the app returns.
                Pulsate.unauthorizedIntent = null;
                currentActivity = null;

                pulsateManager.dismissInAppMessage();
                endSession();
                System.gc();
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onLowMemory() {
            System.gc();
        }
    };

    /**
     * Only an active session gets an end job scheduled. Either way both flags end up false, so the
     * next resumed activity can start a new session.
     */
    private void endSession() {

        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, TAG, "endSession()");

        if (!isSessionActive) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, TAG, "Trying to end session but session isnt active");
            setSessionState(false);
            return;
        }

        PulsateEndSessionJob.scheduleJob();
        setSessionState(false);
        System.gc();
    }

    public boolean getSessionState() {
        return isSessionActive;
    }

    /**
     * Always clears isSessionStarting, whatever the value, because both the success and the error
     * path of a start request come through here.
     */
    public void setSessionState(boolean _sessionState) {

        if (PulsateDebugLogs.LOG_SESSION_MANAGER)
            PulsateDebugLogs.showLog(TAG, "Setting Session state to " + _sessionState);
        isSessionActive = _sessionState;
        isSessionStarting = false;
    }

    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // PulsateHelperActivity is skipped because it finishes inside its own onCreate and
            // never serves as the app's visible activity.
            if (!activity.getClass().getSimpleName().equals("PulsateHelperActivity"))
                currentActivity = activity;

            if (manageSessions) {

                // A launch intent with a non-empty "startActivity" extra forces a new session even
                // if one is active; for example, an extra "startActivity" = "X" leads to
                // startSession(true, true).
                if (activity.getIntent().getExtras() != null && !activity.getIntent().getExtras().isEmpty() && !activity.getIntent().getExtras().getString("startActivity", "").equals("")) {
                    startSession(true, true);
                } else
                    startSession(false, true);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The manager gets the resumed activity before showInAppMessage, so any pending in-app
            // message is shown on the activity now in front.
            currentActivity = activity;
            pulsateManager.setCurrentActivity(activity);
            pulsateManager.showInAppMessage();

            if (manageSessions) {
                // Runs on every resume; once a session is active or starting, the guard in
                // startSession turns this into a no-op.
                startSession(false, true);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            System.gc();
        }
    };

    /**
     * Each registration is removed before it is added again, so the repeated calls from the
     * constructor and from startSession never leave the same listener registered twice, which
     * would deliver each callback more than once.
     */
    private void registerApplicationLifeCallbacks() {
        if (PulsateDebugLogs.LOG_ACTIVITY_LIFE)
            PulsateDebugLogs.showLog(TAG, "registerApplicationLifeCallbacks");

        context.unregisterComponentCallbacks(callbacks);
        context.registerComponentCallbacks(callbacks);

        PulsateInjector.INSTANCE.getAppContextComponent().application().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        PulsateInjector.INSTANCE.getAppContextComponent().application().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

    }
}
