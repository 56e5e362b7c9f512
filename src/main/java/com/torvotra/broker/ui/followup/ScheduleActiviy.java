/*
 * Hosts either the pending-items list or the completed follow-up list in one container. The choice
 * comes from the "flag" extra set by openSchedule or openFollowup.
 */
package com.torvotra.broker.ui.followup;

import android.content.Context;
import android.content.Intent;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.base.BaseTitleFragmentActivity;
import com.torvotra.broker.ui.followup.followtodo.FollowListFragment;
import com.torvotra.broker.ui.followup.followup.FollowupFragment;

/**
 * 日程
 *
 */
public class ScheduleActiviy extends BaseTitleFragmentActivity {

    private int flag = 0;// 0:待办，1:跟进

    public static void openSchedule(Context context){
        Intent i=  new Intent(context,ScheduleActiviy.class);
        i.putExtra("flag",0);
        context.startActivity(i);
    }
    public static void openFollowup(Context context){
        Intent i=  new Intent(context,ScheduleActiviy.class);
        i.putExtra("flag",1);
        context.startActivity(i);
    }

    @Override
    protected void initTitle() {
        if(flag==0)
            setTitleContent("待办");
        else
            setTitleContent("跟进");
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_schedule);
        // flag is taken from the intent here. The title text then depends on it.
        flag = getIntent().getIntExtra("flag",0);
        BaseFragment fragment;
        if (flag == 0)
            fragment = new FollowListFragment();
        else
            fragment = new FollowupFragment();
        // The fragment is tagged with its class name. commitAllowingStateLoss lets the add go
        // through even after the state has been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.schedule_container, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }
}
