/*
 * Gives each Robolectric test a resumed host Activity, the SDK singleton and a listener that
 * appends every answer string to `results`. `createHost` must run before each test: it resets the
 * static application context in `CertPrefs`, points plain http at a closed port and selects the
 * test environment. The test thread then reads answers in order with `nextResult`, or jumps to the
 * newest with `lastResult`. Both helpers poll through `waitFor`, which runs the paused main looper
 * while background work finishes.
 */
package cn.org.bjca.sdk.core;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.SdkInterface;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.v3.manage.CertPrefs;
import cn.org.bjca.sdk.core.values.EnvType;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A host Activity for each test, the SDK's entry point and a listener that collects answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * One instance shared by every test, so settings a test changes on it stay for later tests
     * unless that test resets them.
     */
    protected final SdkInterface sdk = BJCASDK.getInstance();
    /**
     * A copy-on-write list, so answers added from any thread can be read while the test thread
     * polls.
     */
    protected final List<String> results = new CopyOnWriteArrayList<>();
    protected final YWXListener listener = results::add;
    protected Activity activity;
    /**
     * Index of the next unread answer in `results`; `nextResult` moves it by one and `lastResult`
     * moves it to the end.
     */
    private int consumed;

    @Before
    public void createHost() throws Exception {
        // CertPrefs keeps the first application it sees; each test has a new one.
        Field appContext = CertPrefs.class.getDeclaredField("appContext");
        // The field is static, so `set` takes null as its target object.
        appContext.setAccessible(true);
        appContext.set(null, null);
        // Requests of tests without SignCloudServer go to a closed port on this machine, never outside.
        proxyToClosedPort();
        sdk.setServerUrl(EnvType.TEST);
        // `setup()` takes the Activity through create, start and resume, so the SDK gets a live
        // host.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Sends the JVM's http:// requests to a closed port on this machine: the server can't be reached. */
    protected static void proxyToClosedPort() throws Exception {
        // Port 0 binds any free port, and try-with-resources closes it before any request is made,
        // so connections to it are refused; if the port is 54321, http.proxyPort becomes "54321".
        // The properties are JVM-wide and stay set until something overwrites them.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each pause, so a condition that is already true
            // returns at once even after a slow start.
            assertFalse("timed out", System.currentTimeMillis() > end);
            // Advances the main looper clock by 10 ms and runs the tasks now due; the real sleep
            // below gives other threads time to deliver their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The first listener answer not yet read, as JSON. */
    protected JsonObject nextResult() {
        waitFor(() -> results.size() > consumed);
        // With three answers and `consumed` at 1, this returns the second answer and leaves
        // `consumed` at 2.
        return JsonParser.parseString(results.get(consumed++)).getAsJsonObject();
    }

    /** The latest listener answer; the ones before it count as read. */
    protected JsonObject lastResult() {
        waitFor(() -> !results.isEmpty());
        // With three answers, `consumed` becomes 3 and the third is returned; the next
        // `nextResult` waits for a fourth.
        consumed = results.size();
        return JsonParser.parseString(results.get(consumed - 1)).getAsJsonObject();
    }

    protected static String status(JsonObject result) {
        // `get` returns null for a missing "status" field, so an answer without one throws here.
        return result.get("status").getAsString();
    }
}
