/*
 * Integer filter kinds for ticket queries, numbered 0 through 2, with KIND_ALL as 0.
 */
package com.syvitia.crm.model.ticket.protocol;

/**
 * 工单筛选类型
 */
public interface TicketFilterKind {
    public static final int KIND_ALL = 0x0;
    public static final int KIND_FIRST = 0x1;
    public static final int KIND_SECOND = 0x2; 
}
