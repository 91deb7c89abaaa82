/*
 * Describes one registered handler: the object to call, its method, and two flags that govern how
 * messages are dispatched to it. Stubs compare by serviceId as strings, so "1001" sorts before
 * "81".
 */
package com.telnomex.phone.common.server.protobuf;

import java.lang.reflect.Method;

/**
 * 服务处理函数描述: 由 registerService 从 @NetMsgService 方法生成.
 */
public class NetMsgServiceStub implements Comparable<NetMsgServiceStub> {
    /** 服务标识,即消息类型. */
    String serviceId;
    /** 同一会话的消息是否串行处理. */
    boolean isSyncOnSessionService;
    /** 是否支持多次回复. */
    boolean isContinuationService;
    /** 服务处理对象. */
    Object instance;
    /** 服务处理方法. */
    Method method;

    @Override
    public int compareTo(NetMsgServiceStub o) {
        return serviceId.compareTo(o.serviceId);
    }

    /**
     * The server's info listing shows handlers in this class.method form.
     */
    @Override
    public String toString() {
        return method.getDeclaringClass().getName() + "." + method.getName();
    }
}
