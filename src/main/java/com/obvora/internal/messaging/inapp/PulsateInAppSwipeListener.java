/*
 * Lets a view be dragged vertically in one configured direction, then on release either snaps it
 * back or slides it off and reports a dismissal. ACTION_DOWN records the raw pointer position.
 * ACTION_MOVE starts a swipe once vertical travel passes 70 px and stays mostly vertical, then
 * moves the view by that travel less the threshold. ACTION_UP and ACTION_CANCEL compare the offset
 * with half the view height to pick the ending animation. The swiping flag is shared by all three
 * branches and is cleared only when an ending animation finishes; subclasses react through the two
 * empty hooks.
 */
package com.obvora.internal.messaging.inapp;

import android.animation.Animator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class PulsateInAppSwipeListener implements View.OnTouchListener {

    /**
     * Values for the constructor's direction; the release code slides a view up only for top, and
     * any other value slides it down.
     */
    static int DIRECTION_TOP = 1;
    static int DIRECTION_BOTTOM = 2;

    private PopupWindow mPopupWindow;
    private int mDirection = 0; // 1 --> top 2 --> bottom

    private float mDownX = 0;
    private float mDownY = 0;
    /**
     * Set once the drag passes the threshold; while true, releasing does not count as a click and
     * move events keep translating the view.
     */
    private boolean mSwiping = false;
    /**
     * Signed threshold (70 or -70) subtracted from the travel, so the view starts moving from zero
     * instead of jumping 70 px when the swipe begins.
     */
    private int mSwipingSlop = 0;

    public PulsateInAppSwipeListener(int direction) {
        this.mDirection = direction;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // A release without a swipe is forwarded as a click; a cancel never clicks.
                if (!mSwiping && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }

                // Example with height 200: the limit is 100, so an offset of -80 snaps back and
                // -120 slides off. The limit uses integer division, so height 201 also gives 100.
                if (Math.abs(v.getTranslationY()) < (v.getHeight() / 2)) {
                    v.animate()
                            .translationY(0)
                            .setDuration(100)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Only the flag is reset here; the next ACTION_DOWN overwrites
                                    // the start coordinates anyway.
                                    mSwiping = false;
                                    v.animate().setListener(null);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                } else {
                    float translation;

                    // Moving a full height past the resting place puts the view out of its own
                    // bounds: upward for top, downward otherwise.
                    if (mDirection == DIRECTION_TOP) translation = -v.getHeight();
                    else translation = v.getHeight();

                    v.animate()
                        .translationY(translation)
                        .setDuration(100)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // All gesture state is reset before onDismissEvent runs, so the
                                // listener starts clean if the view is shown again.
                                mSwiping = false;
                                mDownX = 0;
                                mDownY = 0;
                                mSwipingSlop = 0;
                                v.animate().setListener(null);

                                onDismissEvent();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;

                // Example: deltaY 80 and deltaX 30 gives 80 > 70 and 30 < 40, so the swipe starts
                // with slop 70 and the first offset is 10. A drag of 80 down with 50 sideways
                // never starts.
                if (!mSwiping && (Math.abs(deltaY) > 70) && Math.abs(deltaX) < (Math.abs(deltaY) / 2)) {
                    mSwiping = true;
                    mSwipingSlop = (deltaY > 0 ? 70 : -70);
                }

                if (mSwiping) {
                    // Called on every move event while swiping, not once per gesture.
                    onSwipeEvent();

                    float translation = deltaY - mSwipingSlop;

                    // Movement against the configured direction is ignored, so the view keeps its
                    // last offset instead of crossing its resting place.
                    if (mDirection == DIRECTION_TOP && translation < 0.0f) v.setTranslationY(translation);
                    else if (mDirection == DIRECTION_BOTTOM && translation > 0.0) v.setTranslationY(translation);
                }
                break;
            }
        }
        // Consuming every event, including ACTION_DOWN, keeps the later move and up events of the
        // gesture coming to this listener.
        return true;
    }

    public void onSwipeEvent() {}

    public void onDismissEvent() {}
}
