/*
 * Builds chat messages and sends them over a conversation, then reports each outcome. Share
 * methods fill a text message's attrs with title, content and url through newExMessage, add a
 * numeric type code, and pass the message to send. forward sends whatever prepareForward stored
 * last. Every send callback first runs handleFailedMessage to keep the failed-message cache in
 * step, then posts an event on the default EventBus, whether or not the send failed.
 */
package com.avoscloud.leanchatlib.utils;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.event.ImTypeMessageEvent;
import com.avoscloud.leanchatlib.event.MessageSentEvent;
import com.torvotra.broker.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 构造和发送消息
 */
public class ChatHelper {

	/**
	 * Holds the message between prepareForward and forward; being static, one pending forward is
	 * shared by all callers and cleared once a forward completes.
	 */
	private static AVIMTypedMessage forwardMessage;

	public static void prepareForward(AVIMTypedMessage message) {
		forwardMessage = message;
	}

	public static void shareReport(AVIMConversation conversation, String title, String content, String url) {
		AVIMTextMessage message = new AVIMTextMessage();
		Map<String, Object> attrs = newExMessage(title, url, content);
		// This type code in attrs tells the report share apart from the card (109) and web (107)
		// shares, which are built the same way.
		attrs.put("type", 106);
		message.setAttrs(attrs);
		message.setText("[研报分享]");
		ChatHelper.send(conversation, message);
	}

	public static void shareBrokerCard(AVIMConversation conversation, String title, String content, String url, String iconurl) {
		AVIMTextMessage message = new AVIMTextMessage();
		Map<String, Object> attrs = newExMessage(title, url, content);
		attrs.put("type", 109);
		attrs.put("iconUrl", iconurl);
		message.setAttrs(attrs);
		message.setText(title);
		ChatHelper.send(conversation, message);
	}

	public static void shareWeb(AVIMConversation conversation, String title, String content, String url, String iconUrl, String shortMsg) {
		AVIMTextMessage message = new AVIMTextMessage();
		Map<String, Object> attrs = newExMessage(title, url, content);
		attrs.put("type", 107);
		attrs.put("imgUrl", iconUrl);
		message.setAttrs(attrs);
		message.setText(shortMsg);

		ChatHelper.send(conversation, message);
	}

	public static void forward(final AVIMConversation conversation) {
		// Read into a local before sending, so the callback still holds the sent message after
		// prepareForward(null) or a later prepareForward changes the field.
		final AVIMTypedMessage msg = forwardMessage;
		conversation.sendMessage(msg, new AVIMConversationCallback() {
			@Override
			public void done(AVIMException e) {
				handleFailedMessage(e, msg);
				final ImTypeMessageEvent msgEvent = new ImTypeMessageEvent();
				msgEvent.message = msg;
				msgEvent.conversation = conversation;
				EventBus.getDefault().post(msgEvent);
				// Clears the pending forward only after the send has finished, whether it
				// succeeded or failed.
				prepareForward(null);
			}
		});
	}

	public static void shareQrcode(final AVIMConversation conversation, String imgUrl) {
		// Any exception while building the image message is printed and swallowed, so nothing is
		// sent and no event is posted; a null or empty url is skipped outright.
		try {
			if (!StringUtil.isEmpty(imgUrl)) {
				AVIMImageMessage imageMessage = new AVIMImageMessage(imgUrl);
				ChatHelper.send(conversation, imageMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void send(final AVIMConversation conv, final AVIMTypedMessage msg) {
		conv.sendMessage(msg, new AVIMConversationCallback() {
			@Override
			public void done(AVIMException e) {
				handleFailedMessage(e, msg);
				final ImTypeMessageEvent msgEvent = new ImTypeMessageEvent();
				msgEvent.message = msg;
				msgEvent.conversation = conv;
				EventBus.getDefault().post(msgEvent);
			}
		});
	}

	public static Map<String, Object> newExMessage(String title, String url, String content) {
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("title", title);
		attrs.put("content", content);
		attrs.put("url", url);
		return attrs;
	}

	/**
	 * Uses the same send path as send, but posts a bare MessageSentEvent with no message or
	 * conversation attached.
	 */
	public static void sendMessageHandleFail(final AVIMConversation conv, final AVIMTypedMessage msg) {
		conv.sendMessage(msg, new AVIMConversationCallback() {

			@Override
			public void done(AVIMException e) {
				handleFailedMessage(e, msg);
				EventBus.getDefault().post(new MessageSentEvent());
			}
		});
	}

	/**
	 * On error the message is cached only if the SDK marked it failed; on success it is removed
	 * from the failed cache, so a successful resend clears it.
	 */
	private static void handleFailedMessage(AVIMException e, AVIMMessage msg) {
		if (e != null) {
			AVIMMessage.AVIMMessageStatus status = msg.getMessageStatus();
			if (AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed == status) {
				ChatCacheUtils.saveFailedMessage(msg);
			}
		} else {
			ChatCacheUtils.deleteFailedMessage(msg);
		}
	}

}
