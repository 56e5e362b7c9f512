/*
 * Plain holder for a recommended phone number with its recommendation and prize states, all as
 * strings.
 */
package com.torvotra.broker.bean;

public class Recommend extends BaseBean {
    public String tel;
    public String recomstate;
    public String prizestate;
}
