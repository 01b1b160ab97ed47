/*
 * Test host that records each toolkit callback in its own list, in arrival order, so tests can
 * wait for and inspect them.
 */
package cn.org.bjca.cert.utils;

import android.app.Activity;

import cn.org.bjca.wsecx.interfaces.app.IOTGDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host app's Activity as the toolkit expects it: it receives authentication, connect and OTG
 * key events.
 */
public class HostActivity extends Activity implements IUserLoginAuth, IOTGDevice {

    /**
     * Copy-on-write lists let tests poll with waitFor while callbacks add entries.
     */
    final List<DSVSEntity> authResults = new CopyOnWriteArrayList<>();
    final List<DSVSEntity> connects = new CopyOnWriteArrayList<>();
    final List<String> keyEvents = new CopyOnWriteArrayList<>();

    @Override
    public void loginAuth(DSVSEntity entity) {
        authResults.add(entity);
    }

    @Override
    public void connect(DSVSEntity entity) {
        connects.add(entity);
    }

    @Override
    public void insertKey(String user) {
        // Entries are "insert:" plus the user name, or "pull", so one list keeps the order of plug
        // events.
        keyEvents.add("insert:" + user);
    }

    @Override
    public void pullKey() {
        keyEvents.add("pull");
    }
}
