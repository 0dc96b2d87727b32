package com.syvitia.sdk.error;

import android.text.TextUtils;

/**
 * An SDK error: its code, the situation (the part of the SDK it comes from, such as "10", "20" or "31"), an optional
 * message and the error beneath it. The none exception stands for "no error".
 */
public class IGGException {
    private static final String NONE_CODE = "0";

    private final String code;
    private final String message;
    private final String situation;
    private IGGException underlyingException;

    private IGGException(String code, String message, String situation) {
        this.code = code;
        this.message = message;
        this.situation = situation;
    }

    public static IGGException noneException() {
        // A none exception has an empty situation, so its readable code is just "0".
        return new IGGException(NONE_CODE, null, "");
    }

    public static IGGException exception(String code) {
        return new IGGException(code, null, "");
    }

    public static IGGException exception(String code, String situation) {
        return new IGGException(code, null, situation);
    }

    public static IGGException exception(String code, String message, String situation, IGGException underlying) {
        return new IGGException(code, message, situation).underlyingException(underlying);
    }

    /**
     * Sets the error beneath this one and returns this one.
     */
    public IGGException underlyingException(IGGException underlying) {
        this.underlyingException = underlying;
        return this;
    }

    public IGGException getUnderlyingException() {
        return underlyingException;
    }

    public String getCode() {
        return code;
    }

    public boolean isNone() {
        // A null or empty code counts as no error, just as "0" does.
        return TextUtils.isEmpty(code) || NONE_CODE.equals(code);
    }

    public boolean isOccurred() {
        return !isNone();
    }

    /**
     * The code a user can quote: the situation, the code, then the codes beneath it, e.g. "31-260304-1004".
     */
    public String getReadableUniqueCode() {
        StringBuilder readable = new StringBuilder();
        if (!TextUtils.isEmpty(situation)) {
            // Without a situation there is no leading dash, e.g. "260304-1004".
            readable.append(situation).append('-');
        }
        readable.append(code);
        // The chain must not loop back on itself, or this never ends. Only codes are added; the
        // messages beneath are left out.
        for (IGGException under = underlyingException; under != null; under = under.underlyingException) {
            readable.append('-').append(under.code);
        }
        return readable.toString();
    }

    @Override
    public String toString() {
        return "IGGException{" + getReadableUniqueCode() + (message != null ? ", " + message : "") + "}";
    }
}
