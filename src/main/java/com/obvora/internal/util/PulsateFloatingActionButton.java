/*
 * A floating action button that can be locked hidden. After setButtonEnabled(false), the
 * setVisibility and setAlpha overrides force GONE and 0 no matter what any caller or animation
 * asks for. Calling setButtonEnabled(true) only lifts the lock; the caller must set visibility and
 * alpha again to show the button.
 */
package com.obvora.internal.util;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

public class PulsateFloatingActionButton extends FloatingActionButton {

    private boolean enabled = true;
    public PulsateFloatingActionButton(Context context) {
        super(context);
    }

    public PulsateFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PulsateFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setButtonEnabled(boolean _enabled) {
        enabled = _enabled;
        if (!enabled) {
            setAlpha(0f);
            setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (!enabled) {
            super.setVisibility(GONE);
            return;
        }
        super.setVisibility(visibility);
    }

    @Override
    public void setAlpha(float alpha) {
        if (!enabled) {
            super.setAlpha(0f);
            return;
        }
        super.setAlpha(alpha);
    }
}
