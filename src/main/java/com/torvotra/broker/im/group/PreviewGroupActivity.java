/*
 * Shows a read-only preview of a group given its conversation id. onCreate sets up the title and
 * views, then initMyData posts the id and token to the group details endpoint. On response code 0
 * it stores fields from the "data" object and an optional "portfolio" object, then initViews
 * renders the avatar, name, notice and portfolio gain. A failed request finishes the activity,
 * while a non-zero code leaves the views unfilled.
 */
package com.torvotra.broker.im.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avoscloud.leanchatlib.utils.ChatConstants;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.ImageUtils;
import com.torvotra.broker.util.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewGroupActivity extends OldBaseActivity {

  private ImageView groupAvatar;
  private TextView groupName;
  private TextView groupNotice;
  private TextView groupPortfolio;
  private String conversationId;

  private String gimage;
  private int status;
  private String gname;
  private String gdesc;
  private String portfolioId;
  private double total_gain;
  private String portfolioName;
  private CharSequence totalGain;

  public static void open(Context context, String conversationId) {
    Intent i = new Intent(context, PreviewGroupActivity.class);
    i.putExtra(ChatConstants.CONVERSATION_ID, conversationId);
    context.startActivity(i);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_preview_group);
    registerTitleBack();
    setScreenTitle(getString(R.string.group_detail_title));
    groupAvatar = (ImageView) findViewById(R.id.iv_pre_group_avatar);
    groupName = (TextView) findViewById(R.id.tv_pre_group_name);
    groupNotice = (TextView) findViewById(R.id.tv_pre_group_notice);
    groupPortfolio = (TextView) findViewById(R.id.tv_pre_group_portfolio);
    conversationId = getIntent().getStringExtra(ChatConstants.CONVERSATION_ID);
    // The views are filled only later, from the request callback; until then they show the layout
    // defaults.
    initMyData();
  }

  public void initMyData() {
    JSONObject params = new JSONObject();
    NetUtil.addToken(params);
    try {
      params.put("gid", conversationId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String requestUrl = App.IM_URL + "group/showdetails";
    App.doVolleyRequest(requestUrl, params, new BaseRequestListener() {
      @Override public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
        if (code == 0) {
          // The opt readers give "" or 0 for missing keys, and optDouble gives NaN for a missing
          // total_gain.
          JSONObject object = resultJObj.optJSONObject("data");
          gimage = object.optString("gimage");
          status = object.optInt("status");
          gname = object.optString("gname");
          gdesc = object.optString("gdesc");
          JSONObject portfolio = object.optJSONObject("portfolio");
          // Without a portfolio object, portfolioId stays null, and initViews then skips the
          // portfolio line.
          if (portfolio != null) {
            portfolioId = portfolio.optString("portfolioId");
            total_gain = portfolio.optDouble("total_gain");
            portfolioName = portfolio.optString("name");
          }
          initViews();
        }
      }

      @Override public void onRequestFail(VolleyError error) {
        finish();
      }
    });
  }

  private void initViews() {

    // A remote image is used when gimage is non-empty; otherwise the background colour depends on
    // status, blue for 1 and orange for any other value.
    if (!TextUtils.isEmpty(gimage)) {
      ImageLoader.getInstance()
          .displayImage(gimage, groupAvatar, ImageUtils.getSelfGroupImageOptions());
    } else {
      if (status == 1) {
        groupAvatar.setBackgroundResource(R.drawable.head_group_blue);
      } else {
        groupAvatar.setBackgroundResource(R.drawable.head_group_orange);
      }
    }
    groupAvatar.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

      }
    });

    groupName.setText(gname);
    groupNotice.setText(gdesc);

    // Colours the gain by its sign: e.g. a positive total_gain shows the name followed by " +" and
    // the formatted value in red, a negative one shows it in green without the added plus, and
    // exactly 0 gives plain text. A NaN gain matches none of the three branches, so the line stays
    // empty.
    if (!TextUtils.isEmpty(portfolioId)) {

      String totalGain = Arith.valueOfPercentage(total_gain);
      if (total_gain > 0) {
        groupPortfolio.setText(Html.fromHtml(
            portfolioName + "<FONT COLOR=\"#f24957\"> +" + totalGain + "</FONT></BODY>"));
      } else if (total_gain < 0) {
        groupPortfolio.setText(Html.fromHtml(
            portfolioName + "<FONT COLOR=\"#1dbf60\"> " + totalGain + "</FONT></BODY>"));
      } else if (total_gain == 0) {
        groupPortfolio.setText(portfolioName + " " + totalGain);
      }
    }
  }
}
