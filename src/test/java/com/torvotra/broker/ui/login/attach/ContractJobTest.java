/*
 * Drives the contract step of the attach flow through its real screens and checks what the user
 * sees at each one. The first test goes from the hub through the contract info form, the guide,
 * the send-to-me screen and the courier screen, and then back to the hub. Along the way it checks
 * that the e-mail typed in the form reappears on the send screen, and that a submitted courier
 * number reappears when the courier screen opens again. The second test checks the form's field
 * rules in the order they are applied, then the result the role list hands back. Both tests use
 * chooseDepartment to pick a branch and deliver the list's result to the form.
 */
package com.torvotra.broker.ui.login.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obdatro.kingbroker.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The contract's branch and contact info, the contract mailed, the courier details of the signed paper saved. */
public class ContractJobTest extends AttachJobHost {

    @Test
    public void theContractIsMailedAndTheCourierSaved() throws Exception {
        BrokerAttachActivity2 hub = hub("13800000002", "kb2016b");
        tapStep(hub, R.id.attach_item_make_contract);
        ContractBaseInfoActivity info = open(ContractBaseInfoActivity.class);
        chooseDepartment(info, R.id.frag_attach_contract_department, 1);
        type(info, R.id.frag_attach_contract_addr, "示例市示例区滨江路8号");
        type(info, R.id.frag_attach_contract_email, "lihua@example.com");
        click(info, R.id.frag_attach_contract_deadline);
        choose("一年");
        click(info, R.id.frag_attach_contract_next);
        // Next is pressed before the agreement is ticked, so the first refusal is the agreement
        // prompt; Next only gets past it after upload_step_read is clicked.
        assertEquals("请阅读并同意相关协议", toastDialogText());
        click(info, R.id.upload_step_read);
        click(info, R.id.frag_attach_contract_next);
        // Once the agreement is ticked, the branch notice is the last alert before the guide
        // opens.
        assertEquals("营业部选定后，您将签订对应分公司的合同", alert(true));
        settle();

        AttachGuideActivity guide = open(AttachGuideActivity.class);
        click(guide, R.id.contract_send_to_me);
        SendToMeActivity send = open(SendToMeActivity.class);
        // The e-mail entered in the contract form is already filled in on the send screen.
        assertEquals("lihua@example.com", text(send.getWindow().getDecorView(), R.id.contract_send_email));
        click(send, R.id.info_confirm);
        settle();
        assertTrue(ShadowToast.showedToast("发送成功"));
        // A successful send goes on to the interview-way screen.
        awaitStarted(SelectInterviewWayActivity.class);

        click(guide, R.id.contract_send_package);
        SendExpressInfoActivity express = open(SendExpressInfoActivity.class);
        settle();
        // The courier screen opens with a number already on record, and the test replaces it with
        // a new one.
        assertEquals("SF1000000001", text(express.getWindow().getDecorView(), R.id.et_express_no));
        type(express, R.id.et_express_no, "SF2000000002");
        click(express, R.id.btn_express_info_submit);
        settle();
        assertTrue(ShadowToast.showedToast("提交成功."));
        // Opening the courier screen again must show the newly submitted number, so it was saved
        // and not just left in the old screen.
        click(guide, R.id.contract_send_package);
        settle();
        assertEquals("SF2000000002", text(open(SendExpressInfoActivity.class).getWindow().getDecorView(), R.id.et_express_no));
        backTo(hub);
        // Back on the hub, the contract step reads 进行中 (in progress).
        assertEquals("进行中", step(hub, R.id.attach_item_make_contract));
        tap(hub.findViewById(R.id.attach_item_make_contract), R.id.tv_item_view_record);
        assertEquals(submittedToday(), lastRecord());
        tapStep(hub, R.id.attach_item_make_contract); // 合同已发送：下一步选择面谈方式
        awaitStarted(SelectInterviewWayActivity.class);
    }

    @Test
    public void theContractInfoIsCheckedInTurnAndARoleIsChosenFromTheDepartments() throws Exception {
        login("13800000002", "kb2016b");
        // Built directly rather than from the hub, so only the login on the line above is in
        // place.
        ContractBaseInfoActivity info = Robolectric.buildActivity(ContractBaseInfoActivity.class).setup().get();
        chooseDepartment(info, R.id.frag_attach_contract_department, 0);
        // An address of one space counts as empty: the address prompt comes before the e-mail is
        // checked at all.
        type(info, R.id.frag_attach_contract_addr, " ");
        click(info, R.id.frag_attach_contract_next);
        assertEquals("输入通讯地址", ShadowToast.getTextOfLatestToast());
        type(info, R.id.frag_attach_contract_addr, "示例路1号");
        // An e-mail with nothing after the domain name is refused with 邮箱格式错误.
        type(info, R.id.frag_attach_contract_email, "lihua@example");
        click(info, R.id.frag_attach_contract_next);
        assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());

        // A plain Activity is the caller, so the role screen can be started for a result.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RegisterChoiceRoleActivity.startMeForResult(from, "选择营业部", null);
        RegisterChoiceRoleActivity roles = open(RegisterChoiceRoleActivity.class);
        settle();
        ListView list = (ListView) roles.findViewById(R.id.act_register_choice_role_lv);
        // Clicking the first row must set RESULT_OK and put the role as JSON under role_info; its
        // id is expected to be 11.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(roles).getResultCode());
        assertEquals(11, new JSONObject(shadowOf(roles).getResultIntent().getStringExtra("role_info")).getInt("id"));
    }

    /** The branch list (ChooseAttachDepartmentActivity) opened from the view, its row picked and handed back. */
    static void chooseDepartment(Activity screen, int view, int row) throws Exception {
        click(screen, view);
        ChooseAttachDepartmentActivity departments = open(ChooseAttachDepartmentActivity.class);
        settle();
        ListView list = (ListView) departments.findViewById(R.id.act_register_choice_role_lv);
        // performItemClick takes a row view, a position and an id, and the row index is passed as
        // both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        // The list's result intent is delivered to screen by hand with RESULT_OK, keyed by an
        // intent for the list screen, so the form gets the picked branch.
        shadowOf(screen).receiveResult(new Intent(screen, ChooseAttachDepartmentActivity.class), Activity.RESULT_OK,
                shadowOf(departments).getResultIntent());
    }
}
