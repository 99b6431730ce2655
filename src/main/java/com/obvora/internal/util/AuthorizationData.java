/*
 * Holds an app ID and key pair. Construction throws IllegalStateException unless both are non-null
 * and exactly 64 characters long, checked in order, so a null ID is reported before any problem
 * with the key.
 */
package com.obvora.internal.util;

public class AuthorizationData {

    public static final String TAG = "AuthorizationData";
    public final String APP_ID;
    public final String APP_KEY;

    public AuthorizationData(String APP_ID, String APP_KEY) {

        if (APP_ID == null)
            throw new IllegalStateException(TAG + " - APP_ID is null");
        if (APP_KEY == null)
            throw new IllegalStateException(TAG + " - APP_KEY is null");
        if (APP_ID.length() != 64)
            throw new IllegalStateException(TAG + " - APP_ID length must be 64");
        if (APP_KEY.length() != 64)
            throw new IllegalStateException(TAG + " - APP_KEY length must be 64");


        this.APP_ID = APP_ID;
        this.APP_KEY = APP_KEY;
    }
}
