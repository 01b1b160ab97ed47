/*
 * Stand-in for the engine's user PIN management.
 */
package cn.org.bjca.wsecx.outter;

public interface WSecXDevicePinInterface {
    /** 0 when changed; otherwise what login would answer for the old PIN. */
    int modifyUserPin(String oldPin, String newPin);
}
