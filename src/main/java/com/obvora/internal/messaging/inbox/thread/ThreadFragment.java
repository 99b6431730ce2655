/*
 * Shows one message thread: it loads the thread's messages into a list, lets the user reply, and,
 * when opened with the guid "-1", lets the user pick a category and subject to start a new thread.
 * Each server download is stored as JSON in shared preferences under "GET_MESSAGES" plus the guid,
 * and that copy is read back when a download fails. Sending first checks newTread: replies go
 * through sendMessage, and a new thread goes through createNewThread, whose success adopts the
 * returned guid, reruns setupUI and reloads the list. Every network and timer subscription is
 * collected in compositeDisposable and cleared in onDestroy. Between onResume and onPause the
 * fragment is registered with the inbox manager and with EventBus, which delivers connection
 * events that show or hide a snackbar.
 */
package com.obvora.internal.messaging.inbox.thread;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.obvora.databinding.ActivityThreadFragmentBinding;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.network.entities.response.inbox.messages.PulsateGetMessageResponse;
import com.obvora.internal.data.network.entities.response.inbox.messages.PulsateMessageResponse;
import com.obvora.internal.data.network.entities.response.inbox.thread.PulsateCreateThreadResponse;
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
 * Acts as its own category spinner listener (wired in setupUI) and pull-to-refresh listener (wired
 * in setupViews).
 */
