/*
 * Hosts the inbox screen. The activity reads a stored authorization flag, inflates the layout,
 * gets the inbox manager, clears its card impression list and adds an InboxFragment only when the
 * container has none. Back presses are delayed 150 ms, then either pop the fragment back stack or
 * clear impressions and finish. On destroy, an unread-count update event is posted on the default
 * EventBus.
 */
package com.obvora.internal.messaging.inbox;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.obvora.R;
import com.obvora.internal.dagger.PulsateInjector;
import com.obvora.internal.data.preferences.PulsateSharedPreferences;
import com.obvora.internal.eventbus.data.PulsateUnreadCountUpdateEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class InboxActivity extends AppCompatActivity {

    private static final String TAG = InboxActivity.class.getSimpleName();
    private Fragment fragment;
    private FragmentManager fragmentManager;
    private PulsateInboxManager pulsateInboxManager;

    /**
     * Carries the three values as extras under fixed keys. NEW_TASK allows starting from a
     * non-activity context, and CLEAR_TOP brings an existing instance forward by closing
     * activities above it.
     */
    public static Intent createIntent(Context context, String startActivity, String guid, String expiry) {
        Intent starActivityIntent = new Intent(context, InboxActivity.class);
        starActivityIntent.putExtra("PulsateInboxActivityName", startActivity);
        starActivityIntent.putExtra("PulsateInboxActivityGuid", guid);
        starActivityIntent.putExtra("PulsateInboxActivityExpiry", expiry);
        starActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return starActivityIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean userAuthorized = PulsateSharedPreferences.getInstance().getBoolean("PulsateIsUserAuthorized", true, true);

        // If the stored flag is false, the activity finishes and returns before any content view or
        // fragment is set up.
        if (!userAuthorized) {
            finish();
            return;
        }

        DataBindingUtil.setContentView(this, R.layout.activity_inbox);
        // Must be set before setupFragmentManager, which hands the new fragment to this manager.
        pulsateInboxManager = PulsateInjector.INSTANCE.getInboxManagerComponent().inboxManager();

        // Each opening of the screen starts with an empty impression list, which the adapter
        // refills as rows are bound.
        pulsateInboxManager.clearCardImpressionList();

        setupFragmentManager();

        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        // Posted while the inbox closes so that listeners can refresh their unread counts.
        EventBus.getDefault().post(new PulsateUnreadCountUpdateEvent());
    }

    private void setupFragmentManager() {
        fragmentManager = getSupportFragmentManager();
        // After a configuration change the restored fragment is found here, so a new one is
        // created only on first launch.
        fragment = fragmentManager.findFragmentById(R.id.inbox_fragment_container);

        if (fragment == null) {
            fragment = new InboxFragment();
            pulsateInboxManager.addInboxFragment(fragmentManager, fragment);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so this delayed logic replaces default back
        // handling. The result is observed on the main thread because the fragment pop and finish
        // must run there.
        Observable.timer(150L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Nothing to do here.
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // One or no back stack entries means there is no earlier fragment to
                        // return to, so the screen closes and clears impressions; otherwise only
                        // the top fragment is popped.
                        if (fragmentManager.getBackStackEntryCount() <= 1) {
                            pulsateInboxManager.clearCardImpressionList();
                            finish();
                        } else {
                            fragmentManager.popBackStackImmediate();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Nothing to do here.
                    }

                    @Override
                    public void onComplete() {
                        // Nothing to do here.
                    }
                });
    }
}
