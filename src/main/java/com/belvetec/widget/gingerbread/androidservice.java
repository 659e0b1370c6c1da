/*
 * Drives a home-screen widget character that shows one message with a matching image. On each
 * start, the service builds a pool of candidate lines in the shared msg list. A tap on the widget
 * gives a pool of short reaction lines. Any other start gives a pool drawn from a random topic,
 * the hour, weekday, date and battery state. updateData draws one entry at random, picks its
 * image, saves regular results in default shared preferences under "Message" and "Image", and
 * empties the pool. onStart then pushes the views to the widget, and after a tap it restores the
 * saved message three seconds later.
 */
package com.belvetec.widget.gingerbread;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class androidservice extends Service {
	/**
	 * Candidate pool shared by onStart, the battery receiver and updateData; a line added several
	 * times is drawn proportionally more often, and updateData empties the list after each draw.
	 */
	ArrayList<String> msg = new ArrayList<String>();
	String name;
	/**
	 * Returns null, so the service can only be started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Action carried by the tap PendingIntent built in onStart; comparing against it is how
	 * onStart tells a tap from any other start.
	 */
	private static final String ACTION_BTNCLICK = "com.belvetec.widget.gingerbread.androidservice.ACTION_BTNCLICK";
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
        
		// 各Widgetにセットするための変数定義
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		// One RemoteViews instance serves both the immediate update and the delayed restore, which
		// captures it together with appWidgetManager and listPreference.
		final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.main);
		SharedPreferences listPreference = PreferenceManager.getDefaultSharedPreferences(this);

		String username = appwidgetactivity.getUserName(getBaseContext());
		String usernameprefix= appwidgetactivity.getUserNamePrefix(getBaseContext());
		// Stays empty when no user name is set, and the name-based lines below are only added when
		// it is not.
		String name = "";
		if(!username.equals("")){
			name =  username + usernameprefix;
		}

		// データ設定
		// A restart of the killed service brings no intent, and refreshes like the alarm does.
		if(intent != null && ACTION_BTNCLICK.equals(intent.getAction())) {
			// クリック時の反応メッセージ
			msg.clear();
			// Nine copies against one make the plain reaction appear 9 times in 10, and the ・・・・・・
			// reaction, which updateData pairs with the plush image, 1 time in 10.
			msg.add("・・？");
			msg.add("・・？");
			msg.add("・・？");
			msg.add("・・？");
			msg.add("・・？");
			msg.add("・・？");
			msg.add("・・？");
			msg.add("・・？");
			msg.add("・・？");
			msg.add("・・・・・・");
		}else{
			// 様々なメッセージの配置(ネタ・定型)
			ArrayList<String> msgManiacs = new ArrayList<String>();
			msgManiacs.add("何でも多すぎるとよくないですよ");
			msgManiacs.add("できる事は何でもお手伝いします。");
			msgManiacs.add("ずっと、じんじゃーぶれっどの側にいてください。");
			msgManiacs.add("・←←→↑・・・ステキな言葉ですよね〜〜");
			msgManiacs.add("あのアプリ買いませんか？");
			msgManiacs.add("あのアプリ入れませんか？");
			msgManiacs.add("今日のご飯は自炊ですか？レシピ探しましょうか？");
			msgManiacs.add("写真もっと撮りませんか？");
			msgManiacs.add("写真の加工も面白いですー");
			msgManiacs.add("SNSって地球の裏側の人ともお友達になれちゃうんですよね？");
			msgManiacs.add("あのー・・どろいど君はどこ行ったんですか・・？");
			msgManiacs.add("なんか・・ディスプレイがおかしくなってしまいました・・");
			msgManiacs.add("ゲームが快適になったので遊んでくださいー");
			msgManiacs.add("Linuxのカーネルver 2.6.35になりました！");
			msgManiacs.add("NFC（近距離無線通信）使ってますか？");
			msgManiacs.add("WebMとかのメディアファイルに新しく対応したんです");
			msgManiacs.add("SIPは標準サポートですよー");
			msgManiacs.add("ワンタッチでテキスト選択できるんですよー");
			msgManiacs.add("バッテリー管理機能向上で電池が持つようになりましたー");
			msgManiacs.add("見た目も変わって、さらに速く動きます！");
			msgManiacs.add("回転加速度を検出できるようになりました");
			msgManiacs.add("単方向加速度の検出もできますー");
			msgManiacs.add("気圧センサーは高低差も見れて面白いんです");
			msgManiacs.add("ジャイロスコープ、なんかかっこいいですよねー");
			msgManiacs.add("複数のカメラが使えるようになったんです");
			msgManiacs.add("え・・今言ったの嘘だったんですか・・・");
			msgManiacs.add("バッテリーの持ちが良くなったのでゲームしましょう！");
			msgManiacs.add("うーん・・・使えるメモリ少ないかも・・・");
			msgManiacs.add("アプリもっといれましょう");
			msgManiacs.add("面白い動画みませんか？");


			// 様々なメッセージの配置(挨拶・天気・時間)
			Random rand = new Random();
			// One topic is picked and added five times to weight it against the time lines; at
			// 15:30 on a Wednesday with a name set, 8 other lines join, so the topic shows with
			// chance 5 in 13 before any battery lines.
			int x = rand.nextInt(msgManiacs.size());
			msg.add(msgManiacs.get(x));
			msg.add(msgManiacs.get(x));
			msg.add(msgManiacs.get(x));
			msg.add(msgManiacs.get(x));
			msg.add(msgManiacs.get(x));

			Calendar c = Calendar.getInstance();
			// HOUR_OF_DAY runs 0 to 23; ranges that cross midnight below use || rather than &&,
			// e.g. h >= 21 || h < 5 covers 21:00 to 4:59.
			int h = c.get(Calendar.HOUR_OF_DAY);
			
			// 名前のメッセージ
			if(!name.equals("")){
				// Kept as bare fragments so they match the image map keys; updateData adds the
				// name only after the image lookup.
				msg.add("の声を聞くのですー");
				msg.add("のお仕事手伝いますー");
				
				// 朝
				if(h >= 5 && h < 9)msg.add("おはよーございます！");
				// 日中
				if(h >= 9 && h< 18)msg.add("ちょっと息抜きしませんか？");
				// 日中
				if(h >= 9 && h< 18)msg.add("お仕事がんばってくださいー");
			}
				// 平日・休日
				switch (c.get(Calendar.DAY_OF_WEEK))
				{
				// 平日
				case Calendar.MONDAY:
				case Calendar.TUESDAY:
				case Calendar.WEDNESDAY:
				case Calendar.THURSDAY:
				case Calendar.FRIDAY:
					if(h >= 7 && h < 10)msg.add("仕事でしたっけ？");
					if(h >= 14 && h < 21)msg.add("お仕事おつかれさまですー");
					break;
				// 休日
				case Calendar.SUNDAY:
				case Calendar.SATURDAY:
					// On weekends from 14:00 to 20:59 both lines are added, since the two ranges
					// overlap.
					if(h >= 7 && h < 23)msg.add("遊びに行きたいです！");
					if(h >= 14 && h < 21)msg.add("今日は遊びに行かないんですか？");
					break;
				}
			// 日の出
			if((h >= 5) && (h < 8))msg.add("目覚めスッキリですー");
			// 15時
			if(h >= 15 && h < 17)msg.add("休憩しましょー");
			// 15:00-15:59
			if(h == 15)msg.add("おやつはジンジャーブレッドが良いですよー！");
			// 15:00-16:59
			if(h == 15 || h==16)msg.add("ジンジャーには身体を温める効果が有るんですよー★");
			// 17時
			if(h >= 17 && h < 19)msg.add("地平線に沈む夕日もきれいですよー");
			//18時
			if(h >= 18 && h < 21)msg.add("晩ご飯は何食べました？");
			//19時
			if(h >= 19 && h < 22)msg.add("こんばんはー");
			//20時
			if(h >= 20 && h < 22)msg.add("お風呂ですか・・・じんぶれ、ふやけるので無理なんです・・・");
			//20時
			if(h >= 20 && h < 24)msg.add("お勉強しますー");
			//20時
			if(h >= 20 && h < 24)msg.add("お天気気になりますね");
				// 21時
			if(h >= 21 || h < 5) msg.add("満天の星空ってステキですよね！");
			// 22時
			if(h >= 22 || h < 1)msg.add("お仕ご・・と・・・zzz");
			// 22時
			if(h >= 22 || h < 2)msg.add("そろそろ寝ましょう！");
			// 23時
			if(h >= 23 || h < 5)msg.add("・・・zzz");
			// 1-3時
			if(h >= 1 && h < 3)msg.add("そろそろ寝たほうが良いんじゃないでしょうか？");
			// 4-6時
			if(h >= 4 && h < 6)msg.add("太陽が昇ってくる時間ですね！");

			// 特別な日
			int m = c.get(Calendar.MONTH)+1;
			// MONTH is zero-based, which is why m adds 1 to run from 1 to 12.
			int d = c.get(Calendar.DAY_OF_MONTH);

			// 元旦
			if(m==1 && 1 == d){
				// Three copies give the special-day line extra weight over the single time lines.
				msg.add("あけましておめでとうございます！");
				msg.add("あけましておめでとうございます！");
				msg.add("あけましておめでとうございます！");
			}
			// 夏
			if(m==7||m==8){
				msg.add("プール行きましょー");
				msg.add("海はふやけます・・けど・・・・");
			}
			// クリスマス
			if(m==12){
				// All three day checks sit inside m==12, so days 24, 25 and 31 only match in
				// December.
				if(d==24){
					msg.add("明日はクリスマスですよー！");
					msg.add("明日はクリスマスですよー！");
					msg.add("明日はクリスマスですよー！");
				}
				if(d==25){
					msg.add("Merry Christmas！");
					msg.add("Merry Christmas！");
					msg.add("Merry Christmas！");
				}
				// 大晦日
				if(d==31){
					msg.add("今日で1年が終わってしまいますねー");
					msg.add("今日で1年が終わってしまいますねー");
					msg.add("今日で1年が終わってしまいますねー");
				}
			}

			// バッテリー残量
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			// ACTION_BATTERY_CHANGED is sticky, but onReceive runs on the main thread after
			// onStart returns. Its entries therefore land after updateData has cleared msg, and
			// they join the next refresh's pool. The click path clears msg first and drops them.
			// The receiver unregisters itself once it has the state, so each refresh adds it once.
			registerReceiver(batteryReceiver, intentFilter);
		}

		// データ更新
		updateData(remoteViews);
		
		// Tapping button1 starts this same service with ACTION_BTNCLICK, so a tap re-enters
		// onStart on the reaction path.
		Intent activeIntent = new Intent(this, androidservice.class);
		activeIntent.setAction(ACTION_BTNCLICK);
		// Request code and flags are 0, so an equal intent with the same request code resolves to
		// the same PendingIntent on each start.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, activeIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.button1, pendingIntent);
		
		ComponentName cn = new ComponentName(this, appwidgetprovider.class);
		
		// Updating by ComponentName applies the views to every placed instance of the widget
		// provider.
		appWidgetManager.updateAppWidget(cn, remoteViews);
		
		if(intent != null && ACTION_BTNCLICK.equals(intent.getAction())) {
			if(appwidgetactivity.isVibration(getBaseContext())){
			// バイブレーション設定が有効なら振動
			Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 100 ms, and only when the setting read through appwidgetactivity is on.
			vibrator.vibrate(100);
			}
			// The click reaction stays visible for 3 seconds before the last saved message
			// returns. The return is posted to the main thread, which onStart leaves free meanwhile.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The reaction path never writes these keys, so this reads the message and
					// image saved by the last regular refresh; the defaults apply if none has been
					// saved yet.
					String touchMessage = listPreference.getString("Message", "・・？");

					int touchImage = listPreference.getInt("Image", R.drawable.main);

			    	remoteViews.setTextViewText(R.id.text1, touchMessage);
			    	remoteViews.setImageViewResource(R.id.button1, touchImage);

					appWidgetManager.updateAppWidget(cn, remoteViews);
				}
			}, 3000);
		}
	}

    /**
     * Adds a charging line for AC or USB power and at most one hunger line for the level; other
     * plugged values, such as wireless, match no case and add nothing.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //  インテントからバッテリー情報を取得
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Unregistering at once keeps later battery changes from adding more lines until
                // the next regular refresh registers it again.
                unregisterReceiver(this);
                switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                case BatteryManager.BATTERY_PLUGGED_USB:
                	msg.add("ごはん嬉しいなー♪いただきます！");
                    break;
                case 0:
                    //  何もしない
                    break;
                }

                //  残量測定
    			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

    			// Bands do not overlap: 31 to 50, 16 to 30, and 15 or below, while 51 to 94 adds
    			// nothing; a missing level defaults to 0 and lands in the lowest band. Level 40
    			// adds only お腹すいたー！, which gets the hmm image.
    			if(level <= 50 && level > 30)msg.add("お腹すいたー！");
    			if(level <= 30 && level > 15)msg.add("お腹すいてそろそろ限界ですー・・・・");
    			if(level <= 15)msg.add("ごはんまだですか？そろそろ限界です・・");
    			if(level >= 95)msg.add("おなかいっぱいです！ごちそうさまでした！");

            }

        }
    };

	/**
	 * Draws one entry at random and maps it to an image; regular lines also get the user name and
	 * are saved before both go to the views. The pool is never empty here, because every onStart
	 * path adds at least five entries, so nextInt never receives zero.
	 */
	private void updateData(RemoteViews views) {
    	Random rand = new Random();
    	int r = rand.nextInt(msg.size());

    	String showMessage = msg.get(r);
    	int showImage = R.drawable.main;
    	
    	// Reaction lines skip both the image map and the preference save, which leaves the last
    	// regular message in place for the delayed restore.
    	if(showMessage.equals("・・？")){
    		showImage = R.drawable.main;
    	}else if(showMessage.equals("・・・・・・")){
    		showImage = R.drawable.plush;
    	}else{
        	// Lines absent from this map keep the main image, e.g. ちょっと息抜きしませんか？.
        	HashMap<String,Integer> msgMaps = new HashMap<String,Integer>();
        	msgMaps.put("何でも多すぎるとよくないですよ",R.drawable.hmm);
        	msgMaps.put("できる事は何でもお手伝いします。",R.drawable.happy);
    		msgMaps.put("ずっと、じんじゃーぶれっどの側にいてください。",R.drawable.shine);
    		msgMaps.put("・←←→↑・・・ステキな言葉ですよね〜〜",R.drawable.shine);
    		msgMaps.put("今日のご飯は自炊ですか？レシピ探しましょうか？",R.drawable.happy);
    		msgMaps.put("写真もっと撮りませんか？",R.drawable.sad);
    		msgMaps.put("SNSって地球の裏側の人ともお友達になれちゃうんですよね？",R.drawable.happy);
    		msgMaps.put("あのー・・どろいど君はどこ行ったんですか・・？",R.drawable.cry);
    		msgMaps.put("なんか・・ディスプレイがおかしくなってしまいました・・",R.drawable.cry);
    		msgMaps.put("ゲームが快適になったので遊んでくださいー",R.drawable.happy);
    		msgMaps.put("ワンタッチでテキスト選択できるんですよー",R.drawable.happy);
    		msgMaps.put("バッテリー管理機能向上で電池が持つようになりましたー",R.drawable.happy);
    		msgMaps.put("気圧センサーは高低差も見れて面白いんです",R.drawable.happy);
    		msgMaps.put("ジャイロスコープ、なんかかっこいいですよねー",R.drawable.happy);
    		msgMaps.put("え・・今言ったの嘘だったんですか・・・",R.drawable.cry);
    		msgMaps.put("目覚めスッキリですー",R.drawable.happy);
    		msgMaps.put("遊びに行きたいです！",R.drawable.hmm);
    		msgMaps.put("休憩しましょー",R.drawable.hmm);
    		msgMaps.put("おやつはジンジャーブレッドが良いですよー！",R.drawable.oyatu);
    		msgMaps.put("ジンジャーには身体を温める効果が有るんですよー★",R.drawable.happy);
    		msgMaps.put("晩ご飯は何食べました？",R.drawable.happy);
    		msgMaps.put("お風呂ですか・・・じんぶれ、ふやけるので無理なんです・・・",R.drawable.sad);
    		msgMaps.put("満天の星空ってステキですよね！",R.drawable.shine);
    		msgMaps.put("お仕ご・・と・・・zzz",R.drawable.hmm);
    		msgMaps.put("・・・zzz",R.drawable.sleep);
    		msgMaps.put("そろそろ寝たほうが良いんじゃないでしょうか？",R.drawable.hmm);
    		msgMaps.put("太陽が昇ってくる時間ですね！",R.drawable.happy);
    		msgMaps.put("プール行きましょー",R.drawable.swim);
    		msgMaps.put("海はふやけます・・けど・・・・",R.drawable.swim);
    		msgMaps.put("ごはん嬉しいなー♪いただきます！",R.drawable.happy);
    		msgMaps.put("お腹すいたー！",R.drawable.hmm);
    		msgMaps.put("お腹すいてそろそろ限界ですー・・・・",R.drawable.sad);
    		msgMaps.put("ごはんまだですか？そろそろ限界です・・",R.drawable.cry);
    		msgMaps.put("おなかいっぱいです！ごちそうさまでした！",R.drawable.happy);
    		msgMaps.put("おはよーございます！",R.drawable.happy);
    		msgMaps.put("まだ寝ないんですか？",R.drawable.hmm);
    		msgMaps.put("お勉強しますー",R.drawable.happy);
    		msgMaps.put("バッテリーの持ちが良くなったのでゲームしましょう！",R.drawable.happy);
    		msgMaps.put("うーん・・・使えるメモリ少ないかも・・・",R.drawable.cry);
    		msgMaps.put("お仕事がんばってくださいー",R.drawable.happy);
    		msgMaps.put("の声を聞くのですー",R.drawable.shine);
    		msgMaps.put("のお仕事手伝いますー",R.drawable.happy);
    		msgMaps.put("あけましておめでとうございます！",R.drawable.happy);
    		msgMaps.put("明日はクリスマスですよー！",R.drawable.happy);
    		msgMaps.put("Merry Christmas！",R.drawable.xmas);

    		if(msgMaps.containsKey(showMessage)){
    			showImage = msgMaps.get(showMessage);
    		}

    		// The name is added after the image lookup because the map keys are the bare
    		// fragments; with user name U and prefix P, のお仕事手伝いますー becomes UPのお仕事手伝いますー.
    		String username = appwidgetactivity.getUserName(getBaseContext());
    		String usernameprefix= appwidgetactivity.getUserNamePrefix(getBaseContext());
    		if(!username.equals("")){
    			String name =  username + usernameprefix;

    			if(showMessage.equals("の声を聞くのですー")){
    				showMessage = "音声認識で" + name + showMessage;
    			}

    			if(showMessage.equals("のお仕事手伝いますー")){
    				showMessage = name + showMessage;
    			}

    			if(showMessage.equals("ちょっと息抜きしませんか？")
    					|| showMessage.equals("お仕事がんばってくださいー")
    					|| showMessage.equals("おはよーございます！")){
    				showMessage = name + "、" + showMessage;
    			}
    		}

        	SharedPreferences listPreference = PreferenceManager.getDefaultSharedPreferences(this);
        	SharedPreferences.Editor editPreference  = listPreference.edit();
        	editPreference.putString("Message", showMessage);
        	editPreference.putInt("Image", showImage);
        	// commit writes synchronously before returning, so the saved pair is in place for the
        	// next tap's restore.
        	editPreference.commit();
    	}

    	views.setTextViewText(R.id.text1, showMessage);
    	views.setImageViewResource(R.id.button1, showImage);
        // Emptying after the draw keeps topic and time lines from piling up across refreshes; only
        // lines the battery receiver adds after this point carry over.
        msg.clear();
    }
}
