/*
 * Binds recommendation records into rows that show a phone number, an optional contact name and a
 * prize state. setType chooses two or three columns, and only COLUMN_3 shows the state. setData
 * keeps the given list as it is and refreshes the list view. Tapping a number opens a one-option
 * dialog that places a call to it.
 */
package com.torvotra.broker.ui.recommend;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.Recommend;
import com.torvotra.broker.ui.customer.CustomerAsyncLoadHelper;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.PhoneUtil;

import java.util.List;

public class RecommendListAdapter extends BaseAdapter {
    /**
     * Column count from RecommendListActivity, compared against COLUMN_3 when binding rows.
     */
    private int type;
    private List<Recommend> data;
    private Context mContext;

    public RecommendListAdapter(Context context) {
        mContext = context;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(List<Recommend> data) {
        this.data = data;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Recommend getItem(int position) {
        return data != null && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled; the holder is stored as the view's tag, so its child views are found
        // only once per row view.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_recommend_record, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Recommend val = getItem(position);

        holder.phone.setText(val.tel);
        // The number is stored as the tag on every bind, so the click handler reads the number of
        // the record that the recycled row shows at that moment.
        holder.phone.setTag(val.tel);
        holder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone = (String) view.getTag();
                DialogBuilder.start(mContext, DialogBuilder.TYPE_SINGLE_SELECT)
                        .addOption(new DialogBuilder.OptionItem(phone, 0, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                PhoneUtil.makeCall(mContext, phone);
                            }
                        })).done().show();
            }
        });
        // Looks up a contact name for the number; an empty or null result hides the name view.
        String name = CustomerAsyncLoadHelper.getInstance().getContactByPhoneNumber(val.tel);

        if (TextUtils.isEmpty(name)) {
            holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(name);
        }

        // State text is set in both modes, but it is only visible in three-column mode.
        holder.state.setVisibility(type == RecommendListActivity.COLUMN_3 ? View.VISIBLE : View.GONE);
        holder.state.setText(val.prizestate);

        return convertView;
    }

    private class ViewHolder {
        TextView phone, name, state;

        ViewHolder(View v) {
            phone = (TextView) v.findViewById(R.id.recommended_phone);
            name = (TextView) v.findViewById(R.id.recommended_contact_name);
            state = (TextView) v.findViewById(R.id.recommended_prize_state);
        }
    }

}
