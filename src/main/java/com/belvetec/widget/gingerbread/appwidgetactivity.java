/*
 * Shows the widget's settings screen from a preference XML resource, with one menu item that
 * closes it. Static helpers read the same default shared preferences by key (userName,
 * userNamePrefix, vibrationPrefix, updateTime), so callers can use the saved values without this
 * activity being open. The widget provider calls getUpdateTime to size its alarm interval.
 */
package com.belvetec.widget.gingerbread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

public class appwidgetactivity extends PreferenceActivity {

	/** MenuItemのインデックス */
	public static final int MENU_ITEM1 = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences declared in the XML are read from and written to the default shared
		// preferences, which is where the static getters below look.
		addPreferencesFromResource(R.xml.settings);
	}

	/**
	 * オプションメニューを作成する
	 * 
	 * @param menu
	 *            メニュー
	 * @return boolean OKの場合はtrue
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the base class result so the menu is shown as the superclass decides.
		boolean ret = super.onCreateOptionsMenu(menu);

		// addメソッドの引数は以下の通り
		// 第一引数はメニューを表すグループIDで0を指定する
		// 第二引数はメニューを識別するIDで、選択時は「onOptionsItemSelected」の引数からこのIDを参照する。
		// 第三引数は順序で0を指定すると作成した順に表示される。
		// 第四引数はメニューのタイトル文字列
		menu.add(0, MENU_ITEM1, 0, R.string.menu_ok).setIcon(
				android.R.drawable.ic_menu_save);

		return ret;
	}

	/**
	 * オプションメニューのアイテムが選択された時
	 * 
	 * @param item
	 *            選択されたメニュー
	 * @return boolean OKの場合はtrue
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		// itemで選択されたアイテムなどの情報を取得できる
		switch (item.getItemId()) {
		// Closing the screen is all this item does; nothing is written here.
		case MENU_ITEM1:
			// Activityを終了する。
			this.finish();
			break;
		default:
			// Any other item goes to the base class, which returns its own result.
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	/* ユーザの名前のゲッター */
	public static String getUserName(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns an empty string while no name has been saved.
		return settings.getString("userName", "");
	}

	/* ユーザの設定をしているかを返す */
	public static boolean isUserName(Context context) {
		// A missing key reads as an empty string, so this is false until a name is saved.
		return !getUserName(context).equals("");
	}

	/* ユーザネームの前につける文字のゲッター */
	public static String getUserNamePrefix(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns null when never saved, whereas isUserNamePrefix treats a missing value as empty.
		return settings.getString("userNamePrefix", null);
	}
	
	/* キャラウィジェットの時にユーザの名前の設定をしているかを返す */
	public static boolean isUserNamePrefix(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return !settings.getString("userNamePrefix", "").equals("");
	}

	/* バイブレーションをつけるかどうかのゲッター */
	public static boolean isVibration(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to no vibration until the setting is saved.
		return settings.getBoolean("vibrationPrefix", false);
	}

	/* 更新する間隔のゲッター */
	public static int getUpdateTime(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The value is stored as text and read as minutes: "30" gives 30, which the provider turns
		// into 30 * 60 * 1000 = 1,800,000 ms. Text that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(settings.getString("updateTime", "10"));
	}
}
