/*
 * Holds a single index value, fixed at construction and read through getIndex.
 */
package com.torvotra.broker.service;

public class CheckRefrashEvent {
  private int index = 0;
  public CheckRefrashEvent(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }
}
