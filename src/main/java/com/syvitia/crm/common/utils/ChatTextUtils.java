package com.syvitia.crm.common.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks on text typed into the chat and the ticket forms.
 */
public class ChatTextUtils {
    /**
     * Null and "" count as empty; "  " does not, so use isBlank for that.
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** Empty or only whitespace. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Null gives false, and the whole text must match, so surrounding spaces fail.
     */
    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
