/*
 * Shows one group notice, received as a Parcelable GroupNoticeBean, and lets the user accept or
 * refuse it. Type "0" is an invitation the user answers for themselves. Types "1" and "2" are
 * requests that a manager answers for another user, and type "3" is only displayed. initView binds
 * the views, reads the bean, sets the status area and fills the fields; onResume then picks the
 * title and which detail block shows. The buttons send the decision to the server, update the
 * local status fields when the code is 0, and redraw the status area; accepting also closes the
 * screen.
 */
package com.torvotra.broker.ui.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvotra.broker.im.contacts.AddFriendParser;
import com.torvotra.broker.im.friends.FriendDetailActivity;
import com.torvotra.broker.im.friends.FriendServerInterface;
import com.torvotra.broker.im.group.GroupDetailActivity;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.base.BaseTitle;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.message.beans.GroupNoticeBean;
import com.torvotra.broker.util.ImageUtils;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.commonlib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 收到加入群聊的邀请，跳转
 *
 */
public class ApplyJoinGroupActivity extends OldBaseActivity {
    public static final String TYPE_PERSON = "0";   //个人
    public static final String TYPE_GROUP = "1";    //群组

    /**
     * Decision values sent to the server as the agree/refuse argument; the same strings are
     * written into the local status fields after a refusal.
     */
    public static final String AGREE_INVITATION = "1";
    public static final String REFUSE_INVITATION = "-1";
    private BaseTitle title;
    private LinearLayout beInvitedContainerll;
    private ImageView iconIv;
    private TextView nameTv;
    private ImageView rightArrIv;
    private LinearLayout personJoinContainerll;
    private TextView personJoinGroupNameTv;
    private TextView personJoinGroupTimeTv;
    private LinearLayout groupInviteJoinContainerll;
    private TextView groupInviteTimeTv;
    private TextView groupInviteFromTv;
    private LinearLayout btnContainerll;    //按钮容器
    private Button confirmBtn;
    private Button refuseBtn;
    private TextView invitedStatusTv;
    /**
     * This bean is changed locally after successful responses. Its user_status and manager_status
     * hold "0", "1" or "-1", which checkInviteStatus shows as pending, agreed and refused.
     */
    private GroupNoticeBean noticeBean;
    private String type;
    private String convId;

    /**
     * Puts the extras under "noticeBean" and "conv_id", the keys initView reads back. convId is
     * only used to open the group detail for type "0".
     */
    public static void open(Context context, GroupNoticeBean noticeBean, String convId){
        Intent intent=new Intent(context, ApplyJoinGroupActivity.class);
        intent.putExtra("noticeBean",noticeBean);
        intent.putExtra("conv_id",convId);
        context.startActivity(intent);
    }

    /**
     * Sets the request title; for types "0", "1" and "2", checkType in onResume replaces it with
     * the title for that type.
     */
    @Override
    public void initTitle() {
        title =  findView(R.id.title);
        title.setTitleContent("加群申请");
        registerTitleBack();
    }

