/*
 * Shows ticket summaries in question_info rows: category name, localized state, ticket id, a dot
 * for new activity and a shortened send time. The state text comes from TicketStateLocalizer,
 * while the color separates replied and resolved tickets from all other states. Rows are recycled
 * through a holder kept in the view tag, and each bind sets every field again so nothing carries
 * over from the previous ticket.
 */
package com.syvitia.crm.module.ticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.model.ticket.bean.TicketBrief;
import com.syvitia.crm.model.ticket.protocol.TicketStateLabels;
import com.syvitia.crm.model.ticket.protocol.TicketStateLocalizer;

import java.util.Date;
import java.util.List;

public class TicketBriefAdapter extends BaseAdapter {
    private Context context;
    private List<TicketBrief> ticketBriefs;

    private static final class TicketBriefViewHolder {
        public TextView tvSendTime;
        public TextView tvState;
        public TextView tvTicketId;
        public ImageView ivNewPoint;
        public TextView tvInfoText;
    }

    public TicketBriefAdapter(Context context, List<TicketBrief> ticketBriefs) {
        this.context = context;
        this.ticketBriefs = ticketBriefs;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return ticketBriefs == null ? 0 : ticketBriefs.size();
    }

    @Override
    public Object getItem(int position) {
        return ticketBriefs == null ? null : ticketBriefs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketBriefViewHolder ticketBriefViewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.question_info, null);
            ticketBriefViewHolder = new TicketBriefViewHolder();
            ticketBriefViewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            ticketBriefViewHolder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
            ticketBriefViewHolder.tvTicketId = (TextView) convertView.findViewById(R.id.tv_ticket_id);
            ticketBriefViewHolder.ivNewPoint = (ImageView) convertView.findViewById(R.id.iv_point);
            ticketBriefViewHolder.tvInfoText = (TextView) convertView.findViewById(R.id.tv_info_text);
            convertView.setTag(ticketBriefViewHolder);
        } else {
            ticketBriefViewHolder = (TicketBriefViewHolder) convertView.getTag();
        }

        ticketBriefViewHolder.tvInfoText.setText(ticketBriefs.get(position).getCategoryName());
        String state = ticketBriefs.get(position).getState();
        // Only LABEL_REPLIED and LABEL_RESOLVED use other_state; any other value, null included,
        // uses processing_state.
        if (TicketStateLabels.LABEL_REPLIED.equals(state) || TicketStateLabels.LABEL_RESOLVED.equals(state)) {
            ticketBriefViewHolder.tvState.setTextColor(context.getResources().getColor(R.color.other_state));
        } else {
            ticketBriefViewHolder.tvState.setTextColor(context.getResources().getColor(R.color.processing_state));
        }
        ticketBriefViewHolder.tvState.setText(TicketStateLocalizer.localizeState(context, state));
        // The dot shows only when isHasNewState() is true and is hidden explicitly otherwise,
        // since a recycled row may have shown it.
        if (!ticketBriefs.get(position).isHasNewState()) {
            ticketBriefViewHolder.ivNewPoint.setVisibility(View.GONE);
        } else {
            ticketBriefViewHolder.ivNewPoint.setVisibility(View.VISIBLE);
        }
        ticketBriefViewHolder.tvTicketId.setText(ticketBriefs.get(position).getId());
        // getTime() is in seconds; multiplying by 1000L keeps the product in long arithmetic
        // before it becomes milliseconds.
        String time = new Date(ticketBriefs.get(position).getTime() * 1000L).toLocaleString();
        // Example: a locale string with the parts "a b c d" becomes "a b c " with a trailing
        // space, and a string with no spaces becomes an empty time.
        String[] times = time.split(" ");
        if (times != null && times.length > 0) {
            // Drop the last space-separated part of the date string
            StringBuilder sb = new StringBuilder("");
            for (int index = 0; index < times.length - 1; index++) {
                sb.append(times[index]);
                sb.append(" ");
            }
            time = sb.toString();
        }
        ticketBriefViewHolder.tvSendTime.setText(time);
        return convertView;
    }
}
