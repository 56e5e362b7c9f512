/*
 * Pairs a task index with a handle status; both are fixed at construction and exposed only through
 * getters.
 */
package com.torvotra.broker.service;

public class CheckEvent {
  private int handleStatus = 0;
  private int taskIndex = 0;

  public CheckEvent(int index, int status) {
    this.taskIndex = index;
    this.handleStatus = status;
  }

  public int getHandleStatus() {
    return handleStatus;
  }

  public int getTaskIndex() {
    return taskIndex;
  }
}
