/*
 * Opens the stamp drawing screen through `drawStamp` and feeds synthetic touches straight to the
 * `DrawView` inside its layout. It checks pen selection, empty saves, cropping after a size
 * change, an upload that first fails and then succeeds, and cancelling. The helpers read the
 * `screen` field, so `openStampScreen` must run before them.
 */
package cn.org.bjca.sdk.core.v3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.sdk.core.CloudTestBase;
import cn.org.bjca.sdk.core.R;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.v3.util.BitmapUtil;
import cn.org.bjca.sdk.core.v3.widget.DrawView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.SignCloudServer;

public class StampScreenTest extends CloudTestBase {

    private StampActivity screen;

    private StampActivity openStampScreen() {
        sdk.drawStamp(activity, CLIENT_ID, listener);
        // The start is read without waiting, so `drawStamp` must start the screen before it
        // returns when a certificate exists.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        screen = Robolectric.buildActivity(StampActivity.class, intent).setup().get();
        // Runs the tasks posted during setup, so the drawing view has its size before touches
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private View view(String name) {
        return screen.findViewById(ResUtil.getId(screen, name));
    }

    private DrawView drawView() {
        return (DrawView) ((LinearLayout) view("ywx_id_stamp_layout")).getChildAt(0);
    }

    private void touch(int action, float x, float y) {
        // Down and event times 0 and no meta state; the event goes straight to `onTouchEvent`,
        // bypassing hit testing.
        drawView().onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private int penIcon(String size) {
        // Returns the resource id the pen icon's drawable came from, which tells the selected icon
        // from the normal one.
        return shadowOf(((ImageView) view("ywx_id_stamp_iv_pen_" + size)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void penWidthsCleanAndEmptySave() {
        userWithCert("123456");
        openStampScreen();
        view("ywx_id_stamp_ll_save").performClick();
        assertEquals("请手写后再保存", ShadowToast.getTextOfLatestToast());

        view("ywx_id_stamp_ll_pen_large").performClick();
        assertEquals(R.mipmap.mo_ywx_stamp_pen_select, penIcon("large"));
        assertEquals(R.mipmap.mo_ywx_stamp_pen_normal, penIcon("normal"));
        assertEquals(R.mipmap.mo_ywx_stamp_pen_normal, penIcon("small"));
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // Even a single-point stroke produces a cropped bitmap, here 32 pixels wide.
        assertEquals(32, drawView().getResizeBitmap().getWidth());

        view("ywx_id_stamp_ll_clean").performClick();
        view("ywx_id_stamp_ll_save").performClick();
        assertEquals("请手写后再保存", ShadowToast.getTextOfLatestToast());
        // Saving with nothing drawn, before or after clean, gives a toast and no listener answer.
        assertTrue(results.isEmpty());
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_UP, 300, 300);
        assertEquals(32, drawView().getResizeBitmap().getWidth());

        // The view shrinks (a rotation), then a new stroke is cropped within the new size.
        drawView().layout(0, 0, 200, 200);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        Bitmap dot = drawView().getResizeBitmap();
        assertEquals(32, dot.getWidth());
        // Fitting the 32-pixel dot into 64 by 64 scales it up to 64 wide.
        assertEquals(64, BitmapUtil.scaleToFit(dot, 64, 64, true).getWidth());
    }

    @Test
    public void drawnStampIsUploadedAndKept() throws Exception {
        sdk.drawStamp(activity, CLIENT_ID, listener);
        // Without a user holding a certificate, the call answers "1001" and starts no screen.
        assertEquals("1001", status(lastResult()));
        SignCloudServer.User user = userWithCert("123456");
        assertFalse(sdk.existsStamp(activity));
        openStampScreen();
        touch(MotionEvent.ACTION_DOWN, 40, 60);
        touch(MotionEvent.ACTION_MOVE, 120, 90);
        touch(MotionEvent.ACTION_MOVE, 200, 70);
        touch(MotionEvent.ACTION_UP, 200, 70);
        // Turns networking off again after the screen opened, so the first upload fails.
        proxyToClosedPort();
        view("ywx_id_stamp_ll_save").performClick();
        waitFor(() -> "网络加载失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The only answer is the earlier "1001": a failed upload reports only a toast and leaves
        // the screen open.
        assertEquals(1, results.size());
        assertFalse(screen.isFinishing());
        assertEquals("", user.stamp);
        cloud.useAsProxy();
        Thread.sleep(2100); // the upload's cool-down
        view("ywx_id_stamp_ll_save").performClick();
        JsonObject result = nextResult();
        assertEquals("0", status(result));
        // The answer's stampPic is the same Base64 text the server stored; decoded, it is 400 by
        // 160.
        assertEquals(user.stamp, result.get("stampPic").getAsString());
        Bitmap stamp = BitmapUtil.fromBase64(user.stamp);
        assertEquals(400, stamp.getWidth());
        assertEquals(160, stamp.getHeight());
        waitFor(() -> screen.isFinishing());

        assertTrue(sdk.existsStamp(activity));
        assertEquals(user.stamp, sdk.getStampPic(activity));
        // Clearing the certificate also removes the stored stamp.
        sdk.clearCert(activity);
        assertFalse(sdk.existsStamp(activity));
        assertEquals("", sdk.getStampPic(activity));
    }

    @Test
    public void backCancelsWith3000() {
        userWithCert("123456");
        openStampScreen();
        assertEquals("个人签章", ((TextView) view("mo_ywx_module_id_header_tv_title")).getText().toString());
        CertScreensTest.assertOneFullWidthHeader(screen);
        view("mo_ywx_module_id_header_iv_back").performClick();
        assertEquals("3000", status(nextResult()));
        assertTrue(screen.isFinishing());
    }
}
