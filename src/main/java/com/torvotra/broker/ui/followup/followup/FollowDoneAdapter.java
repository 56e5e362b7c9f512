/*
 * Backs a timeline list of completed follow-ups in list order. A day header shows only on the
 * first item of each calendar day, and reads "今" for today. A red or gray point marks whether an
 * entry's time is still ahead or already past. The connecting lines are trimmed at both ends. The
 * item count is cached and is refreshed only through the constructor, setArray or
 * notifyDataSetChanged.
 */
package com.torvotra.broker.ui.followup.followup;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.model.FollowDone;
import com.torvotra.broker.ui.common.swipe.SwipeLayout;
import com.torvotra.broker.util.TimeUtil;

import java.util.Date;
import java.util.List;

/**
 * 已完成跟进adapter
 */
public class FollowDoneAdapter extends BaseAdapter {
    private List<FollowDone> array;
    private LayoutInflater inflater;
    /**
     * Cached size. Changing the list without calling notifyDataSetChanged leaves getCount stale.
     */
    private int count;
    /**
     * Midnight of today, fixed when the adapter is built; it does not roll over if the adapter
     * outlives the day.
     */
    private long curDate;

    public FollowDoneAdapter(List<FollowDone> array, Context context) {
        super();
        this.array = array;
        count = array == null ? 0 : array.size();

        inflater = LayoutInflater.from(context);
        curDate = TimeUtil.getStringToDate(TimeUtil.getCurrentDate() + " 00:00:00");
    }

    /**
     * Updates only the data and count; callers must still call notifyDataSetChanged to redraw.
     */
    public void setArray(List<FollowDone> array) {
        this.array = array;
        count = array == null ? 0 : array.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is recomputed before super notifies, so the list sees the new size.
        count = array == null ? 0 : array.size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public FollowDone getItem(int position) {
        if (array == null) {
            // getCount is 0 when the list is null, so getView never reaches this null item.
            return null;
        }
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_follow, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FollowDone data = getItem(position);
        Date d = data.getFollow_done_time();
        String date = TimeUtil.getDateToString(d);
        // The item's day is reduced to 00:00 through a string round trip, so same-day items
        // compare equal.
        long followDate = TimeUtil.getStringToDate(TimeUtil.getDate(date) + " 00:00:00");
        // Left at 0 for the first item, so position 0 always gets a header.
        long before = 0;
        if (position > 0) {
            FollowDone beforeData = getItem(position - 1);
            Date lastD = beforeData.getFollow_done_time();
            String lastDateString = TimeUtil.getDateToString(lastD);
            before = TimeUtil.getStringToDate(TimeUtil.getDate(lastDateString) + " 00:00:00");
        }

        // Example: items at 09:00 and 15:00 on the same day give the second one an invisible
        // header. INVISIBLE keeps the space so the content column stays aligned.
        if (before != followDate) {
            if (curDate == followDate) {
                viewHolder.day.setText("今");
            } else {
                viewHolder.day.setText(TimeUtil.getDay(date));
            }
            viewHolder.yearMonth.setText(TimeUtil.getYearMonth(date));
            viewHolder.weekDay.setText("周" + TimeUtil.getWeek(date));
            viewHolder.dateLay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dateLay.setVisibility(View.INVISIBLE);
        }
        long curTime = System.currentTimeMillis();
        // Gray for times already passed, red for times still ahead of now.
        if (curTime > TimeUtil.getStringToDate(date)) {
            viewHolder.grayPointV.setVisibility(View.VISIBLE);
            viewHolder.redPointV.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.grayPointV.setVisibility(View.INVISIBLE);
            viewHolder.redPointV.setVisibility(View.VISIBLE);
        }
        viewHolder.timeTv.setText(TimeUtil.getTime(date));
        viewHolder.contentTv.setText(Html.fromHtml(data.getContent()));
        viewHolder.nameTv.setText(data.getTruename());

        // A one-item list takes the first branch, so its down line stays visible.
        if (position == 0) {
            viewHolder.upLine.setVisibility(View.INVISIBLE);
            viewHolder.downLine.setVisibility(View.VISIBLE);
        } else if (position == count - 1) {
            viewHolder.upLine.setVisibility(View.VISIBLE);
            viewHolder.downLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.upLine.setVisibility(View.VISIBLE);
            viewHolder.downLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches view lookups per recycled row. Swipe movement is turned off and the handle flag is
     * hidden, while the avatar is always shown.
     */
    private class ViewHolder {
        TextView day;
        TextView yearMonth;
        TextView weekDay;
        LinearLayout dateLay;
        SwipeLayout swipeLayout;// 滑动删除
        Button deleteBtn;// 滑出来的删除按钮

        // 内容
        View followLay;
        ImageView headerIv;
        TextView nameTv, timeTv, contentTv, flagTv;
        View redPointV, grayPointV;
        View upLine;
        View downLine;

        public ViewHolder(View view) {
            day = (TextView) view.findViewById(R.id.item_follow_time_line_left_day_textView);
            yearMonth = (TextView) view.findViewById(R.id.item_follow_time_line_left_yearmonth_textView);
            weekDay = (TextView) view.findViewById(R.id.item_follow_time_line_left_weekday_textView);
            dateLay = (LinearLayout) view.findViewById(R.id.item_follow_time_line_leftContainer);
            // 滑动删除
            deleteBtn = (Button) view.findViewById(R.id.item_follow_todo_delete);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.item_follow_todo_swipe);
            swipeLayout.setOnTouchMove(false);

            followLay = view.findViewById(R.id.item_act_follow_lay);
            headerIv = (ImageView) view.findViewById(R.id.item_follow_customer_header);
            headerIv.setVisibility(View.VISIBLE);
            nameTv = (TextView) view.findViewById(R.id.item_follow_customer_name);
            timeTv = (TextView) view.findViewById(R.id.item_follow_time);
            contentTv = (TextView) view.findViewById(R.id.item_follow_content);

            flagTv = (TextView) view.findViewById(R.id.item_follow_handle_flag);
            flagTv.setVisibility(View.GONE);
            upLine = view.findViewById(R.id.date_divider_up);
            downLine = view.findViewById(R.id.date_divider_down);
            redPointV = view.findViewById(R.id.date_divider_red_point);
            grayPointV = view.findViewById(R.id.date_divider_gray_point);
        }
    }

}
