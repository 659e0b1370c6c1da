package com.belvetec.widget.gingerbread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class AppWidgetProviderTest {
	private final Application context = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	private ScheduledAlarm placeWidget() {
		shadowOf(AppWidgetManager.getInstance(context)).createWidgets(appwidgetprovider.class, R.layout.main, 1);
		return shadowOf(alarmManager).peekNextScheduledAlarm();
	}

	private static void assertNextBoundary(ScheduledAlarm alarm, long minutes) {
		long interval = minutes * 60 * 1000;
		long untilAlarm = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(0, alarm.getTriggerAtMs() % interval);
		assertTrue(untilAlarm > 0 && untilAlarm <= interval);
	}

	@Test
	public void placingTheWidgetSetsTheAlarmAtTheNextBoundary() {
		ScheduledAlarm alarm = placeWidget();

		assertNextBoundary(alarm, 10);
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(new ComponentName(context, appwidgetprovider.class), broadcast.getComponent());
		assertEquals("com.belvetec.widget.gingerbread.ACTION_START_MY_ALARM", broadcast.getAction());
	}

	@Test
	public void theAlarmStartsTheServiceAndIsSetAgain() throws Exception {
		ScheduledAlarm alarm = placeWidget();
		alarmManager.cancel(alarm.operation);

		alarm.operation.send();
		ShadowLooper.idleMainLooper();

		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(new ComponentName(context, androidservice.class), started.getComponent());
		assertNextBoundary(shadowOf(alarmManager).peekNextScheduledAlarm(), 10);
	}
}
