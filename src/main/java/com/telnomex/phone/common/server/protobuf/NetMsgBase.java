/*
 * Shared base for message endpoints: it maps message types to annotated handler methods, runs
 * those handlers on a thread pool, and matches incoming replies to requests it sent.
 * registerService fills serviceListMap. receiveMessage drops heartbeats (msgId 0), passes replies
 * that have a pending entry to responseData, and otherwise invokes every stub registered for the
 * message type. sendNetMsg and sendWaitNetMsg add a SynchResponse to responseList before sending.
 * responseLock guards that list, and entries leave it when a reply arrives, when onDisconnected
 * fails them, or when the two-second timer counts them out.
 */
package com.telnomex.phone.common.server.protobuf;

import com.telnomex.phone.common.misc.NetworkTrafficStat;
import com.telnomex.phone.common.util.ThreadPoolUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络消息操作封装基类,客户端和服务器端基类.
 */
public class NetMsgBase {

    private static Logger logger = LoggerFactory.getLogger(NetMsgBase.class);
    /** 默认端口 */
    protected static final int DEFAULT_PORT = 5001;
    /** 默认会话空闲超时时间(秒) */
    protected static final int DEFAULT_IDLE_TIME = 600;
    /** 最大会话数 */
    protected static final int DEFAULT_MAX_SESSION_COUNT = 8000;
    /** 最大通道数 */
    protected static final int DEFAULT_MAX_CHANNEL_COUNT = 1000;

    /**
     * 网络流量统计
     */
    protected NetworkTrafficStat networkTrafficStat;
    /**
     * Static, so a single counter starting at 1 is shared by every instance in the JVM.
     */
    protected static AtomicInteger sessionId = new AtomicInteger(1);

    /**
     * In seconds. The constructor sets it to DEFAULT_IDLE_TIME, which is 600.
     */
    protected int idleTime;

    /** 最大会话总数 */
    protected int maxSessionCount;

    /** 最大通道数 */
    protected int maxChannelCount;

    /** 会话每秒最大请求次数 */
    protected int maxSessionRequestCountPerSecond;

    /** 处理服务 - 用于处理客户端的请求. */
    protected Map<String, List<NetMsgServiceStub>> serviceListMap;
    /** 会话 - 所有的客户端连接. */
    protected Map<Integer, NetMsgSession> sessionMap;

    /**
     * Null until setSessionListener is called; this class only stores and returns it.
     */
    protected ISessionListener sessionListener;

    /**
     * Pending replies for requests this endpoint sent. The list is a plain ArrayList, so every
     * read and write here happens while responseLock is held.
     */
    private List<SynchResponse> responseList = new ArrayList<SynchResponse>();
    protected Lock responseLock = new ReentrantLock();
    /**
     * Its one task calls checkResponseOvertime, which is the only place in this class that expires
     * pending entries.
     */
    protected ScheduledExecutorService checkResponseTimer;

    /**
     * maxSessionCount and maxChannelCount are left at 0 here and are set only through their
     * setters; the per-session request limit starts at 10.
     */
    public NetMsgBase() {
        this.serviceListMap = new ConcurrentHashMap<>();
        this.sessionMap = new ConcurrentHashMap<>();
        this.networkTrafficStat = new NetworkTrafficStat();
        this.idleTime = DEFAULT_IDLE_TIME;
        this.maxSessionRequestCountPerSecond = 10;

        // A single daemon thread, so the timer never keeps the JVM alive on its own.
        checkResponseTimer = new ScheduledThreadPoolExecutor(1,
                new BasicThreadFactory.Builder().namingPattern("check-response-timer-%d").daemon(true).build());

        // First run after 1 second, then every 2 seconds. The catch matters because a scheduled
        // task that throws is silently cancelled and never runs again, which would leave pending
        // requests unexpired.
        checkResponseTimer.scheduleAtFixedRate(new MyScheduledExecutor() {

            @Override
            public void run() {
                try {
                    checkResponseOvertime();
                } catch (Exception e) {
                    logger.warn(e.getMessage(), e);
                }
            }

        }, 1, 2, TimeUnit.SECONDS);
    }



