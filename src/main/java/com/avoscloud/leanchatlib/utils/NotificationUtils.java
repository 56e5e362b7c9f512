/*
 * Keeps two lists of ids whose notifications are suppressed, and shows or cancels a single chat
 * notification. silentConversations holds muted conversation ids, kept in memory and persisted as
 * one comma-joined preference string. initMutedList loads that string, and saveMutedConversation
 * writes it and refreshes memory. Mute changes go through addSilentTag or cancelSilent before
 * being saved, and isShowNotification checks both lists.
 */
package com.avoscloud.leanchatlib.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.avos.avospush.notification.NotificationCompat;
import com.torvotra.broker.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 存储静音会话，实现静音通知功能
 */
public class NotificationUtils {
	/**
	 * Every notification and its PendingIntent use this one id, so each new notification replaces
	 * the previous one and cancelNotification removes it.
	 */
	private final static int REPLY_NOTIFY_ID = 1;
	public final static String SP_LEAN_CLOUD_OPEN_STATUS = "leancloud_open_status";
	/** 已静音的会话id缓存 */
	public final static String SP_MUTED_CONVERSATION_ID = "chat_muted_conversation";

	/**
	 * Tags whose notifications are hidden; unlike silentConversations this list is never
	 * persisted.
	 */
	private static List<String> notificationTagList = new LinkedList<String>();
	private static List<String> silentConversations = new LinkedList<String>();

	public static void addTag(String tag) {
		if (!notificationTagList.contains(tag))
			notificationTagList.add(tag);
	}

	public static void removeTag(String tag) {
		notificationTagList.remove(tag);
	}

	public static void addSilentTag (String id) {
		synchronized (silentConversations) {
			if (!silentConversations.contains(id)) {
				silentConversations.add(id);
			}
		}
	}

	public static void addSilentTags(List<String> ids) {
		synchronized (silentConversations) {
			silentConversations.clear();
			silentConversations.addAll(ids);
		}
	}

	public static void cancelSilent (String id) {
		synchronized (silentConversations) {
			silentConversations.remove(id);
		}
	}

	public static boolean isShowNotification(String tag) {
		synchronized (silentConversations) {
			// True only when the tag is in neither list.
			return !notificationTagList.contains(tag) && !silentConversations.contains(tag);
		}
	}

	public static boolean isSilent(String id) {
		return silentConversations.contains(id);
	}

	public static void showNotification(Context context, String title, String content, Intent intent) {
		showNotification(context, title, content, null, intent);
	}

	public static void showNotification(Context context, String title, String content, String sound, Intent intent) {
		intent.setFlags(0);

		// With the fixed request code, FLAG_UPDATE_CURRENT makes the existing broadcast
		// PendingIntent take this intent's extras instead of keeping the old ones.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, REPLY_NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title)
				.setAutoCancel(true).setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setContentText(content);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = mBuilder.build();
		// A non-blank sound replaces the default sound set on the builder, resolved as an
		// android.resource URI.
		if (sound != null && sound.trim().length() > 0) {
			notification.sound = Uri.parse("android.resource://" + sound);
		}
		manager.notify(REPLY_NOTIFY_ID, notification);
	}

	public static void cancelNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(REPLY_NOTIFY_ID);
	}

	/**
	 * 清除静音列表
	 */
	public static void clearMutedData() {
		synchronized (silentConversations) {
			silentConversations.clear();
			PreferencesUtil.putString(SP_MUTED_CONVERSATION_ID, "");
		}
	}

	/**
	 * 保存已屏蔽的会话id
	 */
	public static void saveMutedConversation(List<String> ids) {
		StringBuffer sb = new StringBuffer();
		int size = ids == null ? 0 : ids.size();
		// The copy is needed because saveMutedConversation() passes silentConversations itself,
		// and addSilentTags clears that list before adding; without the copy the list would end up
		// empty.
		List<String> convIds = new ArrayList<String>(size);
		if (ids != null) {
			convIds.addAll(ids);
		}
		for (int i = 0; i < size; i++) {
			sb.append(convIds.get(i)).append(",");
		}
		// 先判断是否存在 ,
		if (sb.indexOf(",") >= 0) {
			sb.deleteCharAt(sb.lastIndexOf(","));
		}

		String newIds = sb.toString();
		String savedIds = PreferencesUtil.getString(SP_MUTED_CONVERSATION_ID, "");
		// 如果更新则保存
		if (!savedIds.equals(newIds)) {
			PreferencesUtil.putString(SP_MUTED_CONVERSATION_ID, newIds);
			addSilentTags(convIds);
		}
	}

	public static void saveMutedConversation() {
		saveMutedConversation(silentConversations);
	}

	public static void initMutedList() {
		List<String> convIds = getMutedList();
		addSilentTags(convIds);
	}

	/**
	 * 获取缓存中被静音的会话
	 */
	public static List<String> getMutedList() {
		// Reverses the comma join from saveMutedConversation, so a,b gives [a, b].
		String[] ids = PreferencesUtil.getString(NotificationUtils.SP_MUTED_CONVERSATION_ID, "").split(",");
		int length = ids.length;
		List<String> convIds = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			convIds.add(ids[i]);
		}
		return convIds;
	}
}
