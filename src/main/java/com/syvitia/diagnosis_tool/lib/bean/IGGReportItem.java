/*
 * Holds one diagnosis report entry: a subject, a success flag that defaults to false, a result
 * typed as Object so any value can be stored, and text output, each set through its own setter.
 */
package com.syvitia.diagnosis_tool.lib.bean;

public class IGGReportItem {
    private static final String SUBJECT = "subject";
    private static final String SUCCESS = "success";
    private static final String RESULT = "result";
    private static final String OUTPUT = "output";

    private String subject;
    private boolean success;
    private Object result;
    private String output;

    public void setResult(Object result) {
        this.result = result;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
