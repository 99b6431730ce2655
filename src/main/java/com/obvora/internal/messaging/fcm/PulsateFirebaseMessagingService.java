/*
 * Receives FCM messages and logs the sender. A data payload is checked for the "sender" key equal
 * to "Pulsate"; if it matches, the payload is converted with Gson into a PulsateNotification,
 * shown, and an unread-count event is posted on EventBus. A notification payload is only logged,
 * and a message can carry both kinds.
 */
package com.obvora.internal.messaging.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obvora.internal.debug.PulsateDebugLogs;
import com.obvora.internal.eventbus.data.PulsateUnreadCountUpdateEvent;
import com.obvora.internal.messaging.fcm.notification.PulsateNotification;
import com.obvora.internal.util.PulsateUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PulsateFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, "FCM", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, "FCM", "Message data payload: " + remoteMessage.getData());

            handleFcmMessage(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, "FCM", "Message Notification Body: " + remoteMessage.getNotification()
                    .getBody());
        }
    }

    /**
     * Messages whose "sender" key is missing or not exactly "Pulsate" are ignored, so nothing is
     * shown and no event is posted.
     */
    private void handleFcmMessage(Map<String, String> fcmDataPayload) {
        // Check if message is from Pulsate.
        if (fcmDataPayload.containsKey("sender") && fcmDataPayload.get("sender")
                .equals("Pulsate")) {

            // Show Pulsate Notification
            String fcmDataPayloadJson = PulsateUtils.getGson().toJson(fcmDataPayload);
            // The flat string map is serialized and parsed back so that the shared Gson instance
            // can fill a PulsateNotification from the payload keys, using whatever field mappings
            // and adapters that instance has.
            PulsateNotification pulsateNotification = PulsateUtils.getGson().fromJson(fcmDataPayloadJson, PulsateNotification.class);
            // After the notification is shown, a PulsateUnreadCountUpdateEvent goes to the default
            // EventBus so that subscribers can reload the unread count. This happens only for
            // Pulsate messages.
            pulsateNotification.createAndShow();

            // Notify to reload.
            EventBus.getDefault().post(new PulsateUnreadCountUpdateEvent());
        }
    }
}
