/*
 * Stand-in for the system factory whose presence FaceRecognizer checks by name.
 */
package com.huawei.facerecognition;

import android.content.Context;

public class FaceManagerFactory {

    public static FaceManager getFaceManager(Context context) {
        return HwFaceManagerFactory.getFaceManager(context);
    }
}
