/*
 * Stand-in for the vendor face recognition service, which can't be had here: a face
 * sensor whose presence, enrolment and next outcome a test or example sets with provision().
 */
package com.huawei.facerecognition;

import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

public class FaceManager {

    /** provision's outcome for a matching face. */
    public static final int OUTCOME_SUCCESS = 0;
    /** provision's outcome for a face that does not match; any other value is an error code. */
    public static final int OUTCOME_NO_MATCH = -1;

    private static boolean hardwareDetected;
    private static boolean enrolled;
    private static int nextOutcome = OUTCOME_SUCCESS;

    public static void provision(boolean hardware, boolean enrolledFace, int outcome) {
        hardwareDetected = hardware;
        enrolled = enrolledFace;
        nextOutcome = outcome;
    }

    public boolean isHardwareDetected() {
        return hardwareDetected;
    }

    public boolean hasEnrolledTemplates() {
        return enrolled;
    }

    /**
     * Reports the provisioned outcome on the main thread, unless the request was cancelled by
     * then; without an enrolled face every attempt is a non-match.
     */
    public void authenticate(Object crypto, CancellationSignal cancel, int flags,
                             final AuthenticationCallback callback, Handler handler) {
        final int outcome = hardwareDetected && enrolled ? nextOutcome : OUTCOME_NO_MATCH;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel != null && cancel.isCanceled()) {
                    return;
                }
                if (outcome == OUTCOME_SUCCESS) {
                    callback.onAuthenticationSucceeded(new AuthenticationResult());
                } else if (outcome == OUTCOME_NO_MATCH) {
                    callback.onAuthenticationFailed();
                } else {
                    callback.onAuthenticationError(outcome, "face error " + outcome);
                }
            }
        });
    }

    public static class AuthenticationResult {
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }
}
