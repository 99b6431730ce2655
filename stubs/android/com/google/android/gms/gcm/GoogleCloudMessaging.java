package com.google.android.gms.gcm;

/*
 * Stand-in for Google Play services' legacy GoogleCloudMessaging (play-services-gcm is not served).
 * The app's services only declare a field of this type and call none of its methods.
 */
public class GoogleCloudMessaging {
}
