/*
 * Reads the code, msg and data fields common to server JSON replies into public fields, and keeps
 * the whole reply for getResponseData.
 */
package com.torvotra.broker.network.parser;

import com.torvotra.broker.network.volley.IBrokerParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseBrokerParser implements IBrokerParser {

	public int code;
	public String msg;
	public JSONObject data;
	public JSONArray datas;
	private JSONObject responseData;

    public void parser(JSONObject result) {
		code = result.optInt("code");
		msg = result.optString("msg");
		// The data field is sorted by its runtime type. An object fills data and an array fills
		// datas. Any other value, including a missing one, leaves both fields as they were.
		Object object = result.opt("data");
		responseData = result;
		if (object instanceof JSONObject) {
			data = (JSONObject) object;
		} else if (object instanceof JSONArray) {
			datas = (JSONArray) object;
		}
	}

	@Override
	public JSONObject getResponseData() {
		return responseData;
	}
}
