/*
 * Empty abstract superclass that bean types such as BrokerageRecord extend.
 */
package com.torvotra.broker.bean;

public abstract class BaseBean {

}
