/*
 * Lets tests type on the SDK's PIN pad through the Robolectric shadows. pad waits for a popup that
 * is new and showing, tap clicks one key by its resource name, and typePin enters each digit, then
 * advances the main looper.
 */
package cn.org.bjca.sdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import cn.org.bjca.sdk.core.utils.ResUtil;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Drives the PIN pad as a user would.
 */
public abstract class PadTestBase extends CloudTestBase {

    protected static final String PIN = "123456";
    /**
     * The pad last returned, so pad never returns the same window twice.
     */
    private PopupWindow lastPad;

    protected static void idle(long millis) {
        // Advances the main looper's clock, running any delayed posts that fall within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The next pad shown, once its one-second delay has passed. */
    protected PopupWindow pad() {
        waitFor(() -> latestPopup() != null && latestPopup() != lastPad && latestPopup().isShowing());
        lastPad = latestPopup();
        return lastPad;
    }

    protected void tap(PopupWindow pad, String key) {
        // Key views are found by name through ResUtil, not through R ids.
        pad.getContentView().findViewById(ResUtil.getId(activity, key)).performClick();
    }

    protected void typePin(PopupWindow pad, String pin) {
        for (char digit : pin.toCharArray()) {
            // Keys are named "ywx_id_pin_" followed by the digit, so only digit characters map to
            // a key.
            tap(pad, "ywx_id_pin_" + digit);
        }
        idle(300);
    }
}
