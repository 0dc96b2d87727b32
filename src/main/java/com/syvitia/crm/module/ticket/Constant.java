package com.syvitia.crm.module.ticket;

public class Constant {
    // File name of the serialized unread ticket ids
    public static final String SERIALIZABLE_FILE_NAME = "UnReadTicketIds";
    /**
     * Keys for cached values; each name is used as the stored key string.
     */
    public static final String CACHE_IGGID = "cache_iggid";
    public static final String CACHE_EMAIL = "cache_email";
    public static final String CACHE_INFO = "cache_info";
}
