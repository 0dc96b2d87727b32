package com.syvitia.crm.model.ticket.protocol;

/**
 * 定义提交问题的场景：登录、充值
 */
public interface CategorySence {
    /**
     * 登录
     */
    public String LOGIN = "login";
    /**
     * 充值
     */
    public String PURCHASE = "purchase";
}
