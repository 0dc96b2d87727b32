package com.syvitia.diagnosis_tool.lib.servlet;

import com.syvitia.diagnosis_tool.lib.servlet.bean.IGGIServletResult;

/**
 * servlet 接口
 *
 */
public interface IGGIServlet<T> extends Runnable {
    /**
     * 添加configure
     * @param configure
     */
    void setConfigure(T configure);

    /**
     * 获取执行结果
     * @return
     */
    IGGIServletResult getResult();

    void start();

    void stop();

    /**
     * The implementations clamp the value into their min/max range.
     */
    void setTimeout(long time);

    void setMinTimeout(long time);

    void setMaxTimeout(long time);

    long getTimeout();

    void complete();

    void fail();

    /**
     * One of the IGGServletType values.
     */
    int getServletType();
}
