/*
 * Detects beacons that use the iBeacon packet layout through the AltBeacon library and turns
 * sightings into enter and exit events. start() polls every minute until location permission is
 * granted and the "PulsateBeaconEnabled" preference allows scanning. It then restores the stored
 * visible list, binds the scanner, and starts a 5-second sweep. Once the service connects,
 * onBeaconServiceConnect installs the range notifier and ranges one region per stored beacon UUID.
 * Sightings update mVisibleBeaconList, a map from beacon to the last-seen time in seconds. New
 * entries send an enter event, and entries older than 30 seconds send an exit event; each change
 * saves the map through PulsateRealmManager.
 */
package com.obvora.internal.location.beacon;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;

import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.entities.location.PulsateBeacon;
import com.obvora.internal.data.network.PulsateRequestManager;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.eventbus.data.PulsateRangeBeaconsInRegionEvent;
import com.obvora.internal.pulsate.managers.PulsateManager;
import com.obvora.internal.pulsate.managers.PulsateRealmManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.AltBeacon;
import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.greenrobot.eventbus.EventBus;

public class PulsateBeaconManager implements BeaconConsumer {
    private static final String TAG = "PULSATE_BEACON_MANAGER";

    // Thread safe Singleton instance initializer
    private static final PulsateBeaconManager ourInstance = new PulsateBeaconManager();
    /**
     * Guards against initializing again on later permission-poll ticks. Only stop() sets it back
     * to false.
     */
    private boolean mIsManagerActive = false;

    // Altbeacon beacon manager
    private BeaconManager mAltBeaconManager;


    // How many milliseconds wide the window is that each beacon scan will be done in.
    private final long FOREGROUND_BEACON_SCAN_PERIOD = 6000;

    // How much time between beacon scans
    private final long FOREGROUND_BETWEEN_SCAN_PERIOD = 10000;

    // In background mode, how many milliseconds wide the window is that each beacon scan will be done in.
    private final long BACKGROUND_BEACON_SCAN_PERIOD = 6000;

    // In background mode, how much time between beacon scans
    private final long BACKGROUND_BETWEEN_SCAN_PERIOD = 10000;

    private final String BEACON_ENTER_EVENT = "enter";
    private final String BEACON_EXIT_EVENT = "exit";

    public final PulsateManager mPulsateManager;

    // Checks the location permission state.
    private Disposable mCheckPermissionDisposable;
    // Checks each beacon seen to see if it has not seen the beacon in the last 30 seconds.
    private Disposable mCheckBeaconsDisposable;

    /**
     * Maps each beacon to the epoch second it was last seen. add and remove synchronize on the map
     * itself, because ranging callbacks and the 5-second sweep both change it.
     */
    public final HashMap<Beacon, Long> mVisibleBeaconList = new HashMap<>();
    private final Application mApplication;


