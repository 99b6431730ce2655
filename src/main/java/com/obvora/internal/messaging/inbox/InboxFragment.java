/*
 * Shows the user's inbox as a paged, pull-to-refresh list, or opens a single thread or card
 * fragment when the host activity's intent names one. onCreate fetches the managers from
 * PulsateInjector, onCreateView builds the views, and onActivityCreated calls loadFragment, which
 * either opens the named fragment or starts downloadDataOnCreate. The first download, or the
 * cached "GET_INBOX" JSON when it fails, goes to setupLists, which builds the adapter and the
 * scroll listener that drives loadMoreData; onRefresh later reloads page 1 into the same adapter.
 * EventBus events, received only between onResume and onPause, show the connection snackbar and
 * the new-message banner. Every request and timer is added to compositeDisposable, which onDestroy
 * clears before it tears down the list and finishes the host activity.
 */
package com.obvora.internal.messaging.inbox;

import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvora.R;
import com.obvora.databinding.ActivityInboxFragmentBinding;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.network.PulsateRequestManager;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxItemResponse;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxResponse;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.eventbus.inbox.PulsateConnectionErrorEvent;
import com.obvora.internal.eventbus.inbox.PulsateNewMessageEvent;
import com.obvora.internal.messaging.inbox.card.CardFrontFragment;
import com.obvora.internal.messaging.inbox.thread.CardThreadFragment;
import com.obvora.internal.messaging.inbox.thread.ThreadFragment;
import com.obvora.internal.pulsate.managers.PulsateManager;
import com.obvora.internal.util.PulsateTouchHelperCallback;
import com.obvora.internal.util.PulsateUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.HttpException;

/**
 * The fragment is also the swipe-refresh listener, so onRefresh serves both pull-to-refresh and a
 * tap on the new-card banner.
 */
