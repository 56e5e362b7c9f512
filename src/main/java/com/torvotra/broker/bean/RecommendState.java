/*
 * Serializable holder for one recommendation state entry: numeric status and kind, plus title,
 * number and image strings.
 */
package com.torvotra.broker.bean;

import java.io.Serializable;

public class RecommendState extends BaseBean implements Serializable {

    public int status;
    public int kind;
    public String title;
    public String number;
    public String img;
}
