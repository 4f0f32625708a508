/*
 * Robolectric tests of the home screen: each test fills the three date fields through enter,
 * clicks a control and then checks what the activity showed, saved or started. Robolectric's
 * shadows queue the started intents, toasts and dialogs, so every check must come after the click
 * that produced it. calculate ties the home screen to the result screen: it pops the intent that
 * Calculate started, checks that it targets ShowResult and is marked as coming from home, and then
 * builds ShowResult from that same intent so its extras reach the new screen. The last two tests
 * also destroy the activity and build a new one, to check what is saved for the next start.
 */
package com.miterix.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.miterix.tarot.activity.ShowResult;
import com.miterix.tarot.activity.Tarot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 5: calculate, input errors, clear, help, private mode and kept input. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own home activity, already
	 * created, started and resumed by setup().
	 */
	private final ActivityController<Tarot> controller = Robolectric.buildActivity(Tarot.class).setup();
	private final Tarot home = controller.get();

	private void enter(String year, String month, String day) {
		((EditText) home.findViewById(R.id.year_value)).setText(year);
		((EditText) home.findViewById(R.id.month_value)).setText(month);
		((EditText) home.findViewById(R.id.day_value)).setText(day);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses Calculate and opens the ShowResult that it starts. */
	private ShowResult calculate() {
		home.findViewById(R.id.calculate).performClick();
		// This pops the oldest queued intent, so a second call sees only a later start.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(ShowResult.class.getName(), started.getComponent().getClassName());
		assertEquals("HOME", started.getStringExtra("FROM"));
		// The result screen is built from the started intent itself, so the year, month and day it
		// shows come only from that intent's extras.
		return Robolectric.buildActivity(ShowResult.class, started).setup().get();
	}

	@Test
	public void calculateShowsTheSoulCard() {
		// 2+9+9+9+9+2+9 = 49, 4+9 = 13, 1+3 = 4.
		enter("2999", "9", "29");
		ShowResult result = calculate();
		assertEquals("You are 4 - The Emperor", text(result, R.id.you_are));
		// The soul card image is checked through the resource its background drawable was created
		// from.
		assertEquals(R.drawable.t04, shadowOf(result.findViewById(R.id.soul_card).getBackground()).getCreatedFromResId());
		// The character text array is indexed by card number, so card 4 reads entry 4.
		assertEquals(result.getResources().getStringArray(R.array.soul_card_basic_character)[4], text(result, R.id.basic_char));
		// The birthday is shown as year-month-day with no zero padding: month 9 stays "9".
		assertEquals("2999-9-29", text(result, R.id.birthday_value));
	}

	@Test
	public void badInputShowsItsOwnErrorAndStays() {
		// Each row pairs with the error at the same index: empty or non-numeric text gives a parse
		// error, and values just past the accepted bounds (999 and 3001, month 0 and 13, day 0 and
		// 32) give a range error.
		String[][] inputs = { { "", "5", "5" }, { "19x0", "5", "5" }, { "1990", "", "5" }, { "1990", "5", "a" },
				{ "999", "5", "5" }, { "3001", "5", "5" }, { "1990", "0", "5" }, { "1990", "13", "5" },
				{ "1990", "5", "0" }, { "1990", "5", "32" } };
		int[] errors = { R.string.error_parse_year, R.string.error_parse_year, R.string.error_parse_month,
				R.string.error_parse_day, R.string.error_year_range, R.string.error_year_range,
				R.string.error_month_range, R.string.error_month_range, R.string.error_day_range,
				R.string.error_day_range };
		for (int i = 0; i < inputs.length; i++) {
			// Without this reset, a toast from an earlier pass could satisfy the check below.
			ShadowToast.reset();
			enter(inputs[i][0], inputs[i][1], inputs[i][2]);
			home.findViewById(R.id.calculate).performClick();
			assertEquals(home.getString(errors[i]), ShadowToast.getTextOfLatestToast());
			// No started intent means that bad input leaves the user on the home screen.
			assertNull(shadowOf(home).getNextStartedActivity());
		}
	}

	@Test
	public void clearEmptiesTheFields() {
		enter("1990", "7", "15");
		home.findViewById(R.id.clear).performClick();
		// The concatenation is empty only if all three fields are empty.
		assertEquals("", text(home, R.id.year_value) + text(home, R.id.month_value) + text(home, R.id.day_value));
	}

	@Test
	public void helpOpensTheHelpDialog() {
		home.findViewById(R.id.help).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(home.getString(R.string.help), shadowOf(dialog).getTitle().toString());
		// The help dialog's content view is a single TextView that holds the help text.
		assertEquals(home.getString(R.string.help_text), ((TextView) shadowOf(dialog).getView()).getText().toString());
		assertEquals(home.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void inputIsKeptForTheNextStart() {
		enter("1990", "7", "15");
		// Pausing, stopping and destroying is where the typed date gets saved; the new activity
		// built next must read it back.
		controller.pause().stop().destroy();
		Tarot next = Robolectric.buildActivity(Tarot.class).setup().get();
		assertEquals("1990-7-15", text(next, R.id.year_value) + "-" + text(next, R.id.month_value) + "-" + text(next, R.id.day_value));
	}

	@Test
	public void privateModeForgetsTheDate() {
		// One click turns private mode on.
		home.findViewById(R.id.hide_birthday).performClick();
		enter("1990", "7", "15");
		ShowResult result = calculate();
		// In private mode, calculating empties the home fields, and the result screen shows no
		// birthday.
		assertEquals("", text(home, R.id.year_value) + text(home, R.id.month_value) + text(home, R.id.day_value));
		assertEquals("", text(result, R.id.birthday_value));

		// The date is typed again to show that, in private mode, closing the screen does not keep
		// it.
		enter("1990", "7", "15");
		controller.pause().stop().destroy();
		SharedPreferences prefs = home.getSharedPreferences(Const.SP_FILENAME, 0);
		// The saved year is an empty string, not missing, since the null default would otherwise
		// come back.
		assertEquals("", prefs.getString(Const.SP_INPUT_YEAR, null));
		Tarot next = Robolectric.buildActivity(Tarot.class).setup().get();
		// The private mode choice itself is kept across starts, and the year field starts empty.
		assertTrue(((CheckBox) next.findViewById(R.id.hide_birthday)).isChecked());
		assertEquals("", text(next, R.id.year_value));
	}
}
