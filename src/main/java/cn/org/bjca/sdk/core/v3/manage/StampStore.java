/*
 * Stores the signature stamp image as one string under "stampPic" in its own private
 * SharedPreferences, behind a lazily created singleton. init must run first: it stores the
 * application context that getStamp, saveStamp, hasStamp and clearStamp use, and it moves any
 * stamp left in CertPrefs into this store once. The methods ending in To or In take an explicit
 * Context instead of the stored one.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.utils.RSAUtil;

/**
 * 签章图片的本地存储：懒加载单例 + 独立 SharedPreferences，初始化时迁移旧 key。
 *
 * <p>存储文件名：{@code yiwangxinStamp}</p>
 */
public class StampStore {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile StampStore instance;
    private Context context;

    public static StampStore getInstance() {
        if (instance == null) {
            synchronized (StampStore.class) {
                if (instance == null) {
                    instance = new StampStore();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("yiwangxinStamp", Context.MODE_PRIVATE);
    }

    /**
     * 一次性搬老数据：若尚未迁移过、新存储还空、CertPrefs 里还有 "stampPic"，
     * 用 RSAUtil 解码后存到本存储，解码结果为空就原样搬；之后删除老 key。
     */
    private void migrateStamp(Context context) {
        // The flag is checked first, so the migration runs only until the flag is set. clearStamp
        // also erases the flag, which lets the next init repeat the migration.
        if (getPrefs(context).getBoolean("stampPicHadDealError", false)) {
            return;
        } else {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean("stampPicHadDealError", true);
            // hasStamp reads the context field, which init assigns just before calling this
            // method.
            if (!hasStamp()) {
                String stampPic = CertPrefs.getString("stampPic");
                if (!TextUtils.isEmpty(stampPic)) {
                    String decodeStampPic = RSAUtil.decode(stampPic);
                    if (TextUtils.isEmpty(decodeStampPic)) {
                        decodeStampPic = stampPic;
                    }
                    editor.putString("stampPic", decodeStampPic);
                }
            }
            // The flag and any copied stamp are written in one commit. The old CertPrefs key is
            // then removed even when nothing was copied because a stamp already existed here.
            editor.commit();
            //删除原来的值
            CertPrefs.removeKey("stampPic");
        }
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        migrateStamp(this.context);
    }

    public void saveStampTo(Context context,String stamp){
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("stampPic", stamp);
        editor.commit();
    }
    public void saveStamp(String stamp) {
        saveStampTo(this.context,stamp);
    }

    public String getStamp() {
        return readStamp(this.context);
    }

    public String readStamp(Context context) {
        // With no stamp stored this returns "", which is what SignFlow puts into stampPic.
        return getPrefs(context).getString("stampPic", "");
    }

    public void clearStamp() {
        SharedPreferences sp = getPrefs(context);
        if (sp != null) {
            // clear() removes every key in this file, including the migration flag, not just
            // stampPic.
            sp.edit().clear().commit();
        }
    }

    public boolean hasStamp() {
        return hasStampIn(context);
    }

    public boolean hasStampIn(Context context) {
        return !TextUtils.isEmpty(readStamp(context));
    }
}
