package com.syvitia.crm.model.ticket.protocol;

/**
 * 定义工单状态，用作工单查询条件参数值
 */
public interface TicketStatusValues {
    /**
     * 未回复
     */
    public static final String STATUS_UNRESOLVED = "unresolved";
    
    /**
     * 已回复
     */
    public static final String STATUS_RESOLVED = "resolved";
    /**
     * 未确定
     */
    public static final String STATUS_UNCONFIRMED = "unconfirmed";
    /**
     * 未评价
     */
    public static final String STATUS_UNEVALUATED = "unevaluated";
    /**
     * 未完成
     */
    public static final String STATUS_UNFINISH = "unfinish";
    /**
     * 已回复未评价
     */
    public static final String STATUS_RESOLVED_AND_UNEVALUATED= "resolved_and_unevaluated";
    /**
     * 已完成
     */
    public static final String STATUS_FINISH = "finish";
}
