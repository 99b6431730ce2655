/*
 * Runs about 100 ms after setupLists. It switches to the UI thread, builds an InboxRecyclerAdapter
 * over the loaded items and attaches it to the fragment's list.
 */
package com.obvora.internal.messaging.inbox.card;

import android.support.v7.app.AppCompatActivity;

import com.obvora.internal.messaging.inbox.InboxRecyclerAdapter;

import java.util.List;
import java.util.TimerTask;

class ListSetupTask extends TimerTask {
  final CardFrontFragment fragment;
  final List inboxObjects;

  ListSetupTask(CardFrontFragment fragment, List inboxObjects) {
    this.fragment = fragment;
    this.inboxObjects = inboxObjects;
  }

  @Override public void run() {
    if (fragment.getActivity() == null) return;
    fragment.getActivity().runOnUiThread(() -> {
      // The activity is checked a second time on the UI thread because the fragment can detach
      // between posting the runnable and running it.
      if (fragment.getActivity() == null) return;
      fragment.mAdapter =
          new InboxRecyclerAdapter((AppCompatActivity) fragment.getActivity(), inboxObjects, true);
      fragment.mBinding.activityCardFrontContent.recyclerView.setAdapter(fragment.mAdapter);
    });
  }
}
