/*
 * Shows one inbox item, looked up by campaign guid, in a list behind a progress bar. The guid,
 * expiry and open flag come from getInstance's arguments or from saved state, and
 * onSaveInstanceState writes them back. Each onStart either shows an expiry dialog or requests the
 * item. InboxItemObserver receives the item and passes it to setupLists. setupLists schedules
 * ListSetupTask, which attaches the adapter, and then ProgressHideTask, which reveals the list;
 * onStop cancels any tasks still pending.
 */
package com.obvora.internal.messaging.inbox.card;

import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvora.R;
import com.obvora.databinding.ActivityCardFrontFragmentBinding;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.network.PulsateRequestManager;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxItemResponse;
import com.obvora.internal.messaging.inbox.InboxRecyclerAdapter;
import com.obvora.internal.messaging.inbox.PulsateInboxManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class CardFrontFragment extends Fragment {

  private String TAG = "CardFrontActivity";

  private PulsateInboxManager pulsateInboxManager;
  private String expiry;

  String campaign_guid;

  /**
   * True when the next successful load should record an open. getInstance sets it, and
   * InboxItemObserver clears it after the first record. Because it is saved with the instance
   * state, a recreated fragment does not record the open again.
   */
  boolean shouldSendOpen;

  private Timer setupTimer;

  ActivityCardFrontFragmentBinding mBinding;
  InboxRecyclerAdapter mAdapter;

  /**
   * expiry is stored as a string and parsed later in onStart, so it must hold whole seconds since
   * the epoch, with "0" meaning no expiry.
   */
  public static CardFrontFragment getInstance(String campaign_guid, String expiry) {
    CardFrontFragment fragment = new CardFrontFragment();
    Bundle bundle = new Bundle();
    bundle.putString("guid", campaign_guid);
    bundle.putString("expiry", expiry);
    bundle.putBoolean("shouldSendOpen", true);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pulsateInboxManager = PulsateInjector.INSTANCE.getInboxManagerComponent().inboxManager();
    // Saved state is checked before the arguments, because the arguments still carry
    // shouldSendOpen=true. Restoring from them would send the open a second time after recreation.
    if (savedInstanceState != null) {
      this.campaign_guid = savedInstanceState.getString("guid");
      this.expiry = savedInstanceState.getString("expiry");
      this.shouldSendOpen = savedInstanceState.getBoolean("shouldSendOpen");
    } else if (getArguments() != null) {
      this.campaign_guid = getArguments().getString("guid");
      this.expiry = getArguments().getString("expiry");
      this.shouldSendOpen = getArguments().getBoolean("shouldSendOpen");
    }
  }

  @Override public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putString("guid", campaign_guid);
    bundle.putString("expiry", expiry);
    bundle.putBoolean("shouldSendOpen", shouldSendOpen);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The binding is assigned before the three setup calls because each of them reads views
    // through mBinding.
    mBinding = DataBindingUtil.inflate(inflater, R.layout.activity_card_front_fragment, container, false);
    setupViewListeners();
    setColors();
    setupRecyclerView();

    return mBinding.getRoot();
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onPause(){
    super.onPause();
  }

  @Override
  public void onStart() {
    super.onStart();
    // now is in seconds, to match expiry. For example, with expiry "1700" and now 1800, the first
    // check passes (1700 != 0) and so does the second (1700 < 1800), so the dialog is shown and no
    // data is requested.
    long now = System.currentTimeMillis() / 1000L;
    if (Long.parseLong(expiry) != 0 && Long.parseLong(expiry) < now) {
      new AlertDialog.Builder(getActivity())
          .setTitle("Notification Expired")
          .setMessage("This notification has expired.")
          .setPositiveButton(android.R.string.ok, (dialog1, which) -> getActivity().onBackPressed())
          .show();
    } else {
      // This runs on every onStart, so returning to the screen fetches the item again. Each fetch
      // ends in a new setupLists call.
      requestCardData();
    }
  }

  @Override public void onStop() {
    super.onStop();
    // Cancelling stops the adapter and reveal tasks from running while the fragment is stopped.
    // Nulling the field lets setupLists start a fresh Timer, since a cancelled Timer accepts no
    // further tasks.
    if (setupTimer != null) {
      setupTimer.cancel();
      setupTimer = null;
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    pulsateInboxManager.loadData();
  }

  public void setupViewListeners() {
    mBinding.menuBackArrow.setOnClickListener((view) -> {
      getActivity().onBackPressed();
    });
  }

  public void setupRecyclerView() {
    mBinding.activityCardFrontContent.recyclerView.setHasFixedSize(true);
    // The list is kept INVISIBLE while the progress bar shows, until ProgressHideTask swaps the
    // two.
    mBinding.activityCardFrontContent.recyclerView.setVisibility(View.INVISIBLE);
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
    mLayoutManager.setInitialPrefetchItemCount(10);
    mBinding.activityCardFrontContent.recyclerView.setLayoutManager(mLayoutManager);
  }

  public void setColors() {
    PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
    int backColor = ContextCompat.getColor(getActivity(), R.color.pulsate_back_button_color);
    Drawable drawable = mBinding.menuBackArrow.getDrawable();
    // SRC_ATOP paints the configured color only where the arrow drawable is already opaque, so the
    // icon keeps its shape and only its color changes.
    drawable.setColorFilter(backColor, mMode);
    mBinding.menuBackArrow.setImageDrawable(drawable);
  }

  private void requestCardData() {
    // The observer keeps a reference to this fragment and later calls back into setupLists.
    PulsateRequestManager.getInstance().getInboxItem(campaign_guid, "campaign")
        .subscribe(new InboxItemObserver(this));
  }

  // Sets the adapter shortly after loading, then swaps the progress bar for the list.
  final void setupLists(List<PulsateInboxItemResponse> inboxObjects) {
    // Each call replaces the previous Timer thread, which is also cancelled in onStop. The 100 ms
    // adapter task is scheduled well before the 1500 ms reveal, so the list normally has content
    // when shown.
    if (setupTimer != null) {
      setupTimer.cancel();
    }
    setupTimer = new Timer("setupListsTimer1", false);
    TimerTask timerTask0 = new ListSetupTask(this, inboxObjects);
    setupTimer.schedule(timerTask0,100);
    TimerTask timerTask = new ProgressHideTask(this);
    setupTimer.schedule(timerTask,1500);
  }
}
