/*
 * Checks SDK behaviour that needs no server: the version, how setServerUrl and the certificate
 * environment rewrite every URL, the parameter checks that answer before a request, encrypted
 * preferences, and the move of old stored data into the new stores.
 */
package cn.org.bjca.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.inner.values.CertEnvType;
import cn.org.bjca.sdk.core.v3.activity.request.CertRequest;
import cn.org.bjca.sdk.core.v3.manage.CertPrefs;
import cn.org.bjca.sdk.core.values.DoctorUrl;
import cn.org.bjca.sdk.core.values.EnvType;
import cn.org.bjca.sdk.core.values.EnvUrl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdkLocalTest extends SdkTestBase {

    @Test
    public void versionIsTheSdkRelease() {
        assertEquals("4.0.6", sdk.getVersion());
    }

    @Test
    public void everyUrlFollowsTheChosenServer() {
        sdk.getOpenId(activity);
        // setServerUrl returns the base URL it chose, and later URL getters build on it.
        assertEquals(EnvUrl.DEV, sdk.setServerUrl(EnvType.DEV));
        assertEquals(EnvType.DEV, sdk.getServerEnvType());
        assertTrue(ApiUrls.getInstance().getSmsCodeUrl().startsWith(EnvUrl.DEV));
        assertTrue(DoctorUrl.getInstance(activity).getLogUpload().startsWith(EnvUrl.DEV));
        sdk.setServerUrl(EnvType.TEST);
        assertTrue(ApiUrls.getInstance().getSmsCodeUrl().startsWith(EnvUrl.TEST));
        assertTrue(DoctorUrl.getInstance(activity).getUserInfo().startsWith(EnvUrl.TEST));
    }

    @Test
    public void massEnvironmentSwitchesTheUserCentrePaths() {
        sdk.getOpenId(activity);
        sdk.initCertEnvType(CertEnvType.MASS);
        try {
            assertTrue(ApiUrls.getInstance().getViewCertUrl().endsWith("am/v3/userCenter/user/getCert"));
            assertTrue(ApiUrls.getInstance().getBindStampUrl().endsWith("am/v3/userCenter/user/setHeadImage"));
            assertTrue(DoctorUrl.getInstance(activity).getUserInfo().endsWith("am/v3/userCenter/user/getUserInfo"));
        } finally {
            // The environment is put back to DOCTOR even on failure, so the changed paths do not
            // reach other tests.
            sdk.initCertEnvType(CertEnvType.DOCTOR);
        }
        assertTrue(ApiUrls.getInstance().getViewCertUrl().endsWith("am/v3/doctor/cert/viewMyCert"));
    }

    @Test
    public void parameterRulesAnswerBeforeAnyRequest() {
        sdk.sign(activity, "client", new ArrayList<>(), listener);
        // An empty id list gives 1003 before any other check.
        assertEquals("1003", status(lastResult()));
        sdk.certDown(activity, "client", "1234", listener);
        // certDown rejects this input with 1009.
        assertEquals("1009", status(lastResult()));
        List<String> items = new ArrayList<>(Collections.nCopies(101, "id"));
        sdk.sign(activity, "client", items, listener);
        // 101 ids give 1006. Exactly 100 pass the count rule and then stop at 1001, because no
        // certificate is stored.
        assertEquals("1006", status(lastResult()));
        sdk.sign(activity, "client", items.subList(0, 100), listener);
        assertEquals("1001", status(lastResult()));
    }

    @Test
    public void keepPinDaysMustLieFromOneToSixty() {
        sdk.getOpenId(activity);
        // A certificate record is saved first, so the check reached is the day range rather than
        // the missing certificate.
        CertRequest.saveCertInfo("client", "0123456789abcdef0123456789abcdef", new NetBean());
        sdk.keepPin(activity, "client", 0, listener);
        // Both 0 and 61 fall outside 1 to 60 and give 1008.
        assertEquals("1008", status(lastResult()));
        sdk.keepPin(activity, "client", 61, listener);
        assertEquals("1008", status(lastResult()));
    }

    @Test
    public void prefsStringsAreStoredEncrypted() {
        sdk.getOpenId(activity);
        CertPrefs.putAny("userId", "plain-user");
        SharedPreferences raw = activity.getSharedPreferences("yiWangXinData", Context.MODE_PRIVATE);
        // The raw value in preferences differs from what was put, while CertPrefs.getString
        // returns the original.
        assertNotEquals("plain-user", raw.getString("userId", ""));
        assertEquals("plain-user", CertPrefs.getString("userId"));
        raw.edit().putString("broken", "not encrypted").commit();
        // A value that was not written through CertPrefs reads back as an empty string.
        assertEquals("", CertPrefs.getString("broken"));
    }

    @Test
    public void oldPrefsAndStampMoveToTheNewStores() {
        activity.getSharedPreferences("ywqData", Context.MODE_PRIVATE).edit()
                .putString("userId", "0123456789abcdef0123456789abcdef")
                .putBoolean("haveCert", true)
                .putString("stampPic", "c3RhbXA=")
                .commit();
        assertTrue(sdk.existsCert(activity));
        // The open id built from the moved 32-character userId is 35 characters long.
        assertEquals(35, sdk.getOpenId(activity).length());
        assertEquals("c3RhbXA=", sdk.getStampPic(activity));
        // After the move, the old store is emptied. The stamp then lives in its own store, not in
        // CertPrefs.
        assertTrue(activity.getSharedPreferences("ywqData", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("", CertPrefs.getString("stampPic"));
        // clearCert returns a non-empty result and also removes the stamp.
        assertFalse(sdk.clearCert(activity).isEmpty());
        assertFalse(sdk.existsStamp(activity));
    }
}
