/*
 * Checks that the manifest's launcher entry for this package resolves to the home activity, then
 * builds that activity from the launch intent and checks that the date fields, the labelled
 * controls and the four drawer entries are there. The class is loaded by the resolved name rather
 * than named in code, so the test goes through the manifest entry itself.
 */
package com.miterix.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the manifest's launcher activity opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensHomeScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// setPackage limits resolution to this app's own activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
		assertEquals("com.miterix.tarot.activity.Tarot", info.activityInfo.name);

		// asSubclass fails at once if the resolved class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(launcher, main).setup().get();
		int[] fields = { R.id.year_value, R.id.month_value, R.id.day_value };
		for (int id : fields) {
			// isShown holds only if the view and all its parents are visible.
			assertTrue(home.findViewById(id).isShown());
		}
		int[] labelled = { R.id.hide_birthday, R.id.help, R.id.clear, R.id.calculate, R.id.show_record };
		// Each label belongs to the control at the same index.
		int[] labels = { R.string.private_mode, R.string.help, R.string.clear, R.string.calculate, R.string.records };
		for (int i = 0; i < labelled.length; i++) {
			TextView view = (TextView) home.findViewById(labelled[i]);
			assertTrue(view.isShown());
			assertEquals(home.getString(labels[i]), view.getText().toString());
		}
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		String[] entries = { "Home", "Records", "About", "Email" };
		assertEquals(entries.length, drawer.getAdapter().getCount());
		for (int i = 0; i < entries.length; i++) {
			// The drawer adapter's items are the title strings themselves.
			assertEquals(entries[i], drawer.getAdapter().getItem(i));
		}
	}
}
