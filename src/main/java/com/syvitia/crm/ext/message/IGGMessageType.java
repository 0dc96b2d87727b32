/*
 * Three constants, ALL, FAQ and SUPPORT, with no fields or methods.
 */
package com.syvitia.crm.ext.message;

public enum  IGGMessageType {
    ALL,
    FAQ,
    SUPPORT
}
