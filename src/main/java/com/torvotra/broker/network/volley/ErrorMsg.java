/*
 * Failure details passed to onRequestFailed. BrokerRequestListener fills only message.
 */
package com.torvotra.broker.network.volley;

public class ErrorMsg {

    public int code;
    public String message;
}
