/*
 * Shows the activity_main layout on creation and inflates the main menu resource into the options
 * menu, returning true so the menu is shown.
 */
package cn.org.bjca.qrcode.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.example.qrsdk.R;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
