/*
 * Stand-in for the vendor face manager factory: hands out the one stand-in sensor.
 */
package com.huawei.facerecognition;

import android.content.Context;

public class HwFaceManagerFactory {

    private static final FaceManager FACE_MANAGER = new FaceManager();

    public static FaceManager getFaceManager(Context context) {
        return FACE_MANAGER;
    }
}
