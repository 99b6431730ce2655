/*
 * Shows one campaign's message thread and lets the user reply to it. Each start downloads the
 * messages for `guid` through ThreadUtils and caches the response as JSON in shared preferences
 * under "GET_MESSAGES" + guid. If the download fails, the thread is rebuilt from that cache, or an
 * empty list is shown. Sending shows a "sending" label, then a sent or failed status that clears
 * after one second. The fragment registers itself with the inbox manager and with EventBus while
 * resumed, so outside code can push refreshThread or send results and connection events can show a
 * snackbar. Every Rx subscription goes into `compositeDisposable`, which is cleared in onDestroy.
 */
package com.obvora.internal.messaging.inbox.thread;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.obvora.R;
import com.obvora.databinding.ActivityCampaignResponseFragmentBinding;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.network.entities.response.inbox.messages.PulsateGetMessageResponse;
import com.obvora.internal.data.network.entities.response.inbox.messages.PulsateMessageResponse;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.eventbus.inbox.PulsateConnectionErrorEvent;
import com.obvora.internal.messaging.inbox.PulsateInboxManager;
import com.obvora.internal.messaging.inbox.thread.message.MessageRecyclerAdapter;
import com.obvora.internal.util.PulsateUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Create through getInstance so the campaign guid and position arrive as arguments; with no
 * arguments, `guid` stays empty and `adapterPosition` stays 0.
 */
