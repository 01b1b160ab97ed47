/*
 * Hands out one shared SdkInterface, creating an SDKYWXManager on the first getInstance call.
 */
package cn.org.bjca.sdk.core.kit;

import cn.org.bjca.sdk.core.v3.SDKYWXManager;

public class BJCASDK {

    private static SdkInterface bjcainstance = null;
    
    public static SdkInterface getInstance(){

        if(bjcainstance == null){
            bjcainstance = new SDKYWXManager();
        }
        return bjcainstance;
    }

}
