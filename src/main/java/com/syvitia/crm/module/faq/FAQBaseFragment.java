package com.syvitia.crm.module.faq;

import android.view.LayoutInflater;
import android.view.View;

import com.syvitia.crm.IGGMessageManager;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;

/**
 * Base of the FAQ screens: the title-bar menu with the search button, the player's VIP type and
 * the refresh of the ticket counts behind "contact us".
 */
public abstract class FAQBaseFragment extends IGGBaseMenuFragment implements View.OnClickListener {
	private View menuView;
	private View searchButton;

	@Override
	public View getMenuView() {
		// Inflated once and kept, so the search button found here is reused afterwards.
		if (menuView == null) {
			menuView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_base, null);
			searchButton = menuView.findViewById(R.id.ib_search);
			searchButton.setOnClickListener(this);
		}
		return menuView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_search) {
			IGGContainerActivity.FragmentNavigator.getInstance().openFaqSearch(this);
		}
	}

	/**
	 * getMenuView must have run first, because before that searchButton is null and this throws.
	 */
	protected void showSearchButton() {
		searchButton.setVisibility(View.VISIBLE);
	}

	protected void hideSearchButton() {
		searchButton.setVisibility(View.GONE);
	}

	/**
	 * Pings the CRM so the ticket counts reach the message subscribers (the host's "contact us"
	 * badge, the ticket tabs).
	 */
	protected void loadTicketCounts() {
		IGGMessageManager.sharedInstance().updateMessageUnreadCount();
	}

	/**
	 * The VIP level the scene was opened with.
	 */
	protected Constant.VIPType getVipType() {
		// The level is used as an ordinal index. It must lie within VIPType's values, or this
		// throws ArrayIndexOutOfBoundsException.
		return Constant.VIPType.values()[IGGContainerActivity.FragmentNavigator.getInstance().getVipLevel(this)];
	}

	/**
	 * By default a screen is not VIP-only, and subclasses may override this.
	 */
	protected boolean isVipOnly() {
		return false;
	}
}
