/*
 * From a customer's detail screen, opens the monthly trade list and checks the total and each
 * month row, then opens the day lists of the two months that have trades. It reuses openDetail,
 * rows and texts from the customer tests. As the expected strings show, rows ends each row's texts
 * with a bar.
 */
package com.torvotra.broker.ui.withdraw;

import static com.torvotra.broker.ui.customer.CustomerDetailJobTest.openDetail;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.rows;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.texts;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.customer.CustomerDetailActivity;

import org.junit.Test;

/** A customer's trade amounts by month from the detail, and the days of the month asked. */
public class CuserTradeJobTest extends JobHost {

    @Test
    public void monthlyTotalsLeadToTheDaysOfAMonthWithTrades() throws Exception {
        CustomerDetailActivity detail = openDetail(login("13800000001", "kb2016a"), 1);
        // The right option inside the info list container opens the monthly trades of this
        // customer.
        detail.findViewById(R.id.customer_info_list_container).findViewById(R.id.tv_right_opt).performClick();
        CuserTradeListActivity months = open(CuserTradeListActivity.class);
        settle();
        assertEquals("35000.00 累计交易额(元)", texts(months.findViewById(R.id.id_title_layout)));
        ListView list = (ListView) months.findViewById(R.id.id_history_list);
        assertEquals("2016年05月 20000.00 明细|2016年04月 15000.00 明细|2016年03月 0.00|", rows(list)); // no days to see in March
        // The row view is built fresh from the adapter and its detail link is clicked, which opens
        // the days of that month.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_trade_detail).performClick();
        CuserTradeDetailActivity days = open(CuserTradeDetailActivity.class);
        settle();
        assertEquals("2016年05月 20000.00 总交易额(元)", texts(days.findViewById(R.id.id_title_layout)));
        // The two days add up to the month's total: 12000 + 8000 = 20000.
        assertEquals("2016/05/03 交易额(元) 12000.00|2016/05/10 交易额(元) 8000.00|", rows((ListView) days.findViewById(R.id.id_history_list)));
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_trade_detail).performClick();
        days = open(CuserTradeDetailActivity.class);
        settle();
        assertEquals("2016年04月 15000.00 总交易额(元)", texts(days.findViewById(R.id.id_title_layout)));
        // 9000 + 6000 = 15000, the second month's row. The months together give 20000 + 15000 + 0
        // = 35000, the total in the title.
        assertEquals("2016/04/08 交易额(元) 9000.00|2016/04/21 交易额(元) 6000.00|", rows((ListView) days.findViewById(R.id.id_history_list)));
    }
}
