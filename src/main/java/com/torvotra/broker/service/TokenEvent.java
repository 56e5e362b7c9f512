package com.torvotra.broker.service;

/**
 * unknown user/ invalid user / no user
 *
 * 将事件转化为 token异常后执行的操作
 */
public class TokenEvent {
}
