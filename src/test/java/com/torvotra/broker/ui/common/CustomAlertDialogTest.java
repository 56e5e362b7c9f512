/*
 * Shows a CustomAlertDialog twice with one shared callback, clicking the right button and then the
 * left. Each click must close its dialog and call the matching callback, which gives the order R
 * then L.
 */
package com.torvotra.broker.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.obdatro.kingbroker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

    @Test
    public void eachButtonCallsItsCallbackAndCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final StringBuilder clicks = new StringBuilder();
        CustomAlertDialog.CustomAlertDialogCallback callback = new CustomAlertDialog.CustomAlertDialogCallback() {
            @Override
            public void onLeftClick() {
                clicks.append("L");
            }

            @Override
            public void onRightClick() {
                clicks.append("R");
            }
        };
        // buildBy takes the activity, the message and the callback, and the dialog is shown only
        // by the call below.
        CustomAlertDialog dialog = CustomAlertDialog.buildBy(activity, "确定删除该联系人?", callback);
        dialog.show();
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        assertFalse(dialog.isShowing());

        dialog = CustomAlertDialog.buildBy(activity, "确定要退出经纪宝么？", callback);
        dialog.show();
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        assertFalse(dialog.isShowing());
        // The shared builder collects the clicks from both dialogs, so the order shows which
        // callback each button called.
        assertEquals("RL", clicks.toString());
    }
}
