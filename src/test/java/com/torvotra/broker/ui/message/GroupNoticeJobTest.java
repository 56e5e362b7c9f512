/*
 * Tests group invitations across accounts, calling startServer() before every test.
 * groupOfAWithZhangInvitingB builds the common start: A and B become friends, A makes a group with
 * 张三 and invites B from the group detail, and the group's chat intent is returned. The tests then
 * log in as B to accept the invitation or refuse it. The third test instead accepts from the list,
 * invites another contact as a member and follows that request through the invitee's acceptance
 * and the owner's approval. rowWith, openNotices and openApply locate rows and open the screens
 * for these steps.
 */
package com.torvotra.broker.ui.message;

import static com.torvotra.broker.im.group.GroupsJobTest.makeGroup;
import static com.torvotra.broker.im.group.GroupsJobTest.openDetail;
import static com.torvotra.broker.im.group.GroupsJobTest.openGroups;
import static com.torvotra.broker.im.friends.FriendsJobTest.row;
import static com.torvotra.broker.im.friends.FriendsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.im.friends.FriendServerInterface;
import com.torvotra.broker.im.group.GroupDescInfoActivity;
import com.torvotra.broker.im.group.GroupDetailActivity;
import com.torvotra.broker.im.group.GroupListActivity;
import com.torvotra.broker.im.group.GroupsJobTest;
import com.torvotra.broker.im.group.contacts.ImportGroupContactActivity;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A group invitation sent from the group detail, seen and answered in the other account's group notices. */
public class GroupNoticeJobTest extends JobHost {

    @Before
    public void freshServer() throws Exception {
        // Runs before each test, and each test builds the same friendship and group again, so
        // every test starts from a fresh server.
        startServer();
    }

