/*
 * Backs the brokerage record list. It keeps the last non-empty list it received, filtered by a
 * name key, and binds each record into a recycled row through a ViewHolder. The key set through
 * doFliter takes effect only on the next setDataList. A row click is forwarded to the owning
 * activity's openBrokerageRecord.
 */
package com.torvotra.broker.ui.me;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.BrokerageRecord;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.Zlog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BrokerageRecordAdapter extends BaseAdapter {
    private static final String TAG = "BrokerageRecordAdapter";
    private static final boolean DEBUG = true;

    /**
     * Null until the first non-empty list arrives; getCount treats null as zero rows.
     */
    private List<BrokerageRecord> mDataList;
    private BrokerageRecordActivity mContext;
    private RecordFilter filter = new RecordFilter();

    /**
     * Holds the search key and filters records by user name; with a blank key the adapter skips it
     * entirely.
     */
    public static class RecordFilter {
        String key;

        public RecordFilter(String key) {
            this.key = key;
        }

        public RecordFilter() {
        }

        /*
         * 如果过滤KEY为空，则无需过滤处理
         */
        public boolean isNeedFilter() {
            // A null, empty or whitespace-only key, such as "  ", counts as no filter.
            return !StringUtil.isTrimEmpty(key);
        }

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * Keeps records whose user name contains the key as a case-sensitive substring: the key
         * "Li" keeps "Li Ming" but drops "li ming". A null or empty input list returns null, not
         * an empty list.
         */
        public List<BrokerageRecord> doFilter(List<BrokerageRecord> list) {
            List<BrokerageRecord> retList = null;
            if (list != null && !list.isEmpty()) {
                retList = new ArrayList<>();
                for (BrokerageRecord br : list) {
                    if (br.getCUserName().contains(key)) {
                        retList.add(br);
                    }
                }
            }
            return retList;
        }
    }

    public BrokerageRecordAdapter(BrokerageRecordActivity context) {
        this.mContext = context;
    }

    /**
     * A null or empty list leaves the previous rows in place. A non-empty list whose filter
     * matches nothing sets mDataList to an empty list and clears the rows.
     */
    public void setDataList(List<BrokerageRecord> list) {
        if (list != null && !list.isEmpty()) {
            mDataList = filter.isNeedFilter() ? filter.doFilter(list) : list;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as the id.
        return id;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        final BrokerageRecord record = (BrokerageRecord) getItem(pos);

        ViewHolder holder = null;
        // Rows are inflated only when the list has none to recycle; recycled rows carry their
        // ViewHolder in the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_brokerage_record_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 数据绑定
        holder.update(record);
        return convertView;
    }

    /**
     * 按姓名关键字过滤
     */
    public void doFliter(String key) {
        filter.setKey(key);
    }

    private class ViewHolder {
        View mParent;

        TextView tvRecordDate;
        TextView tvRecordStatus;
        TextView tvRecordName;
        TextView tvRecordMobilePhone;
        ImageView imgRecordHeadIcon;
        TextView tvRecordCommission;

        public ViewHolder(View parent) {
            this.mParent = parent;
            this.tvRecordDate = (TextView) parent.findViewById(R.id.tv_brokerage_record_item_date);
            this.tvRecordStatus = (TextView) parent.findViewById(R.id.tv_brokerage_record_item_status);
            this.tvRecordName = (TextView) parent.findViewById(R.id.tv_borkerage_record_item_name);
            this.tvRecordMobilePhone = (TextView) parent.findViewById(R.id.tv_borkerage_record_item_mobliephone);
            this.imgRecordHeadIcon = (ImageView) parent.findViewById(R.id.img_brokerage_record_item_headicon);
            this.tvRecordCommission = (TextView) parent.findViewById(R.id.tv_brokerage_record_item_commission);
        }

        public void update(final BrokerageRecord record) {
            tvRecordDate.setText(record.getRecentDate());
            tvRecordStatus.setText(record.dspStatus);
            tvRecordStatus.setTextColor(record.getStatusTextColor());
            tvRecordName.setText(record.getCUserName());
            // Cleared on every bind, so a recycled row never shows a previous phone number.
            tvRecordMobilePhone.setText("");
            ImageLoader.getInstance().displayImage(record.cUserAvater, imgRecordHeadIcon, PhotoUtils.avatarImageOptions);
            tvRecordCommission.setText(record.getCommission());

            // The listener is replaced on each bind, so a recycled row opens the record it now
            // shows, not the one it was first built for.
            mParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入佣金记录详情
                    if (mContext instanceof IBrokerageRecordView) {
                        mContext.openBrokerageRecord(record);
                    }
                }
            });
        }
    }

    private void log(String msg) {
        if (DEBUG) {
            Zlog.et(TAG, msg);
        }
    }
}
