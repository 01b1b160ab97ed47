/*
 * Callback that receives either a signature id with its serial number, or a state code with an
 * error message.
 */
package cn.org.bjca.sdk.core.inner.listener;

public interface ISignGetId {
    void signIdGetSuccess (String signId,String serialNum);
    void signIdGetFailure (String stateCode,String errMsg);
}
