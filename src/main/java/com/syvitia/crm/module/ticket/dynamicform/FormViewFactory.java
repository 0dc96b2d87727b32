/*
 * Turns a FormItem into a form view by matching its type string and then configuring the view
 * through the FormItemView interface. createView picks the view class and assigns the numeric id.
 * applyAttributes then sets the title, the hint, the options, the preset value for hidden fields,
 * and every listed filter, in that order. An unknown type produces null and no attributes are
 * applied. The factory holds no per-form state, and a single shared instance is created lazily.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.view.View;

import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.ticket.bean.FormItem;

import java.util.Arrays;

public class FormViewFactory {

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_TEXTAREA = "textarea";
    public static final String TYPE_HIDDEN = "hidden";
    public static final String TYPE_DATETIME = "datetime";
    public static final String TYPE_SELECT = "select";
    public static final String TYPE_FILE = "file";

    public static final String FILTER_REQUIRED = "required";
    public static final String FILTER_EMAIL = "email";
    public static final String FILTER_PHONE = "phone";
    public static final String FILTER_IMAGE = "image";
    private static FormViewFactory instance;

    /**
     * Double-checked creation. The second null test inside the lock keeps two threads that both
     * passed the outer test from each creating an instance.
     */
    public static FormViewFactory getInstance() {

        if (instance == null) {

            synchronized (FormViewFactory.class) {
                if (instance == null) {
                    instance = new FormViewFactory();
                }
            }
        }

        return instance;
    }

    public View createView(Context context, FormItem formItem) {

        View result = null;
        String type = formItem.getType();

        // Separate ifs rather than else-if chains. The type constants are distinct, so at most one
        // branch assigns result.
        if (TYPE_TEXT.equals(type)) {
            result = new DynamicFormText(context,true);
        }

        if (TYPE_TEXTAREA.equals(type)) {
            result = new DynamicFormText(context,false);
        }

        //隐藏，用单行显示
        if (TYPE_HIDDEN.equals(type)) {
            result = new DynamicFormText(context,true);
            // The view still exists with its id and value, so the hidden field can carry a value
            // while taking no layout space.
            result.setVisibility(View.GONE);
        }

        if (TYPE_DATETIME.equals(type)) {
            result = new DynamicFormDateTimePicker(context);
        }

        if (TYPE_SELECT.equals(type)) {
            result = new DynamicFormSelectView(context);
        }

        if (TYPE_FILE.equals(type)) {
            result = new DynamicFormPicturePicker(context);
        }

        // Null for any type not matched above, including a null type, and the caller receives that
        // null.
        if (result != null) {
            //设置formItem.getId()给控件的id
            result.setId(Integer.parseInt(formItem.getId()));

            // The cast holds because each class instantiated above implements FormItemView.
            applyAttributes(type,formItem.getTitle(),formItem.getTips(),formItem.getFilter(),formItem.getOptions(),(FormItemView)result);
        }

        return result;
    }

    private void applyAttributes(String type,String title,String tips,String[] filters,String[] options,FormItemView formItemView) {

        // The title is set before the filters run, so the required star is appended to the real
        // title and not to an empty label.
        formItemView.setTitle(title);
        formItemView.setHintResult(tips);

        if (options != null && options.length > 0) {
            formItemView.setResults(Arrays.asList(options));
        } else {
            // Views that ignore setResults are unaffected. The select view gets a one-item list
            // instead of null.
            formItemView.setResults(Arrays.asList(""));
        }

        if (TYPE_HIDDEN.equals(type)) {
            // For hidden items the tips text is used as the value itself, so it ends up as both
            // hint and result.
            formItemView.setResult(tips);
        }


        if (filters != null && filters.length > 0) {
            IGGLogUtils.printInfo("filters != null && filters.length > 0 ");

            // Each entry is matched independently. Unknown strings are ignored, and a repeated
            // "required" calls setFilterRequired twice.
            for (String filter:filters) {
                IGGLogUtils.printInfo("filter:" + filter);

                if (FILTER_REQUIRED.equals(filter)) {
                    formItemView.setFilterRequired(true);
                }

                if (FILTER_EMAIL.equals(filter)) {
                    formItemView.setFilterEmail(true);
                }

                if (FILTER_PHONE.equals(filter)) {
                    formItemView.setFilterPhone(true);
                }

                if (FILTER_IMAGE.equals(filter)) {
                    formItemView.setFilterImage(true);
                }
            }

        }

    }
}
