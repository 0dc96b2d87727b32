package com.syvitia.crm.model.ticket.protocol;

/**
 * 工单状态返回值
 */
public interface TicketStateLabels {
    /**
     * "未处理"
     */
    public static final String LABEL_PENDING = "Pending";
    /**
     * "处理中"
     */
    public static final String LABEL_PROCESSING = "Processing";
    /**
     * "已回复"
     */
    public static final String LABEL_REPLIED = "Replied";
    /**
     * "已解决"
     */
    public static final String LABEL_RESOLVED = "Resolved";
    /**
     * "未回复"
     */
    public static final String LABEL_UNREPLIED = "Unreplied";
}
