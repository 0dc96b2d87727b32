/*
 * Two static ways to post a status-bar notification through NotificationManager under a
 * caller-chosen id. The first builds a standard notification with NotificationCompat from icons,
 * title, text and a tap intent. The second fills a caller-supplied RemoteViews layout with a
 * title, a fixed ticker message and the current date, then posts it as a custom view that cancels
 * itself when tapped. Posting again with the same id replaces the earlier notification.
 */
package com.syvitia.crm.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.syvitia.crm.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息提示帮助类
 */
public class IGGNotificationHelper {
    /**
     * 显示通知栏消息
     */
    public static void showNotification(Context context, int notificationId, int smallIcon, Bitmap largeIcon, String contentTitle, String contentText, PendingIntent pendingIntent,
                                        Uri soundPath) {
        // 创建通知
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(smallIcon).setLargeIcon(largeIcon).setContentTitle(contentTitle)
                .setContentText(contentText);
        // A null sound path leaves the builder's sound unset.
        if (soundPath != null) {
            mBuilder.setSound(soundPath);
        }
        // The pending intent is sent when the user taps the notification.
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(notificationId, mBuilder.build());
    }

    /**
     * 发出Push通知
     */
    public static void showNotification(Context context, int notificationId, PendingIntent pendingIntent, RemoteViews contentView, int titleResId, int smallIconId, int bigIconResId,
                                        int textViewResId, int timeViewResId, Uri soundPath) {
        try {
            String tickerText = context.getString(R.string.message_tip);
            long when = System.currentTimeMillis();
            Date date = new Date(when);

            // Only the calendar day is shown in the time view, in year-month-day form, using the
            // default locale and time zone.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            String timeString = sf.format(date);

            CharSequence contentTitle = context.getString(titleResId); // 通知栏标题

            // 构建通知
            contentView.setImageViewResource(smallIconId, bigIconResId);
            // The title always goes into the view with id R.id.title, while the text and time go
            // into the ids passed in. smallIconId names the image view that receives bigIconResId.
            contentView.setTextViewText(R.id.title, contentTitle);
            contentView.setTextViewText(textViewResId, tickerText);
            contentView.setTextViewText(timeViewResId, timeString);

            // The older Notification constructor is given the same icon, ticker text and timestamp
            // that the custom view shows.
            Notification notification = new Notification(bigIconResId, tickerText, when);
            // 设置指示灯效果
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动取消通知
            notification.contentView = contentView;

            if (soundPath != null) {
                notification.sound = soundPath;
            }

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notificationId, notification);
        } catch (Exception ex) {
            // Any failure, such as a missing resource id, is printed, and nothing is thrown to the
            // caller.
            ex.printStackTrace();
        }
    }

}
