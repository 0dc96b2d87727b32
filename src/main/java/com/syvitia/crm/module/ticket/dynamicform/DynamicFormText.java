/*
 * Adapts the tip edit text to the FormItemView contract for the text, textarea and hidden form
 * types. It is the only form view here that accepts a preset value and a hint. The email and phone
 * filters switch the soft keyboard through setInputType. The required filter marks the title with
 * a red star. All three flags are remembered so they can be read back later.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.syvitia.crm.common.component.view.TipEditText;
import com.syvitia.crm.common.utils.KeywordHighlighter;

import java.util.List;

public class DynamicFormText extends TipEditText implements FormItemView {

    /**
     * Each flag mirrors the last value its setter received; nothing else in the class changes
     * them.
     */
    private boolean isRequired;
    private boolean isEmail;
    private boolean isPhone;

    public DynamicFormText(Context context, AttributeSet attrs, boolean singleLine) {
        super(context, attrs,singleLine);
    }

    public DynamicFormText(Context context, boolean singleLine) {
        super(context, singleLine);
    }

    @Override
    public String getResult() {
        return getContent();
    }

    @Override
    public void setResult(String result) {
        setContent(result);
    }

    @Override
    public void setResults(List<String> results) {
        //ignore
    }

    @Override
    public void setHintResult(String hintResult) {
        setHintContent(hintResult);
    }

    @Override
    public void setTitle(String title) {
        // A null or empty title is skipped, so the tip keeps whatever the view was constructed
        // with.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        setTip(title);
    }

    @Override
    public void setFilterRequired(boolean required) {
        isRequired = required;

        //把标题栏上加上*号
        if (isRequired) {
            // Reads the title view's current text, so this relies on setTitle having run. For
            // example, "Name" becomes "Name*" with the star red.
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
        isEmail = email;

        if (isEmail) {
            // Passing false afterwards only clears the flag; the input type set here stays.
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    @Override
    public boolean getFilterEmail() {
        return isEmail;
    }

    @Override
    public void setFilterPhone(boolean phone) {
        isPhone = phone;

        if (isPhone) {
            // Email and phone both call setInputType, so the later call wins. With filters
            // ["email", "phone"] the field ends up with TYPE_CLASS_PHONE.
            setInputType(InputType.TYPE_CLASS_PHONE);
        }

    }

    @Override
    public boolean getFilterPhone() {
        return isPhone;
    }

    @Override
    public void setFilterImage(boolean image) {

    }

    @Override
    public boolean getFilterImage() {
        return false;
    }
}
