/*
 * A stateless shared task that hides the cover overlay if it is still showing; the presenter posts
 * it 2 s after leaving for the result screen.
 */
package com.albetix.clean.batterysaver.ui;

import com.albetix.clean.batterysaver.overlay.CoverOverlay;

final class BoostStopRunnable implements Runnable {
    public static final BoostStopRunnable INSTANCE = new BoostStopRunnable();

    BoostStopRunnable() {
    }

    @Override
    public final void run() {
        if (CoverOverlay.Companion.requireInstance().isShowing()) {
            CoverOverlay.Companion.requireInstance().hide();
        }
    }
}
