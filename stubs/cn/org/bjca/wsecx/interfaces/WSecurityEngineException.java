/*
 * Stand-in for the crypto-device engine's error: an engine error code and its message.
 */
package cn.org.bjca.wsecx.interfaces;

public class WSecurityEngineException extends RuntimeException {

    private final int errorID;

    public WSecurityEngineException(int errorID, String message) {
        super(message);
        this.errorID = errorID;
    }

    public int getErrorID() {
        return errorID;
    }
}
