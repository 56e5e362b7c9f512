/*
 * Holds one success flag, set by the constructor and publicly writable.
 */
package com.torvotra.broker.service;

public class CheckDataEvent {
    public boolean suc = false;

    public CheckDataEvent(boolean isSuc) {
        this.suc = isSuc;
    }
}
