/*
 * Abstract broadcast receiver that turns each incoming MQTT message broadcast into a system
 * notification which opens the app's launcher activity. onReceive reads topic and payload,
 * resolves the launch activity through the package manager and, if one is found, calls
 * showNotification, which builds the notification in one of three ways depending on the Android
 * version. Subclasses supply the icon resource and the title. The payload is logged and passed
 * along, but the displayed text is a fixed string resource. Every notification is posted under id
 * 0, so a newer one replaces the older.
 */
package com.syvitia.crm.ext.message.monitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGLogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class IGGMqttMessageNotification extends BroadcastReceiver {

    private static final String TAG = "MqttMessageNotification";

    @Override
    public void onReceive(Context context, Intent data) {
        Log.i(TAG, "messageReceiver action:" + data.getAction());

        String topic = data.getStringExtra("topic");
        String payload = data.getStringExtra("payload");

        IGGLogUtils.printInfo(TAG, "topic:" + topic);
        IGGLogUtils.printInfo(TAG, "payload:" + payload);

        // Any failure while resolving the activity or posting the notification is caught and
        // printed here, so it does not propagate out of onReceive.
        try {
            Class<?> activity = getLaunchActivity(context);
            if (activity != null) {
                showNotification(context, payload, activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void  showNotification(Context context, String content, Class<?> activity) {

        int icon = notificationIcon(context);
        String title = notificationTitle(context);

        // SINGLE_TOP with CLEAR_TOP brings an already running instance of the launch activity
        // forward and clears activities above it, rather than stacking a new copy.
        Intent intent = new Intent(context, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time; immutable, as from Android 12 an app targeting it must say, or this throws.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));


        int version = Build.VERSION.SDK_INT;

        // Above N_MR1 means API 26 or later, where a notification must name a channel. Channel "1"
        // is created on each call, and creating an existing channel id again does not reset the
        // user's settings for it.
        if(version > Build.VERSION_CODES.N_MR1){
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context,"1");
            // The large icon is decoded from the same resource the subclass supplies for the small
            // icon.
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), notificationIcon(context));
            builder.setSmallIcon(notificationIcon(context)).setLargeIcon(bm)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title).setContentText(context.getText(R.string.message_tip))
                    .setNumber(3).setAutoCancel(true);
            manager.notify(0, builder.build());
        }else if(version > Build.VERSION_CODES.KITKAT) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), notificationIcon(context));
            Notification notification = new Notification.Builder(context).setWhen(System.currentTimeMillis())
                                        .setContentTitle(title).setContentText(context.getText(R.string.message_tip))
                                        .setSmallIcon(notificationIcon(context)).setLargeIcon(bm).setContentIntent(pendingIntent).build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_LIGHTS;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(0, notification);
        } else {
            Notification notification = new Notification();
            notification.icon = icon;
            // setLatestEventInfo is no longer in the SDK, so it is called by reflection
            try {
                Method method = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                method.invoke(notification, context, title, context.getText(R.string.message_tip), pendingIntent);
            } catch (NoSuchMethodException
                    | IllegalAccessException
                    | IllegalArgumentException
                    | InvocationTargetException e) {
                // If the reflective call fails, the notification is still posted, carrying only
                // its icon and flags.
                Log.w(TAG, "Method not found", e);
            }

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_LIGHTS;

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(0, notification);
        }
    }


    /**
     * Returns the class named by the package's launcher intent, or null when that cannot be
     * resolved. getLaunchIntentForPackage returns null for a package without a launcher activity,
     * and the resulting exception is caught here, so onReceive then shows nothing.
     */
    protected Class<?> getLaunchActivity(Context context)
            throws ClassNotFoundException {

        try {
            String packageName = context.getApplicationContext()
                    .getPackageName();
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);

            ComponentName component = intent.getComponent();

            return Class.forName(component.getClassName());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drawable resource id, used as both the small and the large icon in the newer branches.
     */
    protected abstract int notificationIcon(Context context);

    /**
     * Title shown on the notification in all three version branches.
     */
    protected abstract String notificationTitle(Context context);
}
