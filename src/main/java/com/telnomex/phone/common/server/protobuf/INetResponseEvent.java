package com.telnomex.phone.common.server.protobuf;

/**
 * 消息回调。
 */
public interface INetResponseEvent {

    /**
     * Passed as msgOption when a reply arrived. The negative values come with a null message:
     * timeout or disconnect.
     */
    int EVENT_RECV = 0;
    /** 应答超时 */
    int EVENT_OVERTIME = -1;
    /** 会话断开问题 */
    int EVENT_INTERRUPTIVE = -2;

    /**
     * 消息接收事件。
     * 
     * @param session
     * @param msgOption 操作
     * @param recvMsg
     * @return
     */
    @Deprecated
    int onNetEvent(NetMsgSession session, int msgOption, ProtobufMessage recvMsg);

    /**
     * 消息接收事件。
     *
     * @param session
     * @param msgOption 操作
     * @param recvMsg
     * @param param
     * @return
     */
    default int onNetEvent(NetMsgSession session, int msgOption, ProtobufMessage recvMsg, Object param) {
        // Ignores param and forwards to the three-argument form, so implementers need only that
        // method.
        return onNetEvent(session, msgOption, recvMsg);
    }

    /**
     * 是否多次返回
     *
     * @return
     */
    public boolean isSomeResponse();
}
