/*
 * Checks the alarm the widget provider keeps: placing a widget schedules an RTC alarm broadcast to
 * the provider at the next boundary of the update interval, that broadcast starts the service and
 * sets the alarm again, and disabling the last widget cancels it. A fixed clock makes the trigger
 * times exact, and the interval is changed through the settings screen.
 */
package com.belvetec.widget.gingerbread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class, instrumentedPackages = "com.belvetec.widget.gingerbread")
public class AppWidgetProviderTest {
	private final Application context = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	/** Places a widget at 33:20 past the epoch, on the clock that the app's code reads. */
	private ScheduledAlarm placeWidget() {
		SystemClock.setCurrentTimeMillis(2_000_000);
		shadowOf(AppWidgetManager.getInstance(context)).createWidgets(appwidgetprovider.class, R.layout.main, 1);
		return shadowOf(alarmManager).peekNextScheduledAlarm();
	}

	private static void assertAlarmAtMinute(ScheduledAlarm alarm, long minute) {
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(minute * 60 * 1000, alarm.getTriggerAtMs());
	}

	@Test
	public void placingTheWidgetSetsTheAlarmAtTheNextBoundary() {
		ScheduledAlarm alarm = placeWidget();

		// With the default interval the next boundary after 33:20 is 40:00.
		assertAlarmAtMinute(alarm, 40);
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(new ComponentName(context, appwidgetprovider.class), broadcast.getComponent());
		assertEquals("com.belvetec.widget.gingerbread.ACTION_START_MY_ALARM", broadcast.getAction());
	}

	@Test
	public void theAlarmStartsTheServiceAndIsSetAgainUntilTheLastWidgetIsRemoved() throws Exception {
		ScheduledAlarm alarm = placeWidget();
		// Cancelled first so the peek below can only find an alarm set again while the broadcast
		// is handled.
		alarmManager.cancel(alarm.operation);

		alarm.operation.send();
		ShadowLooper.idleMainLooper();

		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(new ComponentName(context, androidservice.class), started.getComponent());
		// The clock has not moved, so the renewed alarm lands on the same 40:00 boundary.
		assertAlarmAtMinute(shadowOf(alarmManager).peekNextScheduledAlarm(), 40);

		// The host tells the provider that its last widget is gone.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
				.setComponent(new ComponentName(context, appwidgetprovider.class)));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
	}

	@Test
	public void theIntervalChosenOnTheSettingsScreenSpacesTheAlarms() {
		// Choosing 30 on the settings screen before placing the widget makes boundaries fall every
		// 30 minutes, so after 33:20 the next one is 60:00 rather than 40:00.
		appwidgetactivity settings = Robolectric.buildActivity(appwidgetactivity.class).setup().get();
		((ListPreference) settings.findPreference("updateTime")).setValue("30");

		assertAlarmAtMinute(placeWidget(), 60);
	}
}
