package com.syvitia.crm.model.ticket.protocol;

/**
 * 聊天消息类型
 */
public interface MessageType {
    /**
     * 文本消息类型
     */
    public static final String TYPE_TEXT = "text";
    /**
     * 图片消息类型
     */
    public static final String TYPE_IMAGE = "image";
    /**
     * 支付详情类型
     */
    public static final String TYPE_PAY = "pay";
    /**
     * 邮箱验证类型
     */
    public static final String TYPE_EMAIL = "email";
    /**
     * 确认/不确认类型
     */
    public static final String TYPE_CONFIRMATION = "confirmation";
    /**
     * 评价类型
     */
    public static final String TYPE_EVALUATION = "evaluation";
}
