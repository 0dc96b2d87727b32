/*
 * Traceroute result that collects hop lines in the order addRoute receives them.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A traceroute's hop lines, in order.
 */
public class IGGTracerouteResult extends IGGBaseServletResult {
    /**
     * Starts empty, so addRoute never meets a null list.
     */
    private List<String> routes = new ArrayList<>();

    public void addRoute(String route) {
        routes.add(route);
    }
}
