/*
 * Runs sdk.qrDispose on each kind of code the SDK reads, namely centre URLs built from CENTRE,
 * "ywx:" prefixed texts and JSON texts with a tag. It checks both the status reported to the
 * listener and what the SignCloudServer user records afterwards in boundIds, signedIds,
 * authorisations and selfSigns. Centre codes carry only a scene and an id, so their fields are
 * first put on the server with registerCentre under that id. Scenes that sign or authorise go on
 * to the PIN pad, so typePin must come after qrDispose and before the result is read. Codes the
 * tests expect to be refused get their result with no PIN typed.
 */
package cn.org.bjca.sdk.core.v3.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.bjca.sdk.core.PadTestBase;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.SignCloudServer;

public class QrScenesTest extends PadTestBase {

    /**
     * The format arguments are the scene and then the id. The host is one that
     * QrDecodeUtil.toImageBean treats as a centre code, as QrDecodeUtilTest shows for this host.
     */
    private static final String CENTRE = "https://qr-center.example/scan?scene=%s&id=%s";

    /**
     * Registers the scene, this test's client id and a fixed timestamp on the server under id, and
     * returns the same map that was handed to registerQr. Callers put the scene's own fields
     * (uniqueId, uniqueIdList, userId, requestId) into that map after this call has made it.
     */
    private Map<String, Object> registerCentre(String id, String scene) {
        Map<String, Object> params = new HashMap<>();
        params.put("scene", scene);
        params.put("clientId", CLIENT_ID);
        params.put("timestamp", "1700000000");
        cloud.registerQr(id, params);
        return params;
    }