    @Override
    public void initView() {
        setContentView(com.obdatro.kingbroker.R.layout.activity_apply_join_group);
        title =  findView(R.id.title);
        title.setTitleContent("加群申请");
        beInvitedContainerll =  findView(com.obdatro.kingbroker.R.id.ll_join_detail_info_container);
        iconIv =  findView(com.obdatro.kingbroker.R.id.iv_join_icon);
        nameTv =  findView(com.obdatro.kingbroker.R.id.iv_join_name);
        rightArrIv =  findView(com.obdatro.kingbroker.R.id.right_arrow);
        personJoinContainerll =  findView(com.obdatro.kingbroker.R.id.ll_person_message_container);
        personJoinGroupNameTv =  findView(com.obdatro.kingbroker.R.id.tv_person_join_group_name);
        personJoinGroupTimeTv =  findView(com.obdatro.kingbroker.R.id.tv_person_send_invitation_time);
        groupInviteJoinContainerll =  findView(com.obdatro.kingbroker.R.id.ll_group_message_container);
        groupInviteTimeTv =  findView(com.obdatro.kingbroker.R.id.tv_group_send_invitation_time);
        groupInviteFromTv =  findView(com.obdatro.kingbroker.R.id.tv_group_invite_people);
        btnContainerll =  findView(com.obdatro.kingbroker.R.id.ll_btn_container);
        confirmBtn =  findView(com.obdatro.kingbroker.R.id.btn_confirm);
        refuseBtn =  findView(com.obdatro.kingbroker.R.id.btn_refuse);
        invitedStatusTv =  findView(com.obdatro.kingbroker.R.id.tv_invite_status);
        // The activity itself is the click listener; onClick dispatches on the view id.
        beInvitedContainerll.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        refuseBtn.setOnClickListener(this);
        noticeBean = getIntent().getParcelableExtra("noticeBean");
        // Without a bean the screen closes at once. type stays null, so checkType in onResume
        // matches neither branch and changes nothing.
        if(noticeBean == null){
            finish();
            return;
        }
        convId = getIntent().getStringExtra("conv_id");
        type = noticeBean.type;
        // Both calls read only the bean, so it must be assigned before them.
        checkInviteStatus();
        refreshView(noticeBean);
    }

