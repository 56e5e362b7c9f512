/*
 * Tests the attach hub with three accounts whose steps are in different states. For the first
 * account, the identity step is in progress, the exam state and success button are hidden, and the
 * identity records show a submission. For the second, all five steps are completed and the success
 * button closes the hub. For the third, each step's state decides the screen its tap opens, and an
 * empty record list shows the error layout.
 */
package com.torvotra.broker.ui.login.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.obdatro.kingbroker.R;

import org.junit.Test;

/** The attach hub from the mine tab, its steps as AttachStatus reads them, a step's records, "完成" when attached. */
public class AttachHubJobTest extends AttachJobHost {

    @Test
    public void theHubShowsEachStepsStateItsRecordsAndTheEnd() throws Exception {
        BrokerAttachActivity2 hub = hub("13800000002", "kb2016b");
        assertEquals("进行中", step(hub, R.id.attach_item_upload_identity_card));
        // An exam that hasn't started shows no state text at all.
        assertEquals(View.GONE, hub.findViewById(R.id.attach_item_security_exam).findViewById(R.id.tv_item_view_status).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.btn_attach_success).getVisibility());
        tap(hub.findViewById(R.id.attach_item_upload_identity_card), R.id.tv_item_view_record);
        VerifyRecordsActivity records = open(VerifyRecordsActivity.class);
        settle();
        ListView list = (ListView) records.findViewById(android.R.id.list);
        // The list's own adapter is read, so position 1 counts any header rows the list has.
        assertEquals("提交审核", text(list.getAdapter().getView(1, null, list), R.id.tv_verify_record_type));

        BrokerAttachActivity2 attached = hub("13800000001", "kb2016a");
        // All five steps of the attached account must read as completed.
        for (int item : new int[]{R.id.attach_item_upload_identity_card, R.id.attach_item_security_exam, R.id.attach_item_train_online,
                R.id.attach_item_make_contract, R.id.attach_item_broker_register}) {
            assertEquals("已完成", step(attached, item));
        }
        click(attached, R.id.btn_attach_success);
        assertTrue(attached.isFinishing());
    }

    @Test
    public void eachStepLeadsWhereItsStateSays() throws Exception {
        BrokerAttachActivity2 hub = hub("13800000003", "kb2016c");
        assertEquals("已完成", step(hub, R.id.attach_item_upload_identity_card));
        // The failed exam is shown in the progress end text, not in the status text.
        assertEquals("未通过", text(hub.findViewById(R.id.attach_item_security_exam), R.id.tv_progress_end));
        assertEquals("进行中", step(hub, R.id.attach_item_make_contract));
        // Tapping the contract step, which is in progress, opens the interview-way choice.
        tapStep(hub, R.id.attach_item_make_contract);
        awaitStarted(SelectInterviewWayActivity.class);
        tapStep(hub, R.id.attach_item_broker_register);
        awaitStarted(VerifyCertificateActivity.class);
        tap(hub.findViewById(R.id.attach_item_broker_register), R.id.tv_item_view_record);
        VerifyRecordsActivity none = open(VerifyRecordsActivity.class);
        settle();
        // A step without records shows the error layout instead of rows.
        assertEquals(View.VISIBLE, none.findViewById(R.id.error_lay).getVisibility());
    }
}
