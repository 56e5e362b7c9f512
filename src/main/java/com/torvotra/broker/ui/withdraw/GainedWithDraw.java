/*
 * Holds one income record, filled by Gson from the server's detail list; which fields are set
 * depends on the record kind.
 */
package com.torvotra.broker.ui.withdraw;

import com.torvotra.broker.bean.BaseBean;

public class GainedWithDraw extends BaseBean {

    public String mode;
    //客户姓名
    public String cusername;
    //交易金额
    public String matchamt;
    //佣金率
    public double commission;
    //时间
    public String date;
    //经纪人姓名
    public String brokername;
    //奖金
    public String prize;
}
