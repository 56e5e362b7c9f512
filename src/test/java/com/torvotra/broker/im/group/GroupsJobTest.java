/*
 * Drives the group screens as the first account, with JobHost's startServer called before each
 * test. Groups are made by picking a friend on the import screen, which starts a group chat whose
 * intent carries the conversation id; the tests then rebuild that chat from the intent to read its
 * title, open the group detail from the chat's title button, and edit name, notice or remark
 * through the remark screen. Robolectric only records started activities, so the helpers build the
 * chat and remark activities from captured intents and hand the remark's result back to the detail
 * themselves. Rows and texts are read with FriendsJobTest's helpers.
 */
package com.torvotra.broker.im.group;

import static com.torvotra.broker.im.friends.FriendsJobTest.row;
import static com.torvotra.broker.im.friends.FriendsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.avoscloud.leanchatlib.utils.ChatConstants;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.im.chat.activity.GroupChatActivity;
import com.torvotra.broker.im.group.contacts.ImportGroupContactActivity;
import com.torvotra.broker.im.friends.FriendSelectionActivity;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.portfolio.PortfolioNetManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A group made from a friend on the customers tab's group list, then renamed in its detail. */
public class GroupsJobTest extends JobHost {

    /**
     * JUnit runs this before every test, so startServer is called once per test.
     */
    @Before
    public void freshServer() throws Exception {
        startServer();
    }

    /**
     * Makes a one-friend group, finds it in the list under its default name, then renames it and
     * sets a remark from the detail.
     */
    @Test
    public void aGroupMadeFromAFriendIsListedAndRenamed() throws Exception {
        GroupListActivity groups = openGroups(login("13800000001", "kb2016a"));
        // The first account starts with no groups, so the empty layout shows.
        assertEquals(View.VISIBLE, groups.findViewById(R.id.no_group_layout).getVisibility());
        click(groups, R.id.title_right_img);
        ImportGroupContactActivity pick = open(ImportGroupContactActivity.class);
        settle();
        click(pick, R.id.right_button);
        // Confirming with nobody checked is refused with a toast asking to check a contact.
        assertEquals("请勾选联系人", ShadowToast.getTextOfLatestToast());
        assertEquals("张三", text(row(pick, R.id.list_import_contact_listview, 0), R.id.tv_import_contact_item_name));
        // Picks row 0, 张三, and keeps the started chat intent for its conversation id.
        Intent made = pickAndCreate(pick, 0);
        String gid = made.getStringExtra(ChatConstants.CONVERSATION_ID);
        // Calls onResume by hand so the list reloads as it would when the chat closes.
        groups.onResume();
        settle();
        // With no name set, the group is named from its members, owner first, joined with 、.
        assertEquals("王经理、张三", text(row(groups, R.id.list_group_listview, 0), R.id.tv_group_name));
        // The chat title adds the member count, two here: owner and friend.
        assertEquals("王经理、张三(2)", chatTitle(made));

        // Clicking the list row opens that group's chat.
        shadowOf((ListView) groups.findViewById(R.id.list_group_listview)).performItemClick(0);
        GroupChatActivity chat = open(GroupChatActivity.class);
        settle();
        chat.onWindowFocusChanged(true); // as the window gets focus after its first layout
        click(chat, R.id.title_group);
        GroupDetailActivity detail = open(GroupDetailActivity.class);
        settle();
        // The detail is opened for the same conversation id the creation returned.
        assertEquals(gid, detail.getIntent().getStringExtra(ChatConstants.CONVERSATION_ID));
        assertEquals("王经理、张三 全部群成员(2)", text(detail, R.id.group_detail_name) + " " + text(detail, R.id.group_detail_member_count));
        edit(detail, R.id.group_detail_name_lay, "示例理财群");
        // The new name shows in the detail and in the still-open chat's title.
        assertEquals("示例理财群 示例理财群", text(detail, R.id.group_detail_name) + " " + text(chat, R.id.title_name));
        edit(detail, R.id.group_detail_remark_lay, "老客户群");
        // Once a remark is set, the chat title shows it in place of the name.
        assertEquals("老客户群", text(chat, R.id.title_name));
    }

