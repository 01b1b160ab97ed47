package cn.org.bjca.sdk.core.v3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.sdk.core.CloudTestBase;
import cn.org.bjca.sdk.core.R;
import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.manage.PinSignHelper;
import cn.org.bjca.sdk.core.v3.views.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import standin.SignCloudServer;

public class CertScreensTest extends CloudTestBase {

    /**
     * Looks the id up by name through `ResUtil` and casts to whatever type the caller expects, so
     * a wrong type fails with ClassCastException at the call site.
     */
    private static <T extends View> T view(Activity screen, String name) {
        return screen.findViewById(ResUtil.getId(screen, name));
    }

    private static String text(Activity screen, String name) {
        return ((TextView) view(screen, name)).getText().toString();
    }

    /** The SDK's own header is the screen's only one, and it spans the screen. */
    static void assertOneFullWidthHeader(Activity screen) {
        assertNull(screen.getActionBar());
        // The header is taken as the parent of the title text.
        View header = (View) view(screen, "mo_ywx_module_id_header_tv_title").getParent();
        // A nonzero width shows layout has run, so the equality below can't pass with both widths
        // at 0.
        assertNotEquals(0, header.getWidth());
        assertEquals(screen.getWindow().getDecorView().getWidth(), header.getWidth());
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward without real waiting, so delayed tasks and
        // countdowns run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends Activity> T openStarted(Class<T> type) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // `getNextStartedActivity` removes the Intent it returns, so the next call sees the
        // following start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the same Intent passes its extras to the screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the download screen the SDK started and waits until the SMS code has been sent. */
    private CertDownActivity openCodeSentScreen() {
        CertDownActivity screen = openStarted(CertDownActivity.class);
        // Gives the screen's delayed startup work time to run before polling for the countdown
        // label.
        idle(300);
        waitFor(() -> text(screen, "ywx_id_cert_down_tv_verify_code_get").contains("S "));
        return screen;
    }

    private void fill(Activity screen, String pin, String pinAgain, String code) {
        ((TextView) view(screen, "ywx_id_cert_down_et_pin")).setText(pin);
        ((TextView) view(screen, "ywx_id_cert_down_et_pin_again")).setText(pinAgain);
        ((TextView) view(screen, "ywx_id_cert_down_et_verify_code")).setText(code);
    }

    private String verifyPinStatus(String pin) {
        AtomicReference<NetBean> reply = new AtomicReference<>();
        // Sends the encrypted PIN straight to the verify URL, bypassing any screen, and returns
        // the status the server gives.
        NetManage.post(ApiUrls.getInstance().getVerifyPinUrl(),
                Collections.singletonMap("pin", PinSignHelper.encryptPin(pin)), reply::set);
        // The reply comes back asynchronously, so the test waits until the callback has stored it.
        waitFor(() -> reply.get() != null);
        return reply.get().getStatus();
    }

    @Test
    public void certDownTakesPinsAndCodeThenSavesTheCertificate() {
        SignCloudServer.User user = cloud.enrol(PHONE, "张三", "男", "示例医院");
        cloud.addAgreement("服务协议", "http://agreements.example/service");
        sdk.certDown(activity, CLIENT_ID, PHONE, listener);
        CertDownActivity screen = openStarted(CertDownActivity.class);
        idle(300);
        // The agreement row becomes visible only once the screen has loaded the agreements, so the
        // checks below wait for it.
        waitFor(() -> view(screen, "ywx_id_cert_down_ll_agreement").getVisibility() == View.VISIBLE);
        // The phone number is shown with its middle digits masked.
        assertTrue(text(screen, "ywx_id_cert_down_tv_phone").contains("138****8000"));
        assertTrue(text(screen, "ywx_id_cert_down_text_agreements").contains("《服务协议》"));
        assertOneFullWidthHeader(screen);

        Spanned agreements = (Spanned) ((TextView) view(screen, "ywx_id_cert_down_text_agreements")).getText();
        // Clicks the first clickable span in the agreement text; it must start `AgreementActivity`
        // with the agreement's URL loaded in its WebView.
        agreements.getSpans(0, agreements.length(), ClickableSpan.class)[0].onClick(view(screen, "ywx_id_cert_down_text_agreements"));
        Intent agreement = shadowOf(screen).getNextStartedActivity();
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get();
        assertEquals("http://agreements.example/service",
                shadowOf((WebView) view(page, "ywx_id_agreement_web_view")).getLastLoadedUrl());
        assertEquals("协议详情", text(page, "mo_ywx_module_id_header_tv_title"));
        assertOneFullWidthHeader(page);

        fill(screen, "123456", "123456", cloud.smsCode(PHONE));
        view(screen, "ywx_id_cert_down_tv_submit").performClick();
        // Without the agreement ticked, submit gives only a toast and no listener answer.
        assertEquals("请先勾选同意服务协议", ShadowToast.getTextOfLatestToast());
        // Clicking the row ticks the agreement, so the same submit now succeeds.
        view(screen, "ywx_id_cert_down_ll_agreement").performClick();
        view(screen, "ywx_id_cert_down_tv_submit").performClick();
        assertEquals("0", status(nextResult()));
        assertTrue(screen.isFinishing());
        assertTrue(sdk.existsCert(activity));
        // The server keeps the PIN in the form `encryptPin` produces, not as typed.
        assertEquals(PinSignHelper.encryptPin("123456"), user.pinForm);
    }

    @Test
    public void formRulesGuardTheSubmitButton() {
        cloud.enrol(PHONE, "张三", "男", "示例医院");
        sdk.certDown(activity, CLIENT_ID, PHONE, listener);
        CertDownActivity screen = openCodeSentScreen();
        View submit = view(screen, "ywx_id_cert_down_tv_submit");
        View pin = view(screen, "ywx_id_cert_down_et_pin");
        ((TextView) pin).setText("123");
        // The length check runs when the field loses focus, so a 3-digit PIN shows the error tip
        // only after this call.
        screen.onFocusChange(pin, false);
        assertEquals(View.VISIBLE, view(screen, "ywx_id_cert_down_tv_tip_pin_error").getVisibility());
        fill(screen, "123456", "12345", cloud.smsCode(PHONE));
        assertEquals(View.INVISIBLE, view(screen, "ywx_id_cert_down_tv_tip_pin_error").getVisibility());
        // A confirmation of a different length keeps submit disabled.
        assertFalse(submit.isEnabled());
        fill(screen, "123456", "654321", cloud.smsCode(PHONE));
        // A confirmation of equal length but different digits enables submit; the mismatch is
        // reported only as a toast on click.
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals(screen.getString(R.string.mo_ywx_cert_down_pin_verify_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resendCountsDownSixtySecondsAndBackCancels() {
        cloud.enrol(PHONE, "张三", "男", "示例医院");
        sdk.certDown(activity, CLIENT_ID, PHONE, listener);
        CertDownActivity screen = openCodeSentScreen();
        TextView resend = view(screen, "ywx_id_cert_down_tv_verify_code_get");
        String firstCode = cloud.smsCode(PHONE);
        assertFalse(resend.isEnabled());
        // Sixty seconds of looper time end the countdown, and the label returns to its resource
        // text.
        idle(60000);
        assertTrue(resend.isEnabled());
        assertEquals(screen.getString(R.string.mo_ywx_cert_down_verify_code_get), resend.getText().toString());
        resend.performClick();
        // Clicking resend starts a new countdown, which disables the button again.
        waitFor(() -> !resend.isEnabled() && resend.getText().toString().contains("S "));
        assertNotEquals(null, firstCode);
        view(screen, "mo_ywx_module_id_header_iv_back").performClick();
        // Going back cancels with "3000", and no certificate is saved.
        assertEquals("3000", status(nextResult()));
        assertFalse(sdk.existsCert(activity));
    }

    @Test
    public void refusedCodeRequestIsReportedThroughTheDialog() {
        // This number has not been enrolled with `cloud`, so the code request is refused and
        // reported through a dialog.
        sdk.certDown(activity, CLIENT_ID, "13900139000", listener);
        CertDownActivity screen = openStarted(CertDownActivity.class);
        idle(300);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        CustomDialog refusal = (CustomDialog) ShadowDialog.getLatestDialog();
        // A separate dialog with its close icon shown checks that the icon dismisses it.
        CustomDialog closable = new CustomDialog(screen).setCloseVisibility(View.VISIBLE);
        closable.show();
        closable.findViewById(ResUtil.getId(screen, "ywx_id_dialog_iv_close")).performClick();
        assertFalse(closable.isShowing());
        refusal.findViewById(ResUtil.getId(screen, "ywx_id_dialog_tv_sure")).performClick();
        assertEquals("002x065", status(nextResult()));
        assertTrue(screen.isFinishing());
        // Exactly one answer comes back, so the refusal is reported once and only after the
        // confirm click.
        assertEquals(1, results.size());
    }

    @Test
    public void certScreenShowsWhatTheServerHolds() {
        sdk.showCertActivity(activity, CLIENT_ID, listener);
        // `lastResult` marks any earlier answers as read, so later `nextResult` calls start after
        // this one.
        assertEquals("1001", status(lastResult()));
        userWithCert("123456");
        sdk.showCertActivity(activity, CLIENT_ID, listener);
        // The success answer arrives before the screen is taken from the shadow.
        assertEquals("0", status(nextResult()));
        CertActivity screen = openStarted(CertActivity.class);
        assertEquals("姓名：张三", text(screen, "mo_ywx_module_id_tv_name"));
        assertEquals("所属单位：示例医院", text(screen, "mo_ywx_module_id_tv_unit"));
        // The issue line must contain the issuer name that `cloud` uses.
        assertTrue(text(screen, "mo_ywx_module_id_tv_cert_issue").contains(cloud.issuer));
    }

    @Test
    public void englishAndTheHostsHeaderStyleApplyToTheScreens() {
        userWithCert("123456");
        ActionbarBean bar = new ActionbarBean();
        bar.setActionBarColor("#FF0000");
        bar.setTitle("My certificate");
        bar.setTitleColor("#00FF00");
        bar.setBackIcon(R.drawable.mo_ywx_module_icon);
        sdk.changeActionBar(bar);
        sdk.setLanguage("en");
        try {
            sdk.showCertActivity(activity, CLIENT_ID, listener);
            // The answer is read only to move past it.
            nextResult();
            CertActivity screen = openStarted(CertActivity.class);
            assertEquals("Name: 张三", text(screen, "mo_ywx_module_id_tv_name"));
            assertOneFullWidthHeader(screen);
            View header = (View) view(screen, "mo_ywx_module_id_header_tv_title").getParent();
            // "#FF0000" parses to 0xFFFF0000, because a six-digit colour gets full alpha.
            assertEquals(0xFFFF0000, ((ColorDrawable) header.getBackground()).getColor());
            assertEquals("My certificate", text(screen, "mo_ywx_module_id_header_tv_title"));
            assertEquals(0xFF00FF00, ((TextView) view(screen, "mo_ywx_module_id_header_tv_title")).getCurrentTextColor());
            ImageView back = view(screen, "mo_ywx_module_id_header_iv_back");
            assertEquals(R.drawable.mo_ywx_module_icon, shadowOf(back.getDrawable()).getCreatedFromResId());
        } finally {
            // The SDK singleton keeps the header style and the language, and the default Locale is
            // JVM-wide, so all three are restored even when an assertion fails.
            sdk.changeActionBar(null);
            sdk.setLanguage("zh");
            Locale.setDefault(Locale.CHINA);
        }
    }

    @Test
    public void updateIsRefusedUntilDueThenIssuesANewCertificate() {
        SignCloudServer.User user = userWithCert("123456");
        sdk.certUpdate(activity, CLIENT_ID, listener);
        // An update is refused while it is not yet due.
        assertEquals("1007", status(nextResult()));
        // After `setCertEnd`, the same call opens the update form instead.
        cloud.setCertEnd(user, 10);
        sdk.certUpdate(activity, CLIENT_ID, listener);
        CertDownActivity screen = openCodeSentScreen();
        assertEquals("证书更新", text(screen, "mo_ywx_module_id_header_tv_title"));
        fill(screen, "112233", "112233", cloud.smsCode(PHONE));
        view(screen, "ywx_id_cert_down_tv_submit").performClick();
        assertEquals("0", status(nextResult()));
        // 300L * 24 * 3600 * 1000 is 25,920,000,000 ms (300 days), more than an int can hold,
        // hence the long literal; the new certificate must end later than that.
        assertTrue(user.certEnd.getTime() - System.currentTimeMillis() > 300L * 24 * 3600 * 1000);
    }

    @Test
    public void resetPinSetsANewPinAndClearCertRemovesEverything() {
        userWithCert("123456");
        sdk.certResetPin(activity, CLIENT_ID, listener);
        CertDownActivity screen = openCodeSentScreen();
        assertEquals("签名密码重置", text(screen, "mo_ywx_module_id_header_tv_title"));
        fill(screen, "654321", "654321", cloud.smsCode(PHONE));
        view(screen, "ywx_id_cert_down_tv_submit").performClick();
        assertEquals("0", status(nextResult()));
        assertEquals("0", verifyPinStatus("654321"));
        // After the reset the old PIN is refused with the same status a wrong PIN gets.
        assertEquals("004x001", verifyPinStatus("123456"));

        String openId = sdk.getOpenId(activity);
        // `clearCert` returns the openId it removed; a second call has nothing left and returns
        // "".
        assertEquals(openId, sdk.clearCert(activity));
        assertFalse(sdk.existsCert(activity));
        assertEquals("", sdk.clearCert(activity));
    }
}
