/*
 * Sends a GET for the ping path through the shared ApiClient and reports to a PingListener. The
 * response body is parsed by Gson into ResultData<State>, reduced to a State by handleResult and
 * passed to onSuccess; transport failures go to onError.
 */
package com.syvitia.crm.model.message.api;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syvitia.crm.model.ApiClient;
import com.syvitia.crm.model.BaseModel;
import com.syvitia.crm.model.ResponseCallback;
import com.syvitia.crm.model.bean.ResultData;
import com.syvitia.crm.model.message.bean.State;
import com.syvitia.crm.model.message.listener.PingListener;

import java.io.IOException;
import java.lang.reflect.Type;

public class PingRequest extends BaseModel {
	/** ping请求接口 */
	public final static String PING_PATH = "/ping";

	/**
	 * ping操作
	 */
	public void ping(final PingListener listener) {
		try {
			ApiClient.getInstance().getRequest(API_VERSION_PATH, PING_PATH,
					getCommonHeaders(), null, new ResponseCallback() {

						@Override
						public void onSuccess(String content) {
							Gson gson = new Gson();
							ResultData<State> resultData = null;
							try {
								// The anonymous TypeToken keeps the generic type
								// ResultData<State>, which a plain class literal cannot express
								// because of erasure.
								Type type = new TypeToken<ResultData<State>>() {
								}.getType();
								resultData = gson.fromJson(content, type);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							// This line runs even after a JSON parse failure, so handleResult may
							// get a null resultData, and its State still goes to onSuccess.
							State state = handleResult(resultData);
							listener.onSuccess(state);
						}

						@Override
						public void onFailure(Exception e) {
							listener.onError(e);
						}
					});
		} catch (IOException e) {
			// An IOException raised while sending is reported to the listener as an error.
			e.printStackTrace();
			listener.onError(e);
		}
	}
}
