/*
 * Callback pair through which BrokerRequestListener hands UI code either a parsed reply or an
 * ErrorMsg.
 */
package com.torvotra.broker.network.volley;

public interface BrokerRequestUiCallback<T> {

    /**
     * 当数据请求完成并成功时回调
     */
    public abstract void onRequestSuccessful(T ui);

    /**
     * 当数据请求失败或者超时时回调
     */
    public abstract void onRequestFailed(ErrorMsg ui);

}
