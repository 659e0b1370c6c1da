package com.belvetec.widget.gingerbread;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class appwidgetprovider extends AppWidgetProvider {

	/* AlarmManager用のAction名 */
	private static final String ACTION_START_MY_ALARM = "com.belvetec.widget.gingerbread.ACTION_START_MY_ALARM";

	/** 更新時に呼ばれるメソッド */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		setAlarm(context);
	}

	/** (override)ウィジェットのブロードキャストの受け取りメソッド */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (intent.getAction() != null) {
			if (ACTION_START_MY_ALARM.equals(intent.getAction())) {
				// とりあえずサービスは開始
				Intent serviceIntent = new Intent(context, androidservice.class);
				context.startService(serviceIntent);
			}

			// Any broadcast with an action re-arms the alarm, which keeps the repeating chain
			// going, until the last widget is removed: then the pending alarm is cancelled.
			if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context,
						appwidgetprovider.class).setAction(ACTION_START_MY_ALARM), 0));
			} else {
				setAlarm(context);
			}
		}
	}

	/**
	 * ウィジェットを表示する間隔のアラームの起動
	 * 
	 * @param context
	 *            コンテキスト
	 */
	private void setAlarm(Context context) {
		// updateTime分おきに実行
		// 間隔（ミリ秒）の計算
		// This uses the interval saved on the settings screen, 10 by default: 10 * 60 * 1000 =
		// 600,000 ms.
		long interval = appwidgetactivity.getUpdateTime(context) * 60 * 1000L;

		Intent intent = new Intent(context, appwidgetprovider.class);
		intent.setAction(ACTION_START_MY_ALARM);

		// インテントの作成
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				0);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// 次の間隔の区切りの時刻に合わせる
		long now = System.currentTimeMillis() + 1;
		// This is the next interval boundary since the epoch: now 1,250,000 with interval 600,000
		// gives 1,800,000.
		long trig = now + interval - now % interval;

		// One-shot alarm that does not wake the device; it replaces any earlier one with the same
		// PendingIntent.
		am.set(AlarmManager.RTC, trig, sender);
	}
}
