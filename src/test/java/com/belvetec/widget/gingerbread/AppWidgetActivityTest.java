/*
 * Checks that the launcher entry opens appwidgetactivity, that its preference screen lists the
 * four settings in a fixed order, and that the MENU_ITEM1 menu item, titled menu_ok, finishes the
 * activity.
 */
package com.belvetec.widget.gingerbread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetActivityTest {
	@Test
	public void theLauncherOpensTheSettingsAndItsMenuItemClosesThem() {
		Application context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(appwidgetactivity.class.getName(), launch.getComponent().getClassName());

		appwidgetactivity activity = Robolectric.buildActivity(appwidgetactivity.class, launch).setup().get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		String[] keys = { "userName", "userNamePrefix", "vibrationPrefix", "updateTime" };
		// Both the count and the order of keys are checked, so adding, removing or reordering a
		// preference fails here.
		assertEquals(keys.length, screen.getPreferenceCount());
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], screen.getPreference(i).getKey());
		}

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem ok = menu.findItem(appwidgetactivity.MENU_ITEM1);
		assertEquals(activity.getString(R.string.menu_ok), ok.getTitle().toString());
		// Selecting the item must finish the activity, not only close the menu.
		activity.onOptionsItemSelected(ok);
		assertTrue(activity.isFinishing());
	}
}
