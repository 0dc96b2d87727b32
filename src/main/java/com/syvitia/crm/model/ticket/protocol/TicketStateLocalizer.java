/*
 * Maps a ticket state string from the server to a localized display string from the app's
 * resources, by comparing it with the English labels in TicketStateLabels.
 */
package com.syvitia.crm.model.ticket.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.crm.R;

/**
 * 工单状态本地化包装类
 */
public class TicketStateLocalizer {
    /**
     * 由于系统返回的状态是英文，本地化时需要进行转换成相应的字符串返回
     */
    public static String localizeState(Context context, String state) {
        // Starts from the input, so a state that matches no label is returned as given, including
        // null or a different case such as "pending".
        String localizeStateString = state;
        if(TextUtils.equals(state, TicketStateLabels.LABEL_PENDING)) {
            localizeStateString = context.getString(R.string.ticket_state_pending);
        }
        if(TextUtils.equals(state, TicketStateLabels.LABEL_PROCESSING)) {
            localizeStateString = context.getString(R.string.ticket_state_processing);
        }
        if(TextUtils.equals(state, TicketStateLabels.LABEL_REPLIED)) {
            
        }
        if(TextUtils.equals(state, TicketStateLabels.LABEL_RESOLVED)) {
            localizeStateString = context.getString(R.string.ticket_state_resolved);
        }
        if(TextUtils.equals(state, TicketStateLabels.LABEL_UNREPLIED)) {
            
        }
        return localizeStateString;
    }
}
