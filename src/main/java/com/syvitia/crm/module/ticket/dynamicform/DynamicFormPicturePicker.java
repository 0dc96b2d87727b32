/*
 * Adapts the picture pick view to the FormItemView contract so that FormViewFactory can configure
 * it as the form's file field. The result comes from getContent and the title goes to the tip
 * label. Only the required filter changes anything. The image filter always reports true, whatever
 * setFilterImage received.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.syvitia.crm.common.component.view.PicturePickView;
import com.syvitia.crm.common.utils.KeywordHighlighter;

import java.util.List;

public class DynamicFormPicturePicker extends PicturePickView implements FormItemView{

    /**
     * Holds the last flag passed to setFilterRequired; the red star on the tip label is the only
     * visible trace of it.
     */
    private boolean isRequired;


    public DynamicFormPicturePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicFormPicturePicker(Context context) {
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
        setTip(title);
    }

    @Override
    public void setFilterRequired(boolean required) {
        isRequired = required;

        //把标题栏上加上*号
        if (isRequired) {
            // Appends to the tip label's current text, so setTitle must run before this. For
            // example, "Photo" becomes "Photo*" with the star highlighted red. Repeated true calls
            // add repeated stars.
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

    /**
     * Constant true, so this field reports the image filter even when the form item lists none.
     */
    @Override
    public boolean getFilterImage() {
        return true;
    }
}
