/*
 * Common result of a network check: target domain and port, subject, finish reason, success flag,
 * a result object and the raw output. Subclasses add their own fields, and toString renders the
 * whole object as JSON.
 */
package com.syvitia.diagnosis_tool.lib.servlet.bean;

import com.google.gson.Gson;

/**
 * What one check ended with: its target, subject, finish reason (IGGServletFinishReason), success, result and output.
 */
public class IGGBaseServletResult implements IGGIServletResult {
    private String domain;
    private int port;
    private String subject;
    private int finishReason;
    private boolean success;
    /**
     * Declared Object so each check can attach its own data; Gson serializes an Object field by
     * its runtime type.
     */
    private Object result;
    private String output;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setFinishReason(int finishReason) {
        this.finishReason = finishReason;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public String getOutput() {
        return output;
    }

    @Override
    public String toString() {
        // Gson reflects over the runtime class, so a subclass's fields are included too; null
        // fields are left out by Gson's default settings.
        return new Gson().toJson(this);
    }
}
