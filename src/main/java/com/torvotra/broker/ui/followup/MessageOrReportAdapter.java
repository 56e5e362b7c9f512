/*
 * RecyclerView adapter that binds each FollowMessage in its list to a MessageOrReportHolder; a
 * null list counts as zero items.
 */
package com.torvotra.broker.ui.followup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.torvotra.broker.db.model.FollowMessage;

import java.util.List;

public class MessageOrReportAdapter extends RecyclerView.Adapter<MessageOrReportHolder> {

    private Context context;
    private List<FollowMessage> reports;

    public MessageOrReportAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is stored by reference, and the whole list is redrawn.
     */
    public void setData(List<FollowMessage> data){
        this.reports = data;
        notifyDataSetChanged();
    }

    @Override
    public MessageOrReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageOrReportHolder(context,parent);
    }

    @Override
    public void onBindViewHolder(final MessageOrReportHolder holder, int position) {
        int count = getItemCount();
        // Binding is skipped for any position outside 0..count-1, which also covers a null list.
        if(position >= 0 && position < count) {
            holder.bindData(reports.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return reports == null ? 0 :reports.size();
    }
}
