/*
 * Holds one comment on a portfolio as plain public string fields: its text, symbol, status and
 * timestamps.
 */
package com.torvotra.broker.ui.portfolio.beans;

import com.torvotra.broker.bean.BaseBean;

public class PortfilioCommentBean extends BaseBean {
    public String id;
    public String update_time;
    public String content;
    public String symbol;
    public String status;
    public String create_time;
}