    @Test
    public void theInvitedFriendAcceptsAndTheGroupIsListed() throws Exception {
        Intent chat = groupOfAWithZhangInvitingB();
        MainActivity b = login("13800000002", "kb2016b");
        GroupNoticeListActivity notices = openNotices(b);
        View invite = row(notices, R.id.lv_group_notice_list, 0);
        // Name, invitation text and button visibility are joined into one string so a single
        // failure reports all three.
        assertEquals("王经理、张三 王经理邀请你加入王经理、张三 " + View.VISIBLE, text(invite, R.id.tv_contact_name) + " "
                + text(invite, R.id.tv_contact_phone) + " " + invite.findViewById(R.id.btn_contact_operation).getVisibility());
        ApplyJoinGroupActivity apply = openApply(notices, 0);
        assertEquals("王经理、张三 王经理", text(apply, R.id.iv_join_name) + " " + text(apply, R.id.tv_group_invite_people));
        click(apply, R.id.btn_confirm);
        settle();
        assertTrue(apply.isFinishing());
        GroupListActivity groups = openGroups(b);
        ListView list = (ListView) groups.findViewById(R.id.list_group_listview);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(text(row(groups, R.id.list_group_listview, i), R.id.tv_group_name)).append(';');
        }
        // Names are joined with ';' so the group must match a whole entry, and the joined list
        // doubles as the failure message.
        assertTrue(names.toString(), names.toString().contains("王经理、张三;"));
        // The chat title counts members: A, 张三 and now B, giving 3.
        assertEquals("王经理、张三(3)", GroupsJobTest.chatTitle(chat));
    }

    @Test
    public void aRefusedInvitationShowsRefused() throws Exception {
        groupOfAWithZhangInvitingB();
        MainActivity b = login("13800000002", "kb2016b");
        GroupNoticeListActivity notices = openNotices(b);
        ApplyJoinGroupActivity apply = openApply(notices, 0);
        click(apply, R.id.btn_refuse);
        settle();
        // Refusing keeps the apply screen open; the status text is shown and the button container
        // is hidden.
        assertEquals("已拒绝该申请", text(apply, R.id.tv_invite_status));
        assertEquals(View.GONE, apply.findViewById(R.id.ll_btn_container).getVisibility());
        // onResume is called by hand so the list reloads and the first row shows the refused
        // state.
        notices.onResume();
        settle();
        assertEquals("已拒绝", text(row(notices, R.id.lv_group_notice_list, 0), R.id.text_contact_status));
    }

    @Test
    public void aMembersInvitationWaitsForTheOwnersApproval() throws Exception {
        Intent chat = groupOfAWithZhangInvitingB();
        MainActivity b = login("13800000002", "kb2016b");
        // Pressing the row's own operation button answers the invitation without opening the apply
        // screen.
        row(openNotices(b), R.id.lv_group_notice_list, 0).findViewById(R.id.btn_contact_operation).performClick();
        settle();
        GroupDetailActivity detail = openDetail(chat);
        GridView grid = (GridView) detail.findViewById(R.id.group_detail_members);
        assertEquals(4, grid.getAdapter().getCount()); // three members and add, no remove for a member
        click(detail, R.id.group_detail_notice_lay); // a member reads the notice only
        assertEquals("群组公告", text(open(GroupDescInfoActivity.class), R.id.title_name));
        // Position 3 comes after the three members, so it is the add tile that opens the contact
        // picker.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.img_user_avatar).performClick();
        ImportGroupContactActivity pick = open(ImportGroupContactActivity.class);
        settle();
        rowWith(pick, R.id.list_import_contact_listview, R.id.tv_import_contact_item_name, "孙经理").performClick();
        click(pick, R.id.right_button);
        settle();

        // The invited account accepts from its first notice row; since the inviter is a member
        // rather than the owner, the row then shows that it waits for the owner.
        GroupNoticeListActivity notices = openNotices(login("13800000017", "kb2016g"));
        row(notices, R.id.lv_group_notice_list, 0).findViewById(R.id.btn_contact_operation).performClick();
        settle();
        assertEquals("等待群主同意", text(row(notices, R.id.lv_group_notice_list, 0), R.id.text_contact_status));

        notices = openNotices(login("13800000001", "kb2016a"));
        // In A's notices, its own earlier invitation has no operation button, while the member's
        // request has one that A presses to approve.
        View own = rowWith(notices, R.id.lv_group_notice_list, R.id.tv_contact_phone, "王经理邀请李顾问加入王经理、张三");
        assertEquals(View.GONE, own.findViewById(R.id.btn_contact_operation).getVisibility());
        String request = "李顾问邀请孙经理加入王经理、张三";
        rowWith(notices, R.id.lv_group_notice_list, R.id.tv_contact_phone, request).findViewById(R.id.btn_contact_operation).performClick();
        settle();
        assertEquals("已同意", text(rowWith(notices, R.id.lv_group_notice_list, R.id.tv_contact_phone, request), R.id.text_contact_status));
    }

    /**
     * Walks every adapter row and returns the first whose textId text equals shown; if none
     * matches it throws an AssertionError that names the text.
     */
    static View rowWith(android.app.Activity a, int listId, int textId, String shown) {
        ListView list = (ListView) a.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = row(a, listId, i);
            if (shown.equals(text(r, textId))) {
                return r;
            }
        }
        throw new AssertionError(shown + " is not listed");
    }

    /** A befriends B, makes a group with 张三 and invites B from its detail; returns the group's chat intent. */
    static Intent groupOfAWithZhangInvitingB() throws Exception {
        login("13800000001", "kb2016a");
        // The friendship is requested from both sides, each while its own account is logged in;
        // NONE drops the replies, so success is only seen when B can be ticked in the picker.
        FriendServerInterface.addFriend("im_b0002", 1, "", "", 8, NONE, null);
        settle();
        login("13800000002", "kb2016b");
        FriendServerInterface.applyFriend("im_b0001", 1, NONE, null);
        settle();
        Intent chat = makeGroup(login("13800000001", "kb2016a"), 0);
        GroupDetailActivity detail = openDetail(chat);
        GridView grid = (GridView) detail.findViewById(R.id.group_detail_members);
        // Position 2 follows A and 张三, so it is the add tile.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.img_user_avatar).performClick();
        ImportGroupContactActivity pick = open(ImportGroupContactActivity.class);
        settle();
        // Confirming with nothing ticked is refused with a toast; row 0 is already a member and
        // marked as added, so row 1 is ticked instead.
        click(pick, R.id.right_button);
        assertEquals("请勾选联系人", ShadowToast.getTextOfLatestToast());
        assertEquals("已添加", text(row(pick, R.id.list_import_contact_listview, 0), R.id.text_import_contact_item_add));
        row(pick, R.id.list_import_contact_listview, 1).performClick();
        click(pick, R.id.right_button);
        settle();
        assertEquals("已发送邀请，等待对方接受", ShadowToast.getTextOfLatestToast());
        return chat;
    }

    /** The group-notice entry on the messages tab. */
    static GroupNoticeListActivity openNotices(MainActivity main) throws Exception {
        click(main, R.id.tab_follow);
        main.findViewById(R.id.message_group_notice).performClick();
        GroupNoticeListActivity notices = open(GroupNoticeListActivity.class);
        settle();
        return notices;
    }

    static ApplyJoinGroupActivity openApply(GroupNoticeListActivity notices, int position) throws Exception {
        ListView list = (ListView) notices.findViewById(R.id.lv_group_notice_list);
        // A fresh row view is built for the click, and the position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return open(ApplyJoinGroupActivity.class);
    }

    /**
     * Ignores both outcomes, for requests whose effect the test checks later through the screens.
     */
    static final BrokerRequestUiCallback NONE = new BrokerRequestUiCallback() {
        @Override
        public void onRequestSuccessful(Object ui) {
        }

        @Override
        public void onRequestFailed(ErrorMsg ui) {
        }
    };
}