    @Test
    public void centreAuthSignBindsTheIdThenSignsOnThePad() {
        SignCloudServer.User user = userWithCert(PIN);
        // The AUTH_SIGN centre code with uniqueId recipe-11 must both bind and sign that one id
        // after the PIN, so each of the user's lists holds exactly recipe-11.
        registerCentre("11", "AUTH_SIGN").put("uniqueId", "recipe-11");
        sdk.qrDispose(activity, CLIENT_ID, String.format(CENTRE, "AUTH_SIGN", "11"), listener);
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));
        assertEquals(Collections.singletonList("recipe-11"), user.boundIds);
        assertEquals(Collections.singletonList("recipe-11"), user.signedIds);
    }

    @Test
    public void jsonAuthSignCodeSignsItsId() {
        SignCloudServer.User user = userWithCert(PIN);
        // A JSON code with tag 2 and a query-style content string. Its unique id comes back in the
        // result's uniqueIds array as well as in the user's signed ids.
        sdk.qrDispose(activity, CLIENT_ID, "{\"tag\":2,\"content\":\"clientId=" + CLIENT_ID
                + "&uniqueId=recipe-12&timestamp=1700000000\"}", listener);
        typePin(pad(), PIN);
        JsonObject result = nextResult();
        assertEquals("0", status(result));
        assertEquals("recipe-12", result.getAsJsonArray("uniqueIds").get(0).getAsString());
        assertEquals(Collections.singletonList("recipe-12"), user.signedIds);
    }

    @Test
    public void batchCodeBindsAndSignsTheList() {
        SignCloudServer.User user = userWithCert(PIN);
        // The batch scene carries uniqueIdList instead of uniqueId, and the three ids must be
        // bound and signed in the order listed.
        registerCentre("13", "AUTH_SIGN_BATCH").put("uniqueIdList", Arrays.asList("r-1", "r-2", "r-3"));
        sdk.qrDispose(activity, CLIENT_ID, String.format(CENTRE, "AUTH_SIGN_BATCH", "13"), listener);
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));
        assertEquals(Arrays.asList("r-1", "r-2", "r-3"), user.boundIds);
        assertEquals(Arrays.asList("r-1", "r-2", "r-3"), user.signedIds);
    }

    @Test
    public void oauthCodeAuthorisesItsRequestAfterThePin() {
        SignCloudServer.User user = userWithCert(PIN);
        // The "ywx:b##request##process" form decodes to OAUTH with request-14 as the request id,
        // which the server records as the authorisation's uuid.
        sdk.qrDispose(activity, CLIENT_ID, "ywx:b##request-14##process-14", true, listener);
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));
        assertEquals("request-14", user.authorisations.get(0).get("uuid"));
    }

    @Test
    public void grantAuthCodeOffersTheGrantorsOrGoesToThePin() {
        SignCloudServer.User user = userWithCert(PIN);
        // The same OAUTH centre code with grantAuth "1" is scanned three times. With no grants
        // naming this user it goes to the PIN and authorises. After a grantor's grant names the
        // user, the same call answers 2003 with the request id and the grantors instead of asking
        // for the PIN. Called without the boolean, it goes to the PIN again.
        Map<String, Object> params = registerCentre("15", "OAUTH");
        params.put("requestId", "request-15");
        params.put("signProcessId", "process-15");
        params.put("grantAuth", "1");
        String code = String.format(CENTRE, "OAUTH", "15");

        // No grantor has named this user yet, so even with grantAuth set this call goes straight
        // to the PIN.
        sdk.qrDispose(activity, CLIENT_ID, code, true, listener);
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));

        // Enrolling a second user whose grantsGiven holds a grant with grantedUserId set to the
        // first user is what turns the next scan into an offer.
        SignCloudServer.User grantor = cloud.enrol("13700137000", "李四", "女", "示例医院");
        Map<String, Object> grant = new HashMap<>();
        grant.put("grantedUserId", user.userId);
        grantor.grantsGiven.add(grant);
        // There is no typePin here, because the 2003 result comes with no PIN typed. Its data
        // carries the uuid and a granted array holding the grantor's name.
        sdk.qrDispose(activity, CLIENT_ID, code, true, listener);
        JsonObject offer = nextResult();
        assertEquals("2003", status(offer));
        assertEquals("request-15", offer.getAsJsonObject("data").get("uuid").getAsString());
        assertEquals("李四", offer.getAsJsonObject("data").getAsJsonArray("granted").get(0)
                .getAsJsonObject().get("grantUserName").getAsString());

        // The overload without the boolean goes to the PIN despite the grant, so two
        // authorisations are on record in the end, one per PIN entry.
        sdk.qrDispose(activity, CLIENT_ID, code, listener);
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));
        assertEquals(2, user.authorisations.size());
    }

    @Test
    public void selfSignCodeIsOnlyForTheSameUser() {
        SignCloudServer.User user = userWithCert(PIN);
        // A tag 1 code naming a userId other than the current user's is refused with 1015 before
        // any PIN. Only the code carrying user.userId reaches the pad and records its sysTag.
        sdk.qrDispose(activity, CLIENT_ID, "{\"tag\":1,\"content\":\"clientId=" + CLIENT_ID
                + "&userId=someone-else&sysTag=tag-16\"}", listener);
        assertEquals("1015", status(lastResult()));
        sdk.qrDispose(activity, CLIENT_ID, "{\"tag\":1,\"content\":\"clientId=" + CLIENT_ID
                + "&userId=" + user.userId + "&sysTag=tag-16\"}", listener);
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));
        assertEquals("tag-16", user.selfSigns.get(0).get("sysTag"));
    }

    @Test
    public void pcCodeSignsForTheSameUserOrWhenItNamesNone() {
        SignCloudServer.User user = userWithCert(PIN);
        // The "ywx:c:clientId-<id>=<uniqueId>" form names no user, so it goes to the PIN and signs
        // pc-17 for the current user.
        sdk.qrDispose(activity, CLIENT_ID, "ywx:c:clientId-" + CLIENT_ID + "=pc-17", listener);
        typePin(pad(), PIN);
        assertEquals("0", status(nextResult()));
        assertEquals(Collections.singletonList("pc-17"), user.signedIds);

        // This is the same scene from the centre, but with a userId that is not the current
        // user's, which ends at 1015 with no PIN typed.
        registerCentre("18", "PC_QRCODE").put("userId", "someone-else");
        sdk.qrDispose(activity, CLIENT_ID, String.format(CENTRE, "PC_QRCODE", "18"), listener);
        assertEquals("1015", status(nextResult()));
    }

    @Test
    public void emptyTextNoCertificateAndUnknownScenesAreRefused() {
        // Empty text gives 1003. The PC code gives 1001 only because it runs before userWithCert
        // has been called, so these two checks must stay ahead of that call.
        sdk.qrDispose(activity, CLIENT_ID, "", listener);
        assertEquals("1003", status(lastResult()));
        sdk.qrDispose(activity, CLIENT_ID, "ywx:c:clientId-" + CLIENT_ID + "=pc-19", listener);
        assertEquals("1001", status(lastResult()));

        userWithCert(PIN);
        // GRANT_SIGN is registered but refused with 2002. The scene name must also show up in the
        // server's received logs, which is checked through waitFor with a condition rather than a
        // plain assertion.
        registerCentre("20", "GRANT_SIGN");
        sdk.qrDispose(activity, CLIENT_ID, String.format(CENTRE, "GRANT_SIGN", "20"), listener);
        assertEquals("2002", status(nextResult()));
        waitFor(() -> cloud.receivedLogs.toString().contains("GRANT_SIGN"));
    }
}
