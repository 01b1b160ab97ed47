/*
 * Holds the server base address for the SDK: the constructor and initUrl read the environment type
 * from GlobalValue, map it through EnvCheck to a URL and store it, and subclasses append request
 * paths to that base.
 */
package cn.org.bjca.sdk.core.values;

import android.content.Context;
import android.util.Log;

import cn.org.bjca.sdk.core.inner.values.GlobalValue;

public class ComUrl {
    protected Context mContext;

    private String baseUrl;

    protected ComUrl(Context context) {
        mContext = context.getApplicationContext();
        initUrl();
    }

    private String setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return baseUrl;
    }

    public void initUrl() {
        // Reads the current environment each time, so calling this again after the environment
        // changes refreshes the stored base address.
        String initUrl = EnvCheck.getUrlByEnvType(GlobalValue.getInstance().getEnvType());
        setBaseUrl(initUrl);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getXbyUrl(){
        EnvType envType = GlobalValue.getInstance().getEnvType();
        Log.e("TAG","get XbyUrl   baseUrl = "+getBaseUrl()+"\nEnvType = " + envType);
       // Chosen from the environment type alone; the stored base URL is only logged here.
       return EnvCheck.getXbyUrlByDevId(envType);
    }
}
