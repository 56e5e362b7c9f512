package com.torvotra.broker.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J36: personal info from the mine tab; the e-mail changed through UpdatePersonalInfo (changeinfo) and shown again. */
public class PersonalInfoJobTest extends JobHost {

    @Test
    public void theEmailIsChangedAndShownAgain() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        click(main, R.id.tab_mine);
        click(main, R.id.mine_items_personal);
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        assertEquals("王经理", text(info, R.id.tv_personal_info_nickname));
        assertEquals("wangming@example.com", text(info, R.id.tv_personal_info_email));

        click(info, R.id.personal_info_items_email);
        Intent update = awaitStarted(UpdatePersonalInfo.class);
        UpdatePersonalInfo edit = Robolectric.buildActivity(UpdatePersonalInfo.class, update).setup().get();
        type(edit, R.id.et_update_personal_info, "wangming@");
        click(edit, R.id.right_button);
        assertEquals("邮箱格式不正确", toastDialogText());

        type(edit, R.id.et_update_personal_info, "wm@broker.example");
        click(edit, R.id.right_button);
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(info).receiveResult(update, Activity.RESULT_OK, new Intent());
        assertEquals("wm@broker.example", text(info, R.id.tv_personal_info_email));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
