/*
 * Converts bitmaps to and from Base64 text and makes rotated, scaled or centred copies. toBase64
 * encodes the image as PNG on a single line, and fromBase64 decodes such text back into a Bitmap.
 * centerOnCanvas first calls scaleToFit to shrink the image so it fits the target size, then draws
 * it in the middle of a new canvas.
 */
package cn.org.bjca.sdk.core.v3.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BitmapUtil {

    /**
     * 将bitmap转换成base64字符串
     *
     * @param bitmap bitmap
     */
    public static String toBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                // PNG is lossless, so the quality value 100 has no effect on the encoded bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP keeps the whole encoding on one line with no line breaks.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stays null when the input bitmap is null or an IOException was caught.
        return result;
    }

    public static Bitmap fromBase64(String base64) {
        byte[] imgBytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap centerOnCanvas(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        // The bitmap is only shrunk, never enlarged. For example, a 400x100 image on a 200x100
        // canvas gets scale min(0.5, 1) = 0.5 and becomes 200x50.
        bitmap = scaleToFit(bitmap, width, height);
        // A new ARGB_8888 bitmap starts fully transparent, so any area the image does not cover
        // stays transparent.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Continuing the example, left = (200 - 200) / 2 = 0 and top = (100 - 50) / 2 = 25. An
        // image smaller than the canvas is centred with transparent margins.
        float left = (width - bitmap.getWidth()) / 2F;
        float top = (height - bitmap.getHeight()) / 2F;
        canvas.drawBitmap(bitmap, left, top, null);
        return result;
    }

    /**
     * 调整图片大小使其在指定范围之内
     */
    public static Bitmap scaleToFit(Bitmap origin, int maxW, int maxH) {
        return scaleToFit(origin, maxW, maxH, false);
    }

    /**
     * 调整图片大小使其适合指定范围
     *
     * @param origin      bitmap
     * @param maxW        最大宽度
     * @param maxH        最大高度
     * @param allowEnlarge 是否允许放大
     */
    public static Bitmap scaleToFit(Bitmap origin, int maxW, int maxH, boolean allowEnlarge) {
        if (origin == null) return null;
        float width = origin.getWidth();
        float height = origin.getHeight();
        if (allowEnlarge || width > maxW || height > maxH) {
            Matrix matrix = new Matrix();
            // Using the smaller ratio keeps the aspect ratio and makes both sides fit. For
            // example, 100x50 with allowEnlarge into 300x300 gives min(3, 6) = 3, so the result is
            // 300x150.
            float scale = Math.min(
                    maxW / width,
                    maxH / height
            );
            if (!allowEnlarge) scale = Math.min(1, scale);
            matrix.postScale(scale, scale);
            // The filter flag set to true smooths the pixels while scaling.
            return Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);
        } else {
            // The same instance is returned, not a copy, when it already fits and may not grow.
            return origin;
        }
    }

}
