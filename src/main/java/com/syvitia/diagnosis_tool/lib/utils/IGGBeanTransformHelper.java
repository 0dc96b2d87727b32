/*
 * Builds one servlet configure for each test whose type is ping, nslookup, traceroute or
 * port-reachable, from the test's domain and port. Each configure is wrapped with that type, so a
 * reader can tell which configure class it holds.
 */
package com.syvitia.diagnosis_tool.lib.utils;

import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;
import com.syvitia.diagnosis_tool.lib.servlet.IGGServletType;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGNSLookupConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPingConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGPortReachableConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGServletConfigure;
import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGTraceRouteConfigure;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the host's checks into servlet configures.
 */
public class IGGBeanTransformHelper {

    /**
     * One configure per check whose type has a servlet, in order; null for a null list.
     */
    public static List<IGGServletConfigure> testBeansToServletConfigures(List<IGGTestBean> tests) {
        // A null list yields null, not an empty list, so callers must check for both.
        if (tests == null) {
            return null;
        }
        // The result keeps the order of the input list. Every element must be non-null, since
        // getType is called on each one.
        List<IGGServletConfigure> configures = new ArrayList<>();
        for (IGGTestBean test : tests) {
            Object configure;
            switch (test.getType()) {
                case IGGServletType.PING:
                    configure = new IGGPingConfigure(test.getDomain(), test.getPort());
                    break;
                case IGGServletType.NSLOOKUP:
                    configure = new IGGNSLookupConfigure(test.getDomain(), test.getPort());
                    break;
                case IGGServletType.TRACEROUTE:
                    configure = new IGGTraceRouteConfigure(test.getDomain(), test.getPort());
                    break;
                case IGGServletType.PORT_REACHABLE:
                    configure = new IGGPortReachableConfigure(test.getDomain(), test.getPort());
                    break;
                default:
                    // A test of any other type is skipped and gets no entry. For example, three
                    // tests with one unknown type give a list of two.
                    continue;
            }
            // The type is stored next to the configure because the configure is typed only as
            // Object here.
            configures.add(new IGGServletConfigure<>(test.getType(), configure));
        }
        return configures;
    }
}
