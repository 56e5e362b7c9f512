/*
 * Mutes and unmutes conversations by notifying the server and updating the in-memory silent list
 * in NotificationUtils, which is then persisted. getMutedList pulls the server's list and stores
 * it the same way.
 */
package com.avoscloud.leanchatlib.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvotra.broker.network.BrokerServerFace;
import com.torvotra.broker.network.parser.BaseBrokerParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;

import java.util.List;

import org.json.JSONArray;

/**
 * 会话静音
 */
public class ChatMuteHelper {

	/**
	 * 静音
	 */
	public static void mute(String convId) {
		// Type 0 asks the server to mute and 1 to unmute; the local list is changed at once
		// without waiting for a reply.
		requestMute(0, convId);
		NotificationUtils.addSilentTag(convId);
		NotificationUtils.saveMutedConversation();
	}

	/**
	 * 取消静音
	 */
	public static void unmute(String convId) {
		requestMute(1, convId);
		NotificationUtils.cancelSilent(convId);
		NotificationUtils.saveMutedConversation();
	}

	/**
	 * 请求服务器，将会话id保存
	 */
	public static void requestMute(int type, String convId) {
		BrokerServerFace.mute(type, convId);
	}

	/**
	 * 服务器获取所有静音会话的convId
	 * 将结果保存到NotificationUtils静音会话
	 */
	public static void getMutedList(final List<String> convIds) {
		BrokerServerFace.getMutedList(convIds, new BrokerRequestUiCallback<BaseBrokerParser>() {
			@Override
			public void onRequestSuccessful(BaseBrokerParser response) {
				// Only code 0 is handled: datas is parsed by Gson into a list of ids that replaces
				// the stored list, while a failed request changes nothing.
				if (response.code == 0) {
					JSONArray data = response.datas;
					List<String> ids = new Gson().fromJson(data.toString(), new TypeToken<List<String>>() {
					}.getType());
					NotificationUtils.saveMutedConversation(ids);
				}
			}

			@Override
			public void onRequestFailed(ErrorMsg error) {

			}
		});
	}
}
