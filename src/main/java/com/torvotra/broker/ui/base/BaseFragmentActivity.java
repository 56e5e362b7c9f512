/*
 * Base activity for fragment screens that gives subclasses one lazily created main-thread Handler,
 * typed view lookup and shared lifecycle hooks. onCreate registers the activity with App's alive
 * list and then calls initViews, where the subclass sets its content; onDestroy removes the
 * activity from that list again. post, sendMainMessage and obtainMessage all go through the same
 * Handler, so a message obtained and sent here comes back in handleMainMessage on the main thread.
 */
package com.torvotra.broker.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torvotra.broker.app.App;
import com.umeng.analytics.MobclickAgent;

/**
 * <strong>FragmentActivity 基类</strong><br>
 * 主线程Handler、findView 与 OldBaseActivity 相同；onCreate 中登记到 App 的存活列表并调用 initViews()，
 * 子类在 initViews() 中 setContentView。BaseActivity 继承本类共用这些方法。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Created on first use by getMainHandler and then kept for the activity's lifetime.
     */
    private Handler mHandler = null;

    /**
     * 获得主线程handler实例
     */
    private Handler getMainHandler() {
        if (mHandler == null) {
            // Bound to the main Looper rather than the calling thread's, so it can be created from
            // a worker thread and still run its work on the UI thread.
            mHandler = new Handler(getMainLooper()) {
                public void handleMessage(Message msg) {
                    handleMainMessage(msg);
                }
            };
        }
        return mHandler;
    }

    /**
     * 处理Handler的Message
     */
    protected void handleMainMessage(Message msg) {
    }

    /**
     * 往主线程发送Runnable对象，可在工作线程中通过此方法更新UI。
     */
    public void post(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    /**
     * 往主线程发送消息，可在工作线程中通过此方法更新UI。
     */
    protected void sendMainMessage(Message msg) {
        getMainHandler().sendMessage(msg);
    }

    /**
     * 获得Message对象
     *
     * @param what Message对象的what成员。
     */
    protected Message obtainMessage(int what) {
        return getMainHandler().obtainMessage(what);
    }

    /**
     * 返回指定id的view
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // The cast is unchecked, so the caller's expected type must match the view class in the
        // layout or a ClassCastException appears where the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before initViews and is undone in onDestroy.
        App.getApp().addAliveActivity(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getApp().removeAliveActivity(this);
    }

    /**
     * 初始化界面(在此 setContentView)
     */
    protected abstract void initViews();
}
