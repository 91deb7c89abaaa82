/*
 * Gives both ISessionListener events empty bodies, so subclasses override only the events they
 * care about.
 */
package com.telnomex.phone.common.server.protobuf;

/**
 * SessionListenerAdapter。
 */
public abstract class AbstractSessionListenerAdapter implements ISessionListener {

    @Override
    public void sessionCreated(NetMsgSession session) {
        // do nothing
    }

    @Override
    public void sessionDisconnected(NetMsgSession session) {
        // do nothing
    }
}
