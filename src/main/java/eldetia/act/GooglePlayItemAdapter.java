/*
 * Feeds a list of payment items into a ListView, with one row per item inflated from the
 * google_play_item layout. getView fills each row with the title, memo, point total and price
 * texts. It tags the row's order button with its position and wires the button to this adapter.
 * onClick then hands the tapped button to the Callback, which can read that tag to find the item.
 * The list is kept by the reference passed to the constructor.
 */
package eldetia.act;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syvitia.sdk.R;
import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.List;

public class GooglePlayItemAdapter extends BaseAdapter implements
		View.OnClickListener {
	private final static String TAG = "GooglePlayItemAdapter";

	/**
	 * Receives every order-button click; the view's tag is the Integer row position set in
	 * getView.
	 */
	public interface Callback {
		void click(View v);
	};

	private LayoutInflater inflater;
	private List<IGGGameItem> contentList;
	private Callback callback;

	public GooglePlayItemAdapter(Context context, List<IGGGameItem> contentList,
			Callback callback) {
		this.contentList = contentList;
		inflater = LayoutInflater.from(context);
		this.callback = callback;
	}

	@Override
	public int getCount() {
		Log.i(TAG, "getCount");
		return contentList.size();
	}

	@Override
	public Object getItem(int position) {
		Log.i(TAG, "getItem");
		return contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		Log.i(TAG, "getItemId");
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i(TAG, "getView");
		ViewHolder holder = null;
		// Rows are recycled: a new row is inflated and its views are looked up once, then cached
		// in a ViewHolder stored as the row's tag, so reuse skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.google_play_item, parent, false);
			holder = new ViewHolder();
			holder.itemTitle = convertView.findViewById(R.id.item_title);
			holder.itemPrice = convertView.findViewById(R.id.item_price);
			holder.itemOriginalPrice = convertView.findViewById(R.id.item_original_price);
			holder.itemPoint = convertView.findViewById(R.id.item_point);
			holder.itemMemo = convertView.findViewById(R.id.item_memo);
			holder.orderButton = convertView.findViewById(R.id.order_button);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		
		String formattedPrice = "";
		String currencyDisplay = "";
		String currencyCode = "";
		String originalPrice = "";
		String googlePlayPrice = "";

		IGGGameItem item = contentList.get(position);

		// If either getter throws, currencyDisplay is blanked and formattedPrice keeps whatever it
		// held, so the row still shows the other prices.
		try {
			formattedPrice = item.getPurchase().getFormattedPrice();
			currencyDisplay = item.getPurchase().getCurrencyDisplay();
		} catch (Exception e) {
			currencyDisplay = "";
		}

		// Each missing Google Play value becomes "unSet"; if any getter throws, all three get
		// longer placeholder texts and both platform price fields are cleared, overriding the
		// first block.
		try {
			googlePlayPrice = item.getPurchase().getGooglePlayCurrencyPrice();
			if (googlePlayPrice == null) {
				googlePlayPrice = "unSet";
			}
			originalPrice = item.getPurchase()
					.getGooglePlayOriginalCurrencyPrice();
			if (originalPrice == null) {
				originalPrice = "unSet";
			}
			currencyCode = item.getPurchase().getGooglePlayPriceCurrencyCode();
			if (currencyCode == null) {
				currencyCode = "unSet";
			}
		} catch (Exception e) {
			e.printStackTrace();
			googlePlayPrice = "unSet Google price";
			originalPrice = "unSet original Google price";
			currencyCode = "unSet Google currencyCode";
			formattedPrice = "";
			currencyDisplay = "";
		}
		
		holder.itemOriginalPrice.setText("Original Google Play Price:"
				+ originalPrice);

		holder.itemPrice.setText("plateForm Price: " + currencyDisplay + " "
				+ formattedPrice + "\n" + "Google Play currencyCode:"
				+ currencyCode + "\n" + "Google Play Price:" + googlePlayPrice);
		// Shows the sum of paid and free points; for example, 100 and 20 display as "point:120".
		holder.itemPoint.setText("point:"
				+ String.valueOf(item.getPoint() + item.getFreePoint()));
		holder.itemTitle.setText(item.getTitle());
		holder.itemMemo.setText(item.getPurchase().getMemo());
		Log.i(TAG, "getView id:" + item.getId());
		Log.i(TAG, "getView type:" + item.getType());
		// Type 2 gets a subscription label; every other type gets an ordinary order label.
		if (item.getType() == 2) {
			holder.orderButton.setText("subscibe");
		} else {
			holder.orderButton.setText("order");
		}
		holder.orderButton.setOnClickListener(this);
		// The tag is reset on every bind, so a recycled button carries its current position rather
		// than the one it was first built for.
		holder.orderButton.setTag(position);
		return convertView;
	}

	public class ViewHolder {
		public TextView itemTitle;
		public TextView itemPrice;
		public TextView itemOriginalPrice;
		public TextView itemPoint;
		public TextView itemMemo;
		public Button orderButton;
	}

	@Override
	public void onClick(View view) {
		callback.click(view);
	}

}
