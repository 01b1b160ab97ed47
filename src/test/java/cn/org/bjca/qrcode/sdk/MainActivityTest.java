/*
 * Starts MainActivity and checks the first view of its layout shows the main text. It then fills a
 * Menu taken from a throwaway PopupMenu through onCreateOptionsMenu and checks the settings item's
 * title.
 */
package cn.org.bjca.qrcode.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.qrsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsScreenAndMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame is the inflated root layout, and its first child is
        // expected to be the TextView.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.qr_main_text), text.getText().toString());
        // A PopupMenu is used only as a source of an empty Menu to pass to onCreateOptionsMenu.
        Menu menu = new PopupMenu(activity, content).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(activity.getString(R.string.qr_menu_settings), menu.findItem(R.id.action_settings).getTitle().toString());
    }
}
