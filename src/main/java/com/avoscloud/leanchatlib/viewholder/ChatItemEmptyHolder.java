/*
 * Placeholder chat row that inflates chat_item_empty and whose bindData ignores every bound
 * object.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.view.ViewGroup;

import com.obdatro.kingbroker.R;

public class ChatItemEmptyHolder extends CommonViewHolder {

    public ChatItemEmptyHolder(Context context, ViewGroup root) {
        super(context, root, R.layout.chat_item_empty);
    }

    @Override
    public void bindData(Object o) {
    }

}
