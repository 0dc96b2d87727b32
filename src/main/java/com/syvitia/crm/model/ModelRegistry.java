/*
 * Hands out one lazily created instance of each API class from a process-wide registry.
 * getInstance builds the registry on first use, and each getter builds its API object on first
 * call, so later calls return that same object; nothing here resets or replaces them.
 */
package com.syvitia.crm.model;

import com.syvitia.crm.model.appevent.api.AppEventApi;
import com.syvitia.crm.model.faq.api.FaqApi;
import com.syvitia.crm.model.message.api.PingRequest;
import com.syvitia.crm.model.ticket.api.TicketApi;

public class ModelRegistry {
    private static ModelRegistry instance;

    private PingRequest messageApi;
    private FaqApi faqApi;
    private TicketApi ticketApi;
    private AppEventApi appEventApi;

    public static ModelRegistry getInstance() {
        if (instance == null) {
            synchronized (ModelRegistry.class) {
                if (instance == null) {
                    instance = new ModelRegistry();
                }
            }
        }

        return instance;
    }

    /**
     * Double-checked creation locking on this registry; all four getters share that lock, so
     * building one API briefly blocks building the others.
     */
    public PingRequest getMessageApi() {
        if (messageApi == null) {
            synchronized (this) {
                if (messageApi == null) {
                    messageApi = new PingRequest();
                }
            }
        }

        return messageApi;
    }

    public FaqApi getFaqApi() {
        if (null == faqApi) {
            synchronized (this) {
                if (null == faqApi) {
                    faqApi = new FaqApi();
                }
            }
        }
        return faqApi;
    }

    public TicketApi getTicketApi() {
        if (null == ticketApi) {
            synchronized (this) {
                if (null == ticketApi) {
                    ticketApi = new TicketApi();
                }
            }
        }
        return ticketApi;
    }

    public AppEventApi getAppEventApi() {
        if (null == appEventApi) {
            synchronized (this) {
                if (null == appEventApi) {
                    appEventApi = new AppEventApi();
                }
            }
        }
        return appEventApi;
    }
}
