package com.telnomex.phone.common.server.protobuf;

/**
 * ISessionListener。
 */
public interface ISessionListener {
    /**
     * 会话创建.
     * 
     * @param session
     */
    void sessionCreated(NetMsgSession session);

    /**
     * 会话被断开连接.
     * 
     * @param session
     */
    void sessionDisconnected(NetMsgSession session);
}