public class InboxFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ActivityInboxFragmentBinding mBinding;
    private InboxRecyclerAdapter mAdapter;
    private PulsateManager mPulsateManager;
    private PulsateInboxManager pulsateInboxManager;

    private Snackbar mInternetSnackbar;

    /**
     * Set when a later page comes back empty or fails; while true the scroll listener starts no
     * page loads, and only onRefreshSuccess clears it.
     */
    private boolean responseFailed;
    /**
     * Set and cleared inside the same click handler, so it only rejects a click that arrives while
     * that handler is still running.
     */
    private boolean animationInProgress = false;

    /**
     * Read once in onCreate; it decides whether the create-thread button is enabled, whether the
     * empty-state texts stay, and whether scrolling hides and shows the button.
     */
    private boolean mIsThreadButtonEnabled = true;

    // Members for loading data while scrolling
    private boolean isLoading = false;

    // Set while the first inbox download is in flight
    private boolean isDownloadingInbox = false;

    // We block scrolling when card fragment is visible
    private boolean blockScrolling = false;

    /**
     * Last page number requested: loadMoreData increments it before its request,
     * onLoadMoreDataFail decrements it, and onRefresh resets it to 1. Example: after the first
     * load pages is 1, reaching the bottom requests page 2, and an empty page 2 puts it back to 1.
     */
    private int pages = 1;

    /**
     * These three hold the intent extras read in loadFragment; the "" defaults send the switch
     * there to its default branch.
     */
    private String fragmentToLoad = "";
    private String itemguid = "";
    private String expiry = "";

    /**
     * Holds every request and timer subscription so onDestroy can cancel them before their
     * callbacks touch views that are being torn down.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsThreadButtonEnabled = PulsateSharedPreferences.getInstance().getBoolean("PulsateNewThreadButtonEnabled", true, false);

        mPulsateManager = PulsateInjector.INSTANCE.getPulsateManagerComponent().pulsateManager();
        pulsateInboxManager = PulsateInjector.INSTANCE.getInboxManagerComponent().inboxManager();

        // Gives the inbox manager a reference to this fragment; it is set again in onResume and
        // removed in onDestroy.
        pulsateInboxManager.setInboxFragment(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must exist before the setup calls below, since each of them goes through
        // mBinding.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.activity_inbox_fragment, container, false);

        // setupViews registers the refresh listener and sets initial visibility, then the
        // listeners, icon tints and layout manager are set; the adapter itself is only attached
        // later by setupLists.
        setupViews();
        setupViewListeners();
        setColors();
        setupRecyclerView();

        return mBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set again on every resume so the manager refers to this fragment each time it comes back
        // to the foreground.
        pulsateInboxManager.setInboxFragment(this);

        if (mAdapter != null) {
            // The adapter exists only after setupLists has run, so before the first download or
            // cache fallback finishes there is nothing to re-enable.
            mAdapter.enableClicking();
        }

        // We register to receive events
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // A spinner or refresh indicator left running by a pending load is hidden when the
        // fragment leaves the foreground.
        mBinding.activityInboxContent.aicProgressBar.setVisibility(View.GONE);
        mBinding.activityInboxContent.aicSwipeRefreshLayout.setRefreshing(false);

        // We need to unregister (or if app closed)
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clear Pulsate Manager card impression list
        pulsateInboxManager.clearCardImpressionList();

        // The intent is read from the activity here, after it has been created, to choose between
        // opening a card or thread fragment and downloading the inbox.
        loadFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels pending inbox requests and banner timers first, so none of their callbacks run
        // against the list being cleared below.
        compositeDisposable.clear();

        if (mAdapter != null) {
            // The adapter is emptied and notified before it is detached from the RecyclerView and
            // dropped.
            mAdapter.setData(new ArrayList<>());
            mAdapter.notifyDataSetChanged();
        }

        mBinding.activityInboxContent.aicRecyclerView.setAdapter(null);
        mBinding.activityInboxContent.aicRecyclerView.addOnScrollListener(null);
        mBinding.activityInboxContent.aicRecyclerView.clearOnScrollListeners();
        mBinding.activityInboxContent.aicRecyclerView.removeAllViews();

        mAdapter = null;

        // After unregistering from the inbox manager and clearing its state, the host activity is
        // finished, so destroying this fragment also closes the inbox screen.
        pulsateInboxManager.removeInboxFragment(this);

        // We clear the impression list
        pulsateInboxManager.clearCardImpressionList();
        // Cleanup
        pulsateInboxManager.cleanup();
        //Finish activity
        getActivity().finish();
    }

    private void setupViews() {
        // The fragment itself handles pull-to-refresh through onRefresh.
        mBinding.activityInboxContent.aicSwipeRefreshLayout.setOnRefreshListener(this);
        mBinding.activityInboxContent.aicSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.black,
                android.R.color.darker_gray,
                android.R.color.white,
                android.R.color.black);

        mBinding.aifCreateThreadButton.setVisibility(View.VISIBLE);

        // We especially need to hide the new card layout
        mBinding.activityInboxContent.aicNewCardView.setVisibility(View.INVISIBLE);
        // The empty-inbox layout stays hidden until setupLists receives a null or empty list.
        mBinding.activityInboxContent.activityInboxEmpty.aieLayout.setVisibility(View.GONE);

        // Hide the right toolbar button when no listener is set
        if (mPulsateManager.mOnRightButtonClickListener == null) {
            mBinding.aifToolbarRightButton.setVisibility(View.GONE);
        }

        // If button is disabled we hide the thread button and the send message on the inbox view empty
        mBinding.aifCreateThreadButton.setButtonEnabled(mIsThreadButtonEnabled);
        // With the thread button disabled, the empty-state texts and image are cleared so an empty
        // inbox does not invite the user to start a thread.
        if (!mIsThreadButtonEnabled) {
            mBinding.activityInboxContent.activityInboxEmpty.aieTextEmptyFeed2.setText("");
            mBinding.activityInboxContent.activityInboxEmpty.aieTextEmptyFeed3.setText("");
            mBinding.activityInboxContent.activityInboxEmpty.aieTextEmptyFeed4.setText("");
            mBinding.activityInboxContent.activityInboxEmpty.aieTextEmptyFeed5.setText("");

            mBinding.activityInboxContent.activityInboxEmpty.aieImageEmptyFeed.setBackgroundResource(0);
            mBinding.activityInboxContent.activityInboxEmpty.aieImageEmptyFeed.setImageResource(0);
            mBinding.activityInboxContent.activityInboxEmpty.aieImageEmptyFeed.setImageDrawable(null);
        }

        // The progress bar stays up until downloadDataOnCreateSuccess or
        // downloadDataOnCreateFailed hides it, or onPause does.
        mBinding.activityInboxContent.aicProgressBar.setVisibility(View.VISIBLE);
    }

    private void setupViewListeners() {

        // Opens a new thread fragment on top of the inbox; the fragment is always created with the
        // same arguments, and true is passed to addCardFragment here, where loadFragment passes
        // false.
        mBinding.aifCreateThreadButton.setOnClickListener(view -> {
            // If animation we return
            if (animationInProgress) {
                return;
            }

            animationInProgress = true;

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            ThreadFragment threadFragment = ThreadFragment.getInstance("-1", -1);
            pulsateInboxManager.addCardFragment(fragmentManager, threadFragment, true);

            animationInProgress = false;
        });

        mBinding.aifToolbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // This listener may be null, in which case setupViews has already hidden the button.
        mBinding.aifToolbarRightButton.setOnClickListener(mPulsateManager.mOnRightButtonClickListener);

        // Posted so that height and top are known after layout; the banner is then moved up by
        // both, putting it just above the top edge. Example: height 48 and top 16 give
        // translationY -64.
        mBinding.activityInboxContent.aicNewCardView.post(new Runnable() {
            @Override
            public void run() {
                mBinding.activityInboxContent.aicNewCardView.setVisibility(View.VISIBLE);
                mBinding.activityInboxContent.aicNewCardView.setTranslationY(-(mBinding.activityInboxContent.aicNewCardView.getHeight() + mBinding.activityInboxContent.aicNewCardView.getTop()));
            }
        });

        mBinding.activityInboxContent.aicNewCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the banner refreshes the list, and one second later the banner slides
                // back up over 350 ms to the same hidden offset.
                onRefresh();

                hideNewCardsMessage(1).subscribe(new Observer<Long>() {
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
                        mBinding.activityInboxContent.aicNewCardView.animate().translationY(-(mBinding.activityInboxContent.aicNewCardView.getHeight() + mBinding.activityInboxContent.aicNewCardView.getTop())).setDuration(350);
                    }
                });
            }
        });
    }

    private void setupRecyclerView() {
        mBinding.activityInboxContent.aicRecyclerView.setHasFixedSize(false);

        // The list stays invisible until the first download or the cache fallback makes it
        // visible.
        mBinding.activityInboxContent.aicRecyclerView.setVisibility(View.INVISIBLE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // Lets the layout manager prefetch four items when the list is nested in a scrolling
        // parent.
        mLayoutManager.setInitialPrefetchItemCount(4);
        mBinding.activityInboxContent.aicRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * We set the color for back button and pencil
     */
    public void setColors() {

        // SRC_ATOP tints only the icon's visible pixels and keeps its transparency, so each icon
        // takes the color resource's color without changing its shape.
        PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;

        // BACK BUTTON
        int mColor = ContextCompat.getColor(getActivity(), R.color.pulsate_back_button_color);
        Drawable mDrawable = mBinding.aifToolbarBackButton.getDrawable();
        mDrawable.setColorFilter(mColor, mMode);
        mBinding.aifToolbarBackButton.setImageDrawable(mDrawable);

        // PENCIL
        mColor = ContextCompat.getColor(getActivity(), R.color.pulsate_feed_pencil_color);
        mDrawable = mBinding.aifCreateThreadButton.getDrawable();
        mDrawable.setColorFilter(mColor, mMode);
        mBinding.aifCreateThreadButton.setImageDrawable(mDrawable);
    }

    /**
     * Runs once per adapter: downloadDataOnCreate returns early once mAdapter is set. A null or
     * empty list shows the empty layout, but the adapter is still built so refresh and new
     * messages have one to fill.
     */
    private void setupLists(List<PulsateInboxItemResponse> inboxObjects) {
        if (inboxObjects == null || inboxObjects.isEmpty()) {
            mBinding.activityInboxContent.activityInboxEmpty.aieLayout.setVisibility(View.VISIBLE);
        }

        mAdapter = new InboxRecyclerAdapter((AppCompatActivity) getActivity(), inboxObjects, false);

        // Swipe and drag gestures on list rows are handled by PulsateTouchHelperCallback through
        // this ItemTouchHelper.
        ItemTouchHelper.Callback callback = new PulsateTouchHelperCallback();
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mBinding.activityInboxContent.aicRecyclerView);

        mBinding.activityInboxContent.aicRecyclerView.setAdapter(mAdapter);
        mBinding.activityInboxContent.aicRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When blockScrolling is set, scroll state changes are ignored entirely, so no
                // page load can start.
                if (blockScrolling) {
                    return;
                }

                super.onScrollStateChanged(recyclerView, newState);

                // If inbox is empty, we just dont do anything
                if (mAdapter.getItemCount() == 0)
                    return;

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // A page load is considered only when the last adapter position is visible.
                // Example: with 10 items, last visible position 9 equals 10 - 1 and passes.
                if (layoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    // These checks use the list that was passed to setupLists and captured by this
                    // listener, not the adapter's current data; a first page of fewer than 5 items
                    // never triggers paging from here.
                    if (inboxObjects == null) {
                        return;
                    }

                    if (responseFailed) {
                        return;
                    }

                    if (inboxObjects.size() >= 5) {
                        loadMoreData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // On scroll we reveal floating create thread button
                if (mIsThreadButtonEnabled) {
                    // Scrolling down hides the floating button and scrolling up shows it; dy of 0
                    // leaves it as it is.
                    if (dy > 0) {
                        mBinding.aifCreateThreadButton.hide();
                    } else if (dy < 0) {
                        mBinding.aifCreateThreadButton.show();
                    }
                }
            }
        });
    }

    /**
     * Function to parse intent when we launch Pulsate from a message
     */
    private void loadFragment() {
        // Only an intent with extras can name a fragment; anything else downloads the inbox.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            fragmentToLoad = getActivity().getIntent().getExtras().getString("PulsateInboxActivityName", "");
            itemguid = getActivity().getIntent().getExtras().getString("PulsateInboxActivityGuid", "");
            expiry = getActivity().getIntent().getExtras().getString("PulsateInboxActivityExpiry", "");

            switch (fragmentToLoad) {
                case "ThreadActivity": {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // The three fragment branches do not download the inbox; the list is built
                    // later, when onRefresh or addItemToInbox calls downloadDataOnCreate.
                    ThreadFragment threadFragment = ThreadFragment.getInstance(itemguid, -1);
                    pulsateInboxManager.addCardFragment(fragmentManager, threadFragment, false);
                }
                break;
                case "CardThreadActivity": {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    CardThreadFragment cardThreadFragment = CardThreadFragment.getInstance(itemguid, -1);
                    pulsateInboxManager.addCardFragment(fragmentManager, cardThreadFragment, false);
                }
                break;
                case "CardFrontActivity": {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    CardFrontFragment cardFrontFragment = CardFrontFragment.getInstance(itemguid, expiry);
                    pulsateInboxManager.addCardFragment(fragmentManager, cardFrontFragment, false);
                }
                break;
                // If we don't load a fragment from message intent, we download inbox data
                default:
                    downloadDataOnCreate();
                    break;
            }
        } else { // If we don't load a fragment from message intent, we download inbox data
            downloadDataOnCreate();
        }
    }

    /**
     * First time download when view is created
     */
    public void downloadDataOnCreate() {
        // At most one first download runs, and none once a list exists; this makes the calls from
        // loadFragment, onRefresh and addItemToInbox safe to repeat.
        if (mAdapter != null || isDownloadingInbox) {
            return;
        }

        isDownloadingInbox = true;
        // Always requests page 1; which threads the request and callbacks run on depends on the
        // Observable that getInbox returns, since no schedulers are set here.
        PulsateRequestManager.getInstance().getInbox(1).subscribe(new Observer<PulsateInboxResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(PulsateInboxResponse pulsateInboxResponse) {
                Gson gson = PulsateUtils.getGson();
                // Each successful first page is stored as JSON under "GET_INBOX", which the
                // failure paths here and in onRefresh read back.
                PulsateSharedPreferences.getInstance().addData("GET_INBOX", gson.toJson(pulsateInboxResponse), true);
                isDownloadingInbox = false;
                downloadDataOnCreateSuccess(pulsateInboxResponse.inboxItems);
            }

            @Override
            public void onError(Throwable e) {
                // HTTP 410 shows the deleted-user message and empties the cache, so the fallback
                // after it shows no stale items; every other error shows the generic server
                // message. Both events reach onPulsateConnectionErrorStateEvent, which shows a
                // snackbar.
                if (e instanceof HttpException) {
                    if (((HttpException) e).code() == 410) {
                        // The user was deleted
                        EventBus.getDefault().post(new PulsateConnectionErrorEvent(false, R.string.pulsate_deleted_user_error));

                        // Clear the cache since we fail to load it anyways
                        PulsateSharedPreferences.getInstance().addData("GET_INBOX", "", true);
                    } else {
                        EventBus.getDefault().post(new PulsateConnectionErrorEvent(false, R.string.pulsate_server_inbox_error));
                    }
                } else {
                    EventBus.getDefault().post(new PulsateConnectionErrorEvent(false, R.string.pulsate_server_inbox_error));
                }
                e.printStackTrace();
                // The flag is cleared on both paths; the list built by the fallback then keeps
                // later calls from downloading again.
                isDownloadingInbox = false;
                downloadDataOnCreateFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Hides the spinner, shows the list and slides the create-thread button to its resting
     * position over 666 ms, then builds the list from the downloaded items.
     */
    public void downloadDataOnCreateSuccess(List<PulsateInboxItemResponse> inboxObjects) {
        mBinding.activityInboxContent.aicProgressBar.setVisibility(View.GONE);
        mBinding.activityInboxContent.aicRecyclerView.setVisibility(View.VISIBLE);
        mBinding.aifCreateThreadButton.setVisibility(View.VISIBLE);
        mBinding.aifCreateThreadButton.animate().setDuration(666).translationY(0);

        setupLists(inboxObjects);
    }

    /**
     * Falls back to the cached first page. With nothing cached Gson returns null and an empty list
     * is used, so setupLists shows the empty layout.
     */
    public void downloadDataOnCreateFailed() {
        Gson gson = PulsateUtils.getGson();

        String getInboxResponse = PulsateSharedPreferences.getInstance().getString("GET_INBOX", true);
        PulsateInboxResponse pulsateInboxResponse = gson.fromJson(getInboxResponse, PulsateInboxResponse.class);

        mBinding.activityInboxContent.aicProgressBar.setVisibility(View.GONE);
        mBinding.activityInboxContent.aicRecyclerView.setVisibility(View.VISIBLE);
        mBinding.aifCreateThreadButton.setVisibility(View.VISIBLE);
        mBinding.aifCreateThreadButton.animate().setDuration(666).translationY(0);

        setupLists(pulsateInboxResponse != null ? pulsateInboxResponse.inboxItems : new ArrayList<PulsateInboxItemResponse>());
    }

    /**
     * Function launched  when list is scrolled to the bottom to load more data
     */
    public void loadMoreData() {
        // Repeated scroll callbacks at the bottom would otherwise start overlapping requests for
        // the same page.
        if (isLoading) {
            return;
        } else {
            isLoading = true;
        }

        // A loading row is appended at the end; each outcome below removes it again.
        mAdapter.addLoadingItem();

        ++pages;
        PulsateRequestManager.getInstance().getInbox(pages).subscribe(new Observer<PulsateInboxResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(PulsateInboxResponse pulsateInboxResponse) {
                // An empty page is treated as the end of the inbox and takes the failure path,
                // which adds the end-of-inbox row.
                if (pulsateInboxResponse.inboxItems.isEmpty()) {
                    mAdapter.removeLoadingItem();
                    onLoadMoreDataFail();
                } else {
                    onLoadMoreDataSuccess(pulsateInboxResponse.inboxItems);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mAdapter.removeLoadingItem();
                onLoadMoreDataFail();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void onLoadMoreDataSuccess(List<PulsateInboxItemResponse> loadMoreInboxObjects) {
        isLoading = false;
        mAdapter.removeLoadingItem();
        mAdapter.addNewData(loadMoreInboxObjects);
    }

    /**
     * Stops further paging until the next refresh and steps pages back to the last page that
     * loaded. Example: a request for page 3 that fails leaves pages at 2.
     */
    private void onLoadMoreDataFail() {

        responseFailed = true;

        --pages;

        isLoading = false;
        mAdapter.addInboxEndItem();

        mBinding.activityInboxContent.aicProgressBar.setVisibility(View.GONE);
        mBinding.activityInboxContent.aicRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Function launched  when list is refreshed by pull to refresh
     */
    @Override
    public void onRefresh() {
        // While a page load is running a refresh is declined and the pull indicator stopped, since
        // both would change the adapter's data.
        if (isLoading) {
            mBinding.activityInboxContent.aicSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Without a list yet, the first download builds it instead.
        if (mAdapter == null) {
            mBinding.activityInboxContent.aicSwipeRefreshLayout.setRefreshing(false);
            downloadDataOnCreate();
            return;
        }

        // Restart paging from the first page
        pages = 1;

        // Page 1 replaces the adapter's data rather than being appended to it.
        PulsateRequestManager.getInstance().getInbox(pages).subscribe(new Observer<PulsateInboxResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(PulsateInboxResponse pulsateInboxResponse) {
                onRefreshSuccess(pulsateInboxResponse.inboxItems);
                isLoading = false;
            }

            @Override
            public void onError(Throwable e) {
                // Errors are reported exactly as in downloadDataOnCreate, then the list is
                // replaced with the cached first page, or with an empty list after a 410 or when
                // nothing is cached.
                if (e instanceof HttpException) {
                    if (((HttpException) e).code() == 410) {
                        // The user was deleted
                        EventBus.getDefault().post(new PulsateConnectionErrorEvent(false, R.string.pulsate_deleted_user_error));

                        // Clear the cache since we fail to load it anyways
                        PulsateSharedPreferences.getInstance().addData("GET_INBOX", "", true);
                    } else {
                        EventBus.getDefault().post(new PulsateConnectionErrorEvent(false, R.string.pulsate_server_inbox_error));
                    }
                } else {
                    EventBus.getDefault().post(new PulsateConnectionErrorEvent(false, R.string.pulsate_server_inbox_error));
                }
                e.printStackTrace();

                Gson gson = PulsateUtils.getGson();

                String getInboxResponse = PulsateSharedPreferences.getInstance().getString("GET_INBOX", true);
                PulsateInboxResponse pulsateInboxResponse = gson.fromJson(getInboxResponse, PulsateInboxResponse.class);

                onRefreshSuccess(pulsateInboxResponse != null ? pulsateInboxResponse.inboxItems : new ArrayList<>());
                isLoading = false;
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The empty layout is hidden only when items arrived; an empty result leaves it as it was.
     * Clearing responseFailed lets the scroll listener page again, and the list jumps back to the
     * top.
     */
    public void onRefreshSuccess(List<PulsateInboxItemResponse> inboxItems) {
        if (!inboxItems.isEmpty()) {
            mBinding.activityInboxContent.activityInboxEmpty.aieLayout.setVisibility(View.INVISIBLE);
        }

        mBinding.activityInboxContent.aicProgressBar.setVisibility(View.INVISIBLE);
        mBinding.activityInboxContent.aicRecyclerView.setVisibility(View.VISIBLE);

        mAdapter.setData(inboxItems);
        mAdapter.notifyDataSetChanged();

        responseFailed = false;

        mBinding.activityInboxContent.aicSwipeRefreshLayout.setRefreshing(false);
        mBinding.activityInboxContent.aicRecyclerView.scrollToPosition(0);
    }

    /**
     * When a new message is added we add the item to the adapter list
     */
    public void addItemToInbox(final PulsateInboxItemResponse pulsateInboxItemResponse) {

        // downloadDataOnCreate is asynchronous, so mAdapter is still null right after it and this
        // call does not add the item.
        if (mAdapter == null) {
            // We download from the front if no list is available
            downloadDataOnCreate();
        }

        if (mAdapter != null && getActivity() != null) {

            // The item is added after 250 ms on the main thread, which also hides the empty
            // layout; the timer is cancelled by onDestroy if it has not fired.
            Observable.timer(250, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    compositeDisposable.add(d);
                }

                @Override
                public void onNext(Long aLong) {
                    mAdapter.addNewItem(pulsateInboxItemResponse);
                    mBinding.activityInboxContent.activityInboxEmpty.aieLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Emits once after the given number of seconds and then completes on the main thread; callers
     * use its onComplete as a delayed action.
     */
    private Observable<Long> hideNewCardsMessage(int timeInSeconds) {
        return Observable.timer(timeInSeconds, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A disconnected event builds an indefinite snackbar with the event's message, closed by
     * tapping it; a connected event dismisses the stored snackbar. Each disconnected event builds
     * a new one and replaces the stored reference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulsateConnectionErrorStateEvent(final PulsateConnectionErrorEvent event) {
        if (!event.isConnectedToTheInternet) {

            mInternetSnackbar = Snackbar.make(mBinding.aifCoordinatorLayout, event.messageResource, Snackbar.LENGTH_INDEFINITE);
            View snackbarLayout = mInternetSnackbar.getView();
            snackbarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mInternetSnackbar.dismiss();
                }
            });
            snackbarLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pulsate_no_internet_background_color));
            // snackbar_text is the design support library's id for the snackbar's message view,
            // used to recolor and center the text.
            TextView textView = snackbarLayout.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.pulsate_no_internet_text_color));
            textView.setGravity(Gravity.CENTER);
            mInternetSnackbar.show();
        } else {
            if (mInternetSnackbar != null) {
                mInternetSnackbar.dismiss();
                mInternetSnackbar = null;
            }
        }
    }

    /**
     * Adds the new item, slides the banner down from its hidden offset over 350 ms, and six
     * seconds later slides it back up by its own height plus top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulsateNewMessageEvent(final PulsateNewMessageEvent event) {

        // We display something to let the user know they have new messages
        addItemToInbox(event.pulsateInboxItemResponse);

        mBinding.activityInboxContent.aicNewCardView.setVisibility(View.VISIBLE);
        mBinding.activityInboxContent.aicNewCardView.animate().translationY(0).setDuration(350);

        hideNewCardsMessage(6).subscribe(new Observer<Long>() {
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
                mBinding.activityInboxContent.aicNewCardView.animate().translationY(-(mBinding.activityInboxContent.aicNewCardView.getHeight() + mBinding.activityInboxContent.aicNewCardView.getTop())).setDuration(350);
            }
        });
    }
}
