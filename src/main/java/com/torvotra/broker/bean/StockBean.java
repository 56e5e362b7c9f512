/*
 * Describes a security by code, name, market, type and pinyin name. It derives display precision,
 * bond status and money type from static lookup sets of type codes.
 */
package com.torvotra.broker.bean;

import java.io.Serializable;
import java.util.HashSet;

public class StockBean extends BaseBean implements Serializable {
    public String stkCode;
    public String stkName;
    public String stkMarket;
    public String stkType;
    public String stkPyName;

    /**
     * Filled once by the static initializer and shared by every instance. Codes such as "6" and
     * "14" appear in both sets.
     */
    private static HashSet<String> typeStock = new HashSet<String>();
    private static HashSet<String> typeBond = new HashSet<String>();

    public int getScale() {
        // Types in typeStock use scale 3 and all others 2. A null stkType gives 2.
        return typeStock.contains(stkType) ? 3 : 2;
    }

    public boolean isBond() {
        return typeBond.contains(stkType);
    }

    public String getMoneyType(){
        // Markets "2" and "10" yield money type "1". Every other market, including null, yields
        // "0".
        return ("2".equals(stkMarket) || "10".equals(stkMarket)) ? "1" : "0";
    }

    static {
        typeStock.add("3");
        typeStock.add("4");
        typeStock.add("6");
        typeStock.add("11");
        typeStock.add("12");
        typeStock.add("14");
        typeStock.add("19");
        typeStock.add("21");
        typeStock.add("22");
        typeStock.add("23");
        typeStock.add("25");
        typeStock.add("26");
        typeStock.add("27");
        typeStock.add("99");
        typeStock.add("HK");

        typeBond.add("6");
        typeBond.add("14");
        typeBond.add("21");
        typeBond.add("22");
        typeBond.add("23");
        typeBond.add("24");
        typeBond.add("25");
        typeBond.add("26");
        typeBond.add("27");
        typeBond.add("30");
    }
    
}
