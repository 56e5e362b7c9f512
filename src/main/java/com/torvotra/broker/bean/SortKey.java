package com.torvotra.broker.bean;

/**
 * Declares one method that returns a string key for ordering the objects that implement it.
 */
public interface SortKey {

    String getSortKey();
    
}
