/*
 * Handles the single response for one campaign item. On success it records the first open, wraps
 * the item in a one-element list and hands that list to CardFrontFragment.setupLists. On error it
 * shows a dialog whose OK button navigates back.
 */
package com.obvora.internal.messaging.inbox.card;

import android.support.v7.app.AlertDialog;

import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxCardResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxItemResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxTalkResponse;
import com.obvora.internal.util.PulsateUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

class InboxItemObserver implements Observer<PulsateInboxItemResponse> {
  final CardFrontFragment fragment;

  InboxItemObserver(CardFrontFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onSubscribe(Disposable d) {
  }

  @Override public void onNext(PulsateInboxItemResponse pulsateInboxItemResponse) {
    // If the fragment is no longer attached to an activity, the result is dropped and no open is
    // recorded.
    if (fragment.getActivity() == null) return;
    if (fragment.shouldSendOpen) {
      // The flag is cleared before the action is saved, so later refetches from onStart do not
      // record the open again.
      fragment.shouldSendOpen = false;
      long openTime = System.currentTimeMillis() / 1000L;
      PulsateUtils.saveUserAction(fragment.campaign_guid, "campaign", openTime);
    }
    // A response that is neither a card nor a talk leaves this list empty, and setupLists still
    // runs, so the screen shows an empty list.
    List<PulsateInboxItemResponse> inboxObjects = new ArrayList<>();
    if (pulsateInboxItemResponse instanceof PulsateInboxCardResponse) {
      PulsateInboxCardResponse cardItem = (PulsateInboxCardResponse)pulsateInboxItemResponse;
      cardItem.lastInteractionAt = -1L;
      inboxObjects.add(cardItem);
    } else if (pulsateInboxItemResponse instanceof PulsateInboxTalkResponse) {
      PulsateInboxTalkResponse inboxTalkItem = (PulsateInboxTalkResponse)pulsateInboxItemResponse;
      inboxTalkItem.lastInteractionAt = -1L;
      inboxObjects.add(inboxTalkItem);
    }
    fragment.setupLists(inboxObjects);
  }

  @Override public void onError(Throwable e) {
    // The trace is printed before the attachment check, so the error is logged even when no dialog
    // can be shown.
    e.printStackTrace();
    if (fragment.getActivity() == null) return;
    new AlertDialog.Builder(fragment.getActivity())
        .setTitle("Notification Error")
        .setMessage("Downloading the notification failed.")
        .setPositiveButton(android.R.string.ok,
            (dialog, which) -> fragment.getActivity().onBackPressed())
        .show();
  }

  @Override public void onComplete() {
  }
}