    /**
     * 注册服务。
     * 
     * @param instance
     *            服务处理类.
     */
    public void registerService(Object instance) {
        // getDeclaredMethods returns only methods declared on the instance's own class, so
        // inherited handler methods are not registered.
        Class<?> interfaceClass = instance.getClass();
        for (Method m : interfaceClass.getDeclaredMethods()) {
            // Every declared method goes through this check, so public helpers with other
            // signatures also log a warning.
            if (!checkParameterTypes(m)) {
                logger.warn("bad parameter types on method:{}", m.getName());
                continue;
            }
            NetMsgService serviceAnno = m.getAnnotation(NetMsgService.class);
            if (serviceAnno == null) {
                logger.warn("can not found Annotation:NetMsgService on method:{}", m.getName());
                continue;
            }
            NetMsgServiceStub ss = new NetMsgServiceStub();
            // A non-zero numeric id takes precedence and becomes its decimal string, so id 1024 is
            // keyed as "1024". Otherwise the type string is the key, and a method with neither is
            // skipped without a warning.
            if (serviceAnno.id() != 0) {
                ss.serviceId = Integer.toString(serviceAnno.id());
            } else if (StringUtils.isEmpty(serviceAnno.type())) {
                continue;
            } else {
                ss.serviceId = serviceAnno.type();
            }
            ss.isSyncOnSessionService = serviceAnno.syncOnSession();
            ss.isContinuationService = serviceAnno.continuation();
            ss.instance = instance;
            ss.method = m;
            addRegisterService(ss);
        }
    }

    /**
     * 添加注册服务。
     * 
     * @param serverStub
     */
    protected void addRegisterService(NetMsgServiceStub serverStub) {
        if (serverStub == null) {
            return;
        }
        // The key is the same string that checkMessage later compares with message.getType().
        List<NetMsgServiceStub> list = this.serviceListMap.get(serverStub.serviceId);
        if (list == null) {
            list = new ArrayList<>();
            this.serviceListMap.put(serverStub.serviceId, list);
        }
        // One stub per instance per key: a second method on the same object bound to the same key
        // is ignored. Stubs from different instances are all kept, and all of them run for one
        // message.
        for (NetMsgServiceStub serviceStub : list) {
            if (serverStub.instance == serviceStub.instance) {
                return;
            }
        }
        list.add(serverStub);
    }

    /**
     * 设置会话监听器.
     * 
     * @param listener
     */
    public void setSessionListener(ISessionListener listener) {
        this.sessionListener = listener;
    }

    /**
     * 获取会话监听器.

     */
    public ISessionListener getSessionListener() {
        return this.sessionListener;
    }


    public int getMaxSessionRequestCountPerSecond() {
        return maxSessionRequestCountPerSecond;
    }

    public void setMaxSessionRequestCountPerSecond(int maxSessionRequestCountPerSecond) {
        this.maxSessionRequestCountPerSecond = maxSessionRequestCountPerSecond;
    }

    /**
     * 获取最大会话数.
     * 
     */
    public int getMaxSessionCount() {
        return maxSessionCount;
    }

    /**
     * 设置最大会话数
     *
     * @param maxSessionCount
     */
    public void setMaxSessionCount(int maxSessionCount) {
        this.maxSessionCount = maxSessionCount;
    }

    /**
     * 获取最大通道数.
     * 
     */
    public int getMaxChannelCount() {
        return maxChannelCount;
    }

    /**
     * 设置最大通道数
     *
     * @param maxChannelCount
     */
    public void setMaxChannelCount(int maxChannelCount) {
        this.maxChannelCount = maxChannelCount;
    }

    /**
     * 获取所有服务名称.
     * 
     */
    public List<String> getServiceNames() {
        // Returns a copy of the keys, so callers can change it without affecting the registry.
        return new ArrayList<>(this.serviceListMap.keySet());
    }

    /**
     * 获取服务集合。
     * 
     */
    List<NetMsgServiceStub> getServices() {
        // Flattens every per-type list into one new list; a stub appears once for each key it is
        // registered under.
        List<NetMsgServiceStub> list = new ArrayList<>();
        Collection<List<NetMsgServiceStub>> lists = this.serviceListMap.values();
        for (List<NetMsgServiceStub> list2 : lists) {
            list.addAll(list2);
        }
        return list;
    }

    /**
     * 获取当前会话集合.
     * 
     */
    public List<NetMsgSession> getSessions() {
        return new ArrayList<>(this.sessionMap.values());
    }

    /**
     * 获取当前会话总数.
     * 
     */
    public int getSessionCount() {
        return this.sessionMap.size();
    }

