/*
 * Parses scanned QR text. If the text contains QR_CENTER_KEY, the part after the first '?' is
 * split into key=value pairs, and scene and id are taken from them. qrCenter records whether that
 * parsing path succeeded, and qrYwx records whether the parsed scene is in a fixed list of
 * supported scenes. The list is static and is filled once by the private constructor, which the
 * public constructor always runs first.
 */
package cn.org.bjca.sdk.core.v3.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class QrImageBean implements Serializable {
    private static final String QR_CENTER_KEY = "qr-center.example";
    private static final String QR_CENTER_SLICE = "\\?";
    private static final String QR_CENTER_PARAM_SLICE = "&";
    private static final String QR_CENTER_PARAM_KEY_SLICE = "=";

    // 中心二维码参数
    private static final String keyScene = "scene";
    private static final String keyId = "id";

    // 二维码是否是中心的
    private boolean qrCenter;
    // 二维码场景是否在 mYwxSceneList 中
    private boolean qrYwx;
    // 二维码是否是低版本二维码
    private boolean qrYwxOldVersion;

    // 支持的二维码场景
    private static final ArrayList<String> mYwxSceneList = new ArrayList<>();

    private QrImageBean() {
        // The list is shared by all instances, and the isEmpty check stops later constructions
        // from adding the same scenes again.
        if (mYwxSceneList.isEmpty()) {
            mYwxSceneList.add("GRANT_SIGN");//用章授权
            mYwxSceneList.add("SELF_SIGN");//自动签
            mYwxSceneList.add("AUTH_SIGN");
            mYwxSceneList.add("OAUTH");
            mYwxSceneList.add("PC_QRCODE");
        }
    }

    public QrImageBean(String qrText) {
        this();
        this.qrText = qrText;
        qrCenter = parseQrParams();
        // This must run after parseQrParams, which sets scene. If scene stays null, contains
        // returns false, so non-center text is never marked qrYwx.
        qrYwx = mYwxSceneList.contains(scene);
    }

    private boolean parseQrParams() {
        if (TextUtils.isEmpty(qrText)) {
            return false;
        }

        // 中心二维码，解析 ? 之后的 scene 和 id 参数
        if (qrText.contains(QR_CENTER_KEY)) {
            // split takes a regex, hence the escaped question mark. Example:
            // "...x?scene=OAUTH&id=7" gives "scene=OAUTH&id=7", which becomes the pairs
            // scene=OAUTH and id=7. Only the text between the first and second '?' is read.
            String[] qrParamSlices = qrText.split(QR_CENTER_SLICE);
            if (qrParamSlices.length < 2) {
                return false;
            }
            String[] params = qrParamSlices[1].split(QR_CENTER_PARAM_SLICE);
            for (int i = 0; i < params.length; i++) {
                // "scene=" splits to a single element and is skipped. "id=a=b" gives kv[1] "a". An
                // unknown key is ignored, and a repeated key keeps its last value.
                String[] kv = params[i].split(QR_CENTER_PARAM_KEY_SLICE);
                if (kv.length >= 2) {
                    if (TextUtils.equals(keyScene, kv[0])) {
                        scene = kv[1];
                    } else if (TextUtils.equals(keyId, kv[0])) {
                        id = kv[1];
                    }
                }
            }
            // Returns true once the key and a '?' part are present, even when neither scene nor id
            // was found.
            return true;
        } else {
            return false;
        }
    }

    private String qrText;
    private String scene;
    private String id;

    public boolean isQrCenter() {
        return qrCenter;
    }

    public void setQrCenter(boolean qrCenter) {
        this.qrCenter = qrCenter;
    }

    public boolean isQrYwx() {
        return qrYwx;
    }

    public void setQrYwx(boolean qrYwx) {
        this.qrYwx = qrYwx;
    }

    public String getQrText() {
        return qrText;
    }

    public void setQrText(String qrText) {
        this.qrText = qrText;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
