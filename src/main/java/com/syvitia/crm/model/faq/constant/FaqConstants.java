package com.syvitia.crm.model.faq.constant;

/**
 * Feedback types for replyQuestion's type argument.
 */
public interface FaqConstants {
    String USELESS = "useless";
    String USEFUL = "useful";
}
