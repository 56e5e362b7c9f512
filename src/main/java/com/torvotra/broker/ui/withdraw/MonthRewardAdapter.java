/*
 * Builds list rows for monthly cash rewards. getView reuses a recycled row when the list offers
 * one, keeping its looked-up text views in a ViewHolder stored as the view's tag, and fills in the
 * description, amount and date from the GainedWithDraw at that position.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseListViewAdapter;

public class MonthRewardAdapter extends BaseListViewAdapter<GainedWithDraw> {

    private Context mContext;
    public MonthRewardAdapter(Context context) {
        this.mContext = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // is attached as the tag. Otherwise the tag set earlier is read back.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_month_reward, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        GainedWithDraw reward = getItem(position);
        // A null item leaves a recycled row showing the texts from its earlier binding.
        if (reward != null) {

            StringBuffer descHtml = new StringBuffer();
            String mode = reward.mode;
            // Mode "ob" gets a fixed sentence. Any other mode, null included, gets a sentence
            // naming reward.brokername; the result is then parsed as HTML.
            if ("ob".equals(mode)) {
                descHtml.append("您成功参与机构推荐活动，九州经纪宝一次性现金奖励(元)");
            } else {
                descHtml.append("您邀请")
                    .append(reward.brokername)
                    .append("挂靠成功，九州经纪宝一次性现金奖励(元)");
            }

            vh.descTv.setText(Html.fromHtml(descHtml.toString()));
            vh.moneyTv.setText(reward.prize);
            vh.timeTv.setText(reward.date);
        }

        return convertView;
    }

    class ViewHolder {
        TextView descTv;
        TextView timeTv;
        TextView moneyTv;

        ViewHolder(View view) {
            descTv = (TextView) view.findViewById(R.id.reward_desc);
            timeTv = (TextView) view.findViewById(R.id.reward_time);
            moneyTv = (TextView) view.findViewById(R.id.reward_money);
        }
    }
}
