/*
 * Lazily creates one factory per process and maps a configure's type code to a new diagnostic
 * servlet. Each servlet it returns already has the configure's payload set and the caller's
 * listener attached. Each getServlet() call returns a new servlet, and every servlet receives the
 * Context kept by the factory.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import android.content.Context;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGServletConfigure;

public class IGGServletFactory {
    private static IGGServletFactory instance;
    private Context context;

    private IGGServletFactory(Context context) {
        this.context = context;
    }

    /**
     * Only the Context from the first call is kept; later calls get the same instance even when
     * they pass a different Context.
     */
    public static IGGServletFactory shareInstance(Context context) {
        if (instance == null) {
            synchronized (IGGServletFactory.class) {
                if (instance == null) {
                    instance = new IGGServletFactory(context);
                }
            }
        }

        return instance;
    }

    /**
     * 根据configure生成对应的servlet
     *
     * @param configure : 根据具体的servlet类型，生成对应的configure
     * @param listener : 结果监听
     * @return 对应类型的servlet，类型未知时返回null
     */
    public <T> IGGIServlet<T> getServlet(IGGServletConfigure<T> configure, IGGServletResultListener listener) {
        // The raw type lets every branch pass configure.getConfigure() to setConfigure() without a
        // cast; IGGServletType.UPLOAD (5) has no case, so it falls to default.
        IGGIServlet servlet = null;
        switch (configure.getType()) {
            case IGGServletType.PING:
                servlet = new IGGPingServlet(context, listener);
                servlet.setConfigure(configure.getConfigure());
                break;
            case IGGServletType.NSLOOKUP:
                servlet = new IGGNSLookupServlet(context, listener);
                servlet.setConfigure(configure.getConfigure());
                break;
            case IGGServletType.TRACEROUTE:
                servlet = new IGGTraceRouteServlet(context, listener);
                servlet.setConfigure(configure.getConfigure());
                break;
            case IGGServletType.PORT_REACHABLE:
                servlet = new IGGPortReachableServlet(context, listener);
                servlet.setConfigure(configure.getConfigure());
                break;
            default:
                break;
        }

        return servlet;
    }
}
