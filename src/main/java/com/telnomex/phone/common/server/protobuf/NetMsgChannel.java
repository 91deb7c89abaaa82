/*
 * Groups sessions under a string id so that one message can be pushed to all of them. Membership
 * is kept on both sides: adding or removing a session updates this map and also tells the session
 * through enterChannel or leaveChannel. Removing the channel first drops each session, then asks
 * the owning server to forget the id.
 */
package com.telnomex.phone.common.server.protobuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息通道: 一组会话,推送消息给通道内的所有会话. 由 NetMsgServer.createChannel 创建.
 */
public class NetMsgChannel {

    /**
     * Package-visible so the server can read the id directly when it tracks channels.
     */
    final String id;
    private final NetMsgServer server;
    /** 通道内的会话,以会话id为键. */
    private final Map<Integer, NetMsgSession> sessionMap = new ConcurrentHashMap<>();
    /** 会话断开时是否自动移出通道. */
    private boolean autoRemoveDisconnectedSession;

    NetMsgChannel(NetMsgServer server, String id) {
        this.server = server;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void addSession(NetMsgSession session) {
        // Keyed by session id, so adding the same session twice keeps one entry.
        sessionMap.put(session.getId(), session);
        session.enterChannel(this);
    }

    public void removeSession(NetMsgSession session) {
        sessionMap.remove(session.getId());
        session.leaveChannel(this);
    }

    public List<NetMsgSession> getSessions() {
        // A copy, so callers can loop over it while sessions join or leave.
        return new ArrayList<>(sessionMap.values());
    }

    public boolean isAutoRemoveDisconnectedSession() {
        return autoRemoveDisconnectedSession;
    }

    public void setAutoRemoveDisconnectedSession(boolean autoRemoveDisconnectedSession) {
        this.autoRemoveDisconnectedSession = autoRemoveDisconnectedSession;
    }

    /**
     * 推送消息给通道内的所有会话.
     */
    public void broadcast(ProtobufMessage message) {
        sessionMap.forEach((id, session) -> {
            session.push(message);
        });
    }

    /**
     * 删除通道: 会话离开通道,通道从服务器移除.
     */
    public void remove() {
        // Loops over a copy from getSessions because removeSession changes the map during the
        // loop.
        getSessions().forEach(this::removeSession);
        server.removeChannelInternal(id);
    }
}
