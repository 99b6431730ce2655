/*
 * Hands out one shared PulsateManager held in a static field, created lazily by whichever
 * getInstance overload runs first. The no-argument overload creates it without credentials. The
 * AuthorizationData overload validates the id and key first, then either creates the manager with
 * them or pushes them into the existing one through setAuthorizationData.
 */
package com.obvora.external.pulsate.factory;

import com.obvora.external.pulsate.manager.IPulsateManager;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.pulsate.managers.PulsateManager;
import com.obvora.internal.util.AuthorizationData;

/**
 * Factory that handles unique instance of PulsateManager
 *
 * Ensures single instance only
 */
public class PulsateFactory {

    private static final String TAG = "PULSATE_FACTORY";

    /**
     * Null until the first successful getInstance call and never reset afterwards, so every later
     * caller shares this object.
     */
    private static PulsateManager manager = null;

    public static IPulsateManager getInstance() {
        if (manager == null) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, TAG, "Creating new manager");
            manager = new PulsateManager();
            return manager;
        } else {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, TAG, "Returning existing manager");
            return manager;
        }
    }

    public static IPulsateManager getInstance(AuthorizationData authData) {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, TAG, "IPulsateManager getInstance(AuthorizationData authData)");

        if (authData == null) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, TAG, "authData is null");
            return null;
        }

        // Rejects an empty APP_ID or one containing a space, e.g. "my app" returns null without
        // touching the shared manager.
        if (authData.APP_ID.isEmpty() || authData.APP_ID.contains(" ")) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, TAG, "APP_ID is invalid - " + authData.APP_ID);
            return null;
        }

        // Same rule for APP_KEY, but the key itself is kept out of the log message.
        if (authData.APP_KEY.isEmpty() || authData.APP_KEY.contains(" ")) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, TAG, "APP_KEY is invalid");
            return null;
        }

        if (manager == null) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, TAG, "Creating new manager");
            manager = new PulsateManager(authData);
            return manager;
        } else {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, TAG, "Returning existing manager");
            // A reused manager takes the new credentials, so the last valid authData passed in
            // wins.
            manager.setAuthorizationData(authData);
            return manager;
        }
    }
}