public final class ThreadFragment extends Fragment
    implements AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

  // category selection info
  private String[] categoriesStrings;
  /**
   * Parallel arrays indexed by selectedCategory: the value is sent to the server and the string is
   * the shown label. The last index is the free-text category whose subject comes from otherTxt.
   * Both arrays are filled only in the new-thread branch of setupUI.
   */
  private String[] categoriesValues;
  /**
   * Spinner position stored by onItemSelected; it stays 0 until the first selection arrives.
   */
  private int selectedCategory;

  // "-1" when a new thread is being created
  public String threadGuid = "";

  /**
   * Starts true and is set false only when setupUI sees a guid other than "-1". startSending and
   * refreshMessagesFromServer branch on it.
   */
  private boolean newTread = true;
  /**
   * Kept after the input box is cleared so that the failure handlers can put the text back for
   * another try.
   */
  private String messageToSend = "";
  private MessageRecyclerAdapter mAdapter;

  /**
   * Obtained in onCreate and set to null in onDestroy, so later users must check it (setupThread
   * does).
   */
  private PulsateInboxManager pulsateInboxManager;

  /**
   * Kept so that a later "connected" event can dismiss the same snackbar.
   */
  private Snackbar mInternetSnackbar;

  private ActivityThreadFragmentBinding mBinding;

  /**
   * Read from the arguments or saved state (-1 when absent) and written back in
   * onSaveInstanceState so that it survives recreation.
   */
  private int adapterPosition;

  /**
   * Each Observer's onSubscribe adds its Disposable here. Clearing it in onDestroy cancels pending
   * downloads, sends and one-second timers before the views are torn down.
   */
  private CompositeDisposable compositeDisposable = new CompositeDisposable();

  /**
   * hideSoftInputFromWindow needs the focused view's window token, so the method quietly returns
   * when no view has focus or the token is missing. The flag 0 requests no special hide behaviour.
   */
  private static void hideSoftKeyboard(Activity activity) {
    InputMethodManager inputMethodManager =
        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    if (activity.getCurrentFocus() == null) {
      return;
    }
    if (activity.getCurrentFocus().getWindowToken() == null) {
      return;
    }

    if (inputMethodManager != null) {
      inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
  }

  /**
   * Stores the guid and list position in the arguments bundle, which the framework keeps across
   * recreation; onCreate reads them back. Passing "-1" opens the new-thread form.
   */
  public static ThreadFragment getInstance(String guid, int adapterPosition) {
    ThreadFragment threadFragment = new ThreadFragment();
    Bundle args = new Bundle();
    args.putString("threadGuid", guid);
    args.putInt("adapterPosition", adapterPosition);
    threadFragment.setArguments(args);
    return threadFragment;
  }

  /**
   * Saved state is checked before the arguments. A guid adopted after creating a thread is
   * therefore kept on rotation instead of falling back to the original "-1" argument.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      threadGuid = savedInstanceState.getString("threadGuid", "");
      adapterPosition = savedInstanceState.getInt("adapterPosition", -1);
    } else if (getArguments() != null) {
      threadGuid = getArguments().getString("threadGuid", "");
      adapterPosition = getArguments().getInt("adapterPosition", -1);
    }

    // Must run before onCreateView and the lifecycle callbacks, all of which use the manager.
    pulsateInboxManager =
        PulsateInjector.INSTANCE.getInboxManagerComponent().inboxManager();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("threadGuid", threadGuid);
    outState.putInt("adapterPosition", adapterPosition);
  }

  /**
   * The order matters. setupViews installs the layout manager that setupThread later relies on,
   * setupUI reads the threadGuid restored in onCreate, and the keyboard-hiding touch listeners are
   * attached once the whole view tree exists.
   */
  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    mBinding =
        DataBindingUtil.inflate(inflater, R.layout.activity_thread_fragment, container, false);

    setupViews();
    setupViewListeners();
    setupUI();
    setupUIListeners(mBinding.activityThreadContent.parentLayout);
    setColors();

    return mBinding.getRoot();
  }

  @Override public void onResume() {
    super.onResume();

    // Registration lasts only while the fragment is resumed, so the manager and EventBus deliver
    // callbacks only while the views are on screen.
    pulsateInboxManager.setThreadFragment(this);
    EventBus.getDefault().register(this);
  }

  @Override public void onPause() {
    super.onPause();

    // Drops the keyboard before leaving so that it does not stay open over the next screen.
    hideSoftKeyboard(getActivity());
    pulsateInboxManager.setThreadFragment(null);
    EventBus.getDefault().unregister(this);
  }

  @Override public void onStart() {
    super.onStart();
    // Runs on every start, so returning from the background fetches the thread again with the
    // current guid.
    loadMessages();
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Cleared first so that no in-flight callback runs against the adapter or views dismantled
    // below.
    compositeDisposable.clear();

    removeOnTouchListeners(mBinding.activityThreadContent.parentLayout);

    if (mAdapter != null) {
      // The adapter is emptied and detached before being dropped, so the list holds no old rows.
      mAdapter.setData(new ArrayList<>());

      mAdapter.notifyDataSetChanged();
    }
    mBinding.activityThreadContent.recyclerView.setAdapter(null);
    mBinding.activityThreadContent.recyclerView.addOnScrollListener(null);
    mBinding.activityThreadContent.recyclerView.clearOnScrollListeners();
    mBinding.activityThreadContent.recyclerView.removeAllViews();
    mAdapter = null;

    // An empty guid means neither the arguments nor the saved state supplied one, so there is no
    // card to report to the manager.
    if (!threadGuid.isEmpty()) {
      pulsateInboxManager.inboxFragmentUpdateCardPosition(threadGuid, "talk");
    }

    pulsateInboxManager.setThreadFragment(null);
    pulsateInboxManager = null;

    mBinding.activityThreadContent.progressBar.setOnClickListener(null);
    mBinding.activityThreadContent.progressBar.setIndeterminate(false);

    mBinding.activityThreadContent.parentLayout.removeAllViews();
  }

  // Sets up the views in the layout
  private void setupViews() {
    mBinding.activityThreadContent.swipeRefreshLayout.setOnRefreshListener(this);
    // The refresh spinner cycles through these four framework colours while a pull-to-refresh is
    // running.
    mBinding.activityThreadContent.swipeRefreshLayout.setColorSchemeResources(
        android.R.color.black, android.R.color.darker_gray, android.R.color.white,
        android.R.color.black);

    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

    // Asks the layout manager to prefetch up to 10 items ahead when the list is nested.
    mLayoutManager.setInitialPrefetchItemCount(10);

    mBinding.activityThreadContent.recyclerView.setLayoutManager(mLayoutManager);
    // Stays hidden until updateUserAvatar decides what to show. The Glide path reveals it only
    // once the image is ready, and the initials path leaves it hidden so the text avatar shows
    // instead.
    mBinding.activityThreadContent.activityThreadBottomBar.userAvatar.setVisibility(View.INVISIBLE);

    updateUserAvatar();

    // Blank until setupUI (new thread) or setupThread (thread subject) sets a title.
    mBinding.atfToolbarTitle.setText("");
    mBinding.atfToolbarTitle.setVisibility(View.INVISIBLE);
  }

  private void setupViewListeners() {
    // if send button is pressed the message will be created and sent to the server
    mBinding.activityThreadContent.activityThreadBottomBar.sendBtn.setOnClickListener(
        new View.OnClickListener() {
          // Hides the keyboard before the empty check, so tapping with an empty box still closes
          // it. Text made only of spaces is not equal to "" and is sent.
          @Override public void onClick(View v) {
            // Hide the keyboard
            InputMethodManager inputManager =
                (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (getActivity().getCurrentFocus() != null) {
              if (getActivity().getCurrentFocus().getWindowToken() != null) {
                if (inputManager != null) {
                  inputManager.hideSoftInputFromWindow(
                      getActivity().getCurrentFocus().getWindowToken(),
                      InputMethodManager.HIDE_NOT_ALWAYS);
                }
              }
            }

            mBinding.activityThreadContent.activityThreadBottomBar.messageText.clearFocus();

            // retreive the current message from the editext
            messageToSend = mBinding.activityThreadContent.activityThreadBottomBar.messageText
                .getText()
                .toString();

            // if the message is empty don't continue
            if (messageToSend.equals("")) {
              return;
            }

            // Clearing the box fires the message TextWatcher with length 0, which hides the send
            // button while this send is in flight.
            mBinding.activityThreadContent.activityThreadBottomBar.messageText.setText("");

            // set the sending status views
            mBinding.activityThreadContent.activityThreadBottomBar.sendingTextview.setText(
                getString(R.string.pulsate_sending_message));
            mBinding.activityThreadContent.activityThreadBottomBar.sendingTextview.setVisibility(
                View.VISIBLE);

            startSending();
          }
        });

    mBinding.atfToolbarBackButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        getActivity().onBackPressed();
      }
    });

    //called when the text is changed in the messagetext editext
    mBinding.activityThreadContent.activityThreadBottomBar.messageText.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The send button is visible only while the box holds at least one character.
            if (s.length() > 0) {
              mBinding.activityThreadContent.activityThreadBottomBar.sendBtn.setVisibility(
                  View.VISIBLE);
            } else {
              mBinding.activityThreadContent.activityThreadBottomBar.sendBtn.setVisibility(
                  View.INVISIBLE);
            }
          }

          @Override public void afterTextChanged(Editable s) {

          }
        });

    // Custom-subject field for the "other" category. The message bar and send button appear only
    // while the subject has text, and the middle hint returns when it is emptied.
    mBinding.otherTxt.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
          mBinding.activityThreadContent.textViewMidMessage.setVisibility(View.GONE);
          setBottomVisible();
        } else {
          mBinding.activityThreadContent.textViewMidMessage.setVisibility(View.VISIBLE);
          setBottomGone();
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
  }

  /**
   * SRC_ATOP tints only the drawable's opaque pixels with the colour and keeps its shape. The
   * tinted drawable is set back on the same button.
   */
  public void setColors() {
    PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;

    int color = ContextCompat.getColor(getActivity(), R.color.pulsate_back_button_color);
    Drawable drawable = mBinding.atfToolbarBackButton.getDrawable();
    drawable.setColorFilter(color, mMode);
    mBinding.atfToolbarBackButton.setImageDrawable(drawable);

    color = ContextCompat.getColor(getActivity(), R.color.pulsate_thread_send_button_color);
    drawable = mBinding.activityThreadContent.activityThreadBottomBar.sendBtn.getDrawable();
    drawable.setColorFilter(color, mMode);
    mBinding.activityThreadContent.activityThreadBottomBar.sendBtn.setImageDrawable(drawable);
  }

  // setup the ui for an existing thread, or for a new one if the threadGuid is "-1"
  private void setupUI() {
    // New-thread form. The spinner uses a light row layout when closed and a dark one in its
    // drop-down. The "other" subject row and the message bar stay hidden until onItemSelected
    // picks a category.
    if (threadGuid.equals("-1")) {
      mBinding.activityThreadContent.progressBar.setVisibility(View.GONE);

      mBinding.atfToolbarTitle.setText(getString(R.string.pulsate_new_message_title_label));
      mBinding.atfToolbarTitle.setVisibility(View.VISIBLE);

      categoriesValues = getResources().getStringArray(R.array.categories_values);
      categoriesStrings = getResources().getStringArray(R.array.categories_strings);

      ArrayAdapter<String> categoriesSpinnerAdapter =
          new ArrayAdapter<>(getActivity(), R.layout.spinner_item_light);

      categoriesSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dark);
      categoriesSpinnerAdapter.addAll(categoriesStrings);

      mBinding.categorySpinner.setAdapter(categoriesSpinnerAdapter);
      mBinding.categorySpinner.setOnItemSelectedListener(this);

      mBinding.atfThirdToolbarConstraint.setVisibility(View.GONE);
      updateUserAvatar();
      setBottomGone();
    } else {
      // Existing thread: sends now go to sendMessage, and refresh is allowed. This branch also
      // runs again after createNewThread adopts the new guid, switching the form into reply mode.
      newTread = false;

      mBinding.atfSecondToolbarConstraint.setVisibility(View.GONE);
      mBinding.atfThirdToolbarConstraint.setVisibility(View.GONE);
      mBinding.activityThreadContent.textViewMidMessage.setVisibility(View.GONE);
      setBottomVisible();
    }
  }

  /**
   * Recursively gives every view that is not an EditText a listener that hides the keyboard.
   * Returning false leaves the touch to the view's normal handling, such as clicks and scrolling.
   * EditTexts are skipped so tapping them still opens the keyboard. Only views that exist at call
   * time are covered, so list rows added later by the adapter get no listener.
   */
  private void setupUIListeners(View view) {
    //Set up touch listener for non-text box views to hide keyboard.
    if (!(view instanceof EditText)) {
      view.setOnTouchListener(new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
          hideSoftKeyboard(getActivity());
          return false;
        }
      });
    }

    //If a layout container, iterate over children and set touch listeners.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View innerView = ((ViewGroup) view).getChildAt(i);
        setupUIListeners(innerView);
      }
    }
  }

  /**
   * Walks the same tree as setupUIListeners and removes the listeners it set; called from
   * onDestroy.
   */
  private void removeOnTouchListeners(View view) {
    //Remove the touch listener from non-text box views.
    if (!(view instanceof EditText)) {
      view.setOnTouchListener(null);
    }

    //If a layout container, iterate over children and remove their touch listeners.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View innerView = ((ViewGroup) view).getChildAt(i);
        removeOnTouchListeners(innerView);
      }
    }
  }

  /**
   * On success the response is serialized and cached before the list is built. On error the cached
   * JSON for the same guid is parsed instead. If the cache yields no response or no messages list,
   * setupThread returns early and the progress bar stays up.
   */
  private void loadMessages() {
    // ask the server for all the messages that exist in the current thread
    ThreadUtils.downloadAllMessage(threadGuid, new Observer<PulsateGetMessageResponse>() {
      @Override public void onComplete() {

      }

      @Override public void onError(Throwable e) {
        e.printStackTrace();

        // fall back to the messages cached in the shared preferences
        Gson gson = PulsateUtils.getGson();
        String response = PulsateSharedPreferences.getInstance()
            .getString("GET_MESSAGES" + threadGuid, true);

        PulsateGetMessageResponse pulsateGetMessageResponse =
            gson.fromJson(response, PulsateGetMessageResponse.class);
        setupThread(pulsateGetMessageResponse);
      }

      @Override public void onSubscribe(Disposable d) {
        compositeDisposable.add(d);
      }

      @Override public void onNext(PulsateGetMessageResponse pulsateGetMessageResponse) {
        // put all the downloaded messages in the shared preferences
        Gson gson = PulsateUtils.getGson();

        PulsateSharedPreferences.getInstance()
            .addData("GET_MESSAGES" + threadGuid,
                gson.toJson(pulsateGetMessageResponse), true);

        setupThread(pulsateGetMessageResponse);
      }
    });
  }

  private void setupThread(PulsateGetMessageResponse pulsateGetMessageResponse) {
    if (pulsateGetMessageResponse == null) {
      return;
    }

    if (pulsateGetMessageResponse.messages == null) {
      return;
    }

    // Records a "talk" action for this thread with the time in whole seconds: for example 12,345
    // ms divided by 1000L gives 12.
    PulsateUtils.saveUserAction(threadGuid, "talk", System.currentTimeMillis() / 1000L);

    updateUserAvatar();

    // A new adapter replaces any earlier one each time messages are loaded. The pull-to-refresh
    // path instead calls setData on the existing adapter.
    mAdapter = new MessageRecyclerAdapter(getActivity(), pulsateGetMessageResponse.messages);

    mBinding.activityThreadContent.recyclerView.setAdapter(mAdapter);

    // The list is made invisible right away, and this runnable runs after the next layout pass. It
    // scrolls to the last index (item count minus 1) before showing the list, so the list appears
    // already at the newest message instead of visibly jumping.
    mBinding.activityThreadContent.recyclerView.post(new Runnable() {
      @Override public void run() {
        mBinding.activityThreadContent.recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        mBinding.activityThreadContent.recyclerView.setVisibility(View.VISIBLE);
        mBinding.activityThreadContent.progressBar.setVisibility(View.GONE);
      }
    });

    mBinding.activityThreadContent.recyclerView.setVisibility(View.INVISIBLE);

    // The manager is set to null in onDestroy, hence the check.
    if (pulsateInboxManager != null) {
      pulsateInboxManager.hideThreadNotification(threadGuid);
    }

    mBinding.atfToolbarTitle.setText(pulsateGetMessageResponse.subject);
    mBinding.atfToolbarTitle.setVisibility(View.VISIBLE);

    mBinding.activityThreadContent.textViewMidMessage.setVisibility(View.GONE);
  }

  // send to the existing thread, or create a new thread with the message
  private void startSending() {
    // Depends on newTread, which setupUI sets from threadGuid.
    if (!newTread) {
      sendMessage();
    } else {
      createNewThread();
    }
  }

  private void sendMessage() {
    // onNext leads to sendMessageSuccess and onError leads to sendMessageFailure; onComplete does
    // nothing.
    ThreadUtils.sendMessage(threadGuid, messageToSend, new Observer<PulsateMessageResponse>() {
      @Override public void onComplete() {

      }

      @Override public void onError(Throwable e) {
        e.printStackTrace();
        sendMessageFailure();
      }

      @Override public void onSubscribe(Disposable d) {
        compositeDisposable.add(d);
      }

      @Override public void onNext(PulsateMessageResponse pulsateMessageResponse) {
        sendMessageSuccess(pulsateMessageResponse);
      }
    });
  }

  // if the message was sent successfully
  public void sendMessageSuccess(PulsateMessageResponse pulsateMessageResponse) {
    // set the views
    mBinding.atfSecondToolbarConstraint.setVisibility(View.GONE);
    mBinding.atfThirdToolbarConstraint.setVisibility(View.GONE);

    // add the message from the server with the time etc.
    mAdapter.addData(pulsateMessageResponse);
    // Redraws the whole list after the server's copy of the message is appended.
    mAdapter.notifyDataSetChanged();

    // Swaps the "sending" label for a "sent" status that the timer below hides after one second.
    // The input box is not refilled because the message was delivered.
    mBinding.activityThreadContent.activityThreadBottomBar.sendingTextview.setVisibility(
        View.INVISIBLE);
    mBinding.activityThreadContent.activityThreadBottomBar.sendingStatus.setText(
        getString(R.string.pulsate_message_sent));
    mBinding.activityThreadContent.activityThreadBottomBar.sendingStatus.setVisibility(View.VISIBLE);

    // after 1 second, set the views so the user can send another message
    Observable.timer(1, TimeUnit.SECONDS)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Long>() {

          // The timer's Disposable is tracked so that onDestroy cancels a pending hide.
          @Override public void onSubscribe(Disposable d) {
            compositeDisposable.add(d);
          }

          // timer emits a single 0L after one second, and observeOn delivers it on the main thread
          // so the views can be changed here.
          @Override public void onNext(Long aLong) {
            mBinding.activityThreadContent.activityThreadBottomBar.sendingStatus.setVisibility(
                View.INVISIBLE);
            mBinding.activityThreadContent.activityThreadBottomBar.sendingTextview.setVisibility(
                View.INVISIBLE);
          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onComplete() {

          }
        });

    // after showing the message, scroll to the bottom
    mBinding.activityThreadContent.recyclerView.post(new Runnable() {
      @Override public void run() {
        // Posted so that the scroll runs after the list has laid out the appended row. Otherwise
        // the new last index might not be reachable yet.
        mBinding.activityThreadContent.recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
      }
    });
  }

  // if the message sending was unsuccessful, notify the user
  public void sendMessageFailure() {
    // Shows the failed status in place of the sending label for one second.
    mBinding.activityThreadContent.activityThreadBottomBar.sendingTextview.setVisibility(
        View.INVISIBLE);
    mBinding.activityThreadContent.activityThreadBottomBar.sendingStatus.setText(
        getString(R.string.pulsate_message_failed));
    mBinding.activityThreadContent.activityThreadBottomBar.sendingStatus.setVisibility(View.VISIBLE);

    // after 1 second set the views back so the user can attempt to send again
    Observable.timer(1, TimeUnit.SECONDS)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Long>() {
          @Override public void onSubscribe(Disposable d) {
            compositeDisposable.add(d);
          }

          @Override public void onNext(Long aLong) {
            mBinding.activityThreadContent.activityThreadBottomBar.sendingStatus.setVisibility(
                View.INVISIBLE);
            mBinding.activityThreadContent.activityThreadBottomBar.sendingTextview.setVisibility(
                View.INVISIBLE);

            // Putting the text back fires the message TextWatcher, which makes the send button
            // visible again for a retry.
            mBinding.activityThreadContent.activityThreadBottomBar.messageText.setText(
                messageToSend);
          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onComplete() {

          }
        });
  }

  // if we are trying to send a message without an existing thread
  private void createNewThread() {
    // Only reached while newTread is true, which happens only in the setupUI branch that fills
    // both category arrays. For example, with 4 categories, index 3 is "other" and takes the
    // subject from otherTxt, while index 1 uses categoriesStrings[1] as the subject.
    String message = messageToSend;
    String category = categoriesValues[selectedCategory];
    String subject;

    if (selectedCategory == categoriesValues.length - 1) {
      subject = mBinding.otherTxt.getText().toString();
    } else {
      subject = categoriesStrings[selectedCategory];
    }

    ThreadUtils.createNewThread(message, subject, category,
        new Observer<PulsateCreateThreadResponse>() {
          @Override public void onComplete() {

          }

          @Override public void onError(Throwable e) {
            e.printStackTrace();
            sendNewThreadFailure();
          }

          @Override public void onSubscribe(Disposable d) {
            compositeDisposable.add(d);
          }

          // The order matters. The status is shown, then the returned guid is adopted, so setupUI
          // now takes the existing-thread branch and sets newTread to false. loadMessages then
          // fetches the new thread, including its first message. onSaveInstanceState will now
          // store the real guid.
          @Override public void onNext(
              PulsateCreateThreadResponse pulsateCreateThreadResponse) {
            sendNewThreadSuccess();

            threadGuid = pulsateCreateThreadResponse.guid;

            setupUI();
            loadMessages();
          }
        });
  }

  // if the message was sent successfully set everything back
  public void sendNewThreadSuccess() {
    // Hides the category spinner row and the "other" subject row once the thread exists.
    mBinding.atfSecondToolbarConstraint.setVisibility(View.GONE);
    mBinding.atfThirdToolbarConstraint.setVisibility(View.GONE);

    mBinding.activityThreadContent.activityThreadBottomBar.sendingTextview.setVisibility(
        View.INVISIBLE);
    mBinding.activityThreadContent.activityThreadBottomBar.sendingStatus.setText(
        getString(R.string.pulsate_message_sent));
    mBinding.activityThreadContent.activityThreadBottomBar.sendingStatus.setVisibility(View.VISIBLE);

    // after 1 second hide the sending status views
    Observable.timer(1, TimeUnit.SECONDS)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Long>() {

          @Override public void onSubscribe(Disposable d) {
            compositeDisposable.add(d);
          }

          @Override public void onNext(Long aLong) {
            mBinding.activityThreadContent.activityThreadBottomBar.sendingStatus.setVisibility(
                View.INVISIBLE);
            mBinding.activityThreadContent.activityThreadBottomBar.sendingTextview.setVisibility(
                View.INVISIBLE);
          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onComplete() {

          }
        });
  }

  // if the message was created ubsuccessfully set everything back
  public void sendNewThreadFailure() {
    // Unlike sendNewThreadSuccess, the timer below restores messageToSend into the box, and
    // newTread stays true, so the next send tries to create the thread again with the current
    // category.
    mBinding.activityThreadContent.activityThreadBottomBar.sendingTextview.setVisibility(
        View.INVISIBLE);
    mBinding.activityThreadContent.activityThreadBottomBar.sendingStatus.setVisibility(View.VISIBLE);
    mBinding.activityThreadContent.activityThreadBottomBar.sendingStatus.setText(
        getString(R.string.pulsate_message_failed));

    // after 1 second set the views back so the user can attempt to send again
    Observable.timer(1, TimeUnit.SECONDS)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Long>() {
          @Override public void onSubscribe(Disposable d) {
            compositeDisposable.add(d);
          }

          @Override public void onNext(Long aLong) {
            mBinding.activityThreadContent.activityThreadBottomBar.sendingStatus.setVisibility(
                View.INVISIBLE);
            mBinding.activityThreadContent.activityThreadBottomBar.sendingTextview.setVisibility(
                View.INVISIBLE);
            mBinding.activityThreadContent.activityThreadBottomBar.messageText.setText(
                messageToSend);
          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onComplete() {

          }
        });
  }

  /**
   * The last index opens the subject field and shows the keyboard for it. The message bar is then
   * left to otherTxt's watcher, which shows it only once a subject is typed. Any other index hides
   * the subject row, focuses the message box and shows the bar. SHOW_IMPLICIT asks for the
   * keyboard as an implicit request rather than a forced one.
   */
  @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    if (position == -1) {
      mBinding.atfThirdToolbarConstraint.setVisibility(View.GONE);
    } else if (position == categoriesValues.length - 1) {
      // open keyboard for text box if other is selected
      mBinding.atfThirdToolbarConstraint.setVisibility(View.VISIBLE);
      mBinding.otherTxt.requestFocus();
      InputMethodManager imm =
          (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.showSoftInput(mBinding.otherTxt, InputMethodManager.SHOW_IMPLICIT);
      }
    } else {
      // open keyboard for typing if any other is selected
      mBinding.activityThreadContent.textViewMidMessage.setVisibility(View.GONE);
      mBinding.atfThirdToolbarConstraint.setVisibility(View.GONE);
      mBinding.activityThreadContent.activityThreadBottomBar.messageText.requestFocus();
      InputMethodManager imm =
          (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.showSoftInput(mBinding.activityThreadContent.activityThreadBottomBar.messageText,
            InputMethodManager.SHOW_IMPLICIT);
      }
      setBottomVisible();
    }
    selectedCategory = position;
    // Fully transparent ARGB, which removes any background from the selected row view.
    view.setBackgroundColor(Color.parseColor("#00000000"));
  }

  /**
   * selectedCategory keeps its previous value when the selection is cleared.
   */
  @Override public void onNothingSelected(AdapterView<?> parent) {

  }

  @Override public void onRefresh() {
    refreshMessagesFromServer();
  }

  /**
   * Only an existing thread is refreshed. A new-thread form just stops the indicator. Unlike
   * loadMessages, this neither writes the cache nor falls back to it, and it refills the current
   * adapter instead of building a new one. Both success and error stop the refresh spinner.
   */
  private void refreshMessagesFromServer() {
    if (!newTread) {
      // ask for all the messages from the server
      ThreadUtils.downloadAllMessage(threadGuid, new Observer<PulsateGetMessageResponse>() {
        @Override public void onComplete() {

        }

        @Override public void onError(Throwable e) {
          e.printStackTrace();
          mBinding.activityThreadContent.swipeRefreshLayout.setRefreshing(false);
        }

        @Override public void onSubscribe(Disposable d) {
          compositeDisposable.add(d);
        }

        @Override
        public void onNext(PulsateGetMessageResponse pulsateGetMessageResponse) {
          mBinding.activityThreadContent.swipeRefreshLayout.setRefreshing(false);
          mAdapter.setData(pulsateGetMessageResponse.messages);
          mAdapter.notifyDataSetChanged();
          updateUserAvatar();
        }
      });
      if (getActivity() != null) {
        getActivity().setProgressBarIndeterminateVisibility(true);
      }
    } else {
      mBinding.activityThreadContent.swipeRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * The send button is re-shown only when the box already holds text. Otherwise its visibility is
   * left as the TextWatcher last set it.
   */
  private void setBottomVisible() {
    updateUserAvatar();
    mBinding.activityThreadContent.activityThreadBottomBar.bottomMessageBar.setVisibility(
        View.VISIBLE);
    if (mBinding.activityThreadContent.activityThreadBottomBar.messageText.getText().length() > 0) {
      mBinding.activityThreadContent.activityThreadBottomBar.sendBtn.setVisibility(View.VISIBLE);
    }
  }

  private void setBottomGone() {
    mBinding.activityThreadContent.activityThreadBottomBar.bottomMessageBar.setVisibility(View.GONE);
  }

  /**
   * Reads the name, avatar and initials preference and picks one of three displays. An avatar
   * value containing "anony" shows initials, when enabled and the first name is not "", " " or
   * "Unknown User"; otherwise it shows a tinted person icon. Any other value is loaded by Glide as
   * a circle-cropped image.
   */
  public void updateUserAvatar() {
    String firstname =
        PulsateSharedPreferences.getInstance().getString("PulsateFirstname", true);
    String lastname =
        PulsateSharedPreferences.getInstance().getString("PulsateLastname", true);
    String avatar = PulsateSharedPreferences.getInstance().getString("PulsateAvatar", true);
    boolean useInitials = PulsateSharedPreferences.getInstance()
        .getBoolean("PulsateUseInitialsForUserAvatar", true, false);

    if (avatar.contains("anony")) {
      if (useInitials
          && !firstname.equals("")
          && !firstname.equals(" ")
          && !firstname.equals("Unknown User")) {
        mBinding.activityThreadContent.activityThreadBottomBar.userAvatar.setVisibility(
            View.INVISIBLE);

        // The first and last name are joined with one space before being handed to getInitials.
        String initials = PulsateUtils.getInitials(firstname + " " + lastname);

        mBinding.activityThreadContent.activityThreadBottomBar.textAvatar.setText(initials);
      } else {
        mBinding.activityThreadContent.activityThreadBottomBar.userAvatar.setImageResource(
            R.drawable.ic_person_white_24dp);

        int color =
            ContextCompat.getColor(getActivity(), R.color.pulsate_anonymous_talk_icon_color);
        PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;

        mBinding.activityThreadContent.activityThreadBottomBar.userAvatar.getDrawable()
            .setColorFilter(color, mMode);

        mBinding.activityThreadContent.activityThreadBottomBar.userAvatar.setVisibility(
            View.VISIBLE);
      }
    } else {
      // Glide.with(this) ties the request to this fragment's lifecycle. Returning false from both
      // listener methods lets Glide go on with its default handling of the image or the failure.
      Glide.with(this)
          .load(avatar)
          .apply(RequestOptions.circleCropTransform())
          .listener(new RequestListener<Drawable>() {
            @Override public boolean onLoadFailed(@Nullable GlideException e, Object model,
                Target<Drawable> target, boolean isFirstResource) {
              return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
              mBinding.activityThreadContent.activityThreadBottomBar.userAvatar.setVisibility(
                  View.VISIBLE);
              return false;
            }
          })
          .into(mBinding.activityThreadContent.activityThreadBottomBar.userAvatar);
    }
  }

  // update the recycler view with the given messages
  public void refreshThread(PulsateGetMessageResponse pulsateGetMessageResponse) {
    // Replaces the list contents in place on the existing adapter and stops the refresh spinner.
    mBinding.activityThreadContent.swipeRefreshLayout.setRefreshing(false);
    mAdapter.setData(pulsateGetMessageResponse.messages);
    mAdapter.notifyDataSetChanged();
    updateUserAvatar();

    // after 1 second scroll to the bottom: smoothly if the view is within 3 items of the
    // bottom, otherwise jump straight there
    Observable.timer(1, TimeUnit.SECONDS)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Long>() {
          @Override public void onSubscribe(Disposable d) {
            compositeDisposable.add(d);
          }

          @Override public void onNext(Long aLong) {

          }

          @Override public void onError(Throwable e) {

          }

          // The scroll runs in onComplete, which follows the timer's single emission. The check is
          // true when the last visible position is at least count minus 3. For example, with 20
          // items (last index 19): position 17 gives 20 > 19 and scrolls smoothly, and position 16
          // gives 19 > 19, which is false, so it jumps.
          @Override public void onComplete() {
            LinearLayoutManager layoutManager =
                (LinearLayoutManager) mBinding.activityThreadContent.recyclerView.getLayoutManager();

            if (layoutManager.findLastVisibleItemPosition() + 3 > mAdapter.getItemCount() - 1) {
              mBinding.activityThreadContent.recyclerView.smoothScrollToPosition(
                  mAdapter.getItemCount() - 1);
            } else {
              mBinding.activityThreadContent.recyclerView.scrollToPosition(
                  mAdapter.getItemCount() - 1);
            }
          }
        });
  }

  /**
   * EventBus calls this on the main thread, and only between onResume and onPause. A disconnected
   * event builds an indefinite snackbar that the user can dismiss by tapping it. A connected event
   * dismisses the current snackbar and drops the reference.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onPulsateInternetStateEvent(
      PulsateConnectionErrorEvent pulsateConnectionErrorEvent) {

    if (!pulsateConnectionErrorEvent.isConnectedToTheInternet) {
      mInternetSnackbar =
          Snackbar.make(mBinding.atfCoordinatorLayout, R.string.pulsate_no_internet_error,
              Snackbar.LENGTH_INDEFINITE);
      View snackbarLayout = mInternetSnackbar.getView();
      snackbarLayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          mInternetSnackbar.dismiss();
        }
      });
      snackbarLayout.setBackgroundColor(
          ContextCompat.getColor(getContext(), R.color.pulsate_no_internet_background_color));
      TextView textView =
          (TextView) snackbarLayout.findViewById(android.support.design.R.id.snackbar_text);
      textView.setTextColor(
          ContextCompat.getColor(getContext(), R.color.pulsate_no_internet_text_color));
      textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      mInternetSnackbar.show();
    } else {
      if (mInternetSnackbar != null) {
        mInternetSnackbar.dismiss();
        mInternetSnackbar = null;
      }
    }
  }
}