    public PulsateBeaconManager() {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_BEACON_MANAGER, TAG, "Constructor");
        mPulsateManager = PulsateInjector.INSTANCE.getPulsateManagerComponent().pulsateManager();
        mApplication = PulsateInjector.INSTANCE.getAppContextComponent().application();
        mAltBeaconManager = BeaconManager.getInstanceForApplication(mApplication);
        // Each scan cycle lasts 6 s of scanning plus 10 s of pause, about 16 s. A beacon seen in
        // consecutive cycles is refreshed well inside the 30-second exit window, but missing two
        // cycles in a row ages it out.
        mAltBeaconManager.setForegroundScanPeriod(FOREGROUND_BEACON_SCAN_PERIOD);
        mAltBeaconManager.setForegroundBetweenScanPeriod(FOREGROUND_BETWEEN_SCAN_PERIOD);
        mAltBeaconManager.setBackgroundScanPeriod(BACKGROUND_BEACON_SCAN_PERIOD);
        mAltBeaconManager.setBackgroundBetweenScanPeriod(BACKGROUND_BETWEEN_SCAN_PERIOD);
    }

    public static PulsateBeaconManager getInstance() {
        return ourInstance;
    }

    public void start() {

        // Check the permissions once every minute. When the permissions are set then we can start the beacon manager
        if(mCheckPermissionDisposable != null && !mCheckPermissionDisposable.isDisposed())
            mCheckPermissionDisposable.dispose();

        // The interval's first tick comes after 60 s, so nothing starts until a minute after
        // start(). This poller is not disposed by stop(), so a later tick can start scanning again
        // when permission and the preference allow.
        Observable.interval(60, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeping this handle is what lets a repeated start() dispose the previous
                        // poller instead of running two.
                        mCheckPermissionDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {

                        // Returns only when both fine and coarse location are denied; either
                        // permission alone is enough to continue.
                        if(ActivityCompat.checkSelfPermission(mApplication, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(mApplication, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                            return;
                        }

                        if(mIsManagerActive){
                            return;
                        }

                        boolean beaconManagerEnabled = PulsateSharedPreferences.getInstance().getBoolean("PulsateBeaconEnabled", true, true);
                        if(!beaconManagerEnabled){
                            return;
                        }

                        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_BEACON_MANAGER, TAG, "start");
                        mIsManagerActive = true;

                        // History is loaded before binding, so restored beacons are already in the
                        // map and produce no duplicate enter event when they are sighted again.
                        initBeaconHistory();
                        initBeaconMonitoring();

                        // Every 5 s, on the main thread, drops beacons that have not been seen
                        // recently.
                        mCheckBeaconsDisposable = Observable.interval(5000, 5000, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        removeBeaconFromVisibleList();
                                    }
                                });

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void stop() {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_BEACON_MANAGER, TAG, "stop");
        // The visible map is kept, so beacons still inside the 30-second window are not
        // re-announced after a restart.
        mIsManagerActive = false;

        if(mCheckBeaconsDisposable != null)
            mCheckBeaconsDisposable.dispose();

        stopRangingAllBeacons();
        mAltBeaconManager.removeAllRangeNotifiers();
        mAltBeaconManager.unbind(this);
    }

    private void initBeaconHistory() {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_BEACON_MANAGER, TAG, "initBeaconHistory");
        List<Beacon> visibleBeacons = PulsateRealmManager.getInstance().createVisibleBeaconsList();
        for(Beacon beacon : visibleBeacons)
        {
            addBeaconToVisibleList(beacon, true);
        }
    }

    private void initBeaconMonitoring() {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_BEACON_MANAGER, TAG, "initBeaconMonitoring");
        switchToForegroundScanning();
        // The parser to parse ibeacon advertisement packets
        mAltBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        // Binding is asynchronous. Ranging starts later, in onBeaconServiceConnect.
        mAltBeaconManager.bind(this);
    }

    private void updateBeaconMonitoring() {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_BEACON_MANAGER, TAG, "updateBeaconMonitoring");
        setRangingNotifier();
        startRangingAllBeacons();
    }

    private void setRangingNotifier(){
        // Clearing first stops notifiers from piling up when updateBeacons reapplies monitoring.
        mAltBeaconManager.removeAllRangeNotifiers();
        mAltBeaconManager.addRangeNotifier((beaconList, region) -> {
            // Posted for every callback, including ones with an empty list, before any filtering.
            EventBus.getDefault().post(new PulsateRangeBeaconsInRegionEvent(beaconList, region));

            if(beaconList.size() > 0) {
                for (Beacon beacon : beaconList) {
                    // Skips beacons parsed as AltBeacon, so only beacons matching the added layout
                    // are tracked.
                    if (!(beacon instanceof AltBeacon)) {
                        addBeaconToVisibleList(beacon, false);
                    }
                }
            }
        });
    }

    private void startRangingAllBeacons() {
        List<PulsateBeacon> pulsateBeaconList = PulsateRealmManager.getInstance().getBeaconList();

        for(PulsateBeacon beaconData : pulsateBeaconList) {
            try {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_BEACON_MANAGER, "PulsateBeaconManager", "startRagingBeacons: " + beaconData.uuid);
                // The stored UUID becomes the region's unique id, and all three identifiers are
                // null, so each region matches any beacon. Stopping first makes re-ranging an
                // existing region a restart.
                mAltBeaconManager.stopRangingBeaconsInRegion(new Region(beaconData.uuid, null, null, null));
                mAltBeaconManager.startRangingBeaconsInRegion(new Region(beaconData.uuid, null, null, null));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void stopRangingAllBeacons() {
        List<PulsateBeacon> pulsateBeaconList = PulsateRealmManager.getInstance().getBeaconList();

        for(PulsateBeacon beaconData : pulsateBeaconList) {
            try {
                PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_BEACON_MANAGER, "PulsateBeaconManager", "startRagingBeacons: " + beaconData.uuid);
                mAltBeaconManager.stopRangingBeaconsInRegion(new Region(beaconData.uuid, null, null, null));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void switchToForegroundScanning(){
        mAltBeaconManager.setBackgroundMode(false);
    }

    private void switchToBackgroundScanning(){
        mAltBeaconManager.setBackgroundMode(true);
    }

    private void sendBeaconEnterEvent(Beacon beacon){
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_BEACON_MANAGER, TAG, "Beacon Enter: " + beacon.getId1() + " " + beacon.getId2() + " " + beacon.getId3());
        // Runs after the new entry is put into the map, so the saved list includes it.
        PulsateRealmManager.getInstance().saveActiveBeaconList(mVisibleBeaconList);
        PulsateRequestManager.getInstance().sendBeaconEvent(beacon, BEACON_ENTER_EVENT);
    }

    private void sendBeaconExitEvent(Beacon beacon){
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_BEACON_MANAGER, TAG, "Beacon Exit: " + beacon.getId1() + " " + beacon.getId2() + " " + beacon.getId3());
        PulsateRequestManager.getInstance().sendBeaconEvent(beacon, BEACON_EXIT_EVENT);
    }

    public void updateBeacons(List<PulsateBeacon> beacons) {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_BEACON_MANAGER, TAG, "updateBeacons");

        // The new list is stored even when scanning is disabled, so it applies the next time
        // ranging starts.
        PulsateRealmManager.getInstance().updateBeacons(beacons);

        boolean beaconManagerEnabled = PulsateSharedPreferences.getInstance().getBoolean("PulsateBeaconEnabled", true, true);
        if(!beaconManagerEnabled){
            return;
        }

        // If the service is not bound yet, onBeaconServiceConnect ranges the stored list later.
        boolean isBound = mAltBeaconManager.isBound(this);
        if(isBound) {
            updateBeaconMonitoring();
        }
    }

    // When onlyUpdateList is set (beacons restored from history), do not trigger an "Entered" beacon event
    private void addBeaconToVisibleList(Beacon beacon, boolean onlyUpdateList){
        synchronized (mVisibleBeaconList) {
            if(!onlyUpdateList) {
                if (!mVisibleBeaconList.containsKey(beacon)) {
                    // For example, a first sighting at 1,700,000,000,123 ms stores 1,700,000,000.
                    mVisibleBeaconList.put(beacon, System.currentTimeMillis() / 1000); // The current time in seconds.
                    sendBeaconEnterEvent(beacon);
                } else {
                    PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_BEACON_MANAGER, TAG, "Beacon Range: " + beacon.getId1() + " " + beacon.getId2() + " " + beacon.getId3());
                    // Update the time.
                    mVisibleBeaconList.put(beacon, System.currentTimeMillis() / 1000); // The current time in seconds.
                }
            } else {
                // Restored entries get the current time, so a beacon from history that is never
                // seen again exits about 31–35 s after start.
                mVisibleBeaconList.put(beacon, System.currentTimeMillis() / 1000); // The current time in seconds.
            }
        }
    }

    private void removeBeaconFromVisibleList(){
        synchronized (mVisibleBeaconList) {
            long currentTime = System.currentTimeMillis() / 1000;

            Iterator<Map.Entry<Beacon, Long>> iter = mVisibleBeaconList.entrySet().iterator();
            // Iterate through the hashmap and check the times.
            while (iter.hasNext()) {
                Map.Entry<Beacon, Long> beaconEntry = iter.next();
                Beacon beacon = beaconEntry.getKey();
                Long lastTimeSeen = beaconEntry.getValue();
                // If more than 30 seconds have elapsed since the last time seen then remove the beacon.
                if (currentTime - lastTimeSeen > 30) {
                    sendBeaconExitEvent(beacon);
                    // Removing through the iterator is required; removing from the map directly
                    // during iteration throws ConcurrentModificationException.
                    iter.remove();
                    // Saved after each removal, so the stored list matches the map even if several
                    // beacons expire in one sweep.
                    PulsateRealmManager.getInstance().saveActiveBeaconList(mVisibleBeaconList);
                }
            }
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_BEACON_MANAGER, TAG, "onBeaconServiceConnect");
        // First point at which ranging can start after bind(); updateBeacons reuses the same path
        // while bound.
        updateBeaconMonitoring();
    }

    @Override
    public Context getApplicationContext() {
        return mApplication;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        // Binding and unbinding go through the Application context, so the scan service connection
        // is tied to the process rather than to an Activity.
        mApplication.unbindService(serviceConnection);

    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return mApplication.bindService(intent, serviceConnection, i);
    }


}
