/*
 * Reacts to FCM token refreshes. On each refresh it makes sure the notification channel exists,
 * then fetches the current token, logs it and stores it in shared preferences under
 * "PulsateFcmToken". getFcmToken reads the same key back, so the key and the flag passed with it
 * must stay the same in both places.
 */
package com.obvora.internal.messaging.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obvora.R;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.debug.PulsateDebugLogs;

public class PulsateFirebaseInstanceIdService extends FirebaseInstanceIdService {
  @Override
  public void onTokenRefresh() {
    // This runs on every refresh. NotificationManager accepts a channel whose id already exists
    // and only updates its name and description, so repeating it does not create duplicates.
    createChannels();

    // Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();

    PulsateDebugLogs.showLog(PulsateDebugLogs.LOG_PULSATE_MANAGER, "FCM", "Refreshed token: " + refreshedToken);

    // The key and the false flag here must match the pair used in getFcmToken, or the stored token
    // will not be found.
    PulsateSharedPreferences.getInstance().addData("PulsateFcmToken", refreshedToken, false);
  }

  private void createChannels() {
    // Create channel to show notifications.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String notificationChannelId = getString(R.string.pulsate_notification_channel_id);
      String notificationChannelName = getString(R.string.pulsate_notification_channel_name);
      String notificationChannelDesc = getString(R.string.pulsate_notification_channel_description);

      NotificationChannel pulsateNotificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
      pulsateNotificationChannel.setDescription(notificationChannelDesc);
      pulsateNotificationChannel.enableVibration(true);
      // The first value is the delay before vibrating, and the rest alternate between on and off
      // durations in milliseconds. Here it waits 100 ms, vibrates 200 ms, pauses 300 ms, and so on
      // through the array.
      pulsateNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      if (notificationManager != null) {
        notificationManager.createNotificationChannel(pulsateNotificationChannel);
      }
    }
  }

  /**
   * Static accessor that returns whatever onTokenRefresh last stored.
   */
  public static String getFcmToken() {
    return PulsateSharedPreferences.getInstance().getString("PulsateFcmToken", false);
  }
}
