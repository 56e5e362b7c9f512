/*
 * Turns income records into list rows, each a sentence plus a date. The wording depends on the
 * kind given at construction, which matches GainedRecordFragment's type constants, and the amount
 * is shown in red through Html.fromHtml. The adapter holds the caller's list itself, and
 * GainedRecordFragment appends to it through getData and then calls notifyDataSetChanged.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.util.Arith;

import java.util.List;

public class GainedThisMonthAdapter extends BaseAdapter {
    private List<GainedWithDraw> data;
    private Context mContext;
    private int type;

    public GainedThisMonthAdapter(Context context, int type) {
        this.mContext = context;
        this.type = type;
    }

    /**
     * Keeps the given list object rather than a copy and redraws the rows at once.
     */
    public void setData(List<GainedWithDraw> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    /**
     * Returns the live list, so callers that add to it must call notifyDataSetChanged afterwards.
     */
    public List<GainedWithDraw> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public GainedWithDraw getItem(int position) {
        // Returns null when there is no data or the position is past the end.
        return data != null && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A row view is inflated only when none is recycled, and its holder is kept in the view's
        // tag so reused rows skip the lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_withdraw_gained_this_month, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        GainedWithDraw gained = getItem(position);
        StringBuffer html = new StringBuffer();
        // For a kind that matches no case the sentence stays empty, and only the date is shown.
        switch (type) {
            case GainedRecordFragment.TYPE_CUSTOMER_TRADE:
                html.append(gained.cusername)
                        .append("成功交易")
                        .append("<font color=\"#f55754\">")
                        .append("￥")
                        .append(gained.matchamt)
                        .append("</font>")
                        .append("，佣金比例：")
                        .append(Arith.valueOfCommission2(gained.commission) + "‰");
                break;
            case GainedRecordFragment.TYPE_100_REWARD:
                html.append("邀请")
                        .append(gained.brokername)
                        .append("挂靠成功，一次性获得")
                        .append("<font color=\"#f55754\">")
                        .append("￥")
                        .append(gained.prize)
                        .append("</font>")
                        .append("推荐奖");
                break;
            case GainedRecordFragment.TYPE_RECOMMEND_REWARD:
                html.append("您推荐的经纪人的客户发起一笔")
                        .append("<font color=\"#f55754\">")
                        .append("￥")
                        .append(gained.matchamt)
                        .append("</font>")
                        .append("交易，将为你额外赚得九州经纪宝现金大奖（交易越多，奖励越多）");
                break;
        }
        // fromHtml turns the font tags into coloured text, so the amount appears in red inside the
        // sentence.
        vh.contentTv.setText(Html.fromHtml(html.toString()));
        vh.dateTv.setText(gained.date);
        return convertView;
    }


    private class ViewHolder {
        TextView contentTv;
        TextView dateTv;
        ViewHolder(View itemView) {
            this.contentTv = (TextView) itemView.findViewById(R.id.withdraw_gained_content);
            this.dateTv = (TextView) itemView.findViewById(R.id.withdraw_gained_date);
        }
    }
}