    /**
     * 获取入站字节数
     *
     * @return
     */
    public long getInBoundBytes() {
        return networkTrafficStat.inBoundBytes.longValue();
    }

    /**
     * 获取出站字节数
     *
     * @return
     */
    public long getOutBoundBytes() {
        return networkTrafficStat.outBoundBytes.longValue();
    }

    /**
     * 检查参数类型.
     * 
     * @param m
     * @return
     */
    public boolean checkParameterTypes(Method m) {
        // Parameter types must match exactly with equals, so a subclass of NetMsgContext or
        // ProtobufMessage does not qualify.
        if (!Modifier.isPublic(m.getModifiers())) {
            return false;
        }
        Class<?>[] pTypes = m.getParameterTypes();
        if (pTypes.length != 2) {
            return false;
        }
        if ((pTypes[0].equals(NetMsgContext.class)) && (pTypes[1].equals(ProtobufMessage.class))) {
            return true;
        }
        return false;
    }



    /**
     * 检查消息.
     * 
     * @param session
     * @param message
     * @return
     */
    protected List<NetMsgServiceStub> checkMessage(NetMsgSession session, ProtobufMessage message) {
        // Updates the access time and message count before the type lookup, so a message with no
        // handler still counts as activity.
        session.lastAccess();
        // 消息计数。
        session.receivedMessage(message);
        String srvid = message.getType();
        List<NetMsgServiceStub> list = serviceListMap.get(srvid);
        // When no handler is registered, error -15 naming the type goes back to the sender, and
        // null tells receiveMessage to stop.
        if (list == null || list.size() == 0) {
            // 回应错误--找不到处理函数
            session.sendError(message, -15,
                    "Message " + srvid + " has no processing function ");
            return null;
        }
        return list;
    }

    /**
     * 执行处理方法。
     * 
     * @param session
     * @param stub
     * @param message
     */
    protected void invokeService(NetMsgSession session, NetMsgServiceStub stub, ProtobufMessage message) {
        // Each stub gets its own context, so when several stubs share a type, each sends its own
        // default reply from close.
        NetMsgContext context = new NetMsgContext(this, session, message, stub.isContinuationService);
        // 进行标记，同一会话的消息在该标记时，就会直接收消息插入会话缓存，而不会以请求的方式提交消息。
        session.processSyncService(stub.isSyncOnSessionService);
        // The handler runs on the shared pool, so receiveMessage returns before any handler
        // finishes.
        ThreadPoolUtil.getInstance().submit(() -> {
            runInvokeService(stub, context, message);
        });
    }

    private void runInvokeService(NetMsgServiceStub stub, NetMsgContext context, ProtobufMessage message) {
        // The argument order is the (NetMsgContext, ProtobufMessage) signature that
        // checkParameterTypes requires.
        Object[] parameters = new Object[] { context, message };
        try {
            long startTime = System.currentTimeMillis();
            // An exception from the handler arrives wrapped in InvocationTargetException and skips
            // context.close(), so no default reply is sent for that message.
            stub.method.invoke(stub.instance, parameters);
            // 处理完成,未回应的请求发送默认回应(多次回复的服务除外)。
            context.close();
            long runTime = System.currentTimeMillis() - startTime;
            // Runs longer than one second, such as 1500 ms, are logged at info; shorter runs are
            // logged only at debug.
            if (runTime > 1000) {
                String methodName = stub.method.getDeclaringClass().getSimpleName() + "." + stub.method.getName();
                logger.info(methodName + ", run time = " + runTime);
            } else {
                String methodName = stub.method.getDeclaringClass().getSimpleName() + "." + stub.method.getName();
                logger.debug(methodName + ",receive message. rum time:" + runTime);
            }
        } catch (Exception e) {
            String methodName = stub.method.getDeclaringClass().getSimpleName() + "." + stub.method.getName();
            logger.warn(methodName + ", run exception ," + e.getMessage(), e);
        }
        // 通知该会话，同一会话的消息可以进行处理。
        context.getSession().processSyncService(false);
    }

