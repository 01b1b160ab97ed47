package cn.org.bjca.sdk.core.v3.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.sdk.core.PadTestBase;
import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.v3.activity.CertDownActivity;
import cn.org.bjca.sdk.core.v3.inner.InnerSdkManager;

import com.google.gson.JsonObject;
import com.huawei.facerecognition.FaceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.SignCloudServer;

public class PinAndSignTest extends PadTestBase {

    /**
     * The server must record exactly these two ids, in this order.
     */
    private static final List<String> ITEMS = Arrays.asList("recipe-1", "recipe-2");

    private static boolean loadingShown() {
        // Checks every dialog shown during the test, not only the one currently open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signOnThePadReturnsStampAndUniqueIds() {
        SignCloudServer.User user = userWithCert(PIN);
        sdk.sign(activity, CLIENT_ID, ITEMS, listener);
        typePin(pad(), PIN);
        JsonObject result = nextResult();
        assertEquals("0", status(result));
        // One unique id comes back for each signed item.
        assertEquals(2, result.getAsJsonArray("uniqueIds").size());
        assertTrue(result.has("stampPic"));
        assertEquals(ITEMS, user.signedIds);
        assertTrue(loadingShown());
    }

    @Test
    public void wrongPinGivesTheServersRefusalAndCancelGives3000() {
        userWithCert(PIN);
        sdk.sign(activity, CLIENT_ID, ITEMS, listener);
        typePin(pad(), "111111");
        // A wrong PIN passes the server's refusal status through unchanged.
        assertEquals("004x001", status(nextResult()));
        sdk.sign(activity, CLIENT_ID, ITEMS, listener);
        PopupWindow pad = pad();
        tap(pad, "ywx_id_pin_1");
        // Cancelling after one digit answers "3000" and closes the pad.
        tap(pad, "ywx_id_pin_cancel");
        assertEquals("3000", status(nextResult()));
        assertFalse(pad.isShowing());
    }

