package com.avoscloud.leanchatlib.event;

/**
 * 点击佣金调整消息
 */
public class ChangeCommisionEvent {
}
