package com.syvitia.crm.model.ticket.protocol;

/**
 * 发件人角色：CS与普通会员
 */
public interface SenderRole {
    /**
     * 普通会员
     */
    public static final String USER = "user";
    
    /**
     * CS客服
     */
    public static final String ROLE_CS = "cs";
    
}
