/*
 * Binds each TextContentItem's HTML text and an optional link icon into reused rows held through a
 * ViewHolder tag. It does this like GeneralListAdapter, but uses a different row layout and has no
 * line limit or height check.
 */
package com.syvitia.crm.common.component.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.crm.R;

import java.util.List;

public class SimpleGeneralListAdapter extends BaseAdapter{
    private Context context;
    private List<GeneralListAdapter.TextContentItem> items;
    private boolean showLink;

    public SimpleGeneralListAdapter(Context context, List<GeneralListAdapter.TextContentItem> items) {
        this.context = context;
        this.items = items;
        // The link icon is shown unless the three-argument constructor turns it off.
        this.showLink = true;
    }

    public SimpleGeneralListAdapter(Context context, List<GeneralListAdapter.TextContentItem> items, boolean showLink) {
        this.context = context;
        this.items = items;
        this.showLink = showLink;
    }

    @Override
    public int getCount() {
        if (items == null){
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null){
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.igg_simple_general_list_item, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) view.findViewById(R.id.tv_info_text);
            holder.linkIcon = (ImageView) view.findViewById(R.id.iv_link);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Visibility is set on every bind, so reused rows match the current flag.
        if (showLink){
            holder.linkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.linkIcon.setVisibility(View.GONE);
        }
        GeneralListAdapter.TextContentItem item = items.get(position);
        // A null item leaves a reused row showing its previous text.
        if (item != null){
            holder.titleText.setText(Html.fromHtml(item.getTextContent()));
        }
        return view;
    }

    private static final class ViewHolder{
        public TextView titleText;
        public ImageView linkIcon;
    }
}
