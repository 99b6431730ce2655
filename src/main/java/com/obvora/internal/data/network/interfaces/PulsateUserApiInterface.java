/*
 * Declares the session, user and event calls of the mobile API as Retrofit methods, so Retrofit
 * builds the implementation and serialises each @Body object with the converter the Retrofit
 * instance was built with. Three calls hand back parsed models: starting a session, getting data
 * and sending custom events. The other nine are typed Object, so their answer bodies are not
 * modelled and callers can only wait for success or failure.
 */
package com.obvora.internal.data.network.interfaces;

import com.obvora.internal.data.network.entities.request.PulsateLogoutBody;
import com.obvora.internal.data.network.entities.request.PulsateSetAliasBody;
import com.obvora.internal.data.network.entities.request.PulsateSetLocationTrackingBody;
import com.obvora.internal.data.network.entities.request.PulsateSetPrivacyBody;
import com.obvora.internal.data.network.entities.request.PulsateSetPushPreferencesBody;
import com.obvora.internal.data.network.entities.request.event.PulsateSendBeaconEventsBody;
import com.obvora.internal.data.network.entities.request.event.PulsateSendCustomEventsBody;
import com.obvora.internal.data.network.entities.request.event.PulsateSendGeofenceEventsBody;
import com.obvora.internal.data.network.entities.request.session.PulsateStartAndGetDataBody;
import com.obvora.internal.data.network.entities.request.updateuser.PulsateUpdateDataBody;
import com.obvora.internal.data.network.entities.response.session.PulsateGetDataResponse;
import com.obvora.internal.data.network.entities.response.session.PulsateStartAndGetDataResponse;
import com.obvora.internal.data.network.entities.response.session.inappnotification.PulsateInAppNotification;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

/**
 * Retrofit service for the session, user and event endpoints. Like the Inbox service, every call
 * returns an RxJava Observable that runs once it is subscribed, and the paths resolve against the
 * host of the base URL.
 */
public interface PulsateUserApiInterface {
    /**
     * POST that both starts the session and carries back its data in one round trip.
     */
    @POST("/api/mobile/v2/sessions/start_session")
    Observable<PulsateStartAndGetDataResponse> startSessionGetData(@Body PulsateStartAndGetDataBody body);

    /**
     * A GET has no body, so the parameters go in the query string: each map entry becomes one
     * name=value pair that Retrofit URL-encodes, so {lat=1.5} adds ?lat=1.5. Retrofit rejects a
     * null key or value in the map.
     */
    @GET("/api/mobile/v2/sessions/get_data")
    Observable<PulsateGetDataResponse> getData(@QueryMap Map<String, String> params);

    /**
     * Takes the same body type as updateUser, so the data sent when the session ends has the same
     * shape as a plain user update.
     */
    @PUT("/api/mobile/v2/sessions/end_session")
    Observable<Object> endSessionAndUpdateData(@Body PulsateUpdateDataBody body);

    @PUT("/api/mobile/v2/users/set_alias")
    Observable<Object> setAlias(@Body PulsateSetAliasBody body);

    @PUT("/api/mobile/v2/users/update")
    Observable<Object> updateUser(@Body PulsateUpdateDataBody body);

    /**
     * PUT with a body rather than a GET or DELETE, so the logout details travel as JSON.
     */
    @PUT("/api/mobile/v2/users/logout")
    Observable<Object> logoutCurrentUser(@Body PulsateLogoutBody body);

    @PUT("/api/mobile/v2/users/location_tracking")
    Observable<Object> setLocationSettings(@Body PulsateSetLocationTrackingBody body);

    @PUT("/api/mobile/v2/users/push_preferences")
    Observable<Object> setPushPreferences(@Body PulsateSetPushPreferencesBody body);

    @PUT("/api/mobile/v2/users/privacy")
    Observable<Object> setPrivacy(@Body PulsateSetPrivacyBody body);

    /**
     * The one event call whose answer is parsed, as an in-app message sent back in reply to the
     * events.
     */
    @POST("/api/mobile/v2/events/custom_events")
    Observable<PulsateInAppNotification> sendCustomEvents(@Body PulsateSendCustomEventsBody body);

    /**
     * Beacon and geofence events are both fire-and-report: their answers come back typed Object.
     */
    @POST("/api/mobile/v2/events/beacon_events")
    Observable<Object> sendBeaconEvents(@Body PulsateSendBeaconEventsBody body);

    @POST("/api/mobile/v2/events/geofence_events")
    Observable<Object> sendGeofenceEvent(@Body PulsateSendGeofenceEventsBody body);
}
