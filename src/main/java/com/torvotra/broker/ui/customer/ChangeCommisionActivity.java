/*
 * Lets a broker change one customer's commission rate, which is entered and shown in units of one
 * ten-thousandth. onCreate takes the rate limits from the User passed under KEY_USER, and the
 * current rate and ids from that user's first Fund; lengthfilter keeps the edit box to one decimal
 * place. onClick turns the text into a fraction, checks it against the limits with compare, asks
 * for confirmation, and postConfig sends the rounded value to the server. onCreate and onClick
 * share curCommision, and onClick overwrites it with each parse.
 */
package com.torvotra.broker.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.db.model.Fund;
import com.torvotra.broker.db.model.User;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.me.BrokerageRecordActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.UIUtil;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class ChangeCommisionActivity extends BaseTitleActivity implements View.OnClickListener{

	public static final String KEY_USER = "cuser";
	/**
	 * 当前佣金
	 */
	private double curCommision = 0.001f;
	/**
	 * 最大佣金比
	 */
	private double maxCommision = 0.003f;
	/**
	 * 最小佣金比
	 */
	private double minCommision = 0.00025f;
	/**
	 * 输入显示当前佣金的编辑框
	 */
	private EditText etCommision;
	/**
	 * 显示当前佣金的TextView
	 */
	private TextView currentZnTv;
	/**
	 * 确定按钮
	 */
	private Button confirmBtn;
	
	private String customerMobilePhone;
	private String custId;
	private String userId;

	static final private int DECIMAL_DIGITS = 1;//小数位数设置为1

	private TextView tvNextTime;
	private String strNextTime;

    private User cUser;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {  		
		super.onCreate(savedInstanceState);

        cUser = (User) getIntent().getSerializableExtra(KEY_USER);
        // Without a User the default limits stay and both ids stay null, so onClick never reaches
        // the confirmation dialog.
        if (cUser != null){
            customerMobilePhone = cUser.getMobilephone();
            maxCommision = cUser.getMaxCommission();
            minCommision = cUser.getMinCommission();
			List<Fund> funds = cUser.getFundList();
			if (funds != null && funds.size() > 0) {
                // Only the first fund is read; its ids identify the account sent by postConfig.
                Fund fund = funds.get(0);
                curCommision = fund.getCommission();
				custId = fund.getCust_id();
				userId = fund.getC_user_id();
				strNextTime = fund.getNext_set_time();
			}
        }
		currentZnTv = (TextView) findViewById(R.id.change_commision_current_zn);
        // Converts the fraction to per-ten-thousand and rounds half up to one place, e.g. 0.00025
        // becomes 2.5.
        currentZnTv.setText(getExactStringValue((double)(curCommision * 10000), 1));
		etCommision = (EditText) findViewById(R.id.change_commision_et_commision);
        etCommision.setText(getExactStringValue((double)(curCommision * 10000), 1));
		// Places the cursor after the prefilled text.
		etCommision.setSelection(etCommision.getText().toString().length());
		etCommision.setFilters(new InputFilter[]{lengthfilter});
		confirmBtn = (Button) findViewById(R.id.confirm_modify);
		confirmBtn.setOnClickListener(this);
		
		tvNextTime = (TextView) findViewById(R.id.tv_next_time);
		// The hint for the next allowed change is hidden when the fund gives no time.
		if (!TextUtils.isEmpty(strNextTime)) {
			tvNextTime.setText("下次可修改时间：" + strNextTime);
		} else {
			tvNextTime.setVisibility(View.GONE);
		}
	}
	

	@Override
	protected void initViews() {
		setContentView(R.layout.change_commision_activity);
	}


	@Override
	protected void initTitle() {
		setTitleContent("佣金调整");
	}
	

	/**
	 * Parses per-ten-thousand text into a fraction: "2.5" gives 0.00025; empty or non-numeric text
	 * gives -1, which lies below any non-negative minimum and so fails the range check in onClick.
	 */
	public static double stringToFloat(String znData){
		try {
			return !TextUtils.isEmpty(znData) ? Double.valueOf(znData)/10000 : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	

	@Deprecated
	private static String getCommissionInZn(float commision){
		String znC;
		if(0.001<=commision&&commision<0.01)
			znC ="千分之"+getExactValue(commision*1000, 1);
		else if(0<commision && commision <0.001){
			znC ="万分之"+getExactValue(commision*10000, 1);
		}else{
			znC ="万分之0";
		}
		return znC;
	}

	/**
	 * Rounds half up to length places, starting from the exact binary value of data; if BigDecimal
	 * rejects data (NaN or infinity) the result is zero at that scale.
	 */
	private static BigDecimal getExactValue(double data,int length){
		BigDecimal bigDecimal;
		try{
			bigDecimal = new BigDecimal(data).setScale(length, BigDecimal.ROUND_HALF_UP);
		}catch(Exception e){
			e.printStackTrace();
			bigDecimal = new BigDecimal(0).setScale(length, BigDecimal.ROUND_HALF_UP);
		}
		return bigDecimal;
	}

	/**
	 * Same rounding as getExactValue, returned as text for display.
	 */
	public static String getExactStringValue(double data,int length){
		BigDecimal bigDecimal;
		try{
			bigDecimal = new BigDecimal(data).setScale(length, BigDecimal.ROUND_HALF_UP);
		}catch(Exception e){
			e.printStackTrace();
			bigDecimal = new BigDecimal(0).setScale(length, BigDecimal.ROUND_HALF_UP);
		}
		return bigDecimal.toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 设置客户佣金接口
	 * @param commision
	 */
	private void postConfig(String commision){
		JSONObject jo = new JSONObject();
		// A failure while filling the JSON is only printed; the request is still sent with the
		// fields set so far.
		try {
			NetUtil.addToken(jo);
			jo.put("customerMobilephone", customerMobilePhone);
			jo.put("custId", custId);
			jo.put("cUserId", userId);
			jo.put("brokerage", commision);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String url = App.BASE_URL + "bcustomer/setbrokerage";
        App.getApp().doVolleyRequest(url, jo, new BaseRequestListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onRequestSuc(int status, String msg, JSONObject json) {
				// Status codes are handled only while isAlive is true: 0 closes the screen, 2
				// offers a dialog whose right button opens BrokerageRecordActivity, and any other
				// code shows the server message.
				if (isAlive) {
					if (status == 0) {
						UIUtil.toastShort(ChangeCommisionActivity.this, "设置佣金成功");
						finish();
					} else if (status == 2) {
                        final CustomAlertDialog dlg = CustomAlertDialog.buildBy(ChangeCommisionActivity.this,msg, new CustomAlertDialog.CustomAlertDialogCallback() {
                            @Override
                            public void onRightClick() {
                                Intent intent = new Intent(ChangeCommisionActivity.this, BrokerageRecordActivity.class);
                                startActivity(intent);
                            }
                            @Override
                            public void onLeftClick() {
                            }
                        });
                        dlg.setRightButton("去处理");
                        dlg.show();
					} else {
						UIUtil.showToastDialog(ChangeCommisionActivity.this, msg);
					}
				}
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.toastShort(ChangeCommisionActivity.this,
                        "设置佣金失败" + error.getMessage());
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.confirm_modify:
			String maxConsiderationStr = etCommision.getText().toString().trim();
			// Becomes -1 for empty or non-numeric input.
			curCommision = stringToFloat(maxConsiderationStr);

			// Rounds to five places before the float comparison, so "2.5" becomes 0.00025000.
			BigDecimal bigDecimal = getExactValue(curCommision, 5);
			float fValue = bigDecimal.floatValue();

			// Rejects rates above maxCommision or below minCommision; a rate equal to a limit
			// passes because compare is strict. The toast text is fixed and does not follow the
			// limits read from the User.
			if(compare(fValue, (float)maxCommision) ||
					compare((float)minCommision, fValue)){
				UIUtil.toastShort(this, "佣金比例最大为万分之30，最小为万分之2.5");
			} else{
				// Both ids are set only inside the cUser check in onCreate, so cUser is non-null
				// here; without them the tap does nothing.
				if (custId != null && userId != null){
					// The message shows the typed text, not the rounded value.
					String msg = "<html>客户接受调整后，需要分公司/营业部审核，审核通过后，佣金比例将于下一个交易日生效。你确定将"+cUser.getTruename()+"的佣金调整为<font color=red>" + 
									"万分之"+maxConsiderationStr
                            + "</font>吗？"+"<html>";
                    final CustomAlertDialog dlg = CustomAlertDialog.buildBy(this,Html.fromHtml(msg),new CustomAlertDialog.CustomAlertDialogCallback() {
                        @Override
                        public void onRightClick() {
                            // Posts the rounded scale-5 decimal, not the typed text.
                            postConfig(bigDecimal.toString());
                        }
                        @Override
                        public void onLeftClick() {
                        }
                    });
                    dlg.show();
				}
			}
			break;
		}
		
	}

	/**
	 * Scales both values by 100000 and truncates them to int before the strict comparison, so only
	 * the first five decimal places count.
	 */
	public boolean compare(float compareValue, float base) {
		int newcompareValue = (int)(compareValue * 100000);
		int newbase = (int)(base * 100000);
		return newcompareValue > newbase ? true : false;
    }

	/**
	 * Keeps the digits after the point to DECIMAL_DIGITS by trimming the inserted text. With "2."
	 * in the box, split drops the empty trailing part, so typing "5" passes; with "2.5" in the
	 * box, dotValue has length 1, diff is 1, and a single typed character is cut to empty.
	 */
	InputFilter lengthfilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// 删除等特殊字符，直接返回
			if ("".equals(source.toString())) {
				// Returning null accepts the change as typed.
				return null;
			}
			String dValue = dest.toString();
			String[] splitArray = dValue.split("\\.");
			if (splitArray.length > 1) {
				String dotValue = splitArray[1];
				int diff = dotValue.length() + 1 - DECIMAL_DIGITS;
				if (diff > 0) {
					return source.subSequence(start, end - diff);
				}
			}
			return null;
		}
	};


}
