/*
 * Holds the state of one connection: its Netty channel, the cached remote and local addresses,
 * principal and user agent, message counters, last access time and the set of channel names it has
 * joined. Plain sends go straight to the channel through writeAndFlush, while request-response
 * sends delegate to the NetMsgBase server given at construction. NetMsgServer assigns the id and
 * principal after construction and reads createTime, principal and lastAccessTime when deciding on
 * kicks. kick sends an error and closes the channel, which triggers the server's disconnect
 * handling.
 */
package com.telnomex.phone.common.server.protobuf;

import com.telnomex.phone.common.util.DateUtil;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetMsgSession {
    private static Logger logger = LoggerFactory.getLogger(NetMsgSession.class);

    /**
     * Assigned by NetMsgServer after construction and 0 until then; hashCode and equals use it.
     */
    int id;
    String principal;
    String userAgent;
    Object userObject;
    Channel channel;
    /**
     * Epoch milliseconds, refreshed at construction, on each received message and on each send
     * attempt.
     */
    long lastAccessTime;
    String remoteHostAddress;
    int remotePort;
    private String localHostAddress;
    private int localPort;
    int requestId;
    long receiveMessageCount;
    long sentMessageCount;

    /**
     * Names of joined channels. The set is a synchronized TreeSet, so enter and leave can run from
     * different threads and getChannels returns the names sorted.
     */
    Set<String> channels;
    Date createTime;
    private NetMsgBase mServer = null;

    public Date getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public long getReceiveMessageCount() {
        return receiveMessageCount;
    }

    public long getSentMessageCount() {
        return sentMessageCount;
    }

    public String getPrincipal() {
        return principal;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public String getRemoteHostAddress() {
        return remoteHostAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void push(ProtobufMessage message) {
        sendMessage(message);
    }

    /**
     * 踢掉
     */
    public void kick(String msg) {
        // No request is passed, so the error carries code 79 with no message id or addresses. The
        // method then waits for the close to finish; an interrupt during that wait is logged and
        // the method returns.
        logger.error(msg + " kick:" + this.toString());
        this.sendError(null, 79, msg);
        try {
            channel.close().sync();
        } catch (InterruptedException e) {
            logger.warn("", e);
        }
    }

    public String getUserAgent() {
        return userAgent;
    }

    public NetMsgSession(Channel channel, NetMsgBase server) {
        // setChannel runs first to cache the addresses, and lastAccessTime and createTime both
        // start at construction time.
        setChannel(channel);
        this.lastAccess();
        this.receiveMessageCount = 0;
        this.sentMessageCount = 0;

        this.processSyncServiceState = new AtomicBoolean();
        processSyncService(false);

        this.channels = Collections.synchronizedSet(new TreeSet<String>());
        this.createTime = new Date();
        mServer = server;
    }

    void enterChannel(NetMsgChannel c) {
        this.channels.add(c.id);
    }

    void leaveChannel(NetMsgChannel c) {
        this.channels.remove(c.id);
    }

    /**
     * Returns a sorted copy, so callers can iterate it without holding the set's lock.
     */
    public List<String> getChannels() {
        return new ArrayList<>(channels);
    }

    public boolean isProcessSyncService() {
        return processSyncServiceState.get();
    }

    public void lastAccess() {
        this.lastAccessTime = System.currentTimeMillis();
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void processSyncService(boolean isProcess) {
        this.processSyncServiceState.set(isProcess);
    }

    private AtomicBoolean processSyncServiceState;

    public void setChannel(Channel channel) {

        this.channel = channel;

        // Remote fields are reset first, so a null channel or a missing remote address leaves null
        // and 0. Local fields are only overwritten when a local address exists, and the casts
        // expect IP socket addresses.
        remoteHostAddress = null;
        remotePort = 0;

        if (channel != null) {
            SocketAddress remoteAddr = channel.remoteAddress();
            if (remoteAddr != null) {
                InetSocketAddress addr = (InetSocketAddress) remoteAddr;
                this.remoteHostAddress = addr.getAddress().getHostAddress();
                this.remotePort = addr.getPort();
            }

            SocketAddress localAddr = channel.localAddress();
            if (localAddr != null) {
                InetSocketAddress addr = (InetSocketAddress) localAddr;

                setLocalHostAddress(addr.getAddress().getHostAddress());
                setLocalPort(addr.getPort());
            }

        }

    }

    public void receivedMessage(ProtobufMessage message) {
        this.receiveMessageCount++;
        this.lastAccess();
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void sendError(ProtobufMessage message, int errorCode,
                          String errorMessage) {
        // With a request, the reply takes msgId + 1 (for example 1000 becomes 1001), keeps seq and
        // swaps source and target. A non-request message gets no reply at all, and with null the
        // error is sent with none of these fields set.
        ProtobufMessage rspMessage = new ProtobufMessage();
        rspMessage.setErrorCode(errorCode);
        rspMessage.setErrorExplain(errorMessage);
        if (message != null) {
            if (!message.isRequest()) {
                return;
            }
            rspMessage.setMsgId(message.getMsgId() + 1);
            rspMessage.setSeq(message.getSeq());
            rspMessage.setSourceAddress(message.getTargetAddress());
            rspMessage.setTargetAddress(message.getSourceAddress());
        }

        sendMessage(rspMessage);
    }

    public void sendMessage(ProtobufMessage responseMessage) {
        // lastAccessTime is updated even without a channel. sentMessageCount counts writes handed
        // to Netty, not completed ones, since writeAndFlush is asynchronous.
        this.lastAccess();
        if (channel != null) {
            sentMessageCount++;
            channel.writeAndFlush(responseMessage);
        }

    }

    public ProtobufMessage sendWaitNetMsg(ProtobufMessage message, int timeOut) {
        // Returns null without a server; unlike sendNetMsg, it does not check the connection
        // first.
        if (mServer == null)
            return null;
        return mServer.sendWaitNetMsg(this, message, timeOut);
    }

    public int sendNetMsg(ProtobufMessage message, INetResponseEvent event,
                          int timeout, Object param) {
        // Returns -1 when the channel is inactive or there is no server, and otherwise the
        // server's result.
        if (!isConnected()) {
            logger.error("sendNetMsg failing :IsConnected() " + this.toString());
            return -1;
        }
        if (mServer == null)
            return -1;
        return mServer.sendNetMsg(this, message, event, timeout, param);
    }

    public int sendNetMsg(ProtobufMessage message, INetResponseEvent event,
                          int timeout) {
        if (!isConnected()) {
            logger.error("sendNetMsg failing :IsConnected() " + this.toString());
            return -1;
        }
        if (mServer == null)
            return -1;
        return mServer.sendNetMsg(this, message, event, timeout);
    }

    @Override
    public int hashCode() {
        // Depends only on id, giving 31 + id; id 5, for example, gives 36.
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NetMsgSession other = (NetMsgSession) obj;

        // Sessions whose channels return the same ChannelId object are equal whatever their ids;
        // otherwise equality falls back to the session id.
        if (channel.id() == other.channel.id()) {
            return true;
        }
        if (id != other.id) {
            return false;
        }
        return true;
    }

    public void sendHeartbeat() {
        // An empty message with error code 0 and an empty explanation, sent through sendMessage so
        // it also refreshes lastAccessTime.
        ProtobufMessage msg = new ProtobufMessage();
        msg.setErrorCode(0L);
        msg.setErrorExplain("");
        this.sendMessage(msg);
    }

    // 获取本地地址
    public String getLocalHostAddress() {
        return localHostAddress;
    }

    public void setLocalHostAddress(String localHostAddress) {
        this.localHostAddress = localHostAddress;
    }

    // 获取本地端口号
    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    /**
     * 判断该连接是否通畅
     */
    public boolean isConnected() {
        // False without a channel; otherwise Netty's isActive, which is true while the connection
        // is open.
        if (channel == null) {
            return false;
        }
        return channel.isActive();
    }

    @Deprecated
    public boolean IsConnected() {
        return isConnected();
    }

    @Override
    public String toString() {
        // Tab-separated fields for log lines; createTime is formatted by DateUtil.
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("\tid:" + getId());
        strBuffer.append("\tPrincipal:" + getPrincipal());
        strBuffer.append("\tcreateTime:" + DateUtil.convertDateToString(createTime));
        strBuffer.append("\tremoteAddress:" + getRemoteHostAddress());
        strBuffer.append("," + getRemotePort());
        strBuffer.append("\tlocalAddress:" + getLocalHostAddress());
        strBuffer.append("," + getLocalPort());
        return strBuffer.toString();
    }

    public String getLocalAddress() {
        // Formats the address as host,port; a missing host prints as "null".
        return String.format("%s,%d", this.getLocalHostAddress(), this.getLocalPort());
    }

    public String getRemoteAddress() {
        return String.format("%s,%d", this.getRemoteHostAddress(), this.getRemotePort());
    }
}
