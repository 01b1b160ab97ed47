/*
 * Robolectric test that runs the app's main screen without a device. MainActivity is built and
 * resumed, and its content tree is walked for text. The activity then fills a menu it is handed,
 * and the window is drawn into a bitmap. The class qualifiers fix a Chinese locale and a 360 by
 * 640 dp mdpi screen, so the printed strings and the screenshot size do not depend on the host
 * machine.
 */
package examples;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.org.bjca.qrcode.sdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app's launcher screen, prints what its screen and menu hold and writes a screenshot
 * to target/app-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-mdpi")
public class AppLauncher {

    /**
     * Depth-first walk in child order. Any TextView subclass, such as a Button or EditText, is
     * printed. A view that is neither a TextView nor a ViewGroup is skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("screen text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void launch() throws Exception {
        // setup() takes the activity through create, start and resume, so the layout exists before
        // it is searched.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        printTexts(content);
        // The PopupMenu only supplies an empty Menu and is never shown; onCreateOptionsMenu is
        // called by hand to fill it.
        Menu menu = new PopupMenu(activity, content).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu item: " + menu.getItem(i).getTitle());
        }
        View decor = activity.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so the bitmap is 360 by 640 ARGB pixels. A zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing paints real pixels only because the class asks for the native graphics mode.
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream cannot be opened.
        File png = new File("target/app-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
