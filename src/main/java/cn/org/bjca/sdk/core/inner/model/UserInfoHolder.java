/*
 * Reads the signed-in user's id from CertPrefs under the key userId on each call, and derives the
 * open id from that id through TokenShuffler.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.content.Context;

import cn.org.bjca.sdk.core.v3.manage.CertPrefs;
import cn.org.bjca.sdk.core.v3.util.TokenShuffler;


/**
 * @Description 用户信息helper类：<br/>
 * 获取当前登录用户的userId、openId等信息<br/>
 */
public class UserInfoHolder {

    public static void setContext(Context context) {
    }

    public static String getOpenId() {

        return TokenShuffler.shuffleToken(getUserId());
    }

    public static String getUserId() {

        return CertPrefs.getString("userId");
    }

}
