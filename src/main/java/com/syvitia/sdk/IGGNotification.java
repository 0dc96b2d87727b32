package com.syvitia.sdk;

/**
 * An event posted through IGGNotificationCenter: its name and what it carries.
 */
public class IGGNotification {
    private final String name;
    private final Object object;

    public IGGNotification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }
}
