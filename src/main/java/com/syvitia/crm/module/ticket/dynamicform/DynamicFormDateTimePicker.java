/*
 * Adapts the date-time picker view to the FormItemView contract so that FormViewFactory can
 * configure it like the other form fields. The picked value is read back through getContent, and
 * the title goes to the time item label. The required filter is the only one with an effect. Value
 * presets, option lists and hints are ignored, and the email, phone and image filters always
 * report false.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.syvitia.crm.common.component.view.DateTimePickerView;
import com.syvitia.crm.common.utils.KeywordHighlighter;

import java.util.List;

public class DynamicFormDateTimePicker extends DateTimePickerView implements FormItemView {

    /**
     * Holds the last flag passed to setFilterRequired, independent of what the title label shows.
     */
    private boolean isRequired;

    public DynamicFormDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicFormDateTimePicker(Context context) {
        super(context);
    }

    @Override
    public String getResult() {
        return getContent();
    }

    @Override
    public void setResult(String result) {
        //ignore
    }

    @Override
    public void setResults(List<String> emptyList) {
        //ignore
    }

    @Override
    public void setHintResult(String hintResult) {
        //ignore
    }

    @Override
    public void setTitle(String title) {
        setTimeItem(title);
    }

    @Override
    public void setFilterRequired(boolean required) {
        isRequired = required;
        //把标题栏上加上*号
        if (isRequired) {
            // Builds on the label text already shown, so the title has to be set first. For
            // example, the label "Date" becomes "Date*" with the star in red. Each call with true
            // appends one more star.
            StringBuilder tip = new StringBuilder(getTitleView().getText().toString()).append("*");
            getTitleView().setText(KeywordHighlighter.highlight("*",tip.toString(),Color.RED));
        }
    }

    @Override
    public boolean getFilterRequired() {
        return isRequired;
    }

    @Override
    public void setFilterEmail(boolean email) {

    }

    @Override
    public boolean getFilterEmail() {
        return false;
    }

    @Override
    public void setFilterPhone(boolean phone) {

    }

    @Override
    public boolean getFilterPhone() {
        return false;
    }

    @Override
    public void setFilterImage(boolean image) {

    }

    @Override
    public boolean getFilterImage() {
        return false;
    }
}
