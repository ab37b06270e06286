package com.fenledex.vpn.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenledex.vpn.data.AdsCacheData;

import java.util.Locale;

/**
 * The connection timer, registered by App. HomeModel starts it with "update_connect_info_broadcast" once connected and
 * stops it with "connect_stop" (after setting AdsCacheData.timerTaskStop). While it runs it counts
 * the seconds in AdsCacheData.LongCountDown, writes them as "hh:mm:ss" to StringCountDown and
 * StringCountDownForReport, and broadcasts "fast_connect_time_broadcast" each second for the home
 * and report screens.
 */
public class ConnectTimerReceiver extends BroadcastReceiver {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable tick;

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.removeCallbacks(tick);
        if (!"update_connect_info_broadcast".equals(intent.getAction())) return;
        AdsCacheData.timerTaskStop = false;
        final Context app = context.getApplicationContext();
        tick = new Runnable() {
            @Override
            public void run() {
                if (AdsCacheData.timerTaskStop) return;
                long s = AdsCacheData.LongCountDown;
                AdsCacheData.StringCountDown = String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
                AdsCacheData.StringCountDownForReport = AdsCacheData.StringCountDown;
                app.sendBroadcast(new Intent("fast_connect_time_broadcast"));
                AdsCacheData.LongCountDown = s + 1;
                handler.postDelayed(this, 1000);
            }
        };
        tick.run();
    }
}
