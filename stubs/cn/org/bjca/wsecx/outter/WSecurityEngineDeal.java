/*
 * Stand-in for the engine lookup by factory, used to ask whether that factory's key is
 * plugged in.
 */
package cn.org.bjca.wsecx.outter;

public class WSecurityEngineDeal {

    public static IWSecurityEngine getInstance(String factory) {
        return new SoftEngine(null, factory);
    }
}