    @Test
    public void signForTeamUsesTheForwardSignService() {
        SignCloudServer.User user = userWithCert(PIN);
        InnerSdkManager.get().signForTeam(activity, CLIENT_ID, ITEMS, listener);
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));
        assertEquals(ITEMS, user.forwardSignedIds);
        // Team signing goes to the forward-sign record and leaves the normal signing record empty.
        assertTrue(user.signedIds.isEmpty());
    }

    @Test
    public void hiddenSignLoadingShowsNoDialog() {
        userWithCert(PIN);
        InnerSdkManager.get().setIsHideSignLoading(true);
        try {
            sdk.sign(activity, CLIENT_ID, ITEMS, listener);
            typePin(pad(), PIN);
            assertEquals("0", status(nextResult()));
            assertFalse(loadingShown());
        } finally {
            // The flag lives on the shared manager, so it is reset for later tests.
            InnerSdkManager.get().setIsHideSignLoading(false);
        }
    }

    @Test
    public void keptPinSignsWithoutThePadUntilClearedOrExpired() {
        SignCloudServer.User user = userWithCert(PIN);
        sdk.keepPin(activity, CLIENT_ID, 3, listener);
        typePin(pad(), "000000");
        // A kept PIN is first checked with the server, and a wrong one is refused without turning
        // on the exemption.
        assertEquals("004x001", status(nextResult()));
        assertFalse(sdk.isPinExempt(activity));
        sdk.keepPin(activity, CLIENT_ID, 3, listener);
        PopupWindow keepPad = pad();
        typePin(keepPad, PIN);
        assertEquals("0", status(nextResult()));
        assertTrue(sdk.isPinExempt(activity));

        sdk.sign(activity, CLIENT_ID, ITEMS, listener);
        // While the exemption is active, signing answers at once.
        assertEquals("0", status(nextResult()));
        idle(1000);
        // After a second of looper time the latest popup is still the keep-PIN pad, so signing
        // showed no new pad.
        assertSame(keepPad, latestPopup());
        assertEquals(ITEMS, user.signedIds);

        assertTrue(sdk.clearPin(activity));
        assertFalse(sdk.isPinExempt(activity));

        sdk.keepPin(activity, CLIENT_ID, 1, listener);
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));
        // Moves the stored expiry 1 ms into the past; `isPinExempt` then reports false and the
        // stored PIN reads back as "".
        CertPrefs.putAny("pinForWithoutDays", System.currentTimeMillis() - 1);
        assertFalse(sdk.isPinExempt(activity));
        assertEquals("", CertPrefs.getString("pinForWithout"));
    }

    @Test
    public void pinWindowGivesPinAndItsServerForm() {
        userWithCert(PIN);
        List<String> hidden = new ArrayList<>();
        // Hiding while no pad is shown still answers with success.
        sdk.hidePinWindow(hidden::add);
        sdk.showPinWindow(activity, CLIENT_ID, listener);
        typePin(pad(), "246810");
        JsonObject data = nextResult().getAsJsonObject("data");
        assertEquals("246810", data.get("pin").getAsString());
        // The window returns both the typed PIN and its encrypted form.
        assertEquals(PinSignHelper.encryptPin("246810"), data.get("pinForNet").getAsString());

        sdk.showPinWindow(activity, CLIENT_ID, listener);
        PopupWindow pad = pad();
        sdk.hidePinWindow(hidden::add);
        assertFalse(pad.isShowing());
        // Both hide calls, with no pad shown and with a pad shown, gave the same success JSON.
        assertEquals(Collections.nCopies(2, new ResultBean("0", "操作成功").toJson()), hidden);
    }

    @Test
    public void forgetLinkResetsThePinAndReports1013() {
        SignCloudServer.User user = userWithCert(PIN);
        sdk.sign(activity, CLIENT_ID, ITEMS, listener);
        tap(pad(), "ywx_id_pin_forget");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reset = shadowOf(activity).getNextStartedActivity();
        CertDownActivity screen = Robolectric.buildActivity(CertDownActivity.class, reset).setup().get();
        idle(300);
        waitFor(() -> cloud.smsCode(PHONE) != null);
        waitFor(() -> ((TextView) screen.findViewById(ResUtil.getId(screen, "ywx_id_cert_down_tv_verify_code_get")))
                .getText().toString().contains("S "));
        ((TextView) screen.findViewById(ResUtil.getId(screen, "ywx_id_cert_down_et_pin"))).setText("778899");
        ((TextView) screen.findViewById(ResUtil.getId(screen, "ywx_id_cert_down_et_pin_again"))).setText("778899");
        ((TextView) screen.findViewById(ResUtil.getId(screen, "ywx_id_cert_down_et_verify_code"))).setText(cloud.smsCode(PHONE));
        screen.findViewById(ResUtil.getId(screen, "ywx_id_cert_down_tv_submit")).performClick();
        // A sign call that ends in a reset through the forget link answers "1013" instead of a
        // signing result, and the server holds the new PIN.
        assertEquals("1013", status(nextResult()));
        assertEquals(PinSignHelper.encryptPin("778899"), user.pinForm);
    }

    @Test
    public void fingerprintSigningNeedsThePinOnceAndSignsWithThePrompt() {
        SignCloudServer.User user = userWithCert(PIN);
        sdk.alterFingerSignState(activity, FingerSignState.off, listener);
        // Turning the state off when it is already off answers "1012"; turning it on needs the
        // PIN, and turning it on again answers "1011".
        assertEquals("1012", status(nextResult()));
        sdk.alterFingerSignState(activity, FingerSignState.on, listener);
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));
        assertEquals(FingerSignState.on, sdk.getFingerSignState(activity));
        sdk.alterFingerSignState(activity, FingerSignState.on, listener);
        assertEquals("1011", status(nextResult()));

        sdk.sign(activity, CLIENT_ID, ITEMS, listener);
        idle(100);
        // With the state on, signing shows the biometric prompt instead of the pad, and succeeding
        // there signs.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals("0", status(nextResult()));
        assertEquals(ITEMS, user.signedIds);

        sdk.alterFingerSignState(activity, FingerSignState.off, listener);
        assertEquals("0", status(nextResult()));
        assertEquals(FingerSignState.off, sdk.getFingerSignState(activity));
    }

    @Test
    public void promptErrorsRouteToCancelFaceOrThePad() {
        SignCloudServer.User user = userWithCert(PIN);
        sdk.alterFingerSignState(activity, FingerSignState.on, listener);
        typePin(pad(), PIN);
        nextResult();

        sdk.sign(activity, CLIENT_ID, ITEMS, listener);
        idle(100);
        // A prompt error with the message "canceled" answers "3000".
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(5, "canceled");
        assertEquals("3000", status(nextResult()));

        // With face recognition available and succeeding, the "no fingerprints" error falls back
        // to face and the items are signed.
        FaceManager.provision(true, true, FaceManager.OUTCOME_SUCCESS);
        try {
            sdk.sign(activity, CLIENT_ID, ITEMS, listener);
            idle(100);
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(11, "no fingerprints");
            assertEquals("0", status(nextResult()));
            assertEquals(ITEMS, user.signedIds);
        } finally {
            FaceManager.provision(false, false, FaceManager.OUTCOME_SUCCESS);
        }

        sdk.sign(activity, CLIENT_ID, Collections.singletonList("recipe-3"), listener);
        idle(100);
        // A "lockout" error falls back to the PIN pad.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "lockout");
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));
        assertTrue(user.signedIds.contains("recipe-3"));
    }

    @Test
    public void oauthLoginRecordsTheAuthorisationWithItsGrantor() {
        SignCloudServer.User user = userWithCert(PIN);
        sdk.startOauthLogin(activity, CLIENT_ID, "uuid-1", "grantor-open-id", "李四", listener);
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));
        assertEquals("uuid-1", user.authorisations.get(0).get("uuid"));
        assertEquals("李四", user.authorisations.get(0).get("grantUserName"));
    }

    @Test
    public void sureGrantSignRecordsTheGrant() {
        SignCloudServer.User grantor = userWithCert(PIN);
        SignCloudServer.User grantee = cloud.enrol("13700137000", "王五", "女", "示例医院");
        InnerSdkManager.get().sureGrantSign(activity, CLIENT_ID, "firm-1", grantee.userId, 5, listener);
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));
        assertEquals(grantee.userId, grantor.grantsGiven.get(0).get("grantedUserId"));
        // The recorded timeout is compared as the Double 5.0; comparing it with the Integer 5
        // passed in would fail.
        assertEquals(5.0, grantor.grantsGiven.get(0).get("timeOut"));
    }

    @Test
    public void signForSignAutoRecordsWhatSignAutoInfoLists() {
        SignCloudServer.User user = userWithCert(PIN);
        sdk.signForSignAuto(activity, CLIENT_ID, "contract-tag", listener);
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));
        assertEquals("contract-tag", user.selfSigns.get(0).get("sysTag"));
        sdk.signAutoInfo(activity, CLIENT_ID, listener);
        // `signAutoInfo` reports the sysTag that `signForSignAuto` recorded.
        assertEquals("contract-tag", nextResult().getAsJsonObject("data").get("sysTag").getAsString());
    }
}
