/*
 * Callback for a list of PayItem entries; unlike the other callbacks, the IGGException comes last
 * in both methods, so argument order needs care.
 */
package com.syvitia.crm.model.ticket.callback;

import com.syvitia.crm.model.ticket.bean.PayItem;
import com.syvitia.sdk.error.IGGException;

import java.util.ArrayList;

public interface PayItemsCallback {

	void onSuccess(ArrayList<PayItem> payItems, IGGException exception);

	void onFailure(Exception error, IGGException exception);
}
