/*
 * Exercises the local follow-up store through its three singleton helpers: done records, to-do
 * items and messages. clearDb empties all three before every test, so each count and order
 * asserted below depends only on the rows that test inserts itself. The first test covers ordering
 * by time, counting and text search for done records. It also covers the unsynced-to-synced flow
 * for done records and to-dos. The second test covers unread counts and the read-then-upload flow
 * for messages.
 */
package com.torvotra.broker.db.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.db.model.FollowDone;
import com.torvotra.broker.db.model.FollowMessage;
import com.torvotra.broker.db.model.FollowTodo;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowDbTest {

    /**
     * Without this wipe, rows left by the other test would raise counts asserted later, such as
     * the two unsynced done records.
     */
    @Before
    public void clearDb() {
        FollowDoneHelper.getInstance().clear();
        FollowTodoHelper.getInstance().clear();
        FollowMessageHelper.getInstance().clean();
    }

    /**
     * The temporary id is "tmp-" plus the content, so contents must differ within a test for
     * queryByFdoneId to find distinct rows. Passing sync 1 keeps a record out of
     * getUnSyncFollowDone, as the c2 record below shows.
     */
    static FollowDone done(String cid, String content, long time, int sync) {
        FollowDone done = new FollowDone();
        done.setCid(cid);
        done.setB_userid("b1");
        done.setBapp_fdone_id("tmp-" + content);
        done.setContent(content);
        done.setFollow_done_time(new Date(time));
        done.setIs_web_sync(sync);
        FollowDoneHelper.getInstance().insert(done);
        return done;
    }

    @Test
    public void followUpsAreListedNewestFirstAndTheUnsyncedUploaded() {
        // Sets the current user id to b1, the same b_userid every record here carries.
        UserInfoHelper.saveBid("b1");
        // Times are in milliseconds, so for c1 the 3000 record is newer than the 1000 one.
        done("c1", "电话沟通", 1000L, 0);
        done("c1", "上门拜访", 3000L, 0);
        done("c2", "发送研报", 2000L, 1);
        FollowTodo todo = new FollowTodo();
        todo.setCid("c1");
        todo.setB_userid("b1");
        todo.setBapp_ftodo_id("tmp-todo");
        todo.setNotice(1);
        todo.setNotice_time(new Date(5000L));
        FollowTodoHelper.getInstance().insert(todo);

        // Newest first: index 0 is the 3000 record and index 1 the 1000 record, and c2's record is
        // left out.
        List<FollowDone> c1 = FollowDoneHelper.getInstance().getFollowDoneListByCid("c1");
        assertEquals("上门拜访", c1.get(0).getContent());
        assertEquals("电话沟通", c1.get(1).getContent());
        assertEquals(2, FollowDoneHelper.getInstance().getCountByCid("c1"));
        // The substring 研报 matches only c2's content, so get(0) is that record.
        assertEquals("发送研报", FollowDoneHelper.getInstance().searchFollowDone("研报", null).get(0).getContent());

        // 上传后如 FollowDoneSync.responseFollowDoneData 按临时id标记为已同步
        List<FollowDone> unSync = FollowDoneHelper.getInstance().getUnSyncFollowDone();
        // Only the two c1 records were inserted with sync 0.
        assertEquals(2, unSync.size());
        for (FollowDone d : unSync) {
            // Each row is found again by its temporary id, as an upload response would find it.
            // Then it is flagged synced and given a server id built from its local id, which gives
            // the queryByServerId check below a known key.
            FollowDone local = FollowDoneHelper.getInstance().queryByFdoneId(d.getBapp_fdone_id());
            local.setIs_web_sync(1);
            local.setServer_followdone_id("s-" + d.getId());
            FollowDoneHelper.getInstance().update(local);
        }
        assertTrue(FollowDoneHelper.getInstance().getUnSyncFollowDone().isEmpty());
        assertEquals("上门拜访", FollowDoneHelper.getInstance().queryByServerId("s-" + c1.get(0).getId()).getContent());

        // The to-do was inserted with notice 1, so it counts as unread. Marking it read by
        // temporary id drops the count to 0, yet it is still reported unsynced afterwards.
        assertEquals(1, FollowTodoHelper.getInstance().getUnReadCount());
        FollowTodoHelper.getInstance().setFollowRead(null, "tmp-todo");
        assertEquals(0, FollowTodoHelper.getInstance().getUnReadCount());
        assertEquals(1, FollowTodoHelper.getInstance().getUnSyncFollowtodo().size());
        assertEquals("c1", FollowTodoHelper.getInstance().getFollowTodoListByCid("c1").get(0).getCid());
    }

    @Test
    public void messagesAreMarkedReadAndThenSynced() {
        FollowMessageHelper helper = FollowMessageHelper.getInstance();
        String[] ids = {"m1", "m2", "m3"};
        // Two messages of type 1 are counted as system messages and the type 2 one as a report.
        // The dates are 0, 1000 and 2000 ms.
        int[] types = {1, 1, 2};
        for (int i = 0; i < ids.length; i++) {
            FollowMessage msg = new FollowMessage(null, ids[i], types[i], "标题" + i, "内容" + i, null, 0,
                    1, 1, new Date(1000L * i), new Date(1000L * i));
            helper.saveFollowMessage(msg);
        }
        assertEquals(3, helper.getUnReadFollowMessageCount());
        assertEquals(2, helper.getUnreadSystemMessageCount());
        // m2 is the later of the two type-1 messages (1000 vs 0 ms).
        assertEquals("m2", helper.getLastSystemMessage().getMessage_id());

        // 如 MessageOrReportHolder 点击消息：标为已读，等待上传
        FollowMessage read = helper.getSystemMessage().get(0);
        // get(0) is m2, as the unsynced check below confirms. Notice 0 marks it read, which drops
        // the system unread count from 2 to 1 and leaves the report count at 1. is_bapp_sync 0
        // queues it for upload.
        read.setNotice(0);
        read.setIs_bapp_sync(0);
        helper.update(read);
        assertEquals(1, helper.getUnreadSystemMessageCount());
        assertEquals(1, helper.getUnreadReportCount());
        assertEquals("m2", helper.getUnSyncFollowMessage().get(0).getMessage_id());

        // 如 MessageSync.uploadResponse
        FollowMessage synced = helper.getMessageByMsgId("m2");
        // Once m2 is flagged synced, nothing is left to upload. An unknown id such as m4 gives
        // null rather than throwing.
        synced.setIs_bapp_sync(1);
        helper.update(synced);
        assertTrue(helper.getUnSyncFollowMessage().isEmpty());
        assertNull(helper.getMessageByMsgId("m4"));
    }
}
