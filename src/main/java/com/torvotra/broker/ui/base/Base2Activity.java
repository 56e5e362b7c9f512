/*
 * Base class for AppCompat screens. onCreate adds the activity to App's alive list, sets the
 * layout from getLayoutId, binds views with ButterKnife, and then calls initView; onDestroy
 * unbinds and removes the activity from the list. Resume and pause are reported to Umeng
 * analytics, and the toolbar home button finishes the activity.
 */
package com.torvotra.broker.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.torvotra.broker.app.App;
import com.umeng.analytics.MobclickAgent;

import butterknife.ButterKnife;

/**
 * <strong>AppCompatActivity 基类</strong>(Toolbar 页面)<br>
 * 子类给出布局 getLayoutId()，ButterKnife 绑定后在 initView(Bundle) 中初始化。
 */
public abstract class Base2Activity extends AppCompatActivity {

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getApp().addAliveActivity(this);
        setContentView(getLayoutId());
        // Binding must come after setContentView so the views exist, and before initView, which
        // uses them.
        ButterKnife.bind(this);
        initView(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { // Toolbar 返回
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
        ButterKnife.unbind(this);
        App.getApp().removeAliveActivity(this);
    }
}
