/*
 * Drives the friend screens end to end, logging in as one of two accounts and stepping from the
 * customers tab through search, detail, verification, remark and delete screens. Each step clicks
 * a view, takes the activity that click started with open, and calls settle before asserting on
 * toasts or on text read with the row and text helpers, which GroupsJobTest also imports. The
 * first test sends a request from one account and then logs in as the other to accept it, so its
 * second half relies on what the first half left on the server. PhoneBook feeds the phone-contacts
 * screen its address book.
 */
package com.torvotra.broker.im.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.im.chat.activity.ChatJobTest;
import com.torvotra.broker.im.chat.activity.SingleChatActivity;
import com.torvotra.broker.im.contacts.AddFriendsActivity;
import com.torvotra.broker.im.contacts.CustomerListActivity;
import com.torvotra.broker.im.contacts.PhoneContactActivity;
import com.torvotra.broker.im.contacts.SearchPhoneActivity;
import com.torvotra.broker.im.contacts.SearchResultActivity;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A friend found by phone number from the customers tab's new-friends entry; the other account accepts. */
public class FriendsJobTest extends JobHost {

    /**
     * Sends a request from the first account and accepts it from the second, so the second half
     * depends on the request stored by the first.
     */
    @Test
    public void aRequestSentByPhoneNumberIsAcceptedByTheOtherAccount() throws Exception {
        NewFriendsActivity newFriends = openNewFriends(login("13800000001", "kb2016a"));
        click(newFriends, R.id.title_right_img);
        click(open(AddFriendsActivity.class), R.id.et_search_phone);
        SearchPhoneActivity search = open(SearchPhoneActivity.class);
        settle();
        // Ten digits, one short of a phone number, so the search action is refused with a toast
        // asking for an 11-digit number instead of opening results.
        type(search, R.id.et_search_phone, "1380000000");
        ((EditText) search.findViewById(R.id.et_search_phone)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入11位手机号进行搜索！", ShadowToast.getTextOfLatestToast());
        // With all eleven digits typed, the results are opened through tv_no_phone rather than
        // through the keyboard action.
        type(search, R.id.et_search_phone, "13800000002");
        click(search, R.id.tv_no_phone);
        SearchResultActivity result = open(SearchResultActivity.class);
        settle();
        View found = row(result, R.id.list_result_listview, 0);
        assertEquals("李顾问", text(found, R.id.tv_contact_name));
        // The row is built from the adapter, so clicking its item_root runs the adapter's
        // listener, which opens the detail.
        found.findViewById(R.id.item_root).performClick();
        FriendDetailActivity detail = open(FriendDetailActivity.class);
        settle();
        click(detail, R.id.friend_add_btn);
        FriendVerificationActivity verify = open(FriendVerificationActivity.class);
        // The message field starts filled with the sender's own name and is then replaced with a
        // longer message.
        assertEquals("我是王经理", text(verify, R.id.et_friend_verification));
        type(verify, R.id.et_friend_verification, "我是王经理，示例营业部");
        click(verify, R.id.title_right_text);
        settle();
        // Sending succeeds with this toast, and the verification screen closes itself.
        assertEquals("验证发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isFinishing());

        // Logs in as the second account on the same server, which now holds the request.
        MainActivity li = login("13800000002", "kb2016b");
        newFriends = openNewFriends(li);
        View invite = row(newFriends, R.id.list_add_friends_listview, 0);
        assertEquals("王经理", text(invite, R.id.tv_contact_name));
        // The request row shows the verification message in the field that otherwise holds a phone
        // number.
        assertEquals("我是王经理，示例营业部", text(invite, R.id.tv_contact_phone));
        invite.findViewById(R.id.btn_contact_operation).performClick();
        settle();
        // The same detached row view is read after the accept click, so the status has to change
        // on that view itself.
        assertEquals("已添加", text(invite, R.id.text_contact_status));
        click(li, R.id.tab_follow); // the server made the two friends' conversation
        settle();
        // The conversation id joins both IM client ids; im_b0001 is the first account's, as
        // BrokerServerFaceTest asserts.
        ChatJobTest.tapConversation(li, "conv_im_b0001_im_b0002");
        assertEquals("王经理", text(open(SingleChatActivity.class), R.id.title_name));
    }

    /**
     * JUnit runs this before every test, so startServer is called once per test and no test
     * depends on another's order.
     */
    @Before
    public void freshServer() throws Exception {
        startServer();
    }

    @Test
    public void thePhoneBookAndMyCustomersShowWhoIsAFriend() throws Exception {
        // Registers PhoneBook under the contacts authority, so the phone-contact screen's queries
        // on that authority reach it.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        NewFriendsActivity newFriends = openNewFriends(login("13800000001", "kb2016a"));
        click(newFriends, R.id.title_right_img);
        AddFriendsActivity add = open(AddFriendsActivity.class);
        click(add, R.id.ll_phone_contact);
        PhoneContactActivity book = open(PhoneContactActivity.class);
        settle();
        StringBuilder shown = new StringBuilder();
        // Reads the first three rows, one for each person in PhoneBook.
        for (int i = 0; i < 3; i++) {
            View r = row(book, R.id.list_import_contact_listview, i);
            // Each row shows either an operation button or a status text; the loop reads whichever
            // is visible.
            boolean button = r.findViewById(R.id.btn_contact_operation).getVisibility() == View.VISIBLE;
            shown.append(text(r, R.id.tv_contact_name)).append(' ').append(text(r, button ? R.id.btn_contact_operation : R.id.text_contact_status)).append(';');
        }
        // Expected: 张三 already added, 李华 with an add button, 周八 with an invite button; 李华 comes
        // first in PhoneBook, so the screen does not keep the provider's order.
        assertEquals("张三 已添加;李华 添加;周八 邀请;", shown.toString());
        // Row 1 is 李华, whose add button starts the verification screen with that name in
        // commit_name.
        row(book, R.id.list_import_contact_listview, 1).findViewById(R.id.btn_contact_operation).performClick();
        assertEquals("李华", awaitStarted(FriendVerificationActivity.class).getStringExtra("commit_name"));

        // Back on the add-friends screen, the customer list marks the same friend 张三 as added.
        click(add, R.id.ll_broker_contact);
        CustomerListActivity customers = open(CustomerListActivity.class);
        settle();
        View zhang = row(customers, R.id.list_fragment_customer_listview, 0);
        assertEquals("张三 13900000001 已添加", text(zhang, R.id.tv_contact_name) + " " + text(zhang, R.id.tv_contact_phone)
                + " " + text(zhang, R.id.text_contact_status));
    }

    /**
     * Sets a remark on the first customer, then deletes the friendship and expects the customer
     * list to offer adding again.
     */
    @Test
    public void aFriendIsRemarkedThenDeletedOnBothSides() throws Exception {
        NewFriendsActivity newFriends = openNewFriends(login("13800000001", "kb2016a"));
        click(newFriends, R.id.title_right_img);
        click(open(AddFriendsActivity.class), R.id.ll_broker_contact);
        CustomerListActivity customers = open(CustomerListActivity.class);
        settle();
        row(customers, R.id.list_fragment_customer_listview, 0).findViewById(R.id.item_root).performClick();
        FriendDetailActivity detail = open(FriendDetailActivity.class);
        settle();
        // Before any remark is saved, the remark row reads 未设置, meaning not set.
        assertEquals("张三 我的客户 13900000001 未设置", text(detail, R.id.friend_name) + " "
                + text(detail, R.id.friend_status) + " " + text(detail, R.id.friend_phone) + " " + text(detail, R.id.friend_remark));
        click(detail, R.id.friend_set_remark);
        FriendRemarkActivity remark = open(FriendRemarkActivity.class);
        // The typed text ends with a space, which the counter includes: three characters of
        // fifteen give 3/15, yet the saved remark is read back without it.
        type(remark, R.id.friend_remark_name, "三哥 ");
        assertEquals("3/15", text(remark, R.id.friend_remark_name_length));
        click(remark, R.id.right_button);
        settle();
        assertEquals("设置备注成功", ShadowToast.getTextOfLatestToast());
        // Calls onResume by hand so the detail reloads as it would on returning from the remark
        // screen.
        detail.onResume();
        settle();
        assertEquals("三哥", text(detail, R.id.friend_remark));

        click(detail, R.id.friend_delete);
        // The delete button opens a confirmation dialog; its confirm view performs the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
        settle();
        assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        customers.onResume();
        settle();
        // After the deletion the first customer's row shows the add button again instead of a
        // status.
        assertEquals("添加", text(row(customers, R.id.list_fragment_customer_listview, 0), R.id.btn_contact_operation));
    }

    /**
     * The second account has no friends at first, so the empty layout shows; searching for the
     * first account then reaches a stranger's detail.
     */
    @Test
    public void aStrangersDetailShowsThePortfoliosWithMore() throws Exception {
        NewFriendsActivity newFriends = openNewFriends(login("13800000002", "kb2016b"));
        assertEquals(View.VISIBLE, newFriends.findViewById(R.id.no_contact_layout).getVisibility());
        click(newFriends, R.id.title_right_img);
        click(open(AddFriendsActivity.class), R.id.et_search_phone);
        SearchPhoneActivity search = open(SearchPhoneActivity.class);
        type(search, R.id.et_search_phone, "13800000001");
        click(search, R.id.tv_no_phone);
        SearchResultActivity result = open(SearchResultActivity.class);
        settle();
        row(result, R.id.list_result_listview, 0).findViewById(R.id.item_root).performClick();
        FriendDetailActivity detail = open(FriendDetailActivity.class);
        settle();
        assertEquals("王经理 经纪人 他的组合(1)", text(detail, R.id.friend_name) + " " + text(detail, R.id.friend_status)
                + " " + text(detail, R.id.friend_portfolio_tv));
        // For a non-friend the own-message section is hidden and the add button is shown.
        assertEquals(View.GONE, detail.findViewById(R.id.friend_own_msg_lay).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.friend_add_btn).getVisibility());
        click(detail, R.id.friend_portfolio_more);
        FriendDetailSeeMoreActivity more = open(FriendDetailSeeMoreActivity.class);
        // The see-more screen is titled with the owner's name and lists the one portfolio counted
        // in 他的组合(1).
        assertEquals("王经理的组合 稳健蓝筹", text(more, R.id.title) + " " + text(more, R.id.name));
    }

    /** The customers tab's header entry, with the count of requests waiting. */
    static NewFriendsActivity openNewFriends(MainActivity main) throws Exception {
        // The entry lives in the customers tab, so that tab is selected and settled before the
        // entry is clicked.
        click(main, R.id.tab_customer);
        settle();
        main.findViewById(R.id.item_investing_container).performClick();
        NewFriendsActivity newFriends = open(NewFriendsActivity.class);
        settle();
        return newFriends;
    }

    /**
     * Builds a new view for the position from the list's adapter, with no view to reuse; it is not
     * attached to the list, but its listeners are the adapter's, so tests can both click and read
     * it. An id that is not a ListView fails the cast.
     */
    public static View row(Activity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(Activity a, int id) {
        // Searches the whole window from the decor view, so title-bar views are found as well as
        // content views.
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View v, int id) {
        // Works for any TextView subclass such as Button or EditText; a view of another type fails
        // the cast.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The phone's address book: a broker, a friend and someone without the app. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Each entry is contact id, display name and phone number; phone queries match on the id.
         */
        static final String[][] PEOPLE = {{"1", "李华", "13800000002"}, {"2", "张三", "13900000001"}, {"3", "周八", "13700000000"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI text picks the answer: phone URIs get a data1 column, email URIs an empty
            // cursor with id and name columns, and any other URI the id and name of every person.
            boolean phones = uri.toString().contains("phones");
            MatrixCursor c = new MatrixCursor(phones ? new String[]{"data1"} : new String[]{"_id", "display_name"});
            // For a phone query whose first selection argument is 2, only 张三 matches, giving one
            // row holding 13900000001.
            for (String[] p : PEOPLE) {
                if (!phones && !uri.toString().contains("emails")) c.addRow(new Object[]{p[0], p[1]});
                else if (phones && p[0].equals(args[0])) c.addRow(new Object[]{p[2]});
            }
            return c;
        }

        /**
         * Returning true lets the provider be created; the methods below write nothing and report
         * no type.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
