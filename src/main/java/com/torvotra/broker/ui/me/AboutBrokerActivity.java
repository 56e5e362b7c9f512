/*
 * Runs an about screen. It wires every item's click to this activity, fills in the service phone,
 * the installed version and any pending-update badge, and shows one item only for a user status of
 * 4. onClick dispatches by view id to web pages, a dial dialog, the update screen or the app-store
 * page. The upgrade URL read in setNewVersion is kept in a field, and toUpdate later uses it to
 * decide whether an update screen or an up-to-date notice appears.
 */
package com.torvotra.broker.ui.me;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.UpdateAppActivity;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.common.webview.WebViewActivity;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.PhoneUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutBrokerActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView itemBroker ;
    private TextView item1 ;
    private TextView item2 ;
    private TextView version ;
    private TextView contactUsTv;
    private TextView itemAboutObdatro;
    private ImageView newVersion;
    private TextView newVersionTv ;
    private TextView toMarket ;

    private LinearLayout update;
    /**
     * Upgrade URL from App, read in setNewVersion; an empty or null value means no update is
     * offered.
     */
    private String url;
    /**
     * Read once in initViews and reused both for the contact label and for the number dialed from
     * the dialog.
     */
    private String phone;

    private static final String TAG = "AboutBrokerActivity";

    @Override
    public void initViews() {
        setContentView(R.layout.act_mine_about_broker);
        itemBroker = (TextView)findViewById(R.id.about_broker_items_broker);
        itemBroker.setOnClickListener(this);
        item1 = (TextView)findViewById(R.id.about_broker_items_itme1);
        item1.setOnClickListener(this);
        item2 = (TextView)findViewById(R.id.about_broker_items_item2);
        item2.setOnClickListener(this);
        contactUsTv = (TextView) findView(R.id.about_broker_items_contact_us);
        contactUsTv.setOnClickListener(this);
        itemAboutObdatro = (TextView) findView(R.id.about_obdatro);
        itemAboutObdatro.setOnClickListener(this);
        update = (LinearLayout)findView(R.id.ll_update);
        update.setOnClickListener(this);
        newVersion = (ImageView)findView(R.id.iv_new_version);
        newVersionTv = (TextView)findView(R.id.tv_new_version);
        toMarket = (TextView)findView(R.id.tv_tomarket);
        toMarket.setOnClickListener(this);
        phone = App.getApp().getServicePhoneNum();
        contactUsTv.setText(StringUtil.getString(R.string.we_phone,phone));
        version = (TextView)findViewById(R.id.about_broker_version);
        setVersion();
        setNewVersion();
        // getUserInfo can throw JSONException; in that case item2 keeps the visibility it has in
        // the layout.
        try {
            JSONObject jobj = UserInfoHelper.getUserInfo();
            // optInt returns 0 when status is absent, so a missing status hides item2.
            int status = jobj.optInt("status");
            if(status == 4){
                item2.setVisibility(View.VISIBLE);
            }else{
                item2.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setVersion() {
        version.setText("版本:"+getVersion());
    }


    /**
     * Reads the versionName of this package from PackageManager; any exception falls back to the
     * string 0.
     */
    public String getVersion() {
        String version = null ;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "0" ;
        }
        return version;
    }
    /**
     * Only ever makes the badge views visible and never hides them. The icon needs a non-empty
     * url, and the text also needs a non-empty version string.
     */
    private void setNewVersion(){
        url = App.getApp().getAppUpgradeUrl();
        String newVersionInfo = App.getApp().getAppNewVersion();
        if(!TextUtils.isEmpty(url)){
            newVersion.setVisibility(View.VISIBLE);

            if(!TextUtils.isEmpty(newVersionInfo)){
                newVersionTv.setVisibility(View.VISIBLE);
                newVersionTv.setText(newVersionInfo);
            }
        }
    }
    @Override
    public void initTitle() {
        setTitleContent(R.string.about_broker_title);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        XLog.d(TAG,"onClick() id="+id);
        // Ids not matched below only produce a warning log.
        switch (id){
            case R.id.about_broker_items_broker :
                // The three static-page items differ only in the title and the parameter string
                // taken from resources, and both are passed to openWebUIActivity.
                openWebUIActivity(getResources().getString(R.string.about_broker_broker),getResources().getString(R.string.about_broker_broker_url)) ;
                break;
            case R.id.about_broker_items_itme1 :
                openWebUIActivity(getResources().getString(R.string.about_broker_item_text1),getResources().getString(R.string.about_broker_item_text1_url)) ;
                break;
            case R.id.about_broker_items_item2 :
                openWebUIActivity(getResources().getString(R.string.about_broker_item_text2),getResources().getString(R.string.about_broker_item_text2_url)) ;
                break;
            case R.id.about_obdatro:
                WebViewActivity.start(this, App.IM_URL+"webclient/about", "了解九州证券");
                break;
            case R.id.about_broker_items_contact_us:
                // A single-select dialog with one option, the service number; tapping it dials
                // through PhoneUtil.
                DialogBuilder builder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);
                builder.addOption(new DialogBuilder.OptionItem(phone, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneUtil.makeCall(AboutBrokerActivity.this,phone);
                    }
                }));
                Dialog dialog = builder.done();
                dialog.show();
                break;
            case R.id.ll_update:
                toUpdate();
                break;
            case R.id.tv_tomarket:
                toMarket();
                break;
            default:
                XLog.w(TAG, "onClick() not found the view=" + view);

        }
    }
    /**
     * Uses the url field cached by setNewVersion rather than asking App again.
     */
    public void toUpdate(){
        if(!TextUtils.isEmpty(url)){
            Intent i = new Intent(this, UpdateAppActivity.class);
            i.putExtra("KEY_URL", url);
            i.putExtra("KEY_FORCE_UPDATE", false);
            // With NEW_TASK and SINGLE_TOP, a second launch while the update screen is already on
            // top reuses that instance instead of stacking another.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        } else {
            // With no url, only a centered notice is shown, and setLeftButton is given an empty
            // label.
            CustomAlertDialog.buildBy(this,
                    "您当前已经是最新版本。",null)
                    .setMessageContentIsCenter(true)
                    .setLeftButton("").show();

        }
    }

    /**
     * The market scheme is handled only if some app-store app is installed; otherwise
     * startActivity throws ActivityNotFoundException and a short toast is shown instead.
     */
    public void toMarket() {
        try {
            Uri uri = Uri.parse("market://details?id="+getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            UIUtil.toastShort(this, "您还没有安装应用市场软件");
        }
    }

    /**
     * Every page goes to the same fixed endpoint; the page-specific value travels in title_params,
     * with the visible title as a separate extra.
     */
    protected void openWebUIActivity(String title,String params){
        Intent intent=new Intent(this,PostWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", App.BASE_URL + "sysstatic/getonepage");
        intent.putExtra("title_params", params);
        startActivity(intent);
    }

}
