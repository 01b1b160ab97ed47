/*
 * Forwards GET requests, with their parameter map and callback, straight to NetManage.get; the
 * constructor needs a non-null context because it calls getApplicationContext on it.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.content.Context;

import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.util.HashMap;

public class NetRequester  {

    public NetRequester(Context context) {
        Context contextReference = context.getApplicationContext();
    }

    public final void sendGet(final String url, final HashMap paramsMap, final INet netCallback) {
        NetManage.get(url, paramsMap, netCallback);
    }


}
