/*
 * Stand-in for the engine's certificate container interface; no member of it is called.
 */
package cn.org.bjca.wsecx.outter;

public interface WSecXCertContainerInterface {
}