    /**
     * 接收消息.
     * 
     * @param session
     * @param message
     */
    public void receiveMessage(NetMsgSession session, ProtobufMessage message) {
        // msgId 0 is treated as a heartbeat: it only refreshes the session's last access and never
        // reaches any handler.
        if (message.getMsgId() == 0) {
            // 心跳记录。
            session.lastAccess();
            return;
        }
        // A reply whose session and seq match a pending entry is consumed here. A reply with no
        // match, for example one that already timed out, goes on to normal handler lookup by type.
        if (!message.isRequest() && responseData(session, message)) {
            return;
        }
        List<NetMsgServiceStub> list = checkMessage(session, message);
        if (list == null) {
            logger.warn("can not execute service stub:{} ", message.getType());
            return;
        }
        // Every stub for the type is invoked, each in its own pool task, so their order of
        // completion is not fixed.
        for (NetMsgServiceStub serviceStub : list) {
            invokeService(session, serviceStub, message);
        }
    }

    /**
     * 发送服务数据。
     * 
     * @param session
     * @param message
     * @param overTimerCount
     *            超时时间
     * @return
     */
    public int sendNetMsg(NetMsgSession session, ProtobufMessage message, INetResponseEvent event, int overTimerCount, Object param) {
        // Returns -1 without registering anything when the session is down. A return of 0 means
        // the message was handed to the session and an entry is pending, not that it was
        // delivered.
        if (!session.isConnected()) {
            logger.error("sendNetMsg failing :IsConnected() " + session.toString());
            return -1;
        }
        SynchResponse synch = null;
        if (message.getSeq() == 0) {
            message.setSeq(0);
        }
        // 请求数据使用异步等待处理模式。
        synch = new SynchResponse(session, message.getSeq());
        // param is stored with the entry; this is the only difference from the overload below.
        synch.setParam(param);
        synch.setSeq(message.getSeq());
        synch.setRecvEvent(event, overTimerCount);
        addSynchResponse(synch);
        session.sendMessage(message);
        return 0;
    }

    /**
     * 发送服务数据。
     * 
     * @param session
     * @param message
     * @param overTimerCount
     *            超时时间
     * @return
     */
    public int sendNetMsg(NetMsgSession session, ProtobufMessage message, INetResponseEvent event, int overTimerCount) {
        // Same flow as the overload above, without a param stored on the pending entry.
        if (!session.isConnected()) {
            logger.error("sendNetMsg failing :IsConnected() " + session.toString());
            return -1;
        }
        SynchResponse synch = null;
        if (message.getSeq() == 0) {
            message.setSeq(0);
        }
        // 请求数据使用异步等待处理模式。
        synch = new SynchResponse(session, message.getSeq());
        synch.setSeq(message.getSeq());
        synch.setRecvEvent(event, overTimerCount);
        addSynchResponse(synch);
        session.sendMessage(message);
        return 0;
    }

