/*
 * Runs a background message poll. onCreate registers a receiver for MESSAGE_RECEIVED_ACTION and
 * sets a repeating alarm that broadcasts to BaoCmsBroadcastReceiver. The alarm first fires one
 * INTERVAL after start and then every INTERVAL. Each time the action arrives, the receiver posts a
 * notification that opens MessageActivity on the message page. onDestroy cancels that same alarm
 * and unregisters the receiver, which undoes both steps of onCreate.
 */
package com.belvatix.baocms.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;

import com.belvatix.baocms.activity.MessageActivity;

/**
 * 消息推送服务：每分钟让BaoCmsBroadcastReceiver查一次新消息，有新消息时发通知
 */
public class BaoCmsService extends Service {

    public static final String MESSAGE_RECEIVED_ACTION = "com.jianghu.baocms.MESSAGE_RECEIVED_ACTION";
    /**
     * 60,000 ms, used both as the first delay and as the repeat period.
     */
    private static final long INTERVAL = 60 * 1000;
    private PendingIntent alarmIntent;

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The builder below needs channel id "message" to exist. Creating it again on each
            // receive does not add a second channel.
            manager.createNotificationChannel(new NotificationChannel("message", "消息提醒",
                    NotificationManager.IMPORTANCE_DEFAULT));
            Intent i = new Intent(context, MessageActivity.class);
            i.putExtra("url", "/mcenter/message/index.html");
            // Required because the activity is started from a notification, outside any existing
            // activity task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Notification notification = new Notification.Builder(context, "message")
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle("新消息")
                    .setContentText("您有新的消息，点击查看")
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, i,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .build();
            // Fixed id 1, so a newer notification replaces the earlier one instead of stacking.
            manager.notify(1, notification);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from within the app.
        registerReceiver(messageReceiver, new IntentFilter(MESSAGE_RECEIVED_ACTION), Context.RECEIVER_NOT_EXPORTED);
        alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, BaoCmsBroadcastReceiver.class),
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device; an alarm that falls due during sleep is
        // delivered when the device wakes.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL,
                INTERVAL, alarmIntent);
    }

    @Override
    public void onDestroy() {
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarmIntent);
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
