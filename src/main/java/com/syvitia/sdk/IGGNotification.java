package com.syvitia.sdk;

/**
 * An event posted through IGGNotificationCenter, known by its name (what it carries is read by no observer).
 */
public class IGGNotification {
    private final String name;

    /**
     * The object is taken but not kept, so nothing can read it back.
     */
    public IGGNotification(String name, Object object) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
