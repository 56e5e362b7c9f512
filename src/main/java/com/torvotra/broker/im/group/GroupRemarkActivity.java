/*
 * Edits one text attribute of a group conversation: its name, its alias or its notice. The "type"
 * extra that open() passes, along with the starting text and the conversation id, picks which one.
 * initView reads the extras, then shapes the field and its counter for that type. initTitle wires
 * a save action that posts the trimmed text to the group update endpoint. On success the local
 * conversation cache is updated, a ConversationChangedEvent is posted and the screen finishes with
 * RESULT_OK; otherwise a toast shows the server or network message.
 */
package com.torvotra.broker.im.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.avoscloud.leanchatlib.event.ConversationChangedEvent;
import com.avoscloud.leanchatlib.utils.AVIMConversationCacheUtils;
import com.avoscloud.leanchatlib.utils.ChatConstants;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitle;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.util.NetUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRemarkActivity extends OldBaseActivity implements TextWatcher {

  private TextView typeTv;
  private EditText remarkTv;
  private TextView lengthTv;

  private String remark;
  private String conversationId;

  private int type;
  /**
   * Values for the "type" extra; getIntentData falls back to GROUP_NAME when the extra is absent,
   * and addRemark maps 99, 100 and 101 to server codes 1, 2 and 3.
   */
  public static int GROUP_NAME = 99;
  public static int GROUP_REMARK = 100;
  public static int GROUP_NOTICE = 101;

  public static void open(GroupDetailActivity activity, String defaultRemark,
      String conversationId, int type) {
    Intent i = new Intent(activity, GroupRemarkActivity.class);
    i.putExtra("default_remark", defaultRemark);
    i.putExtra(ChatConstants.CONVERSATION_ID, conversationId);
    i.putExtra("type", type);
    // Request code 258 lets the group detail screen recognise this result, which is RESULT_OK only
    // after a successful save.
    activity.startActivityForResult(i, 258);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before super.onCreate, so it already exists if the base class looks up
    // views during its own onCreate.
    setContentView(R.layout.activity_group_remark);
    super.onCreate(savedInstanceState);
  }

  @Override public void initView() {
    typeTv = (TextView) findView(R.id.tv_type);
    remarkTv = (EditText) findView(R.id.group_remark);
    lengthTv = (TextView) findView(R.id.group_remark_length);

    // The watcher is attached before the preset text is applied below, so afterTextChanged runs
    // for that text and the counter starts at its real length.
    remarkTv.addTextChangedListener(this);
    // Must run before the type checks below, which read the type field it fills.
    getIntentData();

    if (type == GROUP_NAME) {
      typeTv.setText("名称");
    } else if (type == GROUP_REMARK) {
      typeTv.setText("群别名");
    } else if (type == GROUP_NOTICE) {
      typeTv.setText("公告");
    }

    // Only the notice gets several lines and a 100-character input filter; the other types stay
    // single-line, and their counter text comes from afterTextChanged.
    if (type == GROUP_NOTICE) {
      remarkTv.setSingleLine(false);
      remarkTv.setLines(7);
      remarkTv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
      lengthTv.setText("0/100");
    } else {
      remarkTv.setSingleLine(true);
    }
    if (!TextUtils.isEmpty(remark)) {
      remarkTv.setText(remark);
      // Puts the cursor after the preset text so typing continues at the end.
      remarkTv.setSelection(remarkTv.getText().length());
    }
  }

  private void getIntentData() {
    remark = getIntent().getStringExtra("default_remark");
    conversationId = getIntent().getStringExtra(ChatConstants.CONVERSATION_ID);
    type = getIntent().getIntExtra("type", GROUP_NAME);
  }

  @Override public void initTitle() {
    BaseTitle title = (BaseTitle) findView(R.id.group_remark_title);
    if (type == GROUP_NAME) {
      title.setTitleContent("群组名称");
    } else if (type == GROUP_REMARK) {
      title.setTitleContent("群别名");
    } else if (type == GROUP_NOTICE) {
      title.setTitleContent("群组公告");
    }
    registerTitleBack();
    title.setRightText("保存");
    title.setRightOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Trimming makes whitespace-only input count as empty, so it shows the prompt and sends no
        // request.
        String rmk = remarkTv.getText().toString().trim();
        if (TextUtils.isEmpty(rmk)) {
          Toast.makeText(GroupRemarkActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
        } else {
          addRemark(rmk);
        }
      }
    });
  }

  private void addRemark(final String rmk) {

    // If type matches none of the three constants, the code stays 1.
    int type_ = 1;// 1代表改群名称  2代表群备注  3代表群公告
    if (type == GROUP_NAME) {
      type_ = 1;
    } else if (type == GROUP_REMARK) {
      type_ = 2;
    } else if (type == GROUP_NOTICE) {
      type_ = 3;
    }

    // The loading dialog is dismissed in both callbacks, whatever the outcome.
    this.showLoadingDialog();
    JSONObject jo = new JSONObject();
    NetUtil.addToken(jo);
    String requestUrl = App.IM_URL + "group/updategroup";
    // A JSONException here is only printed, and the request is still sent with whatever fields
    // were added.
    try {
      jo.put("content", rmk);
      jo.put("gid", conversationId);
      jo.put("type", type_);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    App.doVolleyRequest(requestUrl, jo, new BaseRequestListener() {
      @Override public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
        dismissLoadingDialog();
        // Code 0 is success; any other code keeps the screen open and shows the server message.
        if (code == 0) {

          setResult(RESULT_OK);

          // Only name and alias are written to the local cache; a notice change just posts the
          // event.
          if (type == GROUP_NAME) {
            AVIMConversationCacheUtils.setGroupName(conversationId, rmk);
          } else if (type == GROUP_REMARK) {
            AVIMConversationCacheUtils.setGroupDisplayName(conversationId, rmk);
          }
          EventBus.getDefault().post(new ConversationChangedEvent(conversationId));
          finish();
        } else {
          Toast.makeText(GroupRemarkActivity.this, msgStr, Toast.LENGTH_SHORT).show();
        }
      }

      @Override public void onRequestFail(VolleyError error) {
        dismissLoadingDialog();
        Toast.makeText(GroupRemarkActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
      }
    });
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  /**
   * Keeps the counter in step with the field, e.g. typing "hello" shows "5/100" for a notice and
   * "5/20" for the other types, and clearing the field shows "0/100" or "0/20".
   */
  @Override public void afterTextChanged(Editable s) {
    if (s != null && s.length() > 0) {
      if (type == GROUP_NOTICE) {
        lengthTv.setText(s.length() + "/100");
      } else {
        lengthTv.setText(s.length() + "/20");
      }
    } else {
      if (type == GROUP_NOTICE) {
        lengthTv.setText("0/100");
      } else {
        lengthTv.setText("0/20");
      }
    }
  }
}
