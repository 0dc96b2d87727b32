/*
 * Generic envelope for a CRM response: a status code, a payload of type T and an error holding a
 * code and a message, all read through getters only.
 */
package com.syvitia.crm.model.bean;

/**
 * The envelope of every CRM response: {"status":200,"data":...,"error":{"code":0,"message":""}}.
 */
public class ResultData<T> {
	private int status;
	private T data;
	private Error error;

	public int getStatus() {
		return status;
	}

	public T getData() {
		return data;
	}

	public Error getError() {
		return error;
	}

	public static class Error {
		private int code;
		private String message;

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}
	}
}
