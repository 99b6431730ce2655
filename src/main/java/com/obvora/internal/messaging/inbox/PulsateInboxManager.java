/*
 * Coordinates the in-app inbox screens and decides whether an incoming push should reach the
 * notification bar. A single shared manager keeps static references to the inbox, thread and
 * card-thread fragments, which those screens register through the setters. When a push matches an
 * open screen, shouldShowNotification refreshes that screen over the network, posts
 * PulsateNewMessageEvent on EventBus, and suppresses the notification. Subscriptions kept in a
 * CompositeDisposable are cancelled by cleanup() or when the app's UI is hidden. Card impressions
 * are kept in a list deduplicated by guid and also handed to PulsateRealmManager.
 */
package com.obvora.internal.messaging.inbox;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;

import com.obvora.R;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.entities.PulsateCardImpression;
import com.obvora.internal.data.network.PulsateRequestManager;
import com.obvora.internal.data.network.entities.response.inbox.cards.PulsateInboxItemResponse;
import com.obvora.internal.data.network.entities.response.inbox.messages.PulsateGetMessageResponse;
import com.obvora.internal.eventbus.inbox.PulsateNewMessageEvent;
import com.obvora.internal.messaging.inbox.thread.CardThreadFragment;
import com.obvora.internal.messaging.inbox.thread.ThreadFragment;
import com.obvora.internal.messaging.inbox.thread.ThreadUtils;
import com.obvora.internal.pulsate.managers.PulsateRealmManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class PulsateInboxManager {
    /**
     * Built eagerly when the class loads, so the constructor, and with it the injector lookups,
     * runs at first use of the class.
     */
    private static final PulsateInboxManager ourInstance = new PulsateInboxManager();
    /**
     * Static, so one registration is shared by every instance; null means no screen of that kind
     * is registered, and callers return early on it.
     */
    private static InboxFragment inboxFragment = null;
    private static ThreadFragment threadFragment = null;
    private static CardThreadFragment cardFragment = null;

    /**
     * Impressions recorded since the last startInbox or clearCardImpressionList, at most one entry
     * per guid.
     */
    private List<PulsateCardImpression> cardImpressionsList = new ArrayList<>();

    /**
     * Tracks the card-position request and the delayed card-fragment commit; the other requests in
     * this class leave onSubscribe empty and are not added here.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private Context context;
    /**
     * Registered on the application context; TRIM_MEMORY_UI_HIDDEN disposes pending work, so a
     * queued card-fragment commit or card-position update is dropped, and then requests a GC.
     */
    private final ComponentCallbacks2 inboxCallbacks = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                compositeDisposable.clear();
                System.gc();
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public void onLowMemory() {
            System.gc();
        }
    };

    /**
     * The constructor is public as well; extra instances share the static fragment references but
     * get their own list, disposables and callbacks.
     */
    public static PulsateInboxManager getInstance() {
        return ourInstance;
    }

    /**
     * The injector component must be set up before the application context is read, and the
     * context must be set before callbacks are registered.
     */
    public PulsateInboxManager() {
        PulsateInjector.INSTANCE.initInboxManagerComponent(this);
        context = PulsateInjector.INSTANCE.getAppContextComponent().applicationContext();

        registerApplicationLifeCallbacks();

    }

    public void startInbox() {

        // Resets the impression list so each inbox opening starts with no cards recorded.
        cardImpressionsList.clear();

        Intent inboxIntent = InboxActivity.createIntent(context, "", "", "0");
        context.startActivity(inboxIntent);
    }


    private void registerApplicationLifeCallbacks() {
        // Unregistering first keeps repeated calls from registering the same callbacks object
        // twice.
        context.unregisterComponentCallbacks(inboxCallbacks);
        context.registerComponentCallbacks(inboxCallbacks);
    }

    public void cleanup() {
        compositeDisposable.clear();
    }

    public void setInboxFragment(InboxFragment inboxFragment) {
        this.inboxFragment = inboxFragment;
    }

    /**
     * Clears only when the given fragment is the registered one, so an old fragment being torn
     * down cannot erase a newer registration.
     */
    public void removeInboxFragment(InboxFragment inboxFragment) {
        if (this.inboxFragment != null && this.inboxFragment.equals(inboxFragment)) {
            this.inboxFragment = null;
        }
    }

    public void setThreadFragment(ThreadFragment threadFragment) {
        this.threadFragment = threadFragment;
    }

    public void setCardThreadFragment(CardThreadFragment cardFragment) {
        this.cardFragment = cardFragment;
    }

    /**
     * Does nothing when no inbox fragment is registered.
     */
    public void loadData() {
        if (inboxFragment == null) {
            return;
        }
        inboxFragment.downloadDataOnCreate();
    }

    public void loadMoreData() {
        if (inboxFragment == null) {
            return;
        }
        inboxFragment.loadMoreData();
    }

    /**
     * The response is ignored and errors are only printed; the subscription is not tracked, so
     * cleanup() does not cancel it.
     */
    public void archiveInboxItem(String campaign_guid, String type) {
        PulsateRequestManager.getInstance().archiveInboxItem(campaign_guid, type, new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {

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
     * Fetches one item and hands it to the inbox fragment to insert.
     */
    public void inboxFragmentUpdateCardPosition(String guid, String type) {

        if (inboxFragment == null) {
            return;
        }

        PulsateRequestManager.getInstance().getInboxItem(guid, type).subscribe(new Observer<PulsateInboxItemResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Tracked so that cleanup() or a UI-hidden trim cancels a request still in flight.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(PulsateInboxItemResponse pulsateInboxItemResponse) {
                // Checked again because the fragment may be removed while the request is running.
                if (inboxFragment != null) {
                    inboxFragment.addItemToInbox(pulsateInboxItemResponse);
                }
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

    public void hideNotification(String campaignId) {
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        // NotificationManagerCompat cancels only a notification posted with the same tag and id,
        // here "PULSATE" and the id's hashCode, so different ids with equal hash codes share a
        // slot.
        mNotificationManager.cancel("PULSATE", campaignId.hashCode());
    }

    public void clearNotificationBar() {
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationManager.cancelAll();
    }

    public void hideThreadNotification(String thread_guid) {
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationManager.cancel("PULSATE", thread_guid.hashCode());
    }

    /**
     * Returns true to show the notification. Checks run in order: no active session, then simple
     * push, then an open thread with this guid, then an open card thread, then any inbox screen.
     * For example, with an active session, a non-simple push and an open thread whose threadGuid
     * is "abc", guid "abc" returns false and refreshes the thread. The same guid with no
     * registered fragments returns true. The network work finishes after this method returns.
     */
    public boolean shouldShowNotification(final String guid, final boolean isTalk, boolean isSimplePush) {

        // Without an active session the notification is always shown.
        if (!PulsateInjector.INSTANCE.getSessionManagerComponent().sessionManager().getSessionState()) {
            return true;
        }
        if (isSimplePush) {
            return true;
        }

        // if they are in the thread view and the two match, dont show the notification
        if (threadFragment != null && threadFragment.threadGuid.equals(guid)) {

            // Fetches the item as "talk", then reloads all thread messages. The refresh and the
            // event happen only if the thread fragment is still registered when the messages
            // arrive.
            PulsateRequestManager.getInstance().getInboxItem(guid, "talk").subscribe(new Observer<PulsateInboxItemResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(final PulsateInboxItemResponse inboxItemResponse) {

                    ThreadUtils.downloadAllMessage(guid, new Observer<PulsateGetMessageResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(PulsateGetMessageResponse pulsateGetMessageResponse) {
                            if (threadFragment != null) {
                                threadFragment.refreshThread(pulsateGetMessageResponse);
                                EventBus.getDefault().post(new PulsateNewMessageEvent(inboxItemResponse));
                            }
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

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });

            return false;
        }

        if (cardFragment != null && cardFragment.guid.equals(guid)) {

            // Same flow for an open card thread, using type "campaign" and downloadAllMessageCard.
            PulsateRequestManager.getInstance().getInboxItem(guid, "campaign").subscribe(new Observer<PulsateInboxItemResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(final PulsateInboxItemResponse inboxItemResponse) {

                    ThreadUtils.downloadAllMessageCard(guid, new Observer<PulsateGetMessageResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(PulsateGetMessageResponse pulsateGetMessageResponse) {
                            if (cardFragment != null) {
                                cardFragment.refreshThread(pulsateGetMessageResponse);
                                EventBus.getDefault().post(new PulsateNewMessageEvent(inboxItemResponse));
                            }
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

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });

            return false;
        }

        // The inbox list is open but no matching thread is. No screen is refreshed here; the
        // fetched item is posted on EventBus for subscribers. The item type is chosen by isTalk.
        if (inboxFragment != null) {
            if (isTalk) {
                PulsateRequestManager.getInstance().getInboxItem(guid, "talk").subscribe(new Observer<PulsateInboxItemResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(final PulsateInboxItemResponse inboxItemResponse) {
                        EventBus.getDefault().post(new PulsateNewMessageEvent(inboxItemResponse));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                PulsateRequestManager.getInstance().getInboxItem(guid, "campaign").subscribe(new Observer<PulsateInboxItemResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(final PulsateInboxItemResponse inboxItemResponse) {
                        EventBus.getDefault().post(new PulsateNewMessageEvent(inboxItemResponse));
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

            return false;
        }

        // No inbox screen is registered, so the notification is shown.
        return true;
    }

    /**
     * Scans the whole list by guid without breaking early. A duplicate is not added to the list,
     * but every call, duplicates included, is still forwarded to PulsateRealmManager.
     */
    public void addCardImpression(PulsateCardImpression cardImpressionEntity) {

        boolean foundInList = false;
        for (PulsateCardImpression entity : cardImpressionsList) {
            if (entity.guid.equals(cardImpressionEntity.guid)) {
                foundInList = true;
            }
        }

        if (!foundInList) {
            cardImpressionsList.add(cardImpressionEntity);
        }

        PulsateRealmManager.getInstance().addCardImpression(cardImpressionEntity);

    }

    public void clearCardImpressionList() {
        cardImpressionsList.clear();
    }

    /**
     * Adds on top of, rather than replacing, the fragments in inbox_fragment_container, with fade
     * animations for enter, exit and both pop directions. The back-stack entry is named after the
     * fragment's simple class name.
     */
    public void addInboxFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.add(R.id.inbox_fragment_container, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());

        fragmentTransaction.commit();
    }

    /**
     * With useObservable true, the commit waits 150 ms and then runs on the main thread; otherwise
     * it commits at once on the calling thread.
     */
    public void addCardFragment(final FragmentManager fragmentManager, final Fragment fragment, boolean useObservable) {
        if (useObservable) {
            Observable.timer(150, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Because the timer is tracked, cleanup() or a UI-hidden trim within the 150
                    // ms cancels it, and the fragment is never added.
                    compositeDisposable.add(d);
                }

                @Override
                public void onNext(Long aLong) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
                    fragmentTransaction.add(R.id.card_fragment_container, fragment);
                    fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());

                    fragmentTransaction.commit();
                }

                // Timer errors are ignored.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });

        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            fragmentTransaction.add(R.id.card_fragment_container, fragment);
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());

            fragmentTransaction.commit();

        }
    }
}
