/*
 * Sort-direction strings, ascending or descending, passed with ticket list queries.
 */
package com.syvitia.crm.model.ticket.protocol;

/**
 * 工单排序方式：升序与降序
 */
public interface SortOrder {
    public static final String ORDER_ASC = "asc";
    
    public static final String ORDER_DESC = "desc";
}
