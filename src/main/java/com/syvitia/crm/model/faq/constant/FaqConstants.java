package com.syvitia.crm.model.faq.constant;

/**
 * A reader's vote on an FAQ answer, sent by replyQuestion as the content of an "evaluation" reply.
 */
public interface FaqConstants {
    String USELESS = "useless";
    String USEFUL = "useful";
}
