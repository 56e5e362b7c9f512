/*
 * For a verified broker, checks that the code is shown with its change link and edit area hidden,
 * and that the rule detail opens a dialog with its text. It then starts the edit screen directly
 * with that code and checks that the edit screen hides its own edit area too. It reuses the text
 * helper of InvitationCodeJobTest.
 */
package com.torvotra.broker.ui.promotion;

import static com.torvotra.broker.ui.promotion.InvitationCodeJobTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Once the identity is verified the referrer code is shown but can no longer be changed. */
public class InvitationCodeRulesTest extends JobHost {

    @Test
    public void aVerifiedBrokersCodeIsLocked() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        click(main, R.id.tab_mine);
        click(main, R.id.mine_items_promotion_invitation);
        InvitationCodeActivity codes = open(InvitationCodeActivity.class);
        settle();
        assertEquals("ORG100", text(codes, R.id.tv_invitation_rule_code));
        assertEquals("当前邀请码", text(codes, R.id.tv_invitation_rule_title1));
        // Both the change link and the edit area are GONE rather than INVISIBLE, so they take no
        // space in the layout.
        assertEquals(View.GONE, codes.findViewById(R.id.tv_invitation_rule_change).getVisibility());
        assertEquals(View.GONE, codes.findViewById(R.id.invitation_edit).getVisibility());
        click(codes, R.id.tv_invitation_rule_detail);
        assertEquals("邀请好友开户，即可获得奖励",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());

        // The edit screen is started directly, past the hidden change link, to show that it
        // enforces the lock itself and does not rely on the link being hidden.
        EditInvitationCodeActivity.startMe(codes, "ORG100", 10);
        EditInvitationCodeActivity edit = open(EditInvitationCodeActivity.class);
        assertEquals(View.GONE, edit.findViewById(R.id.invitation_edit).getVisibility());
    }
}
