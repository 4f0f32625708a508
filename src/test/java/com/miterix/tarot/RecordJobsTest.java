/*
 * Robolectric tests of saving a result, the records list, the actions on a record and sharing a
 * result. The test reads the same database that the activities write through a DbAdapter opened on
 * the application, and records() turns every stored row into one string so that whole-table checks
 * fit in one assert. Screens are chained by clicks: next pops the intent that a source started and
 * builds the target activity from it, so resultFromHome and save return real, set-up screens. row
 * reads a list row through its adapter, while records() reads the table, so each test can check
 * both the stored data and what the list shows.
 */
package com.miterix.tarot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miterix.tarot.activity.ShowRecord;
import com.miterix.tarot.activity.ShowResult;
import com.miterix.tarot.activity.Tarot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 6 to 9: save, records list, record actions, share a result. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {
	/**
	 * open() returns the adapter itself, so it is ready for use as soon as the field is set.
	 */
	private final DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();

	/** Starts the activity that source started last, checking its class. */
	private static <T extends Activity> T next(Activity source, Class<T> type) {
		Intent started = shadowOf(source).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Calculates 2999-9-29 (card 4) on the home screen. */
	private static ShowResult resultFromHome(boolean privateMode) {
		Tarot home = Robolectric.buildActivity(Tarot.class).setup().get();
		// Private mode is switched on before the date is typed, so the calculation runs in private
		// mode.
		if (privateMode) home.findViewById(R.id.hide_birthday).performClick();
		((EditText) home.findViewById(R.id.year_value)).setText("2999");
		((EditText) home.findViewById(R.id.month_value)).setText("9");
		((EditText) home.findViewById(R.id.day_value)).setText("29");
		home.findViewById(R.id.calculate).performClick();
		return next(home, ShowResult.class);
	}

	private static ShowRecord save(ShowResult result, String name) {
		((EditText) result.findViewById(R.id.record_name)).setText(name);
		result.findViewById(R.id.save).performClick();
		// Saving starts the records screen, which is returned ready to inspect.
		return next(result, ShowRecord.class);
	}

	/** Each record as "name year-month-day soul is_hidden", in the list's order. */
	private String records() {
		StringBuilder sb = new StringBuilder();
		// Columns 1 to 5 are name, year, month, day and soul, and column 8 is is_hidden; rows come
		// in the order fetchRecords returns, which the tests show is by name.
		Cursor c = db.fetchRecords();
		while (c.moveToNext()) {
			sb.append(c.getString(1)).append(' ').append(c.getInt(2)).append('-').append(c.getInt(3)).append('-')
					.append(c.getInt(4)).append(' ').append(c.getInt(5)).append(' ').append(c.getInt(8)).append(';');
		}
		// The cursor is closed once read, so repeated calls do not leave cursors open.
		c.close();
		return sb.toString();
	}

	private static String row(ShowRecord records, int position) {
		ListView list = (ListView) records.findViewById(R.id.list);
		View row = list.getAdapter().getView(position, null, list);
		// A row joins name, result and birthday with "|", so an empty birthday leaves the string
		// ending in "|".
		return ((TextView) row.findViewById(R.id.name)).getText() + "|" + ((TextView) row.findViewById(R.id.result)).getText()
				+ "|" + ((TextView) row.findViewById(R.id.birthday)).getText();
	}

	private static String shared(Activity source) {
		Intent chooser = shadowOf(source).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void saveStoresTheRecordAndListsIt() {
		ShowRecord records = save(resultFromHome(false), "Ann");
		// Card 4 is stored, and 0 shows the birthday was not hidden.
		assertEquals("Ann 2999-9-29 4 0;", records());
		// The list's result column shows the card number and name, without "You are".
		assertEquals("Ann|4 The Emperor|2999-9-29", row(records, 0));

		// An empty name is saved as "Untitled", and private mode sets is_hidden to 1 while the
		// date itself is still stored.
		save(resultFromHome(true), "");
		assertEquals("Ann 2999-9-29 4 0;Untitled 2999-9-29 4 1;", records());
	}

	@Test
	public void recordsAreListedByNameAndHiddenBirthdaysStayEmpty() {
		// The arguments are name, year, month, day, soul card and hidden. Zoe is added first, yet
		// Bob is listed first, because the list is ordered by name.
		db.createRecord("Zoe", 1990, 7, 15, 5, false);
		db.createRecord("Bob", 1985, 7, 23, 8, true);
		Tarot home = Robolectric.buildActivity(Tarot.class).setup().get();
		home.findViewById(R.id.show_record).performClick();
		ShowRecord records = next(home, ShowRecord.class);
		assertEquals(2, ((ListView) records.findViewById(R.id.list)).getCount());
		// Bob's birthday is hidden, so his row shows none.
		assertEquals("Bob|8 Strength|", row(records, 0));
		assertEquals("Zoe|5 The Hierophant|1990-7-15", row(records, 1));
		// A row that showed Zoe's birthday, reused for hidden Bob, shows none.
		ListView list = (ListView) records.findViewById(R.id.list);
		// The view built for Zoe at position 1 is passed back as the view to reuse for position 0.
		View reused = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertEquals("", ((TextView) reused.findViewById(R.id.birthday)).getText().toString());
	}

	@Test
	public void recordActionsShowRenameShareAndDelete() {
		db.createRecord("Bob", 1985, 7, 23, 8, false);
		db.createRecord("Zoe", 1990, 7, 15, 5, false);
		ShowRecord records = Robolectric.buildActivity(ShowRecord.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.list);

		// Sorted by name, position 1 is Zoe.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		// The dialog's items are, in order, show (0), share (1) and delete (2).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// peek leaves the intent queued, so next can still pop it below.
		Intent show = shadowOf(records).peekNextStartedActivity();
		assertEquals("RECORDS", show.getStringExtra("FROM"));
		ShowResult result = next(records, ShowResult.class);
		assertEquals("Zoe", ((EditText) result.findViewById(R.id.record_name)).getText().toString());
		assertEquals("1990-7-15", ((TextView) result.findViewById(R.id.birthday_value)).getText().toString());
		// Saving a result that was opened from a record rewrites that record: Zoe becomes Amy, and
		// no new row is added.
		records = save(result, "Amy");
		list = (ListView) records.findViewById(R.id.list);
		assertEquals("Amy 1990-7-15 5 0;Bob 1985-7-23 8 0;", records());

		// After the rename, Amy sorts before Bob, so position 1 is now Bob.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		String bobCard = records.getResources().getStringArray(R.array.soul_card_basic_character)[8];
		// Shared text reads "name, You are N - card name", a blank line, then that card's
		// character text.
		assertEquals("Bob, You are 8 - Strength\n\n" + bobCard, shared(records));

		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Deleting Bob leaves only Amy in the table, and the list count drops to match.
		assertEquals("Amy 1990-7-15 5 0;", records());
		assertEquals(1, list.getCount());
	}

	@Test
	public void shareActionSendsTheResult() {
		ShowResult result = resultFromHome(false);
		// Tasks queued on the main looper are run before the toolbar's menu is used.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Toolbar toolbar = (Toolbar) result.findViewById(R.id.top_toolbar);
		String character = result.getResources().getStringArray(R.array.soul_card_basic_character)[4];

		toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
		// With the name field empty, the shared text says "No name".
		assertEquals("No name, You are 4 - The Emperor\n\n" + character, shared(result));

		((EditText) result.findViewById(R.id.record_name)).setText("Ann");
		// Sharing reads the name field as it is now, with no save needed.
		toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
		assertEquals("Ann, You are 4 - The Emperor\n\n" + character, shared(result));
	}
}