    @Test
    public void theListShowsPortfolioAndRemarkThePreviewAndTheNoticeIsSet() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        Intent chat = makeGroup(main, 0);
        String gid = chat.getStringExtra(ChatConstants.CONVERSATION_ID);
        // Links portfolio ZH0001 to the group directly through the network manager; the message
        // comes from a main-looper Handler and nothing here waits on it.
        PortfolioNetManager.getInstance().setGroupPortfolio(new Handler(Looper.getMainLooper()).obtainMessage(), gid, "ZH0001");
        GroupDetailActivity detail = openDetail(chat);
        assertEquals("未设置", text(detail, R.id.group_detail_notice));
        // A notice of a single space is refused with a toast asking for content; the edit screen
        // stays open, so no result reaches the detail.
        assertEquals("请输入内容", edit(detail, R.id.group_detail_notice_lay, " "));
        edit(detail, R.id.group_detail_notice_lay, "周五收盘后复盘");
        edit(detail, R.id.group_detail_remark_lay, "老客户群");
        assertEquals("周五收盘后复盘 老客户群", text(detail, R.id.group_detail_notice) + " " + text(detail, R.id.group_detail_remark));

        View g = row(openGroups(main), R.id.list_group_listview, 0);
        // The list row shows the remark instead of the name, with the portfolio's name and rate.
        assertEquals("老客户群 稳健蓝筹 +18.25%", text(g, R.id.tv_group_name) + " " + text(g, R.id.tv_protfolio_name)
                + " " + text(g, R.id.tv_protfolio_rate));
        PreviewGroupActivity.open(main, gid);
        PreviewGroupActivity preview = open(PreviewGroupActivity.class);
        settle();
        // The preview shows the group's own name, not the remark, and the portfolio with its rate
        // in one field.
        assertEquals("王经理、张三 稳健蓝筹 +18.25%", text(preview, R.id.tv_pre_group_name) + " " + text(preview, R.id.tv_pre_group_portfolio));
        assertEquals("周五收盘后复盘", text(preview, R.id.tv_pre_group_notice));
    }

    @Test
    public void theOwnerRemovesAMemberAndSavesTheQrCode() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        Intent chat = makeGroup(main, 0);
        GroupChatActivity shown = Robolectric.buildActivity(GroupChatActivity.class, chat).setup().get();
        shown.onWindowFocusChanged(true); // as the window gets focus after its first layout
        click(shown, R.id.title_group); // the chat stays open under the detail
        GroupDetailActivity detail = open(GroupDetailActivity.class);
        settle();
        GridView grid = (GridView) detail.findViewById(R.id.group_detail_members);
        assertEquals(4, grid.getAdapter().getCount()); // two members, add and remove
        // Position 3 is the remove tile: the two members fill 0 and 1, and add is 2.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.img_user_avatar).performClick();
        ImportGroupContactActivity remove = open(ImportGroupContactActivity.class);
        settle();
        View zhang = row(remove, R.id.list_import_contact_listview, 0);
        zhang.findViewById(R.id.cb_import_contact_item_select).performClick();
        // The button counts the checked members.
        assertEquals("删除(1)", text(remove, R.id.right_button));
        click(remove, R.id.right_button);
        // Confirms the removal with the dialog's right button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.group_detail_members_lay);
        GroupMembersActivity members = open(GroupMembersActivity.class);
        settle();
        assertEquals(1, ((ListView) members.findViewById(R.id.list_group_listview)).getAdapter().getCount());
        assertEquals("王经理", text(row(members, R.id.list_group_listview, 0), R.id.tv_group_name));
        // The chat built earlier updates its count to one while still open; a freshly built chat
        // shows the same count with the name unchanged.
        assertEquals("(1)", text(shown, R.id.title_user_count));
        assertEquals("王经理、张三(1)", chatTitle(chat));

        click(detail, R.id.group_detail_qrcode_lay);
        GroupQrcodeActivity qr = open(GroupQrcodeActivity.class);
        click(qr, R.id.btn_group_save);
        settle();
        // The toast begins with the save-success text followed by the folder; the whole toast is
        // passed as the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("保存成功,保存目录："));

        // Opens the friend picker with three empty arguments.
        FriendSelectionActivity.open(main, "", "", "");
        FriendSelectionActivity select = open(FriendSelectionActivity.class);
        settle();
        click(select, R.id.title_right_text);
        assertEquals("请选择好友", ShadowToast.getTextOfLatestToast());
        View friend = row(select, R.id.list_group_listview, 0);
        assertEquals("三哥", text(friend, R.id.tv_import_contact_item_name));
        friend.findViewById(R.id.cb_import_contact_item_select).performClick();
        // Checking one friend puts the count on the send button.
        assertEquals("发送(1)", text(select, R.id.title_right_text));
    }

    /** Makes a group with the friend at the position, as the group list's "+" does; returns the chat intent it sends. */
    public static Intent makeGroup(MainActivity main, int friend) throws Exception {
        click(openGroups(main), R.id.title_right_img);
        ImportGroupContactActivity pick = open(ImportGroupContactActivity.class);
        settle();
        return pickAndCreate(pick, friend);
    }

    static Intent pickAndCreate(ImportGroupContactActivity pick, int friend) throws Exception {
        // Clicking the row itself checks its box, which the confirm button then counts as 添加(1).
        row(pick, R.id.list_import_contact_listview, friend).performClick();
        assertEquals("添加(1)", text(pick, R.id.right_button));
        click(pick, R.id.right_button);
        settle();
        // Creation starts the group chat; its intent is returned rather than an activity.
        return awaitStarted(GroupChatActivity.class);
    }

    /** The title and member count of the group chat opened anew from its intent. */
    public static String chatTitle(Intent chat) {
        // A new activity is built on each call, so the text reflects the group as loaded at that
        // moment, not an older screen.
        GroupChatActivity shown = Robolectric.buildActivity(GroupChatActivity.class, chat).setup().get();
        shown.onWindowFocusChanged(true); // as the window gets focus after its first layout
        return text(shown, R.id.title_name) + text(shown, R.id.title_user_count);
    }

    /** The group chat's title button opens the group detail. */
    public static GroupDetailActivity openDetail(Intent chat) throws Exception {
        // Builds the chat only to click its title button; the detail it starts is then taken with
        // open.
        click(Robolectric.buildActivity(GroupChatActivity.class, chat).setup().get(), R.id.title_group);
        GroupDetailActivity detail = open(GroupDetailActivity.class);
        settle();
        return detail;
    }

    /** Edits the group's name, notice or remark from the detail's row; returns the toast shown. */
    static String edit(GroupDetailActivity detail, int rowId, String content) throws Exception {
        // Clears earlier toasts so the one returned belongs to this edit.
        ShadowToast.reset();
        click(detail, rowId);
        Intent intent = awaitStarted(GroupRemarkActivity.class);
        // The remark screen is built from the captured intent, since the click only records the
        // start.
        GroupRemarkActivity edit = Robolectric.buildActivity(GroupRemarkActivity.class, intent).setup().get();
        type(edit, R.id.group_remark, content);
        click(edit, R.id.title_right_text);
        settle();
        // If the remark screen closed itself after saving, RESULT_OK is handed to the detail with
        // no data so it refreshes as on a real return; a refused edit leaves the detail untouched.
        if (edit.isFinishing()) {
            shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
            settle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The group entry in the customers tab's list header. */
    public static GroupListActivity openGroups(MainActivity main) throws Exception {
        click(main, R.id.tab_customer);
        settle();
        // Selects the customers tab and settles before clicking the header entry.
        main.findViewById(R.id.friend_list_head_group).performClick();
        GroupListActivity groups = open(GroupListActivity.class);
        settle();
        return groups;
    }
}
