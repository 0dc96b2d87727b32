package com.syvitia.sdk.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An app config as a server answered it: its raw content and the server's time (the response's Date header, in
 * seconds). A config read back from the local cache is local: the server's time it carries is not the present.
 */
public class IGGAppConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String rawString;
    private long serverTimestamp;
    /** Not serialized, so it is false in a copy read back from the cache. */
    private transient boolean fromServer;

    public static IGGAppConfig create(Map<String, List<String>> headers, String content) {
        IGGAppConfig config = new IGGAppConfig();
        config.rawString = content;
        config.fromServer = true;
        // The device's time in seconds stands whenever the Date header is missing or doesn't
        // parse.
        config.serverTimestamp = System.currentTimeMillis() / 1000;
        // Looked up by the exact key "Date", and only its first value is read.
        List<String> date = headers == null ? null : headers.get("Date");
        if (date != null && !date.isEmpty()) {
            try {
                // Locale.US makes day and month names parse in English whatever the device's
                // language. The milliseconds become seconds, like the fallback.
                config.serverTimestamp = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
                        .parse(date.get(0)).getTime() / 1000;
            } catch (ParseException e) {
                // keeps the device's time
            }
        }
        return config;
    }

    public String getRawString() {
        return rawString;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public boolean isLocalConfig() {
        return !fromServer;
    }

    @Override
    public String toString() {
        return "IGGAppConfig{serverTimestamp=" + serverTimestamp + ", local=" + isLocalConfig() + "}";
    }
}
