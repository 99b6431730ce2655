/*
 * Handles inline replies typed into a notification. It reads the reply text from the RemoteInput
 * results under "key_text_reply" and sends it with ThreadUtils. When "d" is "card" the reply goes
 * out as a card message, and any other value sends it as a thread message. The notification tagged
 * "PULSATE" with id guid.hashCode() is cancelled whether the send succeeds or fails. All the work
 * happens in onStartCommand, so onHandleIntent stays empty.
 */
package com.obvora.internal.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;

import com.obvora.internal.data.network.entities.response.inbox.messages.PulsateMessageResponse;
import com.obvora.internal.messaging.inbox.thread.ThreadUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class PulsateHelperService extends IntentService {

  public PulsateHelperService() {
    super("PulsateHelperService");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    Bundle extras = intent.getExtras();
    if (extras != null) {

      final String guid = extras.getString("guid", "");
      String destination = extras.getString("d", "");


      CharSequence charSequence = getMessageText(intent);
      // Without a reply result there is nothing to send, so the service returns without calling
      // ThreadUtils.
      if (charSequence == null){
        return START_NOT_STICKY;
      }

      if (destination.equals("card"))
      {
        ThreadUtils.sendMessageForCard(guid, charSequence.toString(), new Observer<PulsateMessageResponse>() {
          @Override
          public void onSubscribe(Disposable d) {
          }

          @Override
          public void onNext(PulsateMessageResponse pulsateMessageResponse) {
            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(PulsateHelperService.this);
            // The tag and id must match the ones used when the notification was posted; a missing
            // guid gives "".hashCode(), which is 0.
            mNotificationManager.cancel("PULSATE", guid.hashCode());
          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(PulsateHelperService.this);
            // Cancelling on error as well means a failed send still removes the notification, and
            // the reply text is not kept or retried.
            mNotificationManager.cancel("PULSATE", guid.hashCode());

          }

          @Override
          public void onComplete() {

          }
        });

      }
      else {
        // Any destination other than "card" takes this branch, including "" when the extra is
        // missing.
        ThreadUtils.sendMessage(guid, charSequence.toString(), new Observer<PulsateMessageResponse>() {
          @Override
          public void onSubscribe(Disposable d) {
          }

          @Override
          public void onNext(PulsateMessageResponse pulsateMessageResponse) {
            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(PulsateHelperService.this);
            mNotificationManager.cancel("PULSATE", guid.hashCode());
          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(PulsateHelperService.this);
            mNotificationManager.cancel("PULSATE", guid.hashCode());

          }

          @Override
          public void onComplete() {

          }
        });
      }
    }

    // START_NOT_STICKY tells the system not to restart the service if it is killed, so an
    // interrupted reply is not delivered again.
    return START_NOT_STICKY;
  }

  @Override
  protected void onHandleIntent(Intent intent) {

  }

  /**
   * getResultsFromIntent returns null when the intent carries no RemoteInput results, which makes
   * onStartCommand skip the send.
   */
  private CharSequence getMessageText(Intent intent) {
    Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
    if (remoteInput != null) {
      return remoteInput.getCharSequence("key_text_reply");
    }
    return null;
  }
}
