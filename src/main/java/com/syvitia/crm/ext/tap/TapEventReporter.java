/*
 * Sends one app event for each tap on help, contact-us or new-ticket through the app event API
 * from ModelRegistry. Each method builds an AppEvent with a TapEvents name and the current time in
 * whole seconds, then reports it with a callback whose methods are empty, so both success and
 * failure are ignored.
 */
package com.syvitia.crm.ext.tap;

import com.syvitia.crm.model.ModelRegistry;
import com.syvitia.crm.model.appevent.bean.AppEvent;
import com.syvitia.crm.model.appevent.callback.AppEventCallback;

import java.util.Date;

public class TapEventReporter {
    public static void reportHelpTap() {
        AppEvent appEvent = new AppEvent();
        appEvent.setName(TapEvents.TAP_HELP);
        // Milliseconds are divided by 1000 using integer division and then turned into a string,
        // e.g. 90500 ms gives "90".
        appEvent.setTimestamp("" + new Date().getTime() / 1000);

        ModelRegistry.getInstance().getAppEventApi().reportEvent(appEvent,
                new AppEventCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(Exception exception) {

                    }
                });
    }

    /**
     * Same flow as reportHelpTap, differing only in the event name.
     */
    public static void reportContactUsTap() {
        AppEvent appEvent = new AppEvent();
        appEvent.setName(TapEvents.TAP_CONTACT_US);
        appEvent.setTimestamp("" + new Date().getTime() / 1000);

        ModelRegistry.getInstance().getAppEventApi().reportEvent(appEvent,
                new AppEventCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(Exception exception) {

                    }
                });
    }

    /**
     * Same flow again, with the TAP_NEW_TICKET name.
     */
    public static void reportNewTicketTap() {
        AppEvent appEvent = new AppEvent();
        appEvent.setName(TapEvents.TAP_NEW_TICKET);
        appEvent.setTimestamp("" + new Date().getTime() / 1000);

        ModelRegistry.getInstance().getAppEventApi().reportEvent(appEvent,
                new AppEventCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(Exception exception) {

                    }
                });
    }

}
