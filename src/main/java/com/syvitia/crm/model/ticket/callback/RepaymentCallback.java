/*
 * Callback that delivers one RepaymentInfo on success; both methods take an IGGException first,
 * and failure adds the Exception.
 */
package com.syvitia.crm.model.ticket.callback;

import com.syvitia.crm.model.ticket.bean.RepaymentInfo;
import com.syvitia.sdk.error.IGGException;

public interface RepaymentCallback {

	void onSuccess(IGGException exception, RepaymentInfo info);

	void onFailure(IGGException exception, Exception error);
}
