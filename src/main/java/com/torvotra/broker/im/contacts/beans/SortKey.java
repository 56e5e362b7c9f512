/*
 * Contract for objects that supply a String key to sort by.
 */
package com.torvotra.broker.im.contacts.beans;

public interface SortKey {
    public String getSortKey();
}
