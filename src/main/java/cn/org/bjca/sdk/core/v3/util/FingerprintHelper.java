/*
 * Picks a fingerprint flow by API level and reports the outcome through IFingerprint. On Android P
 * and later the system BiometricPrompt is used. On M through O a FingerprintDialog is shown. When
 * isAvailable returns false, disable is called immediately and no UI appears.
 */
package cn.org.bjca.sdk.core.v3.util;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

import cn.org.bjca.sdk.core.inner.listener.IFingerprint;
import cn.org.bjca.sdk.core.v3.views.FingerprintDialog;

public class FingerprintHelper {

    public static void authenticate(Context context, IFingerprint fingerprintCallback) {
        // Below API level M, isAvailable returns false, so the callback always gets disable.
        if (isAvailable(context)) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= Build.VERSION_CODES.P) {
                authenticateWithPrompt(context, fingerprintCallback);
            } else if (sdkInt >= Build.VERSION_CODES.M) {
                new FingerprintDialog(context, fingerprintCallback).show();
            }
        } else {
            fingerprintCallback.disable();
        }
    }

    /**
     * 是否有可用的指纹
     */
    public static boolean isAvailable(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.P) {
            // On P and later this returns true without checking hardware or enrolment; those cases
            // are left to authenticateWithPrompt.
            return true;
        } else if (sdkInt >= Build.VERSION_CODES.M) {
            // A missing fingerprint service counts as unavailable rather than throwing.
            FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (manager == null) {
                return false;
            } else {
                return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
            }
        } else {
            return false;
        }
    }

    private static void authenticateWithPrompt(Context context, IFingerprint fingerprintCallback) {
        // This guard keeps the P-only BiometricPrompt API from running on older levels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;

        // Clicks on the negative button are delivered on the main executor and reported as cancel.
        BiometricPrompt prompt = new BiometricPrompt.Builder(context)
                .setTitle("指纹验证")
                .setDescription("验证指纹后完成签名")
                .setNegativeButton("取消", context.getMainExecutor(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("", "Cancel button clicked");
                        fingerprintCallback.cancel();
                    }
                }).build();

        // A cancellation through this signal is reported the same way as the negative button, by
        // calling cancel.
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Log.e("", "Canceled");
                fingerprintCallback.cancel();
            }
        });

        // Every prompt result is forwarded to the same IFingerprint callback, delivered on the
        // context's main executor.
        BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The framework's own error code and message are passed straight through to
                // failure.
                Log.e("", "onAuthenticationError " + errString);
                fingerprintCallback.failure(errorCode, errString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                Log.i("", "onAuthenticationSucceeded " + result.toString());
                fingerprintCallback.success();
            }

            @Override
            public void onAuthenticationFailed() {
                Log.e("", "onAuthenticationFailed ");
                // A finger that is not recognised is reported with the fixed code 90001. This can
                // fire more than once while the prompt stays open.
                fingerprintCallback.failure(90001, "验证失败");
            }
        };
        // If authenticate throws, the flow is reported as disable instead of failure.
        try {
            prompt.authenticate(cancellationSignal, context.getMainExecutor(), callback);
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
            fingerprintCallback.disable();
        }
    }

}
