/*
 * Extends the base envelope parsing to read a data object that holds msg_count and a msg_list
 * array. The elements of the array are copied into checkDatas.
 */
package com.torvotra.broker.network.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoutineCheckParser extends BaseBrokerParser {

	/**
	 * 	注意：下面的字段对应的是data里面的msg_list和msg_count，其他parser里面data直接是数组的话，这里用json包了一层。
	 * 		为什么用checkData，而不是msg，是因为父类里面已经有msg字段了。
	 * 		checkDatas中存储的元素为jsonObject。
	 */
	public List<JSONObject> checkDatas;
	public int count;

	public void parser(JSONObject result) {
		super.parser(result);
		if (this.data != null) {
			count = this.data.optInt("msg_count", 0);
			JSONArray jCheckDatas = this.data.optJSONArray("msg_list");
			int length = jCheckDatas == null ? 0 : jCheckDatas.length();
			// checkDatas is created only when msg_list has at least one element, so a missing or
			// empty list leaves it null. An element that is not an object comes back from
			// optJSONObject as null and is still added.
			if (length > 0) {
				checkDatas = new ArrayList<JSONObject>(length);
				for (int i = 0; i < length; i++) {
					 JSONObject jCheckData = jCheckDatas.optJSONObject(i);
					checkDatas.add(jCheckData);
				}
			}
		}
	}
}
