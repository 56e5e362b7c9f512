/*
 * Checks how VisitingCardActivity.startMe treats its bid and what the title's right button does.
 * Empty and null bids start nothing. With b0002 the screen shows another broker's name and the
 * right button brings up no ShareFollowDialog. With b0001, the bid of the logged-in broker, it
 * shows the company and the button opens that dialog.
 */
package com.torvotra.broker.ui.me;

import static com.torvotra.broker.ui.me.VisitingCardJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.recommend.ShareFollowDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The older card screen (VisitingCardActivity, which nothing opens): another broker's card, and the share button only on one's own. */
public class VisitingCardRulesTest extends JobHost {

    @Test
    public void onlyTheOwnCardCanBeSharedAndNoBidOpensNothing() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        // Both calls must start nothing: getNextStartedActivity would return whichever activity
        // was started first, so the null check covers the empty bid of VisitingCardActivity2 as
        // well.
        VisitingCardActivity2.startMe(main, "");
        VisitingCardActivity.startMe(main, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        VisitingCardActivity.startMe(main, "b0002");
        VisitingCardActivity other = open(VisitingCardActivity.class);
        settle();
        assertEquals("李华", text(other, R.id.tv_card_name));
        click(other, R.id.right_button);
        // The check is against the latest dialog of any kind, so it also passes when no dialog
        // appears at all.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareFollowDialog);

        VisitingCardActivity.startMe(main, "b0001");
        VisitingCardActivity own = open(VisitingCardActivity.class);
        settle();
        assertEquals("示例证券示例路营业部", text(own, R.id.tv_card_company));
        click(own, R.id.right_button);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareFollowDialog);
    }
}
