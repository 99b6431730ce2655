/*
 * Sends every HTTP call to the backend through Retrofit and RxJava and hands the results to
 * observers that the callers supply. A shared instance, built eagerly, owns a Retrofit client
 * whose OkHttp chain stamps each request with the app access token. createRetrofit builds that
 * client in the constructor and again whenever the server address subject emits, and each build
 * replaces both API interfaces. The one-argument style calls for location, push, privacy, beacon
 * and geofence settings only schedule a job, while their overloads that take an Observer send the
 * request at once. Every request is subscribed on the io scheduler and observed on the main
 * thread, so results reach callers on the UI thread.
 */
package com.obvora.internal.data.network;

import android.location.Location;

import com.google.gson.Gson;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.entities.PulsateCustomEvent;
import com.obvora.internal.data.network.entities.request.PulsateLogoutBody;
import com.obvora.internal.data.network.entities.request.PulsateSetAliasBody;
import com.obvora.internal.data.network.entities.request.PulsateSetLocationTrackingBody;
import com.obvora.internal.data.network.entities.request.PulsateSetPrivacyBody;
import com.obvora.internal.data.network.entities.request.PulsateSetPushPreferencesBody;
import com.obvora.internal.data.network.entities.request.event.PulsateSendBeaconEventsBody;
import com.obvora.internal.data.network.entities.request.event.PulsateSendCustomEventsBody;
import com.obvora.internal.data.network.entities.request.event.PulsateSendGeofenceEventsBody;
import com.obvora.internal.data.network.entities.request.inbox.PulsateArchiveBody;
import com.obvora.internal.data.network.entities.request.inbox.PulsateCreateNewThreadBody;
import com.obvora.internal.data.network.entities.request.inbox.PulsateSendMessageBody;
import com.obvora.internal.data.network.entities.request.session.PulsateStartAndGetDataBody;
import com.obvora.internal.data.network.entities.request.updateuser.PulsateUpdateDataBody;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxItemResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxResponse;
import com.obvora.internal.data.network.entities.response.inbox.messages.PulsateGetMessageResponse;
import com.obvora.internal.data.network.entities.response.inbox.messages.PulsateMessageResponse;
import com.obvora.internal.data.network.entities.response.inbox.thread.PulsateCreateThreadResponse;
import com.obvora.internal.data.network.entities.response.session.PulsateGetDataResponse;
import com.obvora.internal.data.network.entities.response.session.PulsateStartAndGetDataResponse;
import com.obvora.internal.data.network.entities.response.session.inappnotification.PulsateInAppNotification;
import com.obvora.internal.data.network.interfaces.PulsateInboxApiInterface;
import com.obvora.internal.data.network.interfaces.PulsateUserApiInterface;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.jobs.PulsateSendBeaconJob;
import com.obvora.internal.jobs.PulsateSendGeofenceJob;
import com.obvora.internal.jobs.PulsateSetLocationUpdatesJob;
import com.obvora.internal.jobs.PulsateSetPrivacyJob;
import com.obvora.internal.jobs.PulsateSetPushPreferencesJob;
import com.obvora.internal.messaging.fcm.PulsateFirebaseInstanceIdService;
import com.obvora.internal.pulsate.managers.PulsateSessionManager;
import com.obvora.internal.util.PulsateConstants;
import com.obvora.internal.util.PulsateUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.altbeacon.beacon.Beacon;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PulsateRequestManager {
    /**
     * This field is built when the class is first loaded, so the constructor's injector lookups
     * need the session manager and app data components to be ready before anything touches this
     * class.
     */
    private static PulsateRequestManager ourInstance = new PulsateRequestManager();
    private Retrofit mRetrofit;
    private Disposable mIntervalDisposable;
    /**
     * createRetrofit replaces both interfaces each time it runs, so a reference copied out before
     * a rebuild still points at the previous client.
     */
    public PulsateUserApiInterface pulsateUserApiInterface;
    public PulsateInboxApiInterface pulsateInboxApiInterface;

    private final String TAG = PulsateRequestManager.class.getSimpleName();

    private PulsateSessionManager pulsateSessionManager;

    public PulsateRequestManager() {
        this.pulsateSessionManager = PulsateInjector.INSTANCE.getSessionManagerComponent().sessionManager();

        createRetrofit();

        // Each emission of the server address subject rebuilds the whole client. The emitted
        // string itself is not used; the base URL comes from PulsateConstants.HTTPS_PATH as read
        // during the rebuild.
        PulsateConstants.mServerAddressSubject
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    // The Disposable is not kept, so this subscription lasts as long as the
                    // subject keeps emitting.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        createRetrofit();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds a fresh OkHttp client and Retrofit instance and points both public API interfaces at
     * it. It runs once from the constructor and again on each server address change.
     */
    private void createRetrofit(){
        Gson gson = PulsateUtils.getGson();
        OkHttpClient.Builder httpClientBuilder;
        // Runs on every request and looks the access token up each time, so a changed token
        // applies to the next call without a rebuild. The value is Token token= followed by the
        // token, and header() replaces any Authorization header the request already had.
        httpClientBuilder = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request original = chain.request();
            String accessToken = "Token token="+
                   PulsateInjector.INSTANCE.getAppDataComponent().applicationAccessToken();
            Request.Builder requestBuilder = original.newBuilder()
                    .header("Authorization", accessToken);
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        // LOG_NETWORK is read only while building, so changing it takes effect at the next
        // rebuild.
        if (PulsateDebugLogs.LOG_NETWORK){
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Keep the access token out of the network logs
            interceptor.redactHeader("Authorization");
            httpClientBuilder.addInterceptor(interceptor);

            // This interceptor is added after the logging interceptor and counts each request that
            // passes through the client into last10secs.
            httpClientBuilder.addInterceptor((Interceptor) (Interceptor.Chain chain) -> {
                this.last10secs++;
                return chain.proceed(chain.request());
            });

            // Resets last10secs every 10 seconds, so the counter holds the number of requests made
            // since the last tick. Interval emits on its default computation scheduler, because
            // subscribeOn does not move its timer.
            Observable.interval(10, TimeUnit.SECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Each rebuild subscribes a new interval, so disposing the previous
                            // one here keeps only one timer alive.
                            if (mIntervalDisposable != null) {
                                mIntervalDisposable.dispose();
                            }
                            mIntervalDisposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            last10secs = 0;
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
        // The base URL is taken from HTTPS_PATH at this moment. Retrofit throws during build
        // unless that URL ends with a slash.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(PulsateConstants.HTTPS_PATH)
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) // enable RX support
                .build();

        pulsateUserApiInterface = mRetrofit.create(PulsateUserApiInterface.class);
        pulsateInboxApiInterface = mRetrofit.create(PulsateInboxApiInterface.class);
    }

    /**
     * Holds the number of requests since the last 10-second reset. It only changes when network
     * logging was on when the client was built.
     */
    int last10secs = 0;

    public static PulsateRequestManager getInstance(){
        return ourInstance;
    }

    /**
     * Start session and get data API network request
     */
    public void startSessionGetData(boolean withoutData, Observer<PulsateStartAndGetDataResponse> PulsateStartAndGetDataObservable){

        // The request body carries the FCM token, read at call time, together with the withoutData
        // flag.
        pulsateUserApiInterface
                .startSessionGetData(new PulsateStartAndGetDataBody(PulsateFirebaseInstanceIdService.getFcmToken(), withoutData))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PulsateStartAndGetDataObservable);
    }

    /**
     * Get data by guid API network request
     */
    public void getData(Location location, Observer<PulsateGetDataResponse> PulsateGetDataObservable){
        // The query holds the app GUID and the location as a bracketed pair. The alias is added
        // only when it is non-empty.
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("guid", PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString());
        // Latitude comes first, in Java's default double formatting; for example, 51.5 and -0.12
        // become [51.5,-0.12].
        queryParams.put("current_location", "[" + location.getLatitude() + "," + location.getLongitude() + "]");
        String alias = PulsateUtils.getUserAlias();
        if(!alias.isEmpty()){
            queryParams.put("alias", alias);
        }

        pulsateUserApiInterface
                .getData(queryParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PulsateGetDataObservable);
    }

    /**
     * Set alias API network request
     */
    public void setAlias(Observer<Object> PulsateSetAliasObservable){
        // The body is built with no arguments, so the caller chooses nothing about what is sent.
        pulsateUserApiInterface
                .setAlias(new PulsateSetAliasBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PulsateSetAliasObservable);
    }

    /**
     * Send custom events API network request
     */
    public void sendCustomEvents(List<PulsateCustomEvent> customEventListToSend, Observer<PulsateInAppNotification> PulsateInAppNotificationObservable){
        // Sends the whole list in one body and parses the reply as an in-app notification for the
        // observer.
        pulsateUserApiInterface
                .sendCustomEvents(new PulsateSendCustomEventsBody(customEventListToSend))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PulsateInAppNotificationObservable);
    }

    /**
     * Update user data API network request
     */
    public void updateUser(Observer<Object> PulsateObject){
        // Uses the same body type as endSessionUpdateData, built with the FCM token read at call
        // time; the two differ only in the API method they call.
        pulsateUserApiInterface
                .updateUser(new PulsateUpdateDataBody(PulsateFirebaseInstanceIdService.getFcmToken()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PulsateObject);
    }

    /**
     * Logout current user API network request
     */
    public void logoutCurrentUser(Observer<Object> PulsateObject){
        pulsateUserApiInterface
                .logoutCurrentUser(new PulsateLogoutBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PulsateObject);
    }

    /**
     * End session and update user data API network request
     */
    public void endSessionUpdateData(Observer<Object> PulsateObject){
        pulsateUserApiInterface
                .endSessionAndUpdateData(new PulsateUpdateDataBody(PulsateFirebaseInstanceIdService.getFcmToken()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PulsateObject);

    }

    /**
     * Set location setting API network request
     */
    public void setLocationSettings(boolean enable){
        // Only schedules PulsateSetLocationUpdatesJob with the alias read now. Nothing is sent
        // here; the overload with an Observer is the one that calls the API.
        PulsateSetLocationUpdatesJob.scheduleJob(PulsateUtils.getUserAlias(), enable);
    }

    /**
     * Set location setting API network request
     */
    public void setLocationSettings(String alias, boolean enable, Observer<Object> PulsateObject){
        // Sends at once, using the alias the caller passes in rather than the stored one.
        pulsateUserApiInterface
                .setLocationSettings(new PulsateSetLocationTrackingBody(alias, enable))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PulsateObject);
    }

    /**
     * Set push notification preference API network request
     */
    public void setPushPreferences(boolean optedOut){
        // Schedules PulsateSetPushPreferencesJob with the current alias instead of sending
        // anything now.
        PulsateSetPushPreferencesJob.scheduleJob(PulsateUtils.getUserAlias(), optedOut);
    }

    /**
     * Set push notification preference API network request
     */
    public void setPushPreferences(String alias, boolean optedOut, Observer<Object> PulsateObject){
        pulsateUserApiInterface
                .setPushPreferences(new PulsateSetPushPreferencesBody(alias, optedOut))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PulsateObject);
    }

    /**
     * Set privacy preference API network request
     */
    public void setPrivacy(String privacyType){
        // Schedules PulsateSetPrivacyJob with the current alias instead of sending anything now.
        PulsateSetPrivacyJob.scheduleJob(PulsateUtils.getUserAlias(), privacyType);
    }

    /**
     * Set privacy preference API network request
     */
    public void setPrivacy(String alias,String privacyType,Observer<Object> PulsateObject){
        pulsateUserApiInterface
                .setPrivacy(new PulsateSetPrivacyBody(alias, privacyType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PulsateObject);
    }

    /**
     * Send beacon event API network request
     */
    public void sendBeaconEvent(Beacon beacon, String eventType){
        // Schedules PulsateSendBeaconJob with the beacon and event type; no alias is passed.
        PulsateSendBeaconJob.scheduleJob(beacon, eventType);
    }

    /**
     * Send beacon event API network request
     */
    public void sendBeaconEvent(Beacon beacon, String eventType, Observer<Object> PulsateObject){
        pulsateUserApiInterface
                .sendBeaconEvents(new PulsateSendBeaconEventsBody(beacon, eventType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PulsateObject);
    }

    /**
     * Send geofence event API network request
     */
    public void sendGeofenceEvent(String geofenceGuid, String regionName, int geoTransactionType){
        // The job also receives the region name, but the direct overload below takes no region
        // name and sends only the guid and the transition type.
        PulsateSendGeofenceJob.scheduleJob(geofenceGuid, regionName, geoTransactionType);
    }

    /**
     * Send geofence events API network request
     */
    public void sendGeofenceEvent(String geofenceGuid, int geoTransactionType, Observer<Object> PulsateObject){
        pulsateUserApiInterface
                .sendGeofenceEvent(new PulsateSendGeofenceEventsBody(geofenceGuid, geoTransactionType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PulsateObject);
    }

    /*
    * Inbox Api Requests
    * */

    public void archiveInboxItem(String campaignGuid, String type, Observer<Object> observer){
        pulsateInboxApiInterface.archiveInboxItem(new PulsateArchiveBody(campaignGuid, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Returns a cold Observable, so no request goes out until the caller subscribes, and each
     * subscription sends it again. per_page is 0 when page is 0 and 10 otherwise; for example,
     * page 0 sends per_page 0 and page 2 sends per_page 10.
     */
    public Observable<PulsateInboxResponse> getInbox(int page){
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("guid", PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString());
        queryParams.put("page", page + "");
        queryParams.put("per_page", page == 0 ? "0" : "10");
        String alias = PulsateUtils.getUserAlias();
        if(!alias.isEmpty()){
            queryParams.put("alias", alias);
        }
        // delay holds each successful response for 500 ms before passing it on. With this overload
        // errors are not delayed, so a failure reaches the subscriber at once.
        return pulsateInboxApiInterface.getInbox(queryParams)
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PulsateInboxItemResponse> getInboxItem(String itemGuid, String type){
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("guid", PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString());
        // The bracketed names item[guid] and item[type] are used as literal map keys.
        queryParams.put("item[guid]", itemGuid);
        queryParams.put("item[type]", type);
        String alias = PulsateUtils.getUserAlias();
        if(!alias.isEmpty()){
            queryParams.put("alias", alias);
        }
        return pulsateInboxApiInterface.getInboxItem(queryParams)
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void getUnreadMessages(Observer<PulsateInboxResponse> observer){
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("guid", PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString());
        // Asks for page 1 with one item per page and no added delay, then hands the whole inbox
        // response to the observer.
        queryParams.put("page", "1");
        queryParams.put("per_page", "1");
        String alias = PulsateUtils.getUserAlias();
        if(!alias.isEmpty()){
            queryParams.put("alias", alias);
        }
        pulsateInboxApiInterface.getInbox(queryParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void getThreadMessages(boolean isTalk, String guid, Observer<PulsateGetMessageResponse> observer){
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("guid", PulsateInjector.INSTANCE.getAppDataComponent().applicationGUID().toString());
        // isTalk decides which key carries guid: true sends it as talk_guid and false as
        // campaign_guid, so only one of the two is ever set.
        if(isTalk){
            queryParams.put("talk_guid", guid);
        }else{
            queryParams.put("campaign_guid", guid);
        }
        String alias = PulsateUtils.getUserAlias();
        if(!alias.isEmpty()){
            queryParams.put("alias", alias);
        }
        pulsateInboxApiInterface.getThreadMessages(queryParams)
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void sendNewThread(String category, String subject, String message, Observer<PulsateCreateThreadResponse> observer){
        // Sends category, subject and message in one body, with no added delay, unlike sendMessage
        // and the inbox reads.
        pulsateInboxApiInterface.sendNewThread(new PulsateCreateNewThreadBody(category, subject, message))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void sendMessage(boolean isTalk, String guid, String content, Observer<PulsateMessageResponse> observer){
        // isTalk and guid go into the body unchanged, and the reply is delayed 500 ms like the
        // inbox reads.
        pulsateInboxApiInterface.sendMessage(new PulsateSendMessageBody(isTalk, guid, content))
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
