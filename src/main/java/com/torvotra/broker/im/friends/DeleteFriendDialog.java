/*
 * A bottom dialog that asks the user to confirm deleting a friend. Its tip names the friend and
 * warns that the chat history is deleted too. Confirm posts a DeleteFriendConfirmEvent on EventBus
 * and closes the dialog. Cancel only closes it. The dialog does no deletion itself; whatever
 * subscribes to the event does.
 */
package com.torvotra.broker.im.friends;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.avoscloud.leanchatlib.event.DeleteFriendConfirmEvent;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.common.BottomInOutDialog;

import de.greenrobot.event.EventBus;

public class DeleteFriendDialog extends BottomInOutDialog {
    private TextView tip;
    private TextView deleteConfirmBtn;
    private Button cancel;

    private String name;

    public DeleteFriendDialog(Context context) {
        super(context);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.view_delete_friend_pad);
    }

    @Override
    protected void initViews() {
        tip = (TextView) findViewById(R.id.delete_tip);

        tip.setText("将好友“" + name + "”删除，同时删除与该联系人的聊天记录");

        deleteConfirmBtn = (TextView) findViewById(R.id.delete_confirm);
        cancel = (Button) findViewById(R.id.delete_cancel);

        deleteConfirmBtn.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_confirm:
                // The deletion is left to the EventBus subscriber for DeleteFriendConfirmEvent.
                // The event is posted before cancel() so subscribers receive it as the dialog
                // closes.
                EventBus.getDefault().post(new DeleteFriendConfirmEvent());
                cancel();
                break;
            case R.id.delete_cancel:
                cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Works whether it is called before or after initViews. Before, only the field is stored, and
     * initViews builds the tip from it. After, the tip already exists and is rewritten here.
     */
    public void setName(String name) {
        this.name = name;
        if (tip != null) {
            tip.setText("将好友“" + name + "”删除，同时删除与该联系人的聊天记录");
        }
    }
}
