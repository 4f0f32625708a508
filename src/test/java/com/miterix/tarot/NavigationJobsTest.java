/*
 * Robolectric tests of what the four screens share: the navigation drawer, its email entry, the
 * about text, the back key with the close-all result chain, and the ad banner. screens() builds
 * home, result, records and about in that order, and TARGETS rows follow the same order. Drawer
 * state is always read after settle, which advances the main looper in small steps and draws the
 * window each time, so the drawer's open or close animation has finished before isDrawerOpen is
 * asked. choose clicks a drawer entry and pops whatever intent that click started, or null if it
 * started none.
 */
package com.miterix.tarot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.miterix.tarot.activity.ShowAbout;
import com.miterix.tarot.activity.ShowRecord;
import com.miterix.tarot.activity.ShowResult;
import com.miterix.tarot.activity.Tarot;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 to 13: drawer, email, about, back and close-all, ads. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {
	/** The drawer's targets on each screen, by entry; null where the entry is the screen itself. */
	private static final Class<?>[][] TARGETS = {
			{ null, ShowRecord.class, ShowAbout.class },
			{ Tarot.class, ShowRecord.class, ShowAbout.class },
			{ Tarot.class, null, ShowAbout.class },
			{ Tarot.class, ShowRecord.class, null } };

	private static Activity[] screens() {
		// ShowResult needs these extras to build its screen: FROM plus an integer year, month and
		// day, here 1990-7-15.
		Intent result = new Intent().putExtra("FROM", "HOME").putExtra("YEAR", 1990).putExtra("MONTH", 7).putExtra("DAY", 15);
		// visible() attaches each window so that views get a real size, which settle needs for its
		// bitmap.
		return new Activity[] { Robolectric.buildActivity(Tarot.class).setup().visible().get(),
				Robolectric.buildActivity(ShowResult.class, result).setup().visible().get(),
				Robolectric.buildActivity(ShowRecord.class).setup().visible().get(),
				Robolectric.buildActivity(ShowAbout.class).setup().visible().get() };
	}

	/** Lets the drawer's animation run to its end. */
	private static void settle(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this works only on a screen made
		// visible.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// That is 60 steps of 20 ms, or 1.2 s of simulated time, and each step draws the window so
		// the animation moves on.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			decor.draw(new Canvas(bitmap));
		}
	}

	private static boolean drawerOpen(Activity screen) {
		settle(screen);
		return ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).isDrawerOpen(screen.findViewById(R.id.left_drawer));
	}

	/** Presses and releases the key; tells whether the drawer is open then. */
	private static boolean press(Activity screen, int keyCode) {
		// A full press takes a down event and an up event; on these screens the menu key toggles
		// the drawer and the back key closes the screen.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return drawerOpen(screen);
	}

	private static Intent choose(Activity screen, int entry) {
		ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
		// The click passes no row view and uses the entry's position as its id.
		drawer.performItemClick(null, entry, entry);
		// This is null when the entry is the current screen, which starts nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void drawerListsAndOpensEveryScreen() {
		String[] titles = { "Home", "Records", "About", "Email" };
		int[] icons = { R.drawable.menu_home, R.drawable.menu_record, R.drawable.menu_info, R.drawable.menu_email };
		Activity[] screens = screens();
		for (int s = 0; s < screens.length; s++) {
			Activity screen = screens[s];
			ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
			for (int i = 0; i < titles.length; i++) {
				// Each row is built fresh from the adapter, with no view to reuse, so only that
				// entry's own data fills it.
				View row = drawer.getAdapter().getView(i, null, drawer);
				assertEquals(titles[i], ((TextView) row.findViewById(R.id.item_title)).getText().toString());
				assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());
			}
			// The first menu press opens the drawer, and the second closes it again.
			assertTrue(press(screen, KeyEvent.KEYCODE_MENU));
			assertFalse(press(screen, KeyEvent.KEYCODE_MENU));
			// Only Home, Records and About are checked here; the Email entry at index 3 has its
			// own test.
			for (int i = 0; i < 3; i++) {
				Class<?> target = TARGETS[s][i];
				// The drawer is opened again before each choice, since choosing an entry closes
				// it.
				assertTrue(press(screen, KeyEvent.KEYCODE_MENU));
				Intent started = choose(screen, i);
				assertFalse(drawerOpen(screen));
				// Both sides are null when the entry names the screen itself; otherwise the
				// started class must match TARGETS.
				assertEquals(target == null ? null : target.getName(), started == null ? null : started.getComponent().getClassName());
			}
		}
		Activity home = screens[0];
		Toolbar toolbar = (Toolbar) home.findViewById(R.id.top_toolbar);
		// The toolbar's navigation button is an ImageButton child, so clicking every ImageButton
		// must open the drawer.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
		}
		assertTrue(drawerOpen(home));
	}

	@Test
	public void emailEntryStartsAMailChooser() {
		for (Activity screen : screens()) {
			// Entry 3 is Email on every screen.
			Intent chooser = choose(screen, 3);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser carries the real mail intent as its EXTRA_INTENT.
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			// The rfc822 type limits the choice to email apps.
			assertEquals("message/rfc822", mail.getType());
			assertArrayEquals(new String[] { Const.EMAIL_ADDRESS }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals(screen.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		}
	}

	@Test
	public void aboutShowsTheAboutText() {
		ShowAbout about = Robolectric.buildActivity(ShowAbout.class).setup().visible().get();
		// The whole drawer layout is searched, so the about text counts wherever it sits inside
		// the screen.
		assertTrue(text(about.findViewById(R.id.drawer_layout)).contains(about.getString(R.string.about_text)));
	}

	@Test
	public void backClosesOneScreenAndCloseAllClosesTheChain() {
		Activity[] screens = screens();
		// Home is skipped here because its back key gives a different result, checked below.
		for (int s = 1; s < screens.length; s++) {
			press(screens[s], KeyEvent.KEYCODE_BACK);
			assertTrue(screens[s].isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(screens[s]).getResultCode());
		}
		// A fresh set of screens is built, since the first set has already finished.
		Activity result = screens()[1];
		// The result screen's own back button acts like the back key.
		result.findViewById(R.id.back).performClick();
		assertTrue(result.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());

		Activity home = screens[0];
		press(home, KeyEvent.KEYCODE_BACK);
		assertTrue(home.isFinishing());
		// Back on home does not just cancel: it sets the close-all result.
		assertEquals(Const.AR_CLOSE_ALL, shadowOf(home).getResultCode());

		// Each screen that gets 9 back from a screen it started passes 9 on and finishes.
		screens = screens();
		for (int s = 0; s < screens.length; s++) {
			// Each screen picks an entry that really starts another screen: Records on home, Home
			// everywhere else.
			Intent started = choose(screens[s], s == 0 ? 1 : 0);
			// The started screen's close-all result is delivered to this screen as if it had just
			// finished.
			shadowOf(screens[s]).receiveResult(started, Const.AR_CLOSE_ALL, null);
			assertTrue(screens[s].isFinishing());
			assertEquals(Const.AR_CLOSE_ALL, shadowOf(screens[s]).getResultCode());
		}
	}

	/** All the text shown inside view; the ads library shows its errors as text in the banner. */
	private static String text(View view) {
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		String all = "";
		// A view that is neither a TextView nor a ViewGroup ends the loop at once and adds
		// nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += text(((ViewGroup) view).getChildAt(i));
		}
		return all;
	}

	@Test
	public void homeAndRecordsLoadABanner() {
		Activity[] screens = screens();
		// Indices 0 and 2 are the home and records screens, the ones that show a banner.
		for (Activity screen : new Activity[] { screens[0], screens[2] }) {
			AdView ad = (AdView) screen.findViewById(R.id.adView);
			assertTrue(ad.isShown());
			// An empty text means the banner shows no error message.
			assertEquals("", text(ad));
		}
	}
}
