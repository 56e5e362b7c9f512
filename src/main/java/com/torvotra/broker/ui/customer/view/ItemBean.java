/*
 * Label/value pair for one info row, with extra package-visible fields and string keys that
 * creators in this package read directly.
 */
package com.torvotra.broker.ui.customer.view;

public class ItemBean {
    public static final String ID_NAME = "id_name";
    public static final String ID_TAG = "id_tag";
    public static final String ID_STATUS = "id_status";
    public static final String ID_MESSAGE = "id_message";

    String name;
    String tag;
    String status;
    String clientId;

    public ItemBean() {

    }

    public ItemBean(String name, String tag) {
        this.name = name;
        this.tag = tag;
    }
}
