/*
 * Renders a ticket's chat history as a list where each row comes from one shared layout holding
 * both sent-side and received-side widgets, plus text, image and pay content views. getView picks
 * the direction from the item's chat type and the content kind from toMessageType, then calls a
 * holder bind method to set visibilities, followed by an adapter bind method to fill in data.
 * Images load through the shared ImageLoader with one listener that triggers a redraw the first
 * time each URI completes. Long-pressing a non-image bubble opens a copy menu, tapping the
 * send-state icon goes to the ChatItemActionListener, and tapping a pay bubble opens a
 * PayOrderDialog.
 */
package com.syvitia.crm.module.ticket.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.view.ExtendRelativeLayout;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.common.utils.LocaleUtils;
import com.syvitia.crm.model.ticket.bean.LocalChatContent;
import com.syvitia.crm.model.ticket.protocol.MessageType;
import com.syvitia.crm.module.ticket.pay.PayOrderDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatMessageAdapter extends BaseAdapter implements OnLongClickListener {

    private static final String TAG = "ChatMessageAdapter";

    /**
     * Compared against LocalChatContent.getChatType() in getView to choose which side of the row
     * is shown; any other value gets no direction-specific binding.
     */
    public static final int DIRECTION_SEND = 1;
    public static final int DIRECTION_RECEIVE = 2;

    /**
     * Compared against LocalChatContent.getStatus() by the send-side bind methods; any other value
     * leaves every send-state view hidden, since applySendLayout hides them first.
     */
    public static final int STATUS_SENT = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_SENDING = 3;
    public static final String CHAT_IMAGE_DIR = "chat/image/";
    private List<LocalChatContent> chatList;
    private LayoutInflater layoutInflater;
    private ChatItemActionListener itemActionListener;
    private ImageLoadingListener imageLoadingListener;
    /**
     * URIs whose load completion has already triggered a redraw; entries are never removed, so
     * each URI causes at most one notifyDataSetChanged for the lifetime of this adapter.
     */
    private Set<String> loadedImageUris = new HashSet<String>();
    private Context context;

    /**
     * Internal content kinds produced by toMessageType from the protocol's string type.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_PAY = 3;

    /**
     * A null or unrecognised content type falls through to TYPE_TEXT, so such messages are drawn
     * as text.
     */
    private static final int toMessageType(final String type) {
        int msgType = TYPE_TEXT;
        if (MessageType.TYPE_TEXT.equals(type)) {
            msgType = TYPE_TEXT;
        } else if (MessageType.TYPE_IMAGE.equals(type)) {
            msgType = TYPE_IMAGE;
        } else if (MessageType.TYPE_PAY.equals(type)) {
            msgType = TYPE_PAY;
        }
        return msgType;
    }

    /**
     * Treats the time as seconds since the epoch, so 1 becomes 1000 ms; a value of 0 is shown as
     * the current moment rather than the epoch.
     */
    private static final String formatTime(final long time) {
        Date date;
        if (time == 0) {
            date = new Date();
        } else {
            date = new Date(time * 1000);
        }
        return date.toLocaleString();
    }

    public ChatMessageAdapter(Context context, List<LocalChatContent> chatList) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.chatList = chatList;

        // Only completion is handled; start, cancel and failure leave the list untouched.
        imageLoadingListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                // Redraws the list once a bitmap first arrives, so rows whose size depends on the
                // image can be laid out again. A bitmap from the memory cache completes during the
                // bind itself, and a redraw then would bind and complete again without end.
                if (loadedImageUris.add(imageUri)) {
                    ChatMessageAdapter.this.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {

            }
        };
    }

    @Override
    public int getCount() {
        return chatList == null ? 0 : chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives the row's root view and the LocalChatContent bound to it when the send-state icon
     * of that row is tapped.
     */
    public static interface ChatItemActionListener {

        public void onItemAction(View chatContentView, Object dataObject);
    }

    /**
     * Holds every widget of chat_item_layout for one row. Each public bind method first applies a
     * direction layout and then a content kind, and both steps overwrite the visibility of the
     * containers and views they govern, so the visibility left by the row's previous item is
     * replaced.
     */
    private static class ChatViewHolder {
        public TextView tvRecTime;
        public RelativeLayout rlRecState;
        public LinearLayout llRecStateProgress;
        public TextView tvRecStateProgressValue;
        public TextView tvRecName;
        public ImageView recAvatarIcon;

        public TextView tvSendTime;
        public RelativeLayout rlSendState;
        public ImageView ivSendStateIcon;
        public TextView tvSendStateTip;
        public LinearLayout llSendStateProgress;
        public TextView tvSendStateProgressValue;
        public TextView tvSendIggid;

        public RelativeLayout rlChatContent;
        public TextView tvChatText;
        public ImageView ivChatPic;

        public RelativeLayout rlPay;
        public TextView tvAmount;
        public ImageView ivInfo;
        public ImageView recStateIcon;

        public void bindRecvText() {
            applyRecvLayout();
            showTextContent();
        }

        public void bindRecvImage() {
            applyRecvLayout();
            showImageContent();
        }

        public void bindRecvPay() {
            applyRecvLayout();
            showPayContent();
        }

        public void bindSendText() {
            applySendLayout();
            showTextContent();
        }

        public void bindSendImage() {
            applySendLayout();
            showImageContent();
        }

        public void setRecvTime(final String time) {
            tvRecTime.setText(time);
        }

        public void setRecvName(final String name) {
            tvRecName.setText(name);
        }

        public void setRecvStateVisibility(int visibility) {
            rlRecState.setVisibility(visibility);
        }

        public void setRecvStateProgressValue(final String value) {
            tvRecStateProgressValue.setText(value);
        }

        /**
         * Each of the three show*State methods makes one of the icon, tip and progress views
         * visible and hides the other two.
         */
        public void showSentState() {
            setSendStateIconVisibility(View.GONE);
            setSendStateTipVisibility(View.VISIBLE);
            setSendStateProgressVisibility(View.GONE);
        }

        public void showSendFailedState() {
            setSendStateIconVisibility(View.VISIBLE);
            setSendStateTipVisibility(View.GONE);
            setSendStateProgressVisibility(View.GONE);
        }

        public void showSendProgressState() {
            setSendStateIconVisibility(View.GONE);
            setSendStateTipVisibility(View.GONE);
            setSendStateProgressVisibility(View.VISIBLE);
        }

        public void setSendTime(final String time) {
            tvSendTime.setText(time);
        }

        public void setSendIggid(final String iggid) {
            tvSendIggid.setText(iggid);
        }

        public void setSendStateIconVisibility(int visibility) {
            ivSendStateIcon.setVisibility(visibility);
        }

        public void setSendStateTipVisibility(int visibility) {
            tvSendStateTip.setVisibility(visibility);
        }

        public void setSendStateTip(final String tip) {
            tvSendStateTip.setText(tip);
        }

        public void setSendStateProgressVisibility(int visibility) {
            llSendStateProgress.setVisibility(visibility);
        }

        public void setSendStateProgressValue(final String value) {
            tvSendStateProgressValue.setText(value);
        }

        public void setSendProgressValueVisibility(int visibility) {
            tvSendStateProgressValue.setVisibility(visibility);
        }

        /**
         * Prefixes the amount with the symbol LocaleUtils derives from the currency code; the
         * amount string itself is shown as given, without reformatting.
         */
        public void setAmount(final String amount, final String currency) {
            tvAmount.setText(LocaleUtils.formatCurrencySymbol(currency) + amount);
        }

        public void setInfoClickListener(View.OnClickListener listener) {
            ivInfo.setOnClickListener(listener);
        }

        /**
         * After any show*Content call exactly one of the text, image and pay views is visible, and
         * the send progress value is hidden.
         */
        private void showTextContent() {
            tvChatText.setVisibility(View.VISIBLE);
            ivChatPic.setVisibility(View.GONE);
            rlPay.setVisibility(View.GONE);

            setSendProgressValueVisibility(View.GONE);
        }

        private void showImageContent() {
            tvChatText.setVisibility(View.GONE);
            ivChatPic.setVisibility(View.VISIBLE);
            rlPay.setVisibility(View.GONE);

            setSendProgressValueVisibility(View.GONE);
        }

        private void showPayContent() {
            tvChatText.setVisibility(View.GONE);
            ivChatPic.setVisibility(View.GONE);
            rlPay.setVisibility(View.VISIBLE);

            setSendProgressValueVisibility(View.GONE);
        }

        /**
         * Shows the received time and name, hides the sender time, state and id, and switches the
         * bubble background to chatfrom_bg; the progress row inside rlRecState starts hidden.
         */
        private void applyRecvLayout() {
            tvRecTime.setVisibility(View.VISIBLE);
            rlRecState.setVisibility(View.VISIBLE);
            llRecStateProgress.setVisibility(View.GONE);
            tvRecName.setVisibility(View.VISIBLE);

            tvSendTime.setVisibility(View.GONE);
            rlSendState.setVisibility(View.GONE);
            tvSendIggid.setVisibility(View.GONE);

            rlChatContent.setBackgroundResource(R.drawable.chatfrom_bg);

        }

        /**
         * Also hides all three send-state views, leaving bindSendText or bindSendImage to reveal
         * the one matching the message status.
         */
        private void applySendLayout() {
            tvRecTime.setVisibility(View.GONE);
            rlRecState.setVisibility(View.GONE);
            tvRecName.setVisibility(View.GONE);

            tvSendTime.setVisibility(View.VISIBLE);
            rlSendState.setVisibility(View.VISIBLE);
            tvSendIggid.setVisibility(View.VISIBLE);
            ivSendStateIcon.setVisibility(View.GONE);
            tvSendStateTip.setVisibility(View.GONE);
            llSendStateProgress.setVisibility(View.GONE);

            rlChatContent.setBackgroundResource(R.drawable.chatto_bg);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LocalChatContent content = chatList.get(position);

        ChatViewHolder tempHolder;
        // A new row is inflated and its views looked up once; the holder is stored as the view tag
        // and reused on later binds of the recycled view.
        if (convertView == null) {
            tempHolder = new ChatViewHolder();
            convertView = layoutInflater.inflate(R.layout.chat_item_layout, null);
            tempHolder.tvRecTime = (TextView) convertView.findViewById(R.id.tv_rec_time);
            tempHolder.rlRecState = (RelativeLayout) convertView.findViewById(R.id.rl_rec_state);
            tempHolder.llRecStateProgress =
                    (LinearLayout) convertView.findViewById(R.id.ll_rec_state_progress);
            tempHolder.tvRecStateProgressValue =
                    (TextView) convertView.findViewById(R.id.tv_rec_state_progress_value);
            tempHolder.tvRecName = (TextView) convertView.findViewById(R.id.tv_rec_name);

            tempHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_send_time);
            tempHolder.rlSendState = (RelativeLayout) convertView.findViewById(R.id.rl_send_state);
            tempHolder.ivSendStateIcon = (ImageView) convertView.findViewById(R.id.iv_send_state_icon);
            tempHolder.tvSendStateTip = (TextView) convertView.findViewById(R.id.tv_send_state_tip);
            tempHolder.llSendStateProgress =
                    (LinearLayout) convertView.findViewById(R.id.ll_send_state_progress);
            tempHolder.tvSendStateProgressValue =
                    (TextView) convertView.findViewById(R.id.tv_send_state_progress_value);
            tempHolder.tvSendIggid = (TextView) convertView.findViewById(R.id.tv_send_iggid);

            tempHolder.rlChatContent = (RelativeLayout) convertView.findViewById(R.id.rl_chat_content);
            tempHolder.tvChatText = (TextView) convertView.findViewById(R.id.tv_chat_text);
            tempHolder.ivChatPic = (ImageView) convertView.findViewById(R.id.iv_chat_pic);

            tempHolder.rlPay = (RelativeLayout) convertView.findViewById(R.id.rl_pay);
            tempHolder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            tempHolder.ivInfo = (ImageView) convertView.findViewById(R.id.iv_info);

            // The adapter itself handles long clicks on the bubble; onLongClick reads the item
            // position from the bubble's tag, which is set on every bind.
            tempHolder.rlChatContent.setOnLongClickListener(this);


            convertView.setTag(tempHolder);
        } else {
            tempHolder = (ChatViewHolder) convertView.getTag();
        }
        final ChatViewHolder chatViewHolder = tempHolder;
        final View rootView = convertView;
        // The listener is replaced on every bind so it captures this position's content, not the
        // item the recycled view showed before.
        chatViewHolder.ivSendStateIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onItemAction(rootView, content);
                }
            }
        });


        // Refreshed on each bind because onLongClick uses this tag as the index into chatList.
        chatViewHolder.rlChatContent.setTag(position);
        int type = content.getChatType();
        IGGLogUtils.printInfo("ContentType:" + content.getTicketChatContent().getContentType());
        int msgType = toMessageType(content.getTicketChatContent().getContentType());
        // DIRECTION_SEND (the player's own messages) is drawn with the send-side widgets aligned
        // right, and DIRECTION_RECEIVE with the receive-side ones aligned left. Pay content is
        // only handled in the DIRECTION_RECEIVE branch.
        if (type == DIRECTION_SEND) {
            ((LinearLayout) convertView).setGravity(Gravity.RIGHT);
            // Sent rows drop the left-parent alignment and align the content block's right edge
            // with the sent time view. removeRule exists only from API 17; on older versions
            // addRule with 0 clears the rule instead.
            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_chat_content_and_time);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            }
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_send_time);
            rl.setLayoutParams(params);
            if (msgType == TYPE_IMAGE) {
                chatViewHolder.bindSendImage();
                bindSendImage(content, chatViewHolder);
            } else if (msgType == TYPE_TEXT) {
                chatViewHolder.bindSendText();
                bindSendText(content, chatViewHolder);
            }
        } else if (type == DIRECTION_RECEIVE) {
            ((LinearLayout) convertView).setGravity(Gravity.LEFT);
            // Received rows clear the right alignment a sent row may have left on this recycled
            // view and pin the block to the parent's left edge.
            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_chat_content_and_time);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
                params.removeRule(RelativeLayout.ALIGN_RIGHT);
            } else {
                params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl.setLayoutParams(params);
            if (msgType == TYPE_IMAGE) {
                chatViewHolder.bindRecvImage();
                bindRecvImage(content, chatViewHolder);
            } else if (msgType == TYPE_TEXT) {
                chatViewHolder.bindRecvText();
                bindRecvText(content, chatViewHolder);
            } else if (msgType == TYPE_PAY) {
                chatViewHolder.bindRecvPay();
                bindPay(content, chatViewHolder);
            }
        }
        return convertView;
    }

    /**
     * Fills a received pay bubble with time, sender name or an empty string, and the amount. The
     * amount string, currency and rmid are captured for the click handler, so the amount is parsed
     * only when the bubble is tapped.
     */
    private void bindPay(final LocalChatContent content, final ChatViewHolder viewHolder) {
        viewHolder.setRecvTime(formatTime(content.getTicketChatContent().getTime()));
        viewHolder.setRecvName(
                (!TextUtils.isEmpty(content.getTicketChatContent().getName())) ? content.getTicketChatContent().getName()
                        : "");
        final String amount = content.getTicketChatContent().getAmount();
        final String currency = content.getTicketChatContent().getCurrency();
        final int rmid = content.getTicketChatContent().getRmid();
        viewHolder.setAmount(amount, currency);

        // Uses whatever listener was set through setInfoClickListener before this bind; a later
        // change reaches a row only when it is bound again.
        viewHolder.setInfoClickListener(infoClickListener);

        viewHolder.rlPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or unparsable amount becomes 0. Example: "9.99" opens the dialog with
                // 9.99, while "0", "-1" or "abc" show the pay_sum_error_tip toast.
                float payAmount = 0;
                try {
                    payAmount = Float.parseFloat(amount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    payAmount = 0.0f;
                }
                if (payAmount > 0) {
                    // The adapter's context is cast to Activity here, so pay rows need the adapter
                    // to be built with an Activity context.
                    PayOrderDialog payDialog = PayOrderDialog.create((Activity) context);
                    payDialog.open(payAmount, currency, rmid);
                } else {
                    IGGToast.sharedInstance(context).show(R.string.pay_sum_error_tip);
                }
            }
        });


    }

    /**
     * Received text is parsed as HTML and drawn in black, then the bubble is resized to fit the
     * text.
     */
    private void bindRecvText(final LocalChatContent content, final ChatViewHolder viewHolder) {
        viewHolder.setRecvTime(formatTime(content.getTicketChatContent().getTime()));
        viewHolder.setRecvName(
                (!TextUtils.isEmpty(content.getTicketChatContent().getName())) ? content.getTicketChatContent().getName()
                        : "");
        viewHolder.tvChatText.setTextColor(Color.BLACK);
        // 支持显示HTML
        viewHolder.tvChatText.setText(Html.fromHtml(content.getTicketChatContent().getContent()),
                BufferType.SPANNABLE);
        IGGLogUtils.printInfo("BOARD:" + Build.BOARD + ",BRAND:" + Build.BRAND);
        adjustBubbleWidth(viewHolder);
    }

    /**
     * Sent text is shown as plain text in white, with the id from the IGGCRM delegate, then the
     * send-state view matching getStatus() is revealed.
     */
    private void bindSendText(final LocalChatContent content, final ChatViewHolder viewHolder) {
        viewHolder.setSendTime(formatTime(content.getTicketChatContent().getTime()));
        viewHolder.setSendIggid(IGGCRM.getIGGCRMDelegate().getIGGId());
        viewHolder.tvChatText.setText(content.getTicketChatContent().getContent(),
                BufferType.SPANNABLE);
        viewHolder.tvChatText.setTextColor(Color.WHITE);
        int state = content.getStatus();
        switch (state) {
            case STATUS_SENT: {
                viewHolder.showSentState();
                break;
            }

            case STATUS_FAILED: {
                viewHolder.showSendFailedState();
                break;
            }

            case STATUS_SENDING: {
                viewHolder.showSendProgressState();
                break;
            }
            default: {
                break;
            }
        }
        IGGLogUtils.printInfo("BOARD:" + Build.BOARD + ",BRAND:" + Build.BRAND);
        adjustBubbleWidth(viewHolder);
    }

    /**
     * Sizes the text view to its one-line text width plus 50 px, capped at the view's max width.
     * Example: text measuring 120 with a max of 400 gives 170, and text measuring 500 gives 400.
     * For HTML content the measured string is the rendered text, not the markup.
     */
    private void adjustBubbleWidth(final ChatViewHolder viewHolder) {
        float textWidth = 50 + viewHolder.tvChatText.getPaint()
                .measureText(viewHolder.tvChatText.getText().toString());
        float maxLen = viewHolder.tvChatText.getMaxWidth();
        IGGLogUtils.printInfo("len:" + textWidth + ",maxLen:" + maxLen);
        ViewGroup.LayoutParams params = viewHolder.tvChatText.getLayoutParams();
        IGGLogUtils.printInfo("pre width:" + params.width);
        params.width = (int) (textWidth < maxLen ? textWidth : maxLen);
        viewHolder.tvChatText.setLayoutParams(params);
        viewHolder.tvChatText.requestLayout();
    }

    private void bindSendImage(final LocalChatContent content, final ChatViewHolder viewHolder) {
        viewHolder.setSendTime(formatTime(content.getTicketChatContent().getTime()));
        viewHolder.setSendIggid(IGGCRM.getIGGCRMDelegate().getIGGId());
        String uri = content.getTicketChatContent().getContent();
        IGGLogUtils.printInfo("pic url:" + uri);
        if (URLUtil.isHttpUrl(uri) || URLUtil.isHttpsUrl(uri)) {
            ImageLoader.getInstance().displayImage(content.getTicketChatContent().getContent(),
                    viewHolder.ivChatPic,
                    imageLoadingListener);

        } else if (uri != null) {
            File file = new File(uri);
            if (file.exists()) {
                uri = "file://" + uri;
                ImageLoader.getInstance().displayImage(uri, viewHolder.ivChatPic,
                        imageLoadingListener);
            } else {
                // When the file is missing, any pending load into this recycled ImageView is
                // cancelled and the image cleared, so the row does not show a previous item's
                // picture.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivChatPic);
                viewHolder.ivChatPic.setImageDrawable(null);
            }
        }
        int state = content.getStatus();
        switch (state) {
            case STATUS_SENT: {
                viewHolder.showSentState();
                break;
            }
            case STATUS_FAILED: {
                viewHolder.showSendFailedState();
                break;
            }
            case STATUS_SENDING: {
                viewHolder.showSendProgressState();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Received images are passed to the loader as given, with no local-file handling.
     */
    private void bindRecvImage(final LocalChatContent content, final ChatViewHolder viewHolder) {
        viewHolder.setRecvTime(formatTime(content.getTicketChatContent().getTime()));
        viewHolder.setRecvName(
                (!TextUtils.isEmpty(content.getTicketChatContent().getName())) ? content.getTicketChatContent().getName()
                        : "");
        IGGLogUtils.printInfo("pic url:" + content.getTicketChatContent().getContent());
        ImageLoader.getInstance().displayImage(content.getTicketChatContent().getContent(),
                viewHolder.ivChatPic,
                imageLoadingListener);
    }

    /**
     * Used by the send-state icon click; while it is null, those taps do nothing.
     */
    public void setItemActionListener(ChatItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    private View.OnClickListener infoClickListener;
    private View.OnClickListener extraClickListener;

    public void setInfoClickListener(View.OnClickListener listener) {
        infoClickListener = listener;
    }

    public void setExtraClickListener(View.OnClickListener listener) {
        extraClickListener = listener;
    }

    /**
     * Image rows return false without a menu. For other rows the bubble is marked long-pressed
     * while the menu is open, and both choosing an item and cancelling clear that mark. Menu item
     * 0 copies the message's raw content, so a received HTML message is copied with its markup.
     * The method returns false in every case.
     */
    @Override
    public boolean onLongClick(final View v) {
        IGGLogUtils.printInfo(TAG, "onLongClick");
        // The tag is the Integer position stored in getView, unboxed here.
        final int position = (int) v.getTag();
        int msgType = toMessageType(chatList.get(position).getTicketChatContent().getContentType());
        if (msgType == TYPE_IMAGE) { // images cannot be copied
            return false;
        }
        ((ExtendRelativeLayout) v).setLongPressState(true);
        new AlertDialog.Builder(context)
                .setTitle(R.string.context_menu_title).setItems(
                        context.getResources().getStringArray(R.array.chat_list_content_menu_list),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IGGLogUtils.printInfo(TAG, "which:" + which);
                                ((ExtendRelativeLayout) v).setLongPressState(false);
                                if (which == 0) {
                                    String copyText = chatList.get(position).getTicketChatContent().getContent();
                                    copyToClipboard(copyText);
                                }
                            }
                        })
                .setOnCancelListener(new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((ExtendRelativeLayout) v).setLongPressState(false);
                    }
                }).show();
        return false;
    }

    /**
     * Puts the text on the system clipboard as plain text through
     * android.content.ClipboardManager.
     */
    private void copyToClipboard(final String text) {
        ClipboardManager cm = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(text);
    }
}
