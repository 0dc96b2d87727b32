/*
 * Validates a rendered dynamic form and packs its values into a submission map. buildSubmitData
 * walks the FormItem list and finds each item's FormItemView under the root view by parsing the
 * item's id as a view id. It checks the required and email filters, then serializes each handled
 * item with its value into a JSON array, stored as a string under the form-data key of the extra
 * params. File items instead register their comma-separated paths in a shared files map under
 * numbered image keys, and the item's value becomes the list of those keys. The result is a Pair:
 * false with a message, or true with the map.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.ChatTextUtils;
import com.syvitia.crm.model.ticket.api.TicketApi;
import com.syvitia.crm.model.ticket.bean.FormItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSubmitHelper {

    public static final String BOUNDARY = "-----igg---crm";
    public static final String IMAGE_KEY = "image";

    public static final String EXTRA_PARAMS_KEY = "extra_parmas";
    public static final String FILES_KEY = "files";
    public static final String MAX_SIZE_KEY = "maxsize";

    public static final String EMAIL_KEY = "email";


    /**
     * 校验、封装数据
     */
    public static Pair<Boolean, ? extends Object> buildSubmitData(View view, List<FormItem> formItems) {
        Map<String, Object> submitData = new HashMap<>();
        // A null view, a null list or an empty list fails before anything is built; the second
        // element is then a plain message, not a map.
        boolean isNull = view == null || formItems == null || formItems.size() <= 0;
        if (isNull) {
            return new Pair<>(false, "formItems is null");
        }

        Map<String, String> extraParams = new HashMap<>();
        // Email defaults to an empty string so the key is present even when no valid address is
        // found; each valid email overwrites it, so with several email fields the last one in list
        // order wins.
        extraParams.put(EMAIL_KEY, "");
        Map<String, String> files = new HashMap<>();
        Map<String, String> maxSize = new HashMap<>();
        int fileIndex = 0;


        // The three maps go into submitData before they are filled, so every later put is visible
        // in the returned map.
        submitData.put(EXTRA_PARAMS_KEY, extraParams);
        submitData.put(FILES_KEY, files);
        submitData.put(MAX_SIZE_KEY, maxSize);

        // 生成表单数据
        Gson gson = new Gson();
        JsonArray jsonArray = new JsonArray();
        for (FormItem formItem : formItems) {
            // Item ids must be numeric strings for parseInt; items whose view is not found are
            // skipped and never reach the JSON array.
            FormItemView itemView = (FormItemView) view.findViewById(Integer.parseInt(formItem.getId()));
            if (itemView != null) {
                String[] filters = formItem.getFilter();
                boolean isEmail = false;
                boolean isRequired = false;

                // solve filters
                if (filters != null && filters.length > 0) {
                    for (int i = 0; i < filters.length; i++) {
                        if (FormViewFactory.FILTER_REQUIRED.equals(filters[i])) {
                            isRequired = true;
                        }
                    }
                }

                String value = itemView.getResult();
                // The required check runs before any type handling, so the first empty required
                // item in list order aborts, with its title formatted into the tip.
                if (isRequired && ChatTextUtils.isEmpty(value)) {
                    String format = view.getContext().getString(R.string.form_uncomplete_tip);
                    return new Pair<>(false, String.format(format, formItem.getTitle()));
                }
                String type = formItem.getType();
                // Only these four types get the email check; select and file items are handled
                // below, and any other type is checked for required but never serialized.
                if (FormViewFactory.TYPE_TEXT.equals(type) || FormViewFactory.TYPE_TEXTAREA.equals(type)
                        || FormViewFactory.TYPE_HIDDEN.equals(type) || FormViewFactory.TYPE_DATETIME.equals(type)) {
                    // email format check
                    if (filters != null && filters.length > 0) {
                        for (String filter : filters) {
                            if (FormViewFactory.FILTER_EMAIL.equals(filter)) {
                                isEmail = true;
                            }
                            // Once the email filter is seen, isEmail stays true, so each filter
                            // after it repeats the check; an empty value under an email filter
                            // passes and leaves the email key unchanged.
                            if (isEmail && ChatTextUtils.isEmail(value)) {
                                extraParams.put(EMAIL_KEY, value);
                            } else if (isEmail && !ChatTextUtils.isEmpty(value)) {
                                String format = view.getContext().getString(R.string.email_format_error);
                                return new Pair<>(false, String.format(format, formItem.getTitle()));
                            }
                        }
                    }

                    formItem.setValue(value);
                    jsonArray.add(gson.toJsonTree(formItem));
                }

                if (FormViewFactory.TYPE_SELECT.equals(type)) {
                    formItem.setValue(value);
                    jsonArray.add(gson.toJsonTree(formItem));
                }

                if (FormViewFactory.TYPE_FILE.equals(type)) {
                    // Every file item writes the same key, so the maxsize of the last file item
                    // wins.
                    maxSize.put(MAX_SIZE_KEY, formItem.getMaxsize() + "");
                    // Example: "a.png,,b.png" with fileIndex 0 puts image0=a.png and image1=b.png
                    // into files and sets the value to "image0,image1"; empty segments are
                    // skipped, and fileIndex carries over to later file items so keys stay unique
                    // across the form.
                    String[] paths = value.split(",");
                    StringBuilder sb = new StringBuilder("");

                    if (paths != null && paths.length > 0) {
                        for (int i = 0; i < paths.length; i++) {
                            if (!TextUtils.isEmpty(paths[i])) {
                                files.put(IMAGE_KEY + fileIndex, paths[i]);
                                sb.append(IMAGE_KEY + fileIndex + ",");
                                fileIndex++;
                            }
                        }
                    }

                    // Drops the trailing comma; when no path was added, sb stays empty and the
                    // value becomes an empty string.
                    if (sb.length() > 1) {
                        // 去掉最后一个","
                        sb.deleteCharAt(sb.length() - 1);
                    }

                    formItem.setValue(sb.toString());
                    jsonArray.add(gson.toJsonTree(formItem));
                }
            }
        }
        // The array is stored only after every item has been handled, as a JSON string inside
        // extraParams rather than as a separate entry.
        extraParams.put(TicketApi.FORM_DATA_KEY, jsonArray.toString());
        return new Pair<>(true, submitData);
    }
}
