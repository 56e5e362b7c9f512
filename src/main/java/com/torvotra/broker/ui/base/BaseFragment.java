/*
 * Base fragment with a lazily created Handler for posts and messages, a reusable loading dialog,
 * and ordered init hooks. It also gives pager visibility callbacks, deferred intent delivery and
 * toast helpers. An intent passed to setNewIntent waits for the next onResume and goes to
 * onNewIntent once.
 */
package com.torvotra.broker.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;

import org.json.JSONObject;

/**
 * 说明: 基类Fragment
 */
public class BaseFragment extends Fragment implements View.OnClickListener{

	private ProgressDlg progressDlg;
	protected boolean isVisible;
	private Intent newIntent;

    @Deprecated
    protected View mParent;

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
    return (T) getView().findViewById(id);
}

    private Handler mHandler = null;

    /**
     * Created on first call and reused; a no-argument Handler attaches to the looper of the thread
     * that creates it, and each message it receives goes to handleMainMessage.
     */
    private Handler getMainHandler() {
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    handleMainMessage(msg);
                }
            };
        }
        return mHandler;
    }

    protected void handleMainMessage(Message msg) {
    }

    protected void mainPost(Runnable r) {
        getMainHandler().post(r);
    }

    protected void mainPostDelayed(Runnable r, long delayMillis) {
        getMainHandler().postDelayed(r, delayMillis);
    }

    protected void sendMainMessage(Message msg) {
        getMainHandler().sendMessage(msg);
    }

    protected void sendMainMessageDelayed(Message msg, long delayMillis) {
        getMainHandler().sendMessageDelayed(msg, delayMillis);
    }

    protected Message obtainMessage(int what) {
        return obtainMessage(what, null);
    }

    /**
     * Taking the message from this handler makes it the target, so a plain sendToTarget() also
     * reaches handleMainMessage.
     */
    protected Message obtainMessage(int what, Object obj) {
        return getMainHandler().obtainMessage(what, obj);
    }

	/**
	 * One dialog per fragment, built on first call with a fixed loading text; the isShowing check
	 * keeps repeat calls from showing it twice.
	 */
	protected void showLoadingDialog() {
		if (progressDlg == null) {
			progressDlg = new ProgressDlg(getActivity());
			progressDlg.setMessage("加载中...");
		}

		if (!progressDlg.isShowing()) {
			progressDlg.show();
		}
	}

	protected void dismissLoadingDialog() {
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.dismiss();
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity is created, so the hooks can look up views; order is title, then
        // views, then values.
        initTitle();
        initView();
        initValue();
    }

    public void initTitle(){}

    public void initView(){}

    public void initValue(){}

	@Override
	public void onClick(View v) {

	}

	// ----------------------------------------------------
	// 子类viewpager界面可见性处理
	// ----------------------------------------------------
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// lazyLoad runs on every switch to visible, not only the first, so overrides must tolerate
		// repeat calls.
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	protected void onVisible() {
		lazyLoad();
	}

	protected void lazyLoad() {

	}

	protected void onInvisible() {

	}

    public void setNewIntent(Intent intent){
        newIntent = intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared after delivery so a later resume does not replay the same intent.
        if(newIntent != null) {
            onNewIntent(newIntent);
            newIntent = null;
        }
    }

    protected void onNewIntent(Intent intent){}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a still-open dialog so it does not outlive its fragment.
        dismissLoadingDialog();
    }

    // ----------------------------------------------------
	// 主要用于访问网络的userName,token
	// ----------------------------------------------------
	protected void addTokenUserName(JSONObject jsonObject) {
		NetUtil.addToken(jsonObject);
	}

	/**
	 * Not a Fragment callback; it runs only if something calls it, and false means the key is not
	 * consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	// ----------------------------------------------------
	// toast 提示
	// ----------------------------------------------------
    protected void friendlyToast(String msg) {
        // Skips messages StringUtil.isTrimEmpty rejects, so no blank toast appears.
        if (!StringUtil.isTrimEmpty(msg)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    protected void friendlyToast(Object msg) {
        // Null is dropped; anything else goes through its toString() and the check above.
        if (msg != null) {
            friendlyToast(msg.toString());
        }
    }

    protected void friendlyToast() {
        friendlyToast("你太快了,  加紧赶工中...");
    }

}
