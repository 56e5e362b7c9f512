/*
 * Prompts the user to install an app upgrade from a URL given as an extra, and optionally forces
 * the upgrade. Accepting shows a DownloadDialog, clears the upgrade URL and version stored on App,
 * and posts CheckEvent(0, 1) on EventBus. Declining closes the screen and posts CheckEvent(0, 2).
 * Between onStart and onStop, a broadcast receiver feeds progress values into the DownloadDialog
 * and closes the screen at 100. onDestroy dismisses whichever dialogs exist and resets App's
 * upgrading flag.
 */
package com.torvotra.broker.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.torvotra.broker.app.App;
import com.torvotra.broker.service.CheckEvent;
import com.torvotra.broker.ui.base.BaseActivity;
import com.torvotra.broker.upgrade.DownloadDialog;
import com.torvotra.broker.upgrade.UpgradeHelper;

import de.greenrobot.event.EventBus;

public class UpdateAppActivity  extends BaseActivity {
    /**
     * Extra keys read by onCreate, which expects the intent's extras bundle to be present.
     */
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_FORCE_UPDATE = "KEY_FORCE_UPDATE";

    private DownloadDialog progressDlg;
    private Dialog upgradeAlertDialog;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getExtras().getString(KEY_URL);
        // A missing KEY_FORCE_UPDATE counts as an optional update.
        final boolean forceUpdate = getIntent().getExtras().getBoolean(KEY_FORCE_UPDATE, false);

        final UpgradeHelper upgradeHelper = new UpgradeHelper();
        upgradeAlertDialog = upgradeHelper.showUpgradeDialog(this, url, forceUpdate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownProgress(forceUpdate);
                // Once the user accepts, the pending upgrade URL and version on App are cleared.
                App.getApp().setAppUpgradeUrl(null);
                App.getApp().setAppNewVersion(null);
                EventBus.getDefault().post(new CheckEvent(0, 1));
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On decline, the screen closes and listeners are told through a CheckEvent with
                // second argument 2 instead of 1.
                finish();
                EventBus.getDefault().post(new CheckEvent(0, 2));
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (upgradeAlertDialog != null) {
            upgradeAlertDialog.dismiss();
        }
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
        super.onDestroy();
        // The upgrading flag is reset on every destroy path: after accepting, declining, or
        // closing at 100 percent.
        App.getApp().setIsUpgrading(false);
    }

    @Override
    protected void initViews() {

    }

    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the update-progress action is handled; any other action is ignored.
            if ("com.obdatro.kingbroker.update.progress".equals(action)) {
                // Progress that arrives before the user has accepted is dropped, because no
                // DownloadDialog exists yet.
                if (progressDlg == null) {
                    return;
                }
                int data = intent.getIntExtra("data", 0);
                progressDlg.setProgress(data);
                // For example, data 42 only moves the bar, while data 100 closes both the dialog
                // and the screen.
                if (data == 100) {
                    progressDlg.dismiss();
                    finish();
                }
            }
        }

    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop, so progress broadcasts
        // sent while the screen is stopped are not received.
        registerBroadcast();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcast();
    }

    /**
     * 注册服务通知
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obdatro.kingbroker.update.progress");
        // From API 33 an export flag is required for this kind of registration;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(serviceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(serviceReceiver, intentFilter);
        }
    }

    /**
     * 反注册
     */
    private void unregisterBroadcast() {
        if (serviceReceiver != null) {
            UpdateAppActivity.this.unregisterReceiver(serviceReceiver);
        }
    }

    private void showDownProgress(boolean forceUpdate) {
        // The DownloadDialog is created only once the user has accepted, which is why the receiver
        // checks it for null.
        progressDlg = new DownloadDialog(this);
        if (forceUpdate) {
            progressDlg.setButton(null);
        }
        progressDlg.show();
    }
}
