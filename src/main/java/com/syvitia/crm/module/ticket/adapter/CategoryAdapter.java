/*
 * Feeds a spinner with a hint row followed by one row per category: position 0 shows the string
 * from hintResId, and position n shows category n-1. getView and getDropDownView share getRowView,
 * which differs only in the layout it inflates for a new row; both layouts are read through
 * android.R.id.text1.
 */
package com.syvitia.crm.module.ticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.model.ticket.bean.Category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private static final class CategoryViewHolder {
        public TextView tvName;
    }

    private Context context;
    private List<Category> categories;
    private int hintResId;

    private static final int TYPE_VIEW = 1;
    private static final int TYPE_DROPDOWN = 2;

    public CategoryAdapter(Context context, List<Category> categories, int hintResId) {
        this.context = context;
        this.categories = categories;
        this.hintResId = hintResId;
    }

    @Override
    public int getCount() {
        // The extra row is the hint. Example: three categories give a count of 4, with positions
        // 1..3 mapping to indices 0..2; a null list gives 1, the hint alone.
        return categories == null ? 1 : categories.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Positions are offset by one for the hint row, so position 1 returns the first category.
        return categories == null ? null : categories.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(TYPE_DROPDOWN, position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(TYPE_VIEW, position, convertView, parent);
    }

    /**
     * The holder caches the single TextView so a recycled row skips findViewById; the text color
     * is set only when the view is inflated, since every row uses the same color.
     */
    private View getRowView(int type, int position, View convertView, ViewGroup parent) {
        CategoryViewHolder categoryViewHolder = null;
        if (convertView == null) {
            if (type == TYPE_VIEW) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.custom_spinner_dropdown_item_view, null);
            }
            categoryViewHolder = new CategoryViewHolder();
            categoryViewHolder.tvName = (TextView) convertView.findViewById(android.R.id.text1);
            categoryViewHolder.tvName.setTextColor(context.getResources().getColor(R.color.txt_black_color));
            convertView.setTag(categoryViewHolder);
        } else {
            categoryViewHolder = (CategoryViewHolder) convertView.getTag();
        }
        // The text is set on every bind because a recycled view may still show another position's
        // label.
        if(position == 0) {
            categoryViewHolder.tvName.setText(context.getString(hintResId));
        } else {
            categoryViewHolder.tvName.setText(categories.get(position - 1).getName());
        }
        return convertView;
    }
}