public final class CardThreadFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
  @SuppressWarnings({"FieldCanBeLocal", "unused"})
  private final String TAG = "CardThreadActivity";
  /**
   * Campaign guid used for downloading, sending, hiding the notification and forming the cache
   * key, so it must be set before onStart runs.
   */
  public String guid = "";
  /**
   * Taken from each loaded response (network or cache) and passed to saveUserAction when the
   * thread is shown.
   */
  public String talk_guid = "";
  /**
   * Saved and restored with instance state under "adapterPosition", and becomes -1 when a bundle
   * lacks that key.
   */
  private int adapterPosition;
  private ActivityCampaignResponseFragmentBinding mBinding;
  private MessageRecyclerAdapter mAdapter;
  private PulsateInboxManager pulsateInboxManager;
  /**
   * Text captured when send is clicked, because the input field is cleared right away; the failure
   * path writes this copy back into the field.
   */
  private String messageToSend = "";
  /**
   * Holds the download, send and timer subscriptions so onDestroy can dispose them all at once.
   */
  private CompositeDisposable compositeDisposable = new CompositeDisposable();
  /**
   * Non-null while an offline snackbar is the latest one created; set back to null once the
   * connection returns.
   */
  private Snackbar mInternetSnackbar;

  /**
   * Hides the keyboard from whichever view holds focus; with no focused view there is no window
   * token to pass, so it returns first.
   */
  private static void hideSoftKeyboard(Activity activity) {
    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (activity.getCurrentFocus() == null) {
      return;
    }
    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
  }

  /**
   * The bundle keys must match the ones read in onCreate and written in onSaveInstanceState.
   */
  public static CardThreadFragment getInstance(String campaignGuid, int adapterPosition) {
    CardThreadFragment CardThreadFragment = new CardThreadFragment();
    Bundle bundle = new Bundle();
    bundle.putString("campaignGuid", campaignGuid);
    bundle.putInt("adapterPosition", adapterPosition);
    CardThreadFragment.setArguments(bundle);
    return CardThreadFragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Saved state is checked before arguments so a recreated fragment uses the values written by
    // onSaveInstanceState. Example: after a rotation the saved bundle is non-null and its guid is
    // used.
    if (savedInstanceState != null) {
      guid = savedInstanceState.getString("campaignGuid", "");
      adapterPosition = savedInstanceState.getInt("adapterPosition", -1);
    } else if (getArguments() != null) {
      guid = getArguments().getString("campaignGuid", "");
      adapterPosition = getArguments().getInt("adapterPosition", -1);
    }

    // The manager is used by the lifecycle callbacks below and is set to null in onDestroy.
    pulsateInboxManager = PulsateInjector.INSTANCE
            .getInboxManagerComponent()
            .inboxManager();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putString("campaignGuid", guid);
    savedInstanceState.putInt("adapterPosition", adapterPosition);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout is inflated without being attached, because the fragment manager attaches the
    // returned root view. The setup calls that follow all need the binding to exist.
    mBinding = ActivityCampaignResponseFragmentBinding.inflate(inflater, container, false);
    setupViews();
    // Setup non-view based listeners
    setupViewListeners();
    // Close keyboard onTouch outside the editText
    setupUI(mBinding.activityCampaignResponseContent.parentLayout);
    // set toolbar colors
    setColors();

    return mBinding.getRoot();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Register inbox fragment for response callbacks in the manager.
    pulsateInboxManager.setCardThreadFragment(this);
    // Register this fragment to listen for network events
    EventBus.getDefault().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hide keyboard if it should still be showing when screen goes landscape
    hideSoftKeyboard(getActivity());
    // Paired with the registration in onResume (and onStart), so the manager stops calling a
    // paused fragment.
    pulsateInboxManager.setCardThreadFragment(null);
    // Matches the register call in onResume, so the fragment is registered at most once while
    // resumed.
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onStart() {
    // Runs on every start, so returning to the thread reloads the messages and refreshes the
    // avatar each time.
    super.onStart();
    // Make sure that the avatars are up to date
    updateUserAvatar();
    // Hide the notifications if the user is in the thread
    pulsateInboxManager.hideNotification(guid);
    // Notify PulsateInboxManager that the fragment is attached
    pulsateInboxManager.setCardThreadFragment(this);
    // Get all message for campaign
    ThreadUtils.downloadAllMessageCard(guid, new Observer<PulsateGetMessageResponse>() {
      @Override
      public void onSubscribe(Disposable d) {
        compositeDisposable.add(d);
      }

      @Override
      public void onNext(PulsateGetMessageResponse pulsateGetMessageResponse) {
        Gson gson = PulsateUtils.getGson();
        // Each successful download overwrites the cached JSON for this guid, so a later start
        // without a network can still show the most recent thread.
        PulsateSharedPreferences.getInstance().addData("GET_MESSAGES" + guid, gson.toJson(pulsateGetMessageResponse), true);
        talk_guid = pulsateGetMessageResponse.talkGuid;
        setupThread(pulsateGetMessageResponse);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();

        // Try to get the messages from the sharedPreferences
        Gson gson = PulsateUtils.getGson();
        // Fallback path: the cached JSON is parsed back into a response. When fromJson yields null
        // because nothing usable is stored, the empty thread is shown instead.
        String getch_messages = PulsateSharedPreferences.getInstance().getString("GET_MESSAGES" + guid, true);
        PulsateGetMessageResponse getMessageResponse = gson.fromJson(getch_messages, PulsateGetMessageResponse.class);

        //If there is data show it
        if (getMessageResponse != null) {
          talk_guid = getMessageResponse.talkGuid;
          setupThread(getMessageResponse);
        } else {
          setupEmptyThread();
        }
      }

      @Override
      public void onComplete() {

      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Remove all disposables
    compositeDisposable.clear();

    // Clear adapter data
    if (mAdapter != null) {
      // Empties the adapter before it is detached from the list.
      mAdapter.setData(new ArrayList<>());
      mAdapter.notifyDataSetChanged();
    }
    // Remove adapter and scroll listener
    mBinding.activityCampaignResponseContent.recyclerView.setAdapter(null);
    mBinding.activityCampaignResponseContent.recyclerView.addOnScrollListener(null);
    mBinding.activityCampaignResponseContent.recyclerView.clearOnScrollListeners();
    mBinding.activityCampaignResponseContent.recyclerView.removeAllViews();
    mAdapter = null;

    // Tell the PulsateInboxManager that there is no longer a reference to this listener
    pulsateInboxManager.inboxFragmentUpdateCardPosition(guid, "campaign");
    pulsateInboxManager.setCardThreadFragment(null);
    pulsateInboxManager = null;

    //Remove circular loading bar
    mBinding.activityCampaignResponseContent.progressBar.setOnClickListener(null);
    // Stops the indeterminate progress animation.
    mBinding.activityCampaignResponseContent.progressBar.setIndeterminate(false);
  }

  /**
   * Pulling the list down calls onRefresh. The four color resources are the colors the refresh
   * spinner cycles through.
   */
  private void setupViews() {
    mBinding.activityCampaignResponseContent.swipeRefreshLayout.setOnRefreshListener(this);
    mBinding.activityCampaignResponseContent.swipeRefreshLayout.setColorSchemeResources(
            android.R.color.black,
            android.R.color.darker_gray,
            android.R.color.white,
            android.R.color.black
    );
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
    // Asks the layout manager to prefetch up to 10 items during the first layout pass.
    mLayoutManager.setInitialPrefetchItemCount(10);
    mBinding.activityCampaignResponseContent.recyclerView.setLayoutManager(mLayoutManager);
    updateUserAvatar();
  }

  private void setupViewListeners() {
    // The text is copied into `messageToSend` before the field is cleared; sendMessage reads only
    // that copy.
    mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        messageToSend = mBinding.activityCampaignResponseContent.activityThreadBottomBar.messageText.getText().toString();
        mBinding.activityCampaignResponseContent.activityThreadBottomBar.messageText.setText("");
        sendMessage();
      }
    });
    mBinding.activityCampaignResponseContent.activityThreadBottomBar.messageText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The send button shows only while the field holds text. INVISIBLE keeps its layout space,
        // so the bar does not shift. Example: typing "h" shows the button, and deleting it hides
        // the button again.
        if (s.length() > 0) {
          mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendBtn.setVisibility(View.VISIBLE);
        } else {
          mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendBtn.setVisibility(View.INVISIBLE);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    mBinding.acrfToolbarTitle.setVisibility(View.VISIBLE);
    mBinding.acrfToolbarBackButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Back navigation is handed to the host activity's normal back handling.
        getActivity().onBackPressed();
      }
    });

  }

  /**
   * Tints the back-button drawable and the send-button drawable with configured colors. SRC_ATOP
   * keeps each icon's shape and replaces its color.
   */
  public void setColors() {
    PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
    int color;

    // toolbar
    color = ContextCompat.getColor(getActivity(), R.color.pulsate_back_button_color);
    Drawable drawable = mBinding.acrfToolbarBackButton.getDrawable();
    drawable.setColorFilter(color, mMode);
    mBinding.acrfToolbarBackButton.setImageDrawable(drawable);

    // Image for send button
    color = ContextCompat.getColor(getActivity(), R.color.pulsate_thread_send_button_color);
    drawable = mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendBtn.getDrawable();
    drawable.setColorFilter(color, mMode);
    mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendBtn.setImageDrawable(drawable);
  }

  /**
   * Walks the view tree depth-first. Every view except an EditText gets a touch listener that
   * hides the keyboard, so tapping the input itself leaves the keyboard open. Each listener
   * returns false, so the touch still reaches the view's own handling.
   */
  private void setupUI(View view) {
    // Add a touch listener to the parent to close any open keyboard
    if (!(view instanceof EditText)) {
      view.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
          hideSoftKeyboard(getActivity());
          return false;
        }
      });
    }
    //If the view is a ViewGroup (parent) search til no more children are found
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View innerView = ((ViewGroup) view).getChildAt(i);
        setupUI(innerView);
      }
    }
  }

  /**
   * Download callbacks can arrive after the fragment has left its activity, so the method returns
   * early to avoid touching the adapter and views.
   */
  private void setupThread(PulsateGetMessageResponse getMessageResponse) {
    if (getActivity() == null) {
      return;
    }
    // Event track the action of viewing the thread
    PulsateUtils.saveUserAction(talk_guid, "talk", System.currentTimeMillis() / 1000L);
    //Make sure that the avatars are up to date
    updateUserAvatar();
    // Each load builds a new adapter, replacing any earlier one.
    mAdapter = new MessageRecyclerAdapter(getActivity(), getMessageResponse.messages);
    mBinding.activityCampaignResponseContent.recyclerView.setAdapter(mAdapter);
    // Scroll recyclerView to last position
    mBinding.activityCampaignResponseContent.recyclerView.post(new Runnable() {
      @Override
      public void run() {
          // `mAdapter` is set to null in onDestroy, so a runnable that runs after teardown does
          // nothing.
          if (mBinding.activityCampaignResponseContent.recyclerView != null && mAdapter != null) {
            mBinding.activityCampaignResponseContent.recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            mBinding.activityCampaignResponseContent.recyclerView.setVisibility(View.VISIBLE);
            mBinding.activityCampaignResponseContent.progressBar.setVisibility(View.GONE);
          }

      }
    });
    // Runs before the posted runnable, so the list is hidden until it has been scrolled to the
    // bottom.
    mBinding.activityCampaignResponseContent.recyclerView.setVisibility(View.INVISIBLE);
  }

  /**
   * Used when neither the network nor the cache gives messages. It shows an empty list with the
   * same reveal-after-layout step, but without scrolling or recording a view action.
   */
  private void setupEmptyThread() {
    //Make sure that the avatars are up to date
    updateUserAvatar();
    mAdapter = new MessageRecyclerAdapter(getActivity(), new ArrayList<>());
    mBinding.activityCampaignResponseContent.recyclerView.setAdapter(mAdapter);
    // Show the list once it has been laid out
    mBinding.activityCampaignResponseContent.recyclerView.post(new Runnable() {
      @Override
      public void run() {
          if (mBinding.activityCampaignResponseContent.recyclerView != null && mAdapter != null) {
            mBinding.activityCampaignResponseContent.recyclerView.setVisibility(View.VISIBLE);
            mBinding.activityCampaignResponseContent.progressBar.setVisibility(View.GONE);
          }

      }
    });
    mBinding.activityCampaignResponseContent.recyclerView.setVisibility(View.INVISIBLE);
  }

  /**
   * Pull-to-refresh downloads again and updates the existing adapter in place rather than building
   * a new one. If no adapter exists yet, only the spinner and avatar react. This path does not
   * update the cache.
   */
  @Override
  public void onRefresh() {
    ThreadUtils.downloadAllMessageCard(guid, new Observer<PulsateGetMessageResponse>() {
      @Override
      public void onSubscribe(Disposable d) {
        compositeDisposable.add(d);
      }

      @Override
      public void onNext(PulsateGetMessageResponse response) {
        // The spinner is stopped in onNext, onError and onComplete, so it stops whichever way the
        // stream ends.
        mBinding.activityCampaignResponseContent.swipeRefreshLayout.setRefreshing(false);
        if (mAdapter != null) {
          mAdapter.setData(response.messages);
          mAdapter.notifyDataSetChanged();
        }
        updateUserAvatar();
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
        if (getActivity() == null) {
          return;
        }

        mBinding.activityCampaignResponseContent.swipeRefreshLayout.setRefreshing(false);
      }

      @Override
      public void onComplete() {
        if (getActivity() == null) {
          return;
        }

        mBinding.activityCampaignResponseContent.swipeRefreshLayout.setRefreshing(false);
      }
    });
  }

  /**
   * Public entry for pushing a new response into an open thread. It expects `mAdapter` to exist
   * already, which setupThread or setupEmptyThread ensures.
   */
  public void refreshThread(PulsateGetMessageResponse response) {
    mBinding.activityCampaignResponseContent.swipeRefreshLayout.setRefreshing(false);
    mAdapter.setData(response.messages);
    mAdapter.notifyDataSetChanged();
    updateUserAvatar();
    // timer emits a single 0L after one second and then completes, so the scroll work is placed in
    // onComplete. observeOn delivers that callback on the main thread, which the view calls need.
    Observable.timer(1, TimeUnit.SECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Long>() {
              @Override
              public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
              }

              @Override
              public void onNext(Long aLong) {

              }

              @Override
              public void onError(Throwable e) {

              }

              @Override
              public void onComplete() {
                LinearLayoutManager manager = (LinearLayoutManager) mBinding.activityCampaignResponseContent.recyclerView.getLayoutManager();
                //noinspection ConstantConditions
                if ((manager.findLastVisibleItemPosition() + 3) > mAdapter.getItemCount() - 1) {
                  mBinding.activityCampaignResponseContent.recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                } else {
                  mBinding.activityCampaignResponseContent.recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                }
              }
            });
  }

  /**
   * Hides the keyboard first, using HIDE_NOT_ALWAYS. Only the exact empty string is skipped, so a
   * message of spaces is still sent.
   */
  private void sendMessage() {
    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (getActivity().getCurrentFocus() == null) {
      return;
    }
    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    if (messageToSend.equals("")) {
      return;
    }

    mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendingTextview.setText(getString(R.string.pulsate_sending_message));
    mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendingTextview.setVisibility(View.VISIBLE);

    // The result is routed to sendMessageSuccess or sendMessageFailure, which are public and can
    // also be called from outside.
    ThreadUtils.sendMessageForCard(guid, messageToSend, new Observer<PulsateMessageResponse>() {
      @Override
      public void onSubscribe(Disposable d) {
        compositeDisposable.add(d);
      }

      @Override
      public void onNext(PulsateMessageResponse pulsateMessageResponse) {
        sendMessageSuccess(pulsateMessageResponse);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
        sendMessageFailure();
      }

      @Override
      public void onComplete() {

      }
    });
  }

  /**
   * Appends the server's copy of the message and scrolls to it after the change is laid out. It
   * then swaps the "sending" label for a sent status that hides one second later.
   */
  public void sendMessageSuccess(PulsateMessageResponse response) {
    if (getActivity() == null) {
      return;
    }
    // Clears the field again, since it may have been edited while the request was pending.
    mBinding.activityCampaignResponseContent.activityThreadBottomBar.messageText.setText("");
    mAdapter.addData(response);
    mAdapter.notifyDataSetChanged();
    mBinding.activityCampaignResponseContent.recyclerView.post(new Runnable() {
      @Override
      public void run() {
        mBinding.activityCampaignResponseContent.recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
      }
    });
    mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendingStatus.setText(getString(R.string.pulsate_message_sent));
    mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendingTextview.setVisibility(View.INVISIBLE);
    mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendingStatus.setVisibility(View.VISIBLE);

    Observable.timer(1, TimeUnit.SECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Long>() {
              @Override
              public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
              }

              @Override
              public void onNext(Long aLong) {
                mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendingStatus.setVisibility(View.INVISIBLE);
                mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendingTextview.setVisibility(View.INVISIBLE);
              }

              @Override
              public void onError(Throwable e) {
                e.printStackTrace();
              }

              @Override
              public void onComplete() {

              }
            });
  }

  /**
   * Shows a failed status. After one second it hides the status and writes `messageToSend` back
   * into the field, replacing whatever the field then holds. Example: a failed "hi" reappears in
   * the input one second later.
   */
  public void sendMessageFailure() {
    if (getActivity() == null) {
      return;
    }

    mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendingStatus.setText(getString(R.string.pulsate_message_failed));
    mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendingTextview.setVisibility(View.INVISIBLE);
    mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendingStatus.setVisibility(View.VISIBLE);

    Observable.timer(1, TimeUnit.SECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Long>() {
              @Override
              public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
              }

              @Override
              public void onNext(Long aLong) {
                mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendingStatus.setVisibility(View.INVISIBLE);
                mBinding.activityCampaignResponseContent.activityThreadBottomBar.sendingTextview.setVisibility(View.INVISIBLE);
                //restore the message that the user wrote
                mBinding.activityCampaignResponseContent.activityThreadBottomBar.messageText.setText(messageToSend);
              }

              @Override
              public void onError(Throwable e) {
                e.printStackTrace();
              }

              @Override
              public void onComplete() {

              }
            });
  }

  /**
   * Chooses the user avatar from stored preferences in one of three ways: a remote image,
   * initials, or a default tinted icon.
   */
  public void updateUserAvatar() {
    if (getActivity() == null) {
      return;
    }

    String firstname = PulsateSharedPreferences.getInstance().getString("PulsateFirstname", true);
    String lastname = PulsateSharedPreferences.getInstance().getString("PulsateLastname", true);
    String avatar = PulsateSharedPreferences.getInstance().getString("PulsateAvatar", true);
    final boolean initials = PulsateSharedPreferences.getInstance().getBoolean("PulsateUseInitialsForUserAvatar", true, false);

    // Any stored avatar value not containing "anony" is loaded by Glide as a circle-cropped image.
    // Glide.with(this) ties the request to this fragment's lifecycle.
    if (!avatar.contains("anony")) {
      Glide
              .with(this)
              .load(avatar)
              .apply(RequestOptions.circleCropTransform())
              .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                  // Returning false lets Glide carry on with its default handling.
                  return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                  // The image view is made visible only once an image has loaded. Returning false
                  // lets Glide still place the drawable into the view.
                  mBinding.activityCampaignResponseContent.activityThreadBottomBar.userAvatar.setVisibility(View.VISIBLE);
                  return false;
                }
              })
              .into(mBinding.activityCampaignResponseContent.activityThreadBottomBar.userAvatar);
    } else if (initials && !firstname.equals("") && !firstname.equals(" ") && !firstname.equals("Unknown User")) {
      mBinding.activityCampaignResponseContent.activityThreadBottomBar.userAvatar.setVisibility(View.INVISIBLE);
      mBinding.activityCampaignResponseContent.activityThreadBottomBar.textAvatar.setText(PulsateUtils.getInitials(firstname + " " + lastname));
    } else {
      // Fallback: the default person icon, tinted with the anonymous-icon color using SRC_ATOP.
      mBinding.activityCampaignResponseContent.activityThreadBottomBar.userAvatar.setImageResource(R.drawable.ic_person_white_24dp);
      int color = ContextCompat.getColor(getActivity(), R.color.pulsate_anonymous_talk_icon_color);
      PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
      mBinding.activityCampaignResponseContent.activityThreadBottomBar.userAvatar.getDrawable().setColorFilter(color, mMode);
      mBinding.activityCampaignResponseContent.activityThreadBottomBar.userAvatar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * ThreadMode.MAIN delivers the event on the main thread, which the snackbar and view calls
   * require.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPulsateInternetStateEvent(PulsateConnectionErrorEvent pulsateConnectionEvent) {
    if (!pulsateConnectionEvent.isConnectedToTheInternet) {
      // Each disconnect event creates a new indefinite snackbar and replaces the stored reference.
      // A tap on it dismisses it.
      mInternetSnackbar = Snackbar.make(mBinding.acrfCoordinatorLayout, R.string.pulsate_no_internet_error, Snackbar.LENGTH_INDEFINITE);
      View snackbarLayout = mInternetSnackbar.getView();
      snackbarLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mInternetSnackbar.dismiss();
        }
      });
      snackbarLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pulsate_no_internet_background_color));
      // Looks up the snackbar's text view by the support design library's id, so its color and
      // centering can be changed.
      TextView snackbarText = (TextView) snackbarLayout.findViewById(android.support.design.R.id.snackbar_text);
      snackbarText.setTextColor(ContextCompat.getColor(getContext(), R.color.pulsate_no_internet_text_color));
      snackbarText.setGravity(Gravity.CENTER);
      mInternetSnackbar.show();
    } else {
      // On reconnection, the latest offline snackbar is dismissed and the reference cleared, so a
      // later event does not dismiss it again.
      if (mInternetSnackbar != null) {
        mInternetSnackbar.dismiss();
        mInternetSnackbar = null;
      }
    }
  }

}
