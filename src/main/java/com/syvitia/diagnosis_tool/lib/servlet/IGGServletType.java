/*
 * Type codes switched on by IGGServletFactory and returned by getServletType().
 */
package com.syvitia.diagnosis_tool.lib.servlet;

public interface IGGServletType {
    int PING = 1;
    int NSLOOKUP = 2;
    int TRACEROUTE = 3;
    int PORT_REACHABLE = 4;
    int UPLOAD = 5;
}
