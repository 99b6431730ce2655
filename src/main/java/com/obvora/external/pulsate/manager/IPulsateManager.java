/*
 * Declares the public operations of the manager that PulsateFactory returns; PulsateManager
 * implements it, since the factory returns that class through this type. The methods cover session
 * start and logout, user attributes and profile fields, events, feature toggles for notifications,
 * location and beacons, and listener registration.
 */
package com.obvora.external.pulsate.manager;

import android.location.Location;
import android.support.annotation.Nullable;
import android.view.View;

import com.obvora.external.pulsate.listener.IPulsateBeaconRangeNotifierListener;
import com.obvora.external.pulsate.listener.IPulsateGeofenceListener;
import com.obvora.external.pulsate.listener.IPulsateRequestListener;
import com.obvora.external.pulsate.listener.IPulsateUnreadCountUpdateListener;
import com.obvora.external.pulsate.listener.IPulsateUserUnauthorizedListener;
import com.obvora.internal.util.AuthorizationData;

import java.util.Date;
import java.util.List;

public interface IPulsateManager {
    /**
     * PulsateFactory calls this on the existing manager when getInstance receives valid
     * AuthorizationData after the manager has already been built.
     */
    void setAuthorizationData(AuthorizationData authorizationData);

    void startPulsateSession(@Nullable IPulsateRequestListener listener);

    void startPulsateSessionForAlias(String alias, @Nullable IPulsateRequestListener listener);

    void logoutCurrentAlias(IPulsateRequestListener listener);

    void setUnreadCountUpdateListener(IPulsateUnreadCountUpdateListener unreadCountUpdateListener);

    void setOnInboxRightButtonClickListener(View.OnClickListener onInboxRightButtonClickListener);

    int getPrivacy();

    void setPrivacy(int privacy);

    void showFeed();

    /**
     * The five createAttribute overloads are chosen at compile time by the static type of the
     * value, e.g. createAttribute("age", 30) binds to the int version and createAttribute("score",
     * 1.5f) to the float one.
     */
    void createAttribute(String name, boolean booleanValue);

    void createAttribute(String name, Date dateValue);

    void createAttribute(String name, String stringValue);

    void createAttribute(String name, int intValue);

    void createAttribute(String name, float floatValue);

    /**
     * Counters take a name and an int amount, separate from the attribute setters above.
     */
    void incrementCounter(String name, int amount);

    void decrementCounter(String name, int amount);

    void forceAttributeSync();

    void useInitialsForUserAvatar(boolean useInitials);

    void updateGender(int indexValue);

    void updateAge(String dateOfBirthValue);

    void updateFirstName(String firstNameValue);

    void updateLastName(String lastNameValue);

    void updateEmail(String emailValue);

    void setUserAuthorized(boolean userAuthorized);

    boolean isUserAuthorized();

    void setUserUnauthorizedListener(IPulsateUserUnauthorizedListener userUnauthorizedListener);

    void showLastUnauthorizedMessage();

    boolean isNewThreadButtonEnabled();

    void setNewThreadButtonEnabled(boolean enabled);

    void createEvent(String identifier);

    void createEvents(List<String> identifiers);

    boolean isMicrofencingEnabled();

    void setMicrofencingEnabled(boolean enabled);

    Location getLastKnownLocation();

    boolean isLocationWithBeaconEvents();

    void sendLocationWithBeaconEvents(boolean enabled);

    void setBeaconRangeNotifier(IPulsateBeaconRangeNotifierListener beaconRangeListener);

    boolean isInAppNotificationEnabled();

    void setInAppNotificationEnabled(boolean enabled);

    boolean isPushNotificationEnabled();

    void setPushNotificationEnabled(boolean enabled);

    boolean isLocationUpdatesEnabled();

    void setLocationUpdatesEnabled(boolean enabled);

    void showLastInAppNotification();

    void setGeofenceListener(IPulsateGeofenceListener geofenceListener);
}
