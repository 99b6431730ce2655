/*
 * Runs about 1500 ms after setupLists. On the UI thread it hides the progress bar and shows the
 * list that ListSetupTask filled.
 */
package com.obvora.internal.messaging.inbox.card;

import android.view.View;

import java.util.TimerTask;

class ProgressHideTask extends TimerTask {
  final CardFrontFragment fragment;

  ProgressHideTask(CardFrontFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void run() {
    if (fragment.getActivity() == null) return;
    fragment.getActivity().runOnUiThread(() -> {
      // The activity is checked again here because the fragment may have detached after the
      // runnable was posted.
      if (fragment.getActivity() == null) return;
      fragment.mBinding.activityCardFrontContent.progressBar.setVisibility(View.GONE);
      fragment.mBinding.activityCardFrontContent.recyclerView.setVisibility(View.VISIBLE);
    });
  }
}
