/*
 * Stand-in for the signing service behind EnvUrl, which can't be had here: a small HTTP
 * server on 127.0.0.1 that answers the paths the SDK calls (ApiUrls, DoctorUrl) from what the
 * requests carry and from its own state. The SDK reaches it through the JVM proxy setting
 * (http.proxyHost/http.proxyPort), see useAsProxy().
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignCloudServer {

    /** One enrolled user and what the service holds for it. */
    public static class User {
        public final String userId = UUID.randomUUID().toString().replace("-", "");
        public final String phone;
        public final String name;
        public final String sex;
        public final String unit;
        public String smsCode;
        public String pinForm;
        public Date certStart;
        public Date certEnd;
        public String stamp = "";
        public final List<String> signedIds = new CopyOnWriteArrayList<>();
        public final List<String> forwardSignedIds = new CopyOnWriteArrayList<>();
        public final List<String> boundIds = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> authorisations = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> selfSigns = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> grantsGiven = new CopyOnWriteArrayList<>();

        User(String phone, String name, String sex, String unit) {
            this.phone = phone;
            this.name = name;
            this.sex = sex;
            this.unit = unit;
        }
    }

    private static final Gson GSON = new Gson();
    private static final long DAY = 24L * 60 * 60 * 1000;

    public final String issuer = "Stand-in CA";
    public final List<Map<String, Object>> receivedLogs = new CopyOnWriteArrayList<>();
    /** The HTTP status the error-log path answers with; another value plays a failing log server. */
    public volatile int logHttpStatus = 200;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> qrParams = new ConcurrentHashMap<>();
    private final List<Map<String, String>> agreements = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public SignCloudServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends the JVM's http:// requests, whatever their host, to this server. */
    public SignCloudServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public User enrol(String phone, String name, String sex, String unit) {
        User user = new User(phone, name, sex, unit);
        users.put(user.userId, user);
        return user;
    }

    /** The SMS code last sent to this phone, as the phone would show it. */
    public String smsCode(String phone) {
        User user = byPhone(phone);
        return user == null ? null : user.smsCode;
    }

    public void addAgreement(String name, String url) {
        Map<String, String> agreement = new LinkedHashMap<>();
        agreement.put("agreementName", name);
        agreement.put("agreementUrl", url);
        agreements.add(agreement);
    }

    /** Parameters that a centre QR code with this id stands for (scene, clientId, uniqueId, …). */
    public void registerQr(String id, Map<String, Object> params) {
        qrParams.put(id, params);
    }

    /** Moves the end of the user's certificate, e.g. to make an update due. */
    public void setCertEnd(User user, int daysFromNow) {
        user.certEnd = new Date(System.currentTimeMillis() + daysFromNow * DAY);
    }

    public User user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    private User byPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> reply;
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, Object> params = readParams(exchange);
            String userId = params.containsKey("userId") ? String.valueOf(params.get("userId"))
                    : exchange.getRequestHeaders().getFirst("userId");
            reply = answer(path.substring(1), params, user(userId));
        } catch (RuntimeException e) {
            reply = reply("007x001", "服务器内部异常：" + e, null);
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(path.endsWith("saveErrorMsg") ? logHttpStatus : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> readParams(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            params.putAll(parseForm(query));
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!body.isEmpty()) {
            if (type != null && type.contains("json")) {
                Map<String, Object> json = GSON.fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
                if (json != null) {
                    params.putAll(json);
                }
            } else {
                params.putAll(parseForm(body));
            }
        }
        return params;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static Map<String, Object> reply(String status, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    private static Map<String, Object> ok(Object data) {
        return reply("0", "操作成功", data);
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static String str(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value == null ? null : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value instanceof List ? (List<String>) value : new ArrayList<>();
    }

    private Map<String, Object> answer(String path, Map<String, Object> params, User user) {
        switch (path) {
            case "actionMonitor/error/saveErrorMsg":
                Map<String, Object> log = GSON.fromJson(str(params, "jsonMap") != null ? str(params, "jsonMap")
                        : GSON.toJson(params), new TypeToken<Map<String, Object>>() { }.getType());
                receivedLogs.add(log);
                return ok(null);
            case "am/v3/userCenter/account/getSMSVerifyCode":
                User owner = byPhone(str(params, "phoneNum"));
                if (owner == null) {
                    return reply("002x065", "该手机号未注册", null);
                }
                owner.smsCode = String.format("%06d", random.nextInt(1000000));
                Map<String, Object> sent = new HashMap<>();
                sent.put("userId", owner.userId);
                return ok(sent);
            case "am/v3/common/agreementList":
                Map<String, Object> agreementData = new HashMap<>();
                agreementData.put("list", agreements);
                return ok(agreementData);
            case "am/qrCode/getParam":
                Map<String, Object> qr = qrParams.get(str(params, "id"));
                return qr == null ? reply("003x081", "二维码不存在", null) : ok(qr);
            default:
                break;
        }
        if (user == null) {
            return reply("002x065", "用户不存在", null);
        }
        if (path.equals("am/v3/doctor/cert/updateAuthorizeCert")) {
            if (user.smsCode == null || !user.smsCode.equals(str(params, "verifyCode"))) {
                return reply("003x070", "验证码错误", null);
            }
            user.smsCode = null;
            user.pinForm = str(params, "pin");
            user.certStart = new Date();
            user.certEnd = new Date(System.currentTimeMillis() + 365 * DAY);
            Map<String, Object> issued = new HashMap<>();
            issued.put("userId", user.userId);
            issued.put("stampPic", user.stamp);
            return ok(issued);
        }
        if (user.certEnd == null) {
            return reply("004x007", "证书不存在", null);
        }
        if (params.containsKey("pin") && !String.valueOf(params.remove("pin")).equals(user.pinForm)) {
            return reply("004x001", "签名密码错误", null);
        }
        switch (path) {
            case "am/v3/doctor/checkState":
                Map<String, Object> state = new HashMap<>();
                state.put("phone", user.phone);
                state.put("enableCertUpdate", user.certEnd.getTime() - System.currentTimeMillis() < 30 * DAY);
                return ok(state);
            case "am/v3/doctor/cert/viewMyCert":
            case "am/v3/userCenter/user/getCert":
                Map<String, Object> cert = new HashMap<>();
                cert.put("userName", user.name);
                cert.put("sex", user.sex);
                cert.put("idTypeDes", "居民身份证");
                cert.put("unit", user.unit);
                cert.put("caOrgName", issuer);
                cert.put("startDate", day(user.certStart));
                cert.put("endDate", day(user.certEnd));
                cert.put("caSealBase64", user.stamp);
                return ok(cert);
            case "am/v3/doctor/getDoctorBaseInfo":
            case "am/v3/userCenter/user/getUserInfo":
                Map<String, Object> info = new HashMap<>();
                info.put("userId", user.userId);
                info.put("userName", user.name);
                info.put("phone", user.phone);
                info.put("sex", user.sex);
                info.put("unit", user.unit);
                return ok(info);
            case "am/v3/doctor/cert/verifyPin":
                return ok(null);
            case "am/v3/recipe/authorizeSign":
                user.signedIds.addAll(list(params, "signDataIdList"));
                return ok(null);
            case "am/v3/forward/authorizeSign":
                user.forwardSignedIds.addAll(list(params, "signDataIdList"));
                return ok(null);
            case "am/v3/recipe/signBind":
                user.boundIds.add(str(params, "uniqueId"));
                return ok(null);
            case "am/v3/recipe/batchSignBind":
                user.boundIds.addAll(list(params, "uniqueIdList"));
                return ok(null);
            case "am/v3/bjca/authorize/authentication":
                user.authorisations.add(params);
                return ok(null);
            case "am/v3/selfSign/authorize/sure":
                user.selfSigns.add(params);
                return ok(null);
            case "am/v3/selfSign/getSelfSignInfo":
                return ok(user.selfSigns);
            case "am/v3/selfSign/quit":
                String sysTag = str(params, "sysTag");
                user.selfSigns.removeIf(sign -> sysTag == null || sysTag.equals(sign.get("sysTag")));
                return ok(null);
            case "am/v3/grant/sure":
                if (user(str(params, "grantedUserId")) == null) {
                    return reply("002x065", "被授权用户不存在", null);
                }
                user.grantsGiven.add(params);
                return ok(null);
            case "am/v3/grant/queryInfo":
                List<Map<String, Object>> granted = new ArrayList<>();
                for (User grantor : users.values()) {
                    for (Map<String, Object> grant : grantor.grantsGiven) {
                        if (user.userId.equals(grant.get("grantedUserId"))) {
                            Map<String, Object> entry = new HashMap<>();
                            entry.put("grantOpenId", grantor.userId);
                            entry.put("grantUserName", grantor.name);
                            entry.put("timeOut", grant.get("timeOut"));
                            granted.add(entry);
                        }
                    }
                }
                Map<String, Object> grantData = new HashMap<>();
                grantData.put("granted", granted);
                return ok(grantData);
            case "am/v3/doctor/stamp/bind":
            case "am/v3/userCenter/user/setHeadImage":
                user.stamp = str(params, "stampBase64");
                return ok(null);
            default:
                return reply("003x081", "接口不存在：" + path, null);
        }
    }
}
