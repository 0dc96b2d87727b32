/*
 * Binds a list of TextContentItem objects to rows that show HTML-formatted text and an optional
 * link icon, with a line limit. Rows are inflated once and reused through a ViewHolder kept in the
 * view's tag. Each bind attaches a one-shot pre-draw check. That check switches the text view to
 * WRAP_CONTENT height when its lines would be taller than DEFAULT_CONTENT_HEIGHT.
 */
package com.syvitia.crm.common.component.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.DensityUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;

import java.util.List;

public class GeneralListAdapter extends BaseAdapter{
    public static final String ITEM_TITLE_KEY = "ItemTitle";
    public static final int DEFAULT_LINES = 2;
    /**
     * 75 dp converted to pixels once, when the class is initialized; the pre-draw check compares
     * against it.
     */
    public static final int DEFAULT_CONTENT_HEIGHT = DensityUtils.dpToPx(75);
    private Context context;
    private List<TextContentItem> items;
    private int maxLines = DEFAULT_LINES;
    private boolean showLink;

    public GeneralListAdapter(Context context, List<TextContentItem> items) {
        this.context = context;
        this.items = items;
        // The link icon is shown by default.
        this.showLink = true;
    }

    public GeneralListAdapter(Context context, List<TextContentItem> items, boolean showLink) {
        this.context = context;
        this.items = items;
        this.showLink = showLink;
    }

    /**
     * @param maxLines
     *        The maximum number of lines to be displayed.
     */
    public void setLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
            view = LayoutInflater.from(context).inflate(R.layout.igg_general_list_item, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) view.findViewById(R.id.tv_info_text);
            // The line limit is applied only at inflation, so setLines reaches only rows inflated
            // after the call.
            holder.titleText.setMaxLines(maxLines);

            holder.linkIcon = (ImageView) view.findViewById(R.id.iv_link);
            final TextView textView = holder.titleText;
            // One-shot check after the next layout: the listener removes itself, and each bind
            // below adds it again, so a recycled row is measured again for its new text.
            holder.heightCheck = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    textView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int lineCount = textView.getLineCount();
                    int lineHeight = textView.getLineHeight();

                    // Example: if DEFAULT_CONTENT_HEIGHT were 200 px, eight lines of 30 px (240)
                    // would switch to WRAP_CONTENT, while six lines (180) would leave the height
                    // as it is.
                    int sumHeight = lineCount * lineHeight;
                    if (sumHeight > DEFAULT_CONTENT_HEIGHT){
                        ViewGroup.LayoutParams params = textView.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        textView.setLayoutParams(params);
                        textView.requestLayout();
                    }
                    IGGLogUtils.printInfo("lineCount:" + lineCount + ",lineHeight:" + lineHeight);
                    IGGLogUtils.printInfo("DEFAULT_CONTENT_HEIGHT:" + DEFAULT_CONTENT_HEIGHT + ",sumHeight:" + sumHeight);
                    // Returning false cancels this draw pass, so the next pass uses the new
                    // height.
                    return false;
                }
            };

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (showLink){
            holder.linkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.linkIcon.setVisibility(View.GONE);
        }
        TextContentItem item = items.get(position);
        // A null item keeps the reused row's previous text and gets no height check.
        if (item != null){
            holder.titleText.setText(Html.fromHtml(item.getTextContent()));
            holder.titleText.getViewTreeObserver().addOnPreDrawListener(holder.heightCheck);
        }
        return view;
    }

    private static final class ViewHolder{
        public TextView titleText;
        public ImageView linkIcon;
        public ViewTreeObserver.OnPreDrawListener heightCheck;
    }

    /**
     * Base item whose text is empty; subclasses override getTextContent to supply the row's HTML.
     */
    public static class TextContentItem{

        public String getTextContent(){
            return "";
        }
    }
}
