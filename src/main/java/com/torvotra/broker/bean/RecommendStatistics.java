/*
 * Serializable holder of recommendation counts and amount, all kept as strings as received.
 */
package com.torvotra.broker.bean;

import java.io.Serializable;

public class RecommendStatistics extends BaseBean implements Serializable {

    public String recominvalid;
    public String recommanding;
    public String attached;
    public String attaching;
    public String recomamt;

}
