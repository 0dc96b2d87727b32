/*
 * Lists pay orders, one pay_order_item row each, styling a row as unpaid or paid and showing its
 * price after the symbol of the currency given to the constructor. Rows are recycled through an
 * OrderViewHolder stored as the view tag, and every bind sets the background, tip text and both
 * colors so a reused row does not keep the previous order's look.
 */
package com.syvitia.crm.module.ticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.LocaleUtils;
import com.syvitia.crm.model.ticket.bean.Order;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private List<Order> orders;
    /**
     * One currency code applies to every row; each order contributes only its price.
     */
    private String currency;

    private static final class OrderViewHolder {
        public RelativeLayout rlPayItem;
        public TextView tvAmount;
        public TextView tvTip;
    }

    public OrderAdapter(Context context, List<Order> orders, String currency) {
        this.context = context;
        this.orders = orders;
        this.currency = currency;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders == null ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder orderViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pay_order_item, null);
            orderViewHolder = new OrderViewHolder();
            orderViewHolder.rlPayItem =
                    (RelativeLayout) convertView.findViewById(R.id.rl_pay_item);
            orderViewHolder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            orderViewHolder.tvTip = (TextView) convertView.findViewById(R.id.tv_tip);
            convertView.setTag(orderViewHolder);
        } else {
            orderViewHolder = (OrderViewHolder) convertView.getTag();
        }
        Order order = orders.get(position);
        // Unpaid orders get the unpaid background, the unpay tip and the primary color; paid ones
        // get the paid background, the payed tip and gray.
        if (!order.isPay()) {
            orderViewHolder.rlPayItem.setBackgroundResource(R.drawable.unpaid);
            orderViewHolder.tvTip.setText(R.string.unpay);
            orderViewHolder.tvTip.setTextColor(context.getResources().getColor(R.color.primarily_color));
            orderViewHolder.tvAmount.setTextColor(context.getResources().getColor(R.color.primarily_color));
        } else {
            orderViewHolder.rlPayItem.setBackgroundResource(R.drawable.paid);
            orderViewHolder.tvTip.setText(R.string.payed);
            orderViewHolder.tvTip.setTextColor(context.getResources().getColor(R.color.btn_gray_normal));
            orderViewHolder.tvAmount.setTextColor(context.getResources().getColor(R.color.btn_gray_normal));
        }
        // The price goes through the R.string.sum format string and is appended after the symbol
        // LocaleUtils derives from the currency.
        orderViewHolder.tvAmount.setText(LocaleUtils.formatCurrencySymbol(currency)
                + String.format(context.getString(R.string.sum), order.getPayItem().getPrice()));
        return convertView;
    }
}