    /**
     * 发送并等待回应。
     * 
     * @param session
     * @param message
     * @param overTimerCount
     *            超时时间
     * @return
     */
    public ProtobufMessage sendWaitNetMsg(NetMsgSession session, ProtobufMessage message, int overTimerCount) {
        // Returns null when disconnected, and also when no reply arrives in time or the session
        // drops while waiting.
        if (!session.isConnected()) {
            logger.error("sendWaitNetMsg failing :IsConnected() " + session.getRemoteHostAddress() + ":"
                    + session.getRemotePort());
            return null;
        }
        SynchResponse synch = null;
        ProtobufMessage recvMsg = null;
        if (message.getSeq() == 0) {
            message.setSeq(0);
        }
        synch = new SynchResponse(session, message.getSeq());
        synch.setSeq(message.getSeq());
        // No event is attached, so the caller learns the outcome only from the returned message.
        addSynchResponse(synch);
        session.sendMessage(message);
        if (null != synch) {
            // The wait ends on a notify from responseData, deleteSessionResponse,
            // checkResponseOvertime or clearResponseList, or after overTimerCount seconds; for
            // example, 5 becomes a 5000 ms wait.
            try {
                synchronized (synch) {
                    // A reply handled before this point is not waited for.
                    if (synch.getRecvMsg() == null) {
                        // 此处使用milliseconds，而overTimerCount以秒为单位，目前传入参数都是以秒为单位。
                        synch.wait(overTimerCount * 1000);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Null after a timeout, an interrupted wait, a disconnect or a cleared list, since
            // none of these sets a message.
            recvMsg = synch.getRecvMsg();
        }
        return recvMsg;
    }

    /** 应答处理 **/
    private void addSynchResponse(SynchResponse response) {
        try {
            responseLock.lock();
            responseList.add(response);
        } finally {
            responseLock.unlock();
        }
    }

    /** 清除处理表。 **/
    protected void clearResponseList() {
        try {
            responseLock.lock();
            // Each waiter is woken without a result being set here, so a blocked sendWaitNetMsg
            // returns whatever getRecvMsg already holds.
            for (SynchResponse synch : responseList) {
                synchronized (synch) {
                    synch.notify();
                }
            }
            responseList.clear();
        } finally {
            responseLock.unlock();
        }
    }

    /**
     * Matches on both session and seq, because different sessions can use the same seq. A
     * single-reply entry is removed when found, while an isSomeResponse entry stays so that later
     * replies with the same seq still match.
     */
    private SynchResponse getResponse(NetMsgSession session, long nSeq) {
        try {
            responseLock.lock();
            SynchResponse synch = null;
            for (SynchResponse synchtemp : responseList) {
                if (!session.equals(synchtemp.getSession())) {
                    continue;
                }
                if ((nSeq == synchtemp.getSeq())) {
                    synch = synchtemp;
                    // 保存非多次应答。
                    if (!synch.isSomeResponse()) {
                        responseList.remove(synchtemp);
                    }
                    // The break right after the removal keeps the for-each iterator from going on
                    // over the changed list, which would throw ConcurrentModificationException.
                    break;
                }
            }
            return synch;
        } finally {
            responseLock.unlock();
        }
    }

    /** 删除指定会话相关的应答。 **/
    private void deleteSessionResponse(NetMsgSession session) {
        try {
            if (session == null) {
                return;
            }
            responseLock.lock();
            // Entries are removed through the iterator because they are dropped during the loop.
            // Each matching entry gets EVENT_INTERRUPTIVE (-2), and its waiter is woken.
            for (Iterator<SynchResponse> iterator = responseList.iterator(); iterator.hasNext();) {
                SynchResponse synch = iterator.next();
                if (session.equals(synch.getSession())) {
                    synchronized (synch) {
                        // 获取不到会话,回应-2
                        synch.setRecvMsg(null, INetResponseEvent.EVENT_INTERRUPTIVE);
                        synch.notify();
                    }
                    iterator.remove();
                }
            }
        } finally {
            responseLock.unlock();
        }
    }

    /**
     * The lookup runs on the receiving thread, but the result is applied on the pool, so true is
     * returned as soon as a match is found.
     */
    private boolean responseData(NetMsgSession session, ProtobufMessage message) {
        long nSeq = message.getSeq();
        SynchResponse synch = getResponse(session, nSeq);
        if (null != synch) {
            ThreadPoolUtil.getInstance().submit(() -> {
                responseData(synch, message);
            });
            return true;
        }
        return false;
    }

    /**
     * 处理应答结果.
     * 
     * @param synch
     * @param message
     */
    protected void responseData(SynchResponse synch, ProtobufMessage message) {
        if (synch == null) {
            return;
        }
        // The result is set and the notify sent under the same monitor that sendWaitNetMsg checks
        // and waits on, so the waiter sees the message once it wakes.
        synchronized (synch) {
            synch.setRecvMsg(message, INetResponseEvent.EVENT_RECV);
            synch.notify();
        }
    }

    /**
     * Fails every pending request on the session, so its waiters return at once instead of sitting
     * out their timeouts.
     */
    protected void onDisconnected(NetMsgSession session) {
        deleteSessionResponse(session);
    }

    private void checkResponseOvertime() {
        try {
            responseLock.lock();
            List<SynchResponse> delList = new ArrayList<>();
            for (SynchResponse synchResponse : responseList) {

                // A true result from countSubtract marks the entry as expired. It then gets
                // EVENT_OVERTIME (-1) and its waiter is woken.
                if (synchResponse.countSubtract()) {
                    synchronized (synchResponse) {
                        // 回应超时
                        synchResponse.setRecvMsg(null, INetResponseEvent.EVENT_OVERTIME);
                        synchResponse.notify();
                    }
                    delList.add(synchResponse);
                }
            }
            // Expired entries are removed after the loop, because removing them during the
            // for-each would throw ConcurrentModificationException.
            for (SynchResponse synchResponse : delList) {

                responseList.remove(synchResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            responseLock.unlock();
        }
    }

    /**
     * The constructor's timer task is an anonymous subclass of this class that overrides run.
     */
    public class MyScheduledExecutor implements Runnable {

        @Override
        public void run() {
        }
    }

}
