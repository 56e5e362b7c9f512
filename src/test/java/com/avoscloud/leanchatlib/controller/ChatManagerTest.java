/*
 * Robolectric tests that drive the chat library through ChatManager and ConversationManager, using
 * the IM SDK classes on the test classpath. openChat sets a user up the way the app does,
 * openOther opens a second client for the other member, and create makes a one-to-one
 * conversation. The main looper is idled before results are read, because the callbacks are
 * delivered there. The results list carries values out of callbacks: create pops what it added,
 * and the tests read what their queries appended. One test checks sending and history; the other
 * checks unread counts in the recent rooms.
 */
package com.avoscloud.leanchatlib.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.model.Room;
import com.avoscloud.leanchatlib.utils.ChatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatManagerTest {
    /**
     * This list is filled by callbacks. JUnit makes a new instance for each test, and create
     * removes its own entry again, so a test's queries start from an empty list.
     */
    private final List<Object> results = new ArrayList<Object>();

    /** as App.initChatManager does after login */
    private ChatManager openChat(String userId) {
        // ChatManager is a singleton, so the calls below reconfigure it for this user. They run in
        // order: context, user id, open the client, then the event handler.
        ChatManager chatManager = ChatManager.getInstance();
        chatManager.init(RuntimeEnvironment.getApplication());
        chatManager.setupManagerWithUserId(userId);
        chatManager.openClient(null);
        chatManager.setConversationEventHandler(ConversationManager.getEventHandler());
        // The client open completes on the main looper, so the looper is idled before the manager
        // is returned.
        idle();
        return chatManager;
    }

    private AVIMClient openOther(String clientId) {
        AVIMClient client = AVIMClient.getInstance(clientId);
        // This is not idled here. The open runs the next time a caller idles the looper, which
        // create does before the conversation is used.
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient c, AVIMException e) {
            }
        });
        return client;
    }

    private AVIMConversation create(AVIMClient client, String member) {
        // Only the other member is listed, because the client that creates the conversation is the
        // second member.
        client.createConversation(Collections.singletonList(member), "", null, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                results.add(conversation);
            }
        });
        idle();
        // The last element is taken. If the callback never ran, the list is empty and remove(-1)
        // throws.
        return (AVIMConversation) results.remove(results.size() - 1);
    }

    private static AVIMTextMessage text(String text) {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        return message;
    }

    private static void idle() {
        // Runs the tasks due on the main looper now without moving its clock forward, so delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentTextIsInTheHistoryAndReachesTheOtherMembersClient() {
        ChatManager chatManager = openChat("alice");
        final AVIMClient bob = openOther("bob");
        final List<AVIMMessage> bobGot = new ArrayList<AVIMMessage>();
        // The handler is registered for the base message class, so it sees deliveries to both
        // clients. Comparing the client with bob keeps only his copies.
        AVIMMessageManager.registerMessageHandler(AVIMMessage.class, new AVIMMessageHandler() {
            @Override
            public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
                if (client == bob) {
                    bobGot.add(message);
                }
            }
        });
        AVIMConversation conversation = create(chatManager.getImClient(), "bob");

        // ChatHelper.send is used so the message goes through the library's own send path rather
        // than the SDK call directly.
        ChatHelper.send(conversation, text("早上好"));
        ChatHelper.send(conversation, text("在吗"));
        idle();
        // A limit of 10 covers both messages. results is empty at this point because create popped
        // its entry, so index 1 below is the second message sent.
        conversation.queryMessages(10, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVIMException e) {
                results.addAll(messages);
            }
        });
        idle();

        assertEquals(2, results.size());
        AVIMTextMessage last = (AVIMTextMessage) results.get(1);
        assertEquals("在吗", last.getText());
        assertEquals("alice", last.getFrom());
        assertNotNull(last.getMessageId());
        // Both sends reached bob in order, and the copy he got carries the same conversation id.
        assertEquals(2, bobGot.size());
        assertEquals("在吗", ((AVIMTextMessage) bobGot.get(1)).getText());
        assertEquals(conversation.getConversationId(), bobGot.get(1).getConversationId());
    }

    @Test
    public void receivedMessageCountsAsUnreadInTheRecentRoomsUntilCleared() {
        ChatManager chatManager = openChat("carol");
        AVIMClient dave = openOther("dave");
        // dave creates the conversation and sends the message, so carol's ChatManager receives it
        // as incoming.
        AVIMConversation fromDave = create(dave, "carol");
        fromDave.sendMessage(text("你好"), new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
            }
        });
        idle();
        // The single conversation gives a single room, which is read at index 0 after the looper
        // is idled.
        ConversationManager.getInstance().findAndCacheRooms(new Room.MultiRoomsCallback() {
            @Override
            public void done(List<Room> rooms, AVException exception) {
                results.addAll(rooms);
            }
        });
        idle();

        Room room = (Room) results.get(0);
        assertEquals(fromDave.getConversationId(), room.getConversation().getConversationId());
        assertEquals(1, room.getUnreadCount());
        // The count is cleared through the rooms table and read back by conversation id, so the
        // assertion checks the stored value, not the Room object held above.
        chatManager.getRoomsTable().clearUnread(fromDave.getConversationId());
        assertEquals(0, chatManager.findRecentRoomByConvId(fromDave.getConversationId()).getUnreadCount());
    }
}
