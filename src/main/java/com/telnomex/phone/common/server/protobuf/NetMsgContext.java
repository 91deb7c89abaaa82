/*
 * Carries one received message through a single handler call and sends at most one reply to it.
 * NetMsgBase creates one context per handler stub. The handler may set reply bytes or call
 * sendResponse with an error, and close afterwards sends a success reply with code 0 unless the
 * service is a continuation service. The isFlush flag makes every send after the first do nothing,
 * so a handler's own reply is never followed by the default one.
 */
package com.telnomex.phone.common.server.protobuf;

import com.google.protobuf.ByteString;
import com.telnomex.phone.common.server.protobuf.client.NetMsgClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络消息上下文数据。
 */
public class NetMsgContext {

    private static Logger logger = LoggerFactory.getLogger(NetMsgContext.class);
    /** 是否已发送回应 **/
    private boolean isFlush;

    /** 是否支持多次回复 **/
    private boolean isContinuation;
    /** 会话 **/
    private NetMsgSession session;
    /** 返回数据 **/
    private ByteString resultProtobufBytes = null;
    /** 接收消息. **/
    private ProtobufMessage requestMessage;
    /** 网络服务 **/
    private Object messageServer;

    public NetMsgContext(Object messageServer, NetMsgSession session, ProtobufMessage requestMessage,
            boolean isContinuation) {
        this.messageServer = messageServer;
        this.session = session;
        this.requestMessage = requestMessage;
        this.isContinuation = isContinuation;
        this.isFlush = false;
    }

    /**
     * 获取消息类型。
     * 
     * @return
     */
    public String getMsgType() {
        return this.requestMessage.getType();
    }

    /**
     * 获取网络消息服务.
     * 
     * @return
     */
    public NetMsgServer getServer() {
        // Returns null when messageServer is not a NetMsgServer; getClientServer does the same for
        // NetMsgClient, so callers have to check for null.
        if (messageServer instanceof NetMsgServer) {
            return (NetMsgServer) messageServer;
        }
        return null;
    }

    /**
     * 获取网络消息客户服务.
     * 
     * @return
     */
    public NetMsgClient getClientServer() {

        if (messageServer instanceof NetMsgClient) {
            return (NetMsgClient) messageServer;
        }
        return null;
    }

    /**
     * 获取对应的会话.
     * 
     * @return
     */
    public NetMsgSession getSession() {
        return this.session;
    }

    /**
     * 设置回应数据.
     * 
     * @param buf
     */
    public void setResponseProtobuf(ByteString buf) {
        // Only bytes set before the first sendResponse or close go out; anything set later is
        // ignored.
        this.resultProtobufBytes = buf;
    }

    @Deprecated
    public void SetResponseProtobuf(ByteString buf) {
        this.resultProtobufBytes = buf;
    }

    /**
     * 设置数据是否刷新。
     * 
     * @param isFlush
     */
    public void setFlush(boolean isFlush) {
        // true suppresses any further reply, including the default one from close; false allows
        // one more reply to go out.
        this.isFlush = isFlush;
    }

    /**
     * 发送回应返回错误码和错误描述信息.
     * 
     * @param errorCode
     * @param errorExplain
     * @return
     */
    @Deprecated
    public int SendResponse(long errorCode, String errorExplain) {
        return sendResponse(errorCode, errorExplain);
    }

    /**
     * 发送回应返回错误码和错误描述信息.
     * 
     * @param errorCode
     * @param errorExplain
     * @return
     */
    public int sendResponse(long errorCode, String errorExplain) {
        // 数据锁定,是否刷新。
        if (this.isFlush) {
            return 0;
        }
        // 数据刷新。
        this.isFlush = true;
        // isFlush is set before this check, so a context for a non-request message also ignores
        // all later sends.
        if (!this.requestMessage.isRequest()) {
            return 0;
        }
        ProtobufMessage rspMessage = new ProtobufMessage();
        rspMessage.setErrorCode(errorCode);
        rspMessage.setErrorExplain(errorExplain);
        // The reply msgId is the request's plus one, so 2001 becomes 2002. The seq is copied so
        // the sender can match the reply to its pending entry, and source and target addresses are
        // swapped.
        rspMessage.setMsgId(this.requestMessage.getMsgId() + 1);
        if (resultProtobufBytes != null) {
            rspMessage.setProtobuf(resultProtobufBytes);
        }
        rspMessage.setSeq(this.requestMessage.getSeq());
        rspMessage.setSourceAddress(this.requestMessage.getTargetAddress());
        rspMessage.setTargetAddress(this.requestMessage.getSourceAddress());
        this.session.sendMessage(rspMessage);
        return 0;
    }

    /**
     * NetMsgBase calls this after the handler returns normally. Continuation services send their
     * own replies, so nothing is sent here for them.
     */
    void close() {
        if (!this.isContinuation) {
            sendResponse(0L, "");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

}
