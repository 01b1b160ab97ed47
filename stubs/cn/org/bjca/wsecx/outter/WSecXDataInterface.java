/*
 * Stand-in for the engine's data objects on the device.
 */
package cn.org.bjca.wsecx.outter;

public interface WSecXDataInterface {
    /** The object's bytes, or null when the device has no object of that name. */
    byte[] readData(String name);
}
