/*
 * Shows one brokerage record passed in through the intent and lets the user cancel a pending
 * brokerage change. initViews reads the Parcelable record, and setData fills the avatar, date,
 * status with its colour, name and info text; the cancel button appears only when status is 2.
 * Tapping that button opens a confirm dialog whose right button posts the record id with the
 * token. On code 0 the first object of the reply's data array replaces mRecord and the screen is
 * redrawn through setData; on any other code the server message is toasted.
 */
package com.torvotra.broker.ui.me;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.bean.BrokerageRecord;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.Zlog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 佣金记录详情
 */
public class BrokerageRecordItemActivity extends BaseTitleActivity implements View.OnClickListener {
    private static final boolean DEBUG = true;
    private static final String TAG = BrokerageRecordItemActivity.class.getSimpleName();

    /**
     * Intent extra key under which the caller puts the BrokerageRecord to show.
     */
    public static final String INTENT_EXTRA_PARAM = "intent_brokerageRecord_itme_extra_parameter";
    private ImageView mRecordAvater;
    private Button btnCancelModify;
    private BrokerageRecord mRecord;


    @Override
    public void initViews() {
        setContentView(R.layout.act_brokerage_record_item_info);
        mRecordAvater = (ImageView) findViewById(R.id.img_brokerage_record_item_headicon);
        // getParcelableExtra returns null when the extra is missing, and setData then leaves every
        // view untouched.
        mRecord = (BrokerageRecord) getIntent().getParcelableExtra(INTENT_EXTRA_PARAM);
        setData(mRecord);
    }

    private void setData(BrokerageRecord record) {
        if (record != null) {
            if (DEBUG) {
                loge(record.toString());
            }
            ImageLoader.getInstance().displayImage(record.cUserAvater, mRecordAvater,
                    PhotoUtils.avatarImageOptions);
            setText(R.id.tv_brokerage_record_item_date, record.getRecentDate());
            setText(R.id.tv_brokerage_record_item_status, record.dspStatus);
            setTextColor(R.id.tv_brokerage_record_item_status, record.getStatusTextColor());
            setText(R.id.tv_brokerage_record_item_name, record.getCUserName());
            // The phone number field is always set to an empty string.
            setText(R.id.tv_brokerage_record_item_mobliephone, "");
            setText(R.id.tv_brokerage_record_item_info, record.getBrokergaeRecordInfo());
            // The button is looked up and given its listener on each setData call, so a redraw
            // after cancelling also updates its visibility.
            btnCancelModify = (Button) findViewById(R.id.btn_brokerage_record_cancel_modify);
            btnCancelModify.setOnClickListener(this);
            // Only status 2 offers the cancel action; after a successful cancel, a returned record
            // with any other status hides the button again.
            if (record.status == 2) {
                btnCancelModify.setVisibility(View.VISIBLE);
            } else {
                btnCancelModify.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleContent(R.string.brokerage_record_detail_title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_brokerage_record_cancel_modify:
                CustomAlertDialog.buildBy(this, R.string.mine_dialog_cancel_modify_brokerage_msg,
                        new CustomAlertDialog.CustomAlertDialogCallback() {
                            @Override
                            public void onLeftClick() {

                            }

                            @Override
                            public void onRightClick() {
                                doCancelModifyBrokerage();
                            }
                        }).show();
                break;
        }
    }

    /**
     * 取消修改佣金
     */
    private void doCancelModifyBrokerage() {
        JSONObject object = new JSONObject();
        final String uploadUrl = App.BASE_URL + "bcustomer/cancelbrokerageset";
        try {
            // putOpt leaves the key out when the value is null.
            object.putOpt("id", mRecord.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtil.addToken(object);
        App.doVolleyRequest(uploadUrl, object, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                log("onRequestSuc code=" + code + ", msg=" + msg + ", resultJObj=" + resultJObj
                        .toString());
                switch (code) {
                    case 0:
                        // optJSONArray and optJSONObject return null instead of throwing, so a
                        // missing or empty data array leaves the shown record as it was.
                        JSONArray arr = resultJObj.optJSONArray("data");
                        if (arr != null) {
                            JSONObject jObj = arr.optJSONObject(0);
                            if (jObj != null) {
                                mRecord = BrokerageRecord.fromJson(jObj);
                                setData(mRecord);
                            }
                        }
                        break;
                    default:
                        UIUtil.toastShort(BrokerageRecordItemActivity.this, msg);
                        break;
                }


            }

            @Override
            public void onRequestFail(VolleyError error) {
            }
        });
    }


    /**
     * Overloads: this one takes literal text and the one further down takes a string resource id;
     * both cast the found view to TextView.
     */
    protected void setText(int resId, String text) {
        ((TextView) findViewById(resId)).setText(text);
    }

    protected void setTextColor(int resId, int color) {
        ((TextView) findViewById(resId)).setTextColor(color);
    }

    protected void setText(int resId, int strId) {
        ((TextView) findViewById(resId)).setText(strId);
    }


    private static void log(String msg) {
        if (DEBUG) {
            Zlog.d(TAG, msg);
        }
    }

    private static void loge(String msg) {
        if (DEBUG) {
            Zlog.et(TAG, msg);
        }
    }


}
