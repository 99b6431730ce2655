/*
 * Boots the library inside an Application. It sets up Realm and the injector's app-level
 * components, registers the background job creator, verifies or migrates the database, compacts
 * it, builds the shared manager and starts watching connectivity. The order matters because the
 * Realm checks read their configuration from the data component created just before them. A
 * lifecycle callback then closes the inbox screen on creation whenever the stored authorization
 * flag is false, notifying the static listener and keeping the blocked launch intent.
 */
package com.obvora.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.obvora.R;
import com.obvora.external.pulsate.factory.PulsateFactory;
import com.obvora.external.pulsate.listener.IPulsateUserUnauthorizedListener;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.data.realm.migration.Migration;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.eventbus.inbox.PulsateConnectionErrorEvent;
import com.obvora.internal.jobs.PulsateJobCreator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.FileNotFoundException;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class Pulsate {

    /**
     * Holds the intent of the most recent blocked inbox launch; each new block overwrites it, and
     * it stays null until one happens.
     */
    public static Intent unauthorizedIntent;

    /**
     * Optional callback, checked for null before use, so leaving it unset just skips the
     * notification.
     */
    public static IPulsateUserUnauthorizedListener userUnauthorizedListener;

    @SuppressLint("CheckResult")
    public static void install(Application app) {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, "PULSATE", "install(Application application)");
        //Initialise Realm
        Realm.init(app);

        //Initialise component injections
        PulsateInjector.INSTANCE.initApplicationComponent(app);
        // Must run before the Realm calls below, since each of them calls realmConfiguration() on
        // the component built here.
        PulsateInjector.INSTANCE.initAppDataComponent(app);

        //Register Job Manager
        setupJobManager(app);

        //Close the inbox when it is opened while the user is unauthorized
        app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        //Check Realm DB is within correct version
        try {
            // Opening and closing an instance is only a probe: a schema mismatch surfaces here as
            // RealmMigrationNeededException.
            Realm.getInstance(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration()).close();
        } catch (RealmMigrationNeededException e) {

            //If not, attempt to migrate
            try {
                Realm.migrateRealm(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration(), new Migration());
            } catch (FileNotFoundException ee) {
                // A missing file is only printed, and install carries on to compaction.
                ee.printStackTrace();
            }
        }

        //Compact database
        Realm.compactRealm(PulsateInjector.INSTANCE.getAppDataComponent().realmConfiguration());

        //Construct PulsateManager instance
        PulsateFactory.getInstance();

        // Every connectivity change starts a fresh internet check, and each result posts a
        // PulsateConnectionErrorEvent on the main thread, carrying the boolean and the no-internet
        // string resource.
        ReactiveNetwork
                .observeNetworkConnectivity(app)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectivity -> ReactiveNetwork
                        .checkInternetConnectivity()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isConnectedToTheInternet -> EventBus.getDefault().post(new PulsateConnectionErrorEvent(isConnectedToTheInternet, R.string.pulsate_no_internet_error))));
    }

    private static void setupJobManager(Application app) {
        JobManager jobManager = JobManager.create(app);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Set<Job> allJobs = jobManager.getAllJobs();
            Set<JobRequest> allJobRequests = jobManager.getAllJobRequests();
            // Cleanup runs only on Lollipop and later; more than 50 entries in either set cancels
            // everything, e.g. 51 pending requests trigger it while exactly 50 do not.
            if (allJobs.size() > 50 || allJobRequests.size() > 50) {
                jobManager.cancelAll();
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, "PULSATE_JOB_MANAGER", "Job scheduled was above 50, cancelling all");
            }
        }
        // Registered on every API level, whatever the size check above decided.
        jobManager.addJobCreator(new PulsateJobCreator());
    }

    private static final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // The default is true, so a missing preference leaves the inbox open.
            boolean isAuthorized = PulsateSharedPreferences.getInstance().getBoolean("PulsateIsUserAuthorized", true, true);

            // Matches by simple class name, so an activity named InboxActivity in any package is
            // caught.
            if (activity.getClass().getSimpleName().equals("InboxActivity") && !isAuthorized) {
                if (userUnauthorizedListener != null) {
                    userUnauthorizedListener.onUnauthorizedAction();
                }
                unauthorizedIntent = activity.getIntent();
                activity.finish();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            System.gc();
        }
    };
}