    public void refreshView(GroupNoticeBean noticeBean){
        // A non-empty avatar URL is loaded. Otherwise inv_type "1" gets the blue group head, "4"
        // the orange group head, and any other value the default avatar.
        if(noticeBean.avater != null && !StringUtil.isEmpty(noticeBean.avater)){
            ImageLoader.getInstance().displayImage(noticeBean.avater,iconIv, ImageUtils.getImageOption());
        }else{
            if("1".equals(noticeBean.inv_type)) {
                iconIv.setImageResource(com.obdatro.kingbroker.R.drawable.head_group_blue);
            }else if("4".equals(noticeBean.inv_type)){
                iconIv.setImageResource(com.obdatro.kingbroker.R.drawable.head_group_orange);
            }else{
                iconIv.setImageResource(com.obdatro.kingbroker.R.drawable.default_avatar);
            }

        }
        // For types "1" and "2" the name row shows the target user and the person block shows the
        // group name and time. For type "0" the name row shows the group and the group block shows
        // the inviter. Type "3" fills neither block.
        if(TYPE_GROUP.equals(type) || "2".equals(type)){
            nameTv.setText(noticeBean.tusername);
            personJoinGroupNameTv.setText(noticeBean.gname);
            personJoinGroupTimeTv.setText(noticeBean.inv_time);
        }else if(TYPE_PERSON.equals(type)){
            nameTv.setText(noticeBean.gname);
            groupInviteFromTv.setText(noticeBean.fusername);
            groupInviteTimeTv.setText(noticeBean.inv_time);
        }

        // The arrow appears only when both sides have agreed; the row stays clickable either way.
        if("1".equals(noticeBean.manager_status) && "1".equals(noticeBean.user_status)){
            rightArrIv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Type "0" opens the group by conversation id, types "1" and "2" open the target
            // user's profile, and type "3" does nothing.
            case com.obdatro.kingbroker.R.id.ll_join_detail_info_container:
                if(TYPE_PERSON.equals(type)){    //进入原来的群聊
                    GroupDetailActivity.open(this,convId);
                }else if(TYPE_GROUP.equals(type)  || "2".equals(type)){    //进入好友信息或者陌生人信息
                    FriendDetailActivity.open(this,noticeBean.t_user_client_id);
                }
                break;
            case com.obdatro.kingbroker.R.id.btn_confirm:
                // For type "0" the user answers their own invitation, sending their client id with
                // the group and invitation ids. Every other type goes through the manager call,
                // which also sends the target user's id.
                if(TYPE_PERSON.equals(type)){
                    FriendServerInterface.confirmGroupInvitation(
                            AGREE_INVITATION,
                            noticeBean.user_client_id,
                            noticeBean.gid,
                            noticeBean.invid,
                            new BrokerRequestUiCallback<AddFriendParser>() {
                                @Override
                                public void onRequestSuccessful(AddFriendParser response) {
                                    // Code 0 marks the user as in the group and accepted, redraws
                                    // the status, and closes the screen. Any other code shows the
                                    // server message, or a generic network error when there is
                                    // none. A failed request changes nothing on screen.
                                    if (response.getCode() == 0) {
                                        noticeBean.in_group = "1";
                                        noticeBean.user_status = "1";
                                        checkInviteStatus();
                                        finish();
                                    }else {
                                        if(response != null && response.getMsg() != null && !StringUtil.isEmpty(response.getMsg())){
                                            String msgStr = response.getMsg();
                                            UIUtil.toastShort(ApplyJoinGroupActivity.this,msgStr);
                                        }else{
                                            UIUtil.toastShort(ApplyJoinGroupActivity.this,getString(com.obdatro.kingbroker.R.string.network_internet_error));
                                        }
                                    }
                                }
                                @Override
                                public void onRequestFailed(ErrorMsg errorMsg) {
                                }
                            });

                }else{
                    FriendServerInterface.managerConfirmInvitation(
                            noticeBean.t_user_client_id,
                            noticeBean.user_client_id,
                            AGREE_INVITATION,
                            noticeBean.gid,
                            noticeBean.invid,
                            new BrokerRequestUiCallback<AddFriendParser>() {
                                @Override
                                public void onRequestSuccessful(AddFriendParser response) {
                                    // Same flow as the user branch, but the accepted flag is
                                    // written to manager_status, because a manager made the
                                    // decision.
                                    if (response.getCode() == 0) {
                                        noticeBean.in_group = "1";
                                        noticeBean.manager_status = "1";
                                        checkInviteStatus();
                                        finish();
                                    }else {
                                        if(response != null && response.getMsg() != null && !StringUtil.isEmpty(response.getMsg())){
                                            String msgStr = response.getMsg();
                                            UIUtil.toastShort(ApplyJoinGroupActivity.this,msgStr);
                                        }else{
                                            UIUtil.toastShort(ApplyJoinGroupActivity.this,getString(com.obdatro.kingbroker.R.string.network_internet_error));
                                        }
                                    }
                                }
                                @Override
                                public void onRequestFailed(ErrorMsg errorMsg) {
                                }
                            });
                }
                break;
            case com.obdatro.kingbroker.R.id.btn_refuse:
                if(TYPE_PERSON.equals(type)){
                    FriendServerInterface.confirmGroupInvitation(
                            REFUSE_INVITATION,
                            noticeBean.user_client_id,
                            noticeBean.gid,
                            noticeBean.invid,
                            new BrokerRequestUiCallback<AddFriendParser>() {
                                @Override
                                public void onRequestSuccessful(AddFriendParser response) {
                                    // A refusal only updates the status and keeps the screen open,
                                    // so the refused text and hidden buttons show at once.
                                    if (response.getCode() == 0) {
                                        noticeBean.user_status = "-1";
                                        checkInviteStatus();
                                    }else {
                                        if(response != null && response.getMsg() != null && !StringUtil.isEmpty(response.getMsg())){
                                            String msgStr = response.getMsg();
                                            UIUtil.toastShort(ApplyJoinGroupActivity.this,msgStr);
                                        }else{
                                            UIUtil.toastShort(ApplyJoinGroupActivity.this,getString(com.obdatro.kingbroker.R.string.network_internet_error));
                                        }
                                    }
                                }
                                @Override
                                public void onRequestFailed(ErrorMsg errorMsg) {
                                }
                            });

                }else{
                    FriendServerInterface.managerConfirmInvitation(
                            noticeBean.t_user_client_id,
                            noticeBean.user_client_id,
                            REFUSE_INVITATION,
                            noticeBean.gid,
                            noticeBean.invid,
                            new BrokerRequestUiCallback<AddFriendParser>() {
                                @Override
                                public void onRequestSuccessful(AddFriendParser response) {
                                    // Manager refusal: the refused value goes into manager_status
                                    // and the screen stays open.
                                    if (response.getCode() == 0) {
                                        noticeBean.manager_status = "-1";
                                        checkInviteStatus();
                                    }else {
                                        if(response != null && response.getMsg() != null && !StringUtil.isEmpty(response.getMsg())){
                                            String msgStr = response.getMsg();
                                            UIUtil.toastShort(ApplyJoinGroupActivity.this,msgStr);
                                        }else{
                                            UIUtil.toastShort(ApplyJoinGroupActivity.this,getString(com.obdatro.kingbroker.R.string.network_internet_error));
                                        }
                                    }
                                }
                                @Override
                                public void onRequestFailed(ErrorMsg errorMsg) {
                                }
                            });
                }
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the title and the visible detail block always follow the notice
        // type.
        checkType(type);
    }

    /**
     * Only one of the two detail blocks shows: the group block for an invitation ("0"), the person
     * block for requests ("1" or "2"). Other types leave the layout as it is.
     */
    private void checkType(String type) {
        if(TYPE_PERSON.equals(type)){
            title.setTitleContent("加群邀请");
            personJoinContainerll.setVisibility(View.GONE);
            groupInviteJoinContainerll.setVisibility(View.VISIBLE);

        }else if(TYPE_GROUP.equals(type) || "2".equals(type)){
            title.setTitleContent("加群申请");
            personJoinContainerll.setVisibility(View.VISIBLE);
            groupInviteJoinContainerll.setVisibility(View.GONE);
        }
    }

    /**
     * The guard skips the work before the views are bound or when there is no bean. Both the text
     * and the buttons start visible, and each status case then hides one of them. Example: type
     * "0" with user_status "1" and manager_status "0" hides the buttons and shows the
     * waiting-for-owner text. Type "1" with user_status "1" and manager_status "0" hides the text
     * and keeps the buttons for the manager.
     */
    private void checkInviteStatus(){
        if(noticeBean != null && btnContainerll != null && invitedStatusTv != null){
            invitedStatusTv.setVisibility(View.VISIBLE);
            btnContainerll.setVisibility(View.VISIBLE);
            if(TYPE_PERSON.equals(noticeBean.type)){
                // Pending on the user's side: only the buttons show.
                if("0".equals(noticeBean.user_status)){
                    invitedStatusTv.setVisibility(View.GONE);
                }else if("1".equals(noticeBean.user_status)){
                    btnContainerll.setVisibility(View.GONE);
                    if("-1".equals(noticeBean.manager_status)){
                        invitedStatusTv.setText("已拒绝该申请");
                    }else if("1".equals(noticeBean.manager_status)){
                        invitedStatusTv.setText("已同意该申请");
                    }else if("0".equals(noticeBean.manager_status)){
                        invitedStatusTv.setText("等待群主同意");
                    }
                }else if("-1".equals(noticeBean.user_status)){
                    invitedStatusTv.setText("已拒绝该申请");
                    btnContainerll.setVisibility(View.GONE);
                }
            }else if(TYPE_GROUP.equals(noticeBean.type) || "2".equals(noticeBean.type)){
                // For requests, a user_status of "0" leaves both the text and the buttons visible.
                if(!"0".equals(noticeBean.user_status)){
                    if("-1".equals(noticeBean.user_status)){
                        invitedStatusTv.setText("已拒绝该申请");
                        btnContainerll.setVisibility(View.GONE);
                    }else if("0".equals(noticeBean.manager_status)){
                        invitedStatusTv.setVisibility(View.GONE);
                        btnContainerll.setVisibility(View.VISIBLE);
                    }else if("1".equals(noticeBean.manager_status)){
                        invitedStatusTv.setText("已同意该申请");
                        btnContainerll.setVisibility(View.GONE);
                    }else if("-1".equals(noticeBean.manager_status)){
                        invitedStatusTv.setText("已拒绝该申请");
                        btnContainerll.setVisibility(View.GONE);
                    }
                }
            }else if("3".equals(noticeBean.type)){
                btnContainerll.setVisibility(View.GONE);
                invitedStatusTv.setVisibility(View.GONE);
            }
        }

    }
}
