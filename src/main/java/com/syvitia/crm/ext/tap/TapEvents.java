/*
 * Event names used by TapEventReporter; interface fields are implicitly public static final
 * constants.
 */
package com.syvitia.crm.ext.tap;

public interface TapEvents {
    String TAP_HELP = "tap.help";
    String TAP_CONTACT_US = "tap.contact_us";
    String TAP_NEW_TICKET = "tap.new_ticket";
}
