package demo;

import android.content.Context;

import com.syvitia.crm.ext.message.monitor.IGGMqttMessageNotification;
import com.syvitia.sdk.R;

/**
 * The game's notification of each CRM ticket message (the manifest registers it for its game's messages).
 */
public class MessageNotification extends IGGMqttMessageNotification {
    @Override
    protected int notificationIcon(Context context) {
        return android.R.drawable.stat_notify_chat;
    }

    @Override
    protected String notificationTitle(Context context) {
        return context.getString(R.string.app_name);
    }
}
