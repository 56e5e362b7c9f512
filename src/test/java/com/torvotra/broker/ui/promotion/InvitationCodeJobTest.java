/*
 * Drives an unverified broker from the mine tab to the invitation code screen, has the edit screen
 * reject one code and accept another, then checks that the code screen shows the saved code once
 * it resumes. The code screen is built by hand from the intent that awaitStarted returns, so its
 * controller can be paused and resumed later. InvitationCodeRulesTest also uses the text helper.
 */
package com.torvotra.broker.ui.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The referrer's invitation code from the mine tab, changed and saved while the identity is not yet verified. */
public class InvitationCodeJobTest extends JobHost {

    @Test
    public void theReferrerCodeIsChangedAndShownAgain() throws Exception {
        MainActivity main = login("13800000002", "kb2016b");
        click(main, R.id.tab_mine);
        click(main, R.id.mine_items_promotion_invitation);
        // Building from the started intent keeps the ActivityController, where open gives only the
        // activity; the pause and resume further down need that controller.
        ActivityController<InvitationCodeActivity> screen =
                Robolectric.buildActivity(InvitationCodeActivity.class, awaitStarted(InvitationCodeActivity.class)).setup();
        InvitationCodeActivity codes = screen.get();
        settle();
        assertEquals("JJB888", text(codes, R.id.tv_invitation_rule_code));
        click(codes, R.id.tv_invitation_rule_change);

        EditInvitationCodeActivity edit = open(EditInvitationCodeActivity.class);
        assertEquals("JJB888", text(edit, R.id.et_edit_invitation_code_value));
        type(edit, R.id.et_edit_invitation_code_value, "ABC123");
        click(edit, R.id.btn_edit_invitation_code_save);
        settle();
        // A code the server rejects shows an error dialog and leaves the edit screen open, so the
        // next typing replaces the value in the same field.
        assertEquals("邀请码不存在", toastDialogText());
        type(edit, R.id.et_edit_invitation_code_value, "ORG100");
        click(edit, R.id.btn_edit_invitation_code_save);
        settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A successful save shows a toast and finishes the edit screen.
        assertTrue(edit.isFinishing());

        // Pausing and resuming the kept controller makes the code screen show the saved value. The
        // change link stays visible because this broker is still unverified.
        screen.pause().resume();
        settle();
        assertEquals("ORG100", text(codes, R.id.tv_invitation_rule_code));
        assertEquals(View.VISIBLE, codes.findViewById(R.id.tv_invitation_rule_change).getVisibility());
    }

    /**
     * The view is cast to TextView, so an id that belongs to another view type fails with
     * ClassCastException, and an id not in the layout fails with NullPointerException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
