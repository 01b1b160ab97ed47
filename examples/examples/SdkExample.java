/*
 * End-to-end run of the SDK's certificate download and signing flows against the server the base
 * class starts. The SDK starts the certificate screen through an Intent; the test captures that
 * Intent, builds the screen itself and fills it in as a user would. Signing then goes through the
 * PIN pad, and each result is printed as the listener receives it.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.org.bjca.sdk.core.PadTestBase;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.v3.activity.CertDownActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * The SDK as a host app uses it, against SignCloudServer (started by the base class, with
 * setServerUrl(EnvType.TEST) and the JVM proxy setting): download a certificate on the SDK's
 * screen, then sign two items on the PIN pad. Prints each listener answer.
 */
public class SdkExample extends PadTestBase {

    /**
     * Finds the field by its resource name in the screen's own package and sets its text. An
     * unknown name leaves no view to cast, and the call throws.
     */
    private void type(CertDownActivity screen, String field, String text) {
        ((TextView) screen.findViewById(ResUtil.getId(screen, field))).setText(text);
    }

    @Test
    public void downloadAndSign() {
        // Registers the user for this phone on the server before the SDK asks for a certificate.
        cloud.enrol(PHONE, "张三", "男", "示例医院");
        System.out.println("version: " + sdk.getVersion());

        sdk.certDown(activity, CLIENT_ID, PHONE, listener);
        // Robolectric records startActivity calls instead of launching them, so the Intent is
        // taken from the host and the screen is built from it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        CertDownActivity screen = Robolectric.buildActivity(CertDownActivity.class, started).setup().get();
        idle(300);
        TextView resend = screen.findViewById(ResUtil.getId(screen, "ywx_id_cert_down_tv_verify_code_get"));
        // The SMS code is read from the server only after the button text changes to contain "S ".
        waitFor(() -> resend.getText().toString().contains("S "));
        String code = cloud.smsCode(PHONE);
        System.out.println("SMS code received on " + PHONE + ": " + code);
        type(screen, "ywx_id_cert_down_et_pin", PIN);
        type(screen, "ywx_id_cert_down_et_pin_again", PIN);
        type(screen, "ywx_id_cert_down_et_verify_code", code);
        // The click submits both PIN entries and the code; the certDown answer arrives at the
        // listener.
        screen.findViewById(ResUtil.getId(screen, "ywx_id_cert_down_tv_submit")).performClick();
        System.out.println("certDown: " + nextResult());
        System.out.println("existsCert: " + sdk.existsCert(activity));

        // Two ids go in one sign call, which the PIN typed on the pad completes.
        sdk.sign(activity, CLIENT_ID, Arrays.asList("recipe-1", "recipe-2"), listener);
        typePin(pad(), PIN);
        System.out.println("sign: " + nextResult());
    }
}
