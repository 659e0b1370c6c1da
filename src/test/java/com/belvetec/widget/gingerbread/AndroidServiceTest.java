/*
 * Drives the widget service under Robolectric and checks what its refreshes show and save in the
 * default preferences. Before each test the default time zone is shifted so the local clock reads
 * 15:30 on a weekday, two widgets are placed through WidgetHostShadow, and the service is created;
 * the zone is restored afterwards. refreshUntilShown starts the service again and again, requiring
 * every widget to show the Message and Image each refresh saved, until a given set of lines has
 * appeared.
 */
package com.belvetec.widget.gingerbread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class AndroidServiceTest {
	/** The lines of 15:30 on a weekday that need no name, with their pictures. */
	private static final Map<String, Integer> WEEKDAY_1530 = Map.of(
			"お仕事おつかれさまですー", R.drawable.main,
			"休憩しましょー", R.drawable.hmm,
			"おやつはジンジャーブレッドが良いですよー！", R.drawable.oyatu,
			"ジンジャーには身体を温める効果が有るんですよー★", R.drawable.happy);
	private static final String[] NAME_LINES = { "の声を聞くのですー", "のお仕事手伝いますー",
			"ちょっと息抜きしませんか？", "お仕事がんばってくださいー" };

	private final Application context = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	/**
	 * Kept so restoreTimeZone can undo setLocalTimeTo1530, which changes the zone for the whole
	 * JVM and would otherwise leak into later tests.
	 */
	private final TimeZone defaultZone = TimeZone.getDefault();
	private final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
	private int[] widgets;
	private ServiceController<androidservice> service;

	/** Moves the local time to 15:30 on the first day from today that matches. */
	private static void setLocalTimeTo1530(Predicate<DayOfWeek> onDay) {
		long now = System.currentTimeMillis();
		LocalDate day = LocalDate.now(ZoneOffset.UTC);
		while (!onDay.test(day.getDayOfWeek())) {
			day = day.plusDays(1);
		}
		// The zone offset is the gap between that target, read as UTC, and now, so local time
		// becomes the target: at Saturday 10:00 UTC with a weekday test the target is Monday
		// 15:30, an offset of 53.5 h or 192,600,000 ms. It is negative when today matches and
		// 15:30 UTC has passed, and always under seven days, which fits the int cast.
		long local = day.atTime(15, 30).toInstant(ZoneOffset.UTC).toEpochMilli();
		TimeZone.setDefault(new SimpleTimeZone((int) (local - now), day + " 15:30"));
	}

	@Before
	public void placeTwoWidgetsAt1530OnAWeekday() {
		setLocalTimeTo1530(day -> day.getValue() <= 5);
		widgets = shadowOf(widgetManager).createWidgets(appwidgetprovider.class, R.layout.main, 2);
		service = Robolectric.buildService(androidservice.class, new Intent(context, androidservice.class)).create();
	}

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(defaultZone);
	}

	private String text(int id) {
		return ((TextView) widget(id).findViewById(R.id.text1)).getText().toString();
	}

	private View widget(int id) {
		return shadowOf(widgetManager).getViewFor(id);
	}

	/** Asserts that every placed widget shows this message and picture. */
	private void assertShown(String message, int image) {
		for (int id : widgets) {
			assertEquals(message, text(id));
			assertEquals(image, shadowOf(((ImageButton) widget(id).findViewById(R.id.button1)).getDrawable())
					.getCreatedFromResId());
		}
	}

	/** Refreshes until each line has shown with its picture; each refresh shows what it saves. */
	private Set<String> refreshUntilShown(Map<String, Integer> lines) {
		Set<String> shown = new HashSet<String>();
		// One refresh shows one line, so the service is started again, up to 500 times, until
		// every wanted line has appeared; lines outside the map are still checked against the
		// widgets but not against a picture.
		for (int i = 0; i < 500 && !shown.containsAll(lines.keySet()); i++) {
			service.startCommand(0, i);
			ShadowLooper.idleMainLooper();
			String message = preferences.getString("Message", null);
			int image = preferences.getInt("Image", 0);
			assertShown(message, image);
			if (lines.containsKey(message)) {
				assertEquals((int) lines.get(message), image);
			}
			shown.add(message);
		}
		assertTrue(shown + " lacks some of " + lines.keySet(), shown.containsAll(lines.keySet()));
		return shown;
	}

	/**
	 * Whole-line equality, not a substring search: a full name line that contains one of these
	 * fragments does not fail it.
	 */
	private static void assertNoNameLine(Set<String> shown) {
		for (String line : NAME_LINES) {
			assertFalse(line, shown.contains(line));
		}
	}

	/**
	 * The settings activity is set up for real so the name is edited through its preference, and
	 * the isUserName checks below show that such edits are stored.
	 */
	private EditTextPreference openSettingsNameField() {
		return (EditTextPreference) Robolectric.buildActivity(appwidgetactivity.class).setup().get()
				.findPreference("userName");
	}

	@Test
	public void aRefreshOnAFreshInstallShowsTheHoursLinesOnEveryWidgetAndSavesThem() {
		assertNoNameLine(refreshUntilShown(WEEKDAY_1530));
	}

	@Test
	public void aRestartOfTheKilledServiceWithoutAnIntentRefreshes() {
		// A null intent is what the system passes when it restarts a sticky service it had killed,
		// and the refresh must still reach every widget.
		service.get().onStartCommand(null, 0, 1);
		assertShown(preferences.getString("Message", null), preferences.getInt("Image", 0));
	}

	@Test
	public void onASundayTheHolidayLinesReplaceTheWorkdayLine() {
		// Moves the clock again after setup, to 15:30 on the next Sunday, before any refresh runs.
		setLocalTimeTo1530(DayOfWeek.SUNDAY::equals);

		Set<String> shown = refreshUntilShown(Map.of(
				"遊びに行きたいです！", R.drawable.hmm,
				"今日は遊びに行かないんですか？", R.drawable.main));
		assertFalse(shown.contains("お仕事おつかれさまですー"));
	}

	@Test
	public void nameLinesCarryTheSavedNameAndHonorificAndNoneShowWithoutAName() {
		EditTextPreference name = openSettingsNameField();
		name.setText("");
		assertNoNameLine(refreshUntilShown(WEEKDAY_1530));
		assertFalse(appwidgetactivity.isUserName(context));

		// The honorific setting reads as on without being touched, so each expected line carries
		// the name followed by さん.
		name.setText("太郎");
		assertTrue(appwidgetactivity.isUserName(context));
		assertTrue(appwidgetactivity.isUserNamePrefix(context));
		refreshUntilShown(Map.of(
				"音声認識で太郎さんの声を聞くのですー", R.drawable.shine,
				"太郎さんのお仕事手伝いますー", R.drawable.happy,
				"太郎さん、ちょっと息抜きしませんか？", R.drawable.main,
				"太郎さん、お仕事がんばってくださいー", R.drawable.happy));
	}

	@Test
	public void theBatteryStateAddsItsLinesToTheNextRefresh() {
		// Sent sticky so a receiver registered during a later refresh receives it at once: plugged
		// into AC at level 10.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
				.putExtra(BatteryManager.EXTRA_LEVEL, 10));

		refreshUntilShown(Map.of(
				"ごはん嬉しいなー♪いただきます！", R.drawable.happy,
				"ごはんまだですか？そろそろ限界です・・", R.drawable.cry));
		// Each refresh's receiver is gone once it has the state: a change waits for the next refresh.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40));
		ShadowLooper.idleMainLooper();
		// Read from the service's msg field rather than the widgets, since no refresh follows the
		// second broadcast.
		assertFalse(service.get().msg.contains("お腹すいたー！"));
	}

	/** Taps the character, runs the start that the tap sends and checks the reaction, shown for 3 s. */
	private void tapAndAwaitTheReaction() {
		widget(widgets[0]).findViewById(R.id.button1).performClick();
		// The click fires the widget's pending intent, which Robolectric records as a service
		// start without running it, so it is delivered by hand below.
		Intent tap = shadowOf(context).getNextStartedService();
		assertEquals(new ComponentName(context, androidservice.class), tap.getComponent());
		assertEquals("com.belvetec.widget.gingerbread.androidservice.ACTION_BTNCLICK", tap.getAction());

		service.get().onStartCommand(tap, 0, 2);
		// Stops just short of 3 s so the reaction is still on screen; the final 1 ms lets the
		// saved message return before the caller checks it.
		ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
		String reaction = text(widgets[0]);
		assertTrue(reaction, reaction.equals("・・？") || reaction.equals("・・・・・・"));
		// Each of the two reactions has its own picture, and it must be on every widget, not only
		// the tapped one.
		assertShown(reaction, reaction.equals("・・？") ? R.drawable.main : R.drawable.plush);
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
	}

	@Test
	public void aTapShowsAReactionVibratesWhenEnabledAndThenRestoresTheSavedMessage() {
		service.startCommand(0, 1);
		String message = preferences.getString("Message", null);
		int image = preferences.getInt("Image", 0);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		tapAndAwaitTheReaction();
		assertFalse(shadowOf(vibrator).isVibrating());
		assertShown(message, image);

		// commit writes synchronously, so the next tap's start already sees the setting.
		preferences.edit().putBoolean("vibrationPrefix", true).commit();
		tapAndAwaitTheReaction();
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		assertShown(message, image);
	}
}
