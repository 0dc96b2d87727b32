/*
 * Adapts the select view to the FormItemView contract, used by FormViewFactory for the "select"
 * type. It is the only form view shown here that uses setResults, which passes the option list
 * into the view's choices. The chosen value is read back with getContent. Presets and hints are
 * ignored, and only the required filter has an effect.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.syvitia.crm.common.component.view.SelectView;
import com.syvitia.crm.common.utils.KeywordHighlighter;

import java.util.List;

public class DynamicFormSelectView extends SelectView implements FormItemView{

    /**
     * Set only by setFilterRequired and returned unchanged by getFilterRequired.
     */
    private boolean isRequired;

    public DynamicFormSelectView(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    public DynamicFormSelectView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public DynamicFormSelectView(Context context) {
        super(context);
    }

    @Override
    public String getResult() {
        return getContent();
    }

    @Override
    public void setResult(String result) {
        //Ignore
    }

    @Override
    public void setResults(List<String> results) {
        // FormViewFactory always calls this. It passes the item's options, or a one-element list
        // holding an empty string when the item has none, so the view never receives null from
        // that path.
        setContents(results);
    }

    @Override
    public void setHintResult(String hintResult) {
        //Ignore
    }

    @Override
    public void setTitle(String title) {
        setTip(title);
    }

    @Override
    public void setFilterRequired(boolean required) {
        isRequired = required;

        //把标题栏上加上*号
        if (isRequired) {
            // Reads the tip label after setTitle has filled it. For example, "Type" becomes
            // "Type*" with the star colored red.
            StringBuilder tip = new StringBuilder(getTipView().getText().toString()).append("*");
            getTipView().setText(KeywordHighlighter.highlight("*",tip.toString(),Color.RED));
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
