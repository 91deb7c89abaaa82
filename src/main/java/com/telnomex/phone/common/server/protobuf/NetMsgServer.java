/*
 * Runs a Netty TCP server that turns each accepted connection into a session, keeps sessions in
 * the inherited sessionMap and named channels in channelMap, and removes or kicks them on
 * disconnect, on idleness or when no principal is set. Callers set the port and idle time, call
 * init to build the bootstrap, then call start to bind and begin the principal checker; the
 * setters throw once started. Each connection's pipeline ends in NetMsgServerHandler, which calls
 * back into sessionCreated, sessionIdle, sessionDisconnected and receiveMessage. The session
 * lifecycle steps and setPrincipal lock on the session object, so they do not interleave for one
 * session.
 */
package com.telnomex.phone.common.server.protobuf;

import com.telnomex.phone.common.misc.InfoBuilder;
import com.telnomex.phone.common.server.protobuf.codec.NetMsgDecoder;
import com.telnomex.phone.common.server.protobuf.codec.NetMsgEncoder;
import com.telnomex.phone.common.util.ThreadPoolUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetMsgServer extends NetMsgBase {
	private static Logger logger = LoggerFactory
			.getLogger(NetMsgServer.class);

	/**
	 * Built by initNettyServer; start dereferences it, so init must run before start.
	 */
	ServerBootstrap nettyServer;
	EventLoopGroup bossGroup;
	EventLoopGroup workerGroup;
	ChannelInitializer<SocketChannel> channelInitializer;
	int maxSessionRequestCountPerSecond;
	/**
	 * no principal will be kicked
	 */
	static final int MAX_KICK_TIME = 30000;
	/**
	 * Maps channel name to channel. It is concurrent so getChannel and getChannels can read while
	 * the synchronized createChannel adds entries.
	 */
	Map<String, NetMsgChannel> channelMap;
	int port;
	/**
	 * Set by start and cleared by stop; checkServerState reads it to reject configuration changes
	 * while the server is bound.
	 */
	boolean isStarted;
	private int workerPool = 32;

	public NetMsgServer() {
		this.isStarted = false;
		channelMap = new ConcurrentHashMap<>();

		this.port = DEFAULT_PORT;

		this.idleTime = DEFAULT_IDLE_TIME;
		this.maxSessionCount = DEFAULT_MAX_SESSION_COUNT;
		this.maxChannelCount = DEFAULT_MAX_CHANNEL_COUNT;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		checkServerState();
		this.port = port;
	}

	public int getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(int idleTime) {
		checkServerState();
		this.idleTime = idleTime;
	}

	/**
	 * start reads port once when binding, and idleTime is read for each new connection's pipeline.
	 * A later change would not reach the bound socket or would apply only to some connections, so
	 * the setters throw instead.
	 */
	private void checkServerState() {
		if (isStarted) {
			throw new IllegalStateException("set before started");
		}
	}

	/**
	 * Returns a snapshot copy, so callers can iterate while channels are added or removed.
	 */
	public List<NetMsgChannel> getChannels() {
		return new ArrayList<>(channelMap.values());
	}

	ScheduledExecutorService checkSessionTimer;

	/**
	 * The task first runs 30 seconds after start and then every 30 seconds. Each session is
	 * checked inside its own try, so one failing kick does not skip the rest and no exception
	 * escapes run; an escaping exception would stop further runs of a fixed-rate task.
	 */
	private void startSessionChecker() {
		checkSessionTimer = Executors.newScheduledThreadPool(4);
		checkSessionTimer.scheduleAtFixedRate(
				new MyScheduledExecutor() {
					@Override
					public void run() {
						long currentTime = System.currentTimeMillis();
						sessionMap.values().stream().forEach(s -> {
							try {
								checkPrincipal(currentTime, s);
							} catch (Exception e) {
								logger.error(e.getMessage(), e);
							}
						});
					}
				}, 30, 30, TimeUnit.SECONDS);
	}

	/**
	 * Because the check runs every 30 seconds and the test is strictly greater than MAX_KICK_TIME,
	 * a session created 1 s after a run is first seen at age 29 s and kept. It is kicked at age 59
	 * s, so the delay is between 30 and about 60 seconds.
	 */
	private void checkPrincipal(long currentTime, NetMsgSession session) {
		if (session.getPrincipal() == null
				&& currentTime - session.createTime.getTime() > MAX_KICK_TIME) {
			session.kick("principal not set.");
		}

	}

	class MessageServerChannelInitializer extends
			ChannelInitializer<SocketChannel> {

		@Override
		protected void initChannel(SocketChannel ch) throws Exception {
			// The idle handler uses the same value, in seconds, for reader, writer and all-idle,
			// so ALL_IDLE fires after idleTime seconds with neither a read nor a write. Each
			// connection then gets its own encoder, decoder and handler, all sharing
			// networkTrafficStat: inbound data passes the decoder to the handler, and outbound
			// messages pass the encoder.
			ch.pipeline()
					.addLast(
							"idleStateHandler",
							new IdleStateHandler(idleTime, idleTime, idleTime));
			// 加入 handler

			ch.pipeline().addLast(
					new NetMsgEncoder(networkTrafficStat), new NetMsgDecoder(
							networkTrafficStat), new NetMsgServerHandler(
							NetMsgServer.this));

		}

	}

	protected void initNettyServer() {

		nettyServer = new ServerBootstrap();
		channelInitializer = new MessageServerChannelInitializer();

		ThreadFactory acceptFactory = new DefaultThreadFactory("NetMsgServerIO");

		// The boss group has one thread to accept connections. A worker count of 0 makes Netty use
		// its default thread count, and both groups name their threads through the same factory.
		bossGroup = new NioEventLoopGroup(1, acceptFactory);
		workerGroup = new NioEventLoopGroup(0, acceptFactory);

		// option settings apply to the listening socket: a backlog of 1024 pending connections,
		// address reuse and 256 KiB buffers. childOption settings apply to each accepted
		// connection, turning off Nagle delays and turning on TCP keepalive.
		nettyServer.group(bossGroup, workerGroup)
				.channel(NioServerSocketChannel.class)
				.option(ChannelOption.SO_BACKLOG, 1024)
				.option(ChannelOption.SO_REUSEADDR, true)
				.option(ChannelOption.SO_RCVBUF, 256 * 1024)
				.option(ChannelOption.SO_SNDBUF, 256 * 1024)
				.childOption(ChannelOption.TCP_NODELAY, true)
				.childOption(ChannelOption.SO_KEEPALIVE, true)
				.childHandler(channelInitializer);

	}

	/**
	 * 超时事件
	 *
	 * @param session
	 * @param evt
	 */
	void sessionIdle(NetMsgSession session, Object evt) {

		// The cast relies on NetMsgServerHandler forwarding only IdleStateEvent objects here.
		// Reader and writer idleness are only logged; ALL_IDLE kicks the session, and the
		// resulting close runs the disconnect path.
		IdleStateEvent event = (IdleStateEvent) evt;
		if (event.state() == IdleState.READER_IDLE) {
			logger.info("session reader idle: id=" + session.getPrincipal()
					+ " ip:" + session.getRemoteHostAddress() + ","
					+ session.getRemotePort());

		} else if (event.state() == IdleState.WRITER_IDLE) {
			logger.info("session writer idle: id=" + session.getPrincipal()
					+ " ip:" + session.getRemoteHostAddress() + ","
					+ session.getRemotePort());
		} else if (event.state() == IdleState.ALL_IDLE) {
			logger.error("session all idle: id=" + session.getPrincipal()
					+ " ip:" + session.getRemoteHostAddress() + ","
					+ session.getRemotePort());
			// 用户掉线通知
			session.kick("user idle 10 minutes,last access:"
					+ new Date(session.lastAccessTime));
		}

	}

	void sessionCreated(NetMsgSession session) {
		// Uses the same monitor as sessionDisconnected and setPrincipal.
		synchronized (session) {
			sessionCreated0(session);

		}

	}

	private void sessionCreated0(NetMsgSession session) {

		// Ids come from the shared atomic counter, so concurrent connections get distinct ids,
		// which then key sessionMap.
		int nextSessionId = sessionId.incrementAndGet();
		session.setId(nextSessionId);
		if (logger.isDebugEnabled()) {
			logger.debug("session created:" + session.id + "/"
					+ session.remoteHostAddress + ":" + session.remotePort);
		}

		sessionMap.put(session.id, session);
		// The listener runs later on the ThreadPoolUtil pool, possibly after this method returns;
		// the catch only covers submitting the task.
		try {
			if (this.getSessionListener() != null) {
				ThreadPoolUtil.getInstance().submit(() -> {
					sessionListener.sessionCreated(session);
				});
			}
		} catch (Exception e) {
			logger.warn("", e);
		}

	}

	void sessionDisconnected(final NetMsgSession session) {

		// onDisconnected runs before the session lock is taken; the listener notification and the
		// map removal happen under the lock.
		onDisconnected(session);
		synchronized (session) {
			sessionDisconnected0(session);
		}

	}

	private void sessionDisconnected0(NetMsgSession session) {

		try {
			if (sessionListener != null) {
				ThreadPoolUtil.getInstance().submit(() -> {
					sessionListener.sessionDisconnected(session);
				});
			}
		} catch (Exception e) {
			logger.warn("", e);
		}

		// A session that never got a principal is only removed from sessionMap, and its channel
		// memberships are not walked.
		if (session.principal == null) {
			logger.debug("bad session disconnected:" + session.id + "/"
					+ session.remoteHostAddress + ":" + session.remotePort);
			sessionMap.remove(session.id);
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("session disconnected:" + session.id + "/"
					+ session.principal + "/" + session.remoteHostAddress + ":"
					+ session.remotePort);
		}

		sessionMap.remove(session.id);
		// Walks a copy of the session's channel names. Names with no channel left are skipped, and
		// only channels with auto-remove enabled drop the session.
		session.getChannels().forEach(cname -> {
			NetMsgChannel cc = getChannel(cname);
			if (cc != null && cc.isAutoRemoveDisconnectedSession()) {
				cc.removeSession(session);
			}
		});

	}

	public NetMsgSession getSessionById(int id) {
		return sessionMap.get(id);
	}

	public void setPrincipal(NetMsgSession s, String principal, String userAgent) {
		// Holding the session lock makes principal and user agent change together, never in the
		// middle of sessionCreated0 or sessionDisconnected0 for the same session.
		synchronized (s) {
			s.setPrincipal(principal);
			s.setUserAgent(userAgent);
		}

	}

	public void broadcast(ProtobufMessage message) {
		// Reaches every registered session, including ones without a principal yet.
		sessionMap.forEach((id, session) -> {
			session.push(message);
		});

	}

	/**
	 * Synchronized so the lookup, size check and put act as one step, and a duplicate id returns
	 * the existing channel. With maxChannelCount 2 and two channels, 2 > 2 is false and a third is
	 * created; once there are three, the next new id throws.
	 */
	public synchronized NetMsgChannel createChannel(String id) {
		if (logger.isDebugEnabled()) {
			logger.debug("create channel:" + id);
		}
		if (id == null) {
			throw new IllegalArgumentException("id can not be null.");
		}
		NetMsgChannel channel = channelMap.get(id);
		if (channel != null) {
			return channel;
		}
		if (channelMap.size() > maxChannelCount) {
			throw new IllegalStateException("too many channel,max:"
					+ maxChannelCount);
		}
		channel = new NetMsgChannel(this, id);

		channelMap.put(id, channel);
		return channel;
	}

	public NetMsgChannel getChannel(String id) {
		return channelMap.get(id);
	}

	public int getChannelCount() {
		return channelMap.size();
	}

	void removeChannelInternal(String id) {
		if (logger.isDebugEnabled()) {
			logger.debug("remove channel:" + id);
		}
		channelMap.remove(id);
	}

	public void init() throws Exception {
		initNettyServer();
	}

	public void start() throws Exception {
		// sync blocks until the port is bound and rethrows a bind failure; in that case the
		// checker does not start and isStarted stays false.
		nettyServer.bind(port).sync();
		startSessionChecker();
		isStarted = true;
	}

	/**
	 * The listener is cleared first, so disconnects caused by the shutdown are not reported to it.
	 * shutdownGracefully returns without waiting for the threads to end. The session checker
	 * stops here and start builds a new one.
	 */
	public void stop() throws Exception {
		setSessionListener(null);
		clearResponseList();
		if (checkSessionTimer != null) {
			checkSessionTimer.shutdown();
		}

		if (bossGroup != null) {
			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();
		}

		// Clearing the flag re-enables the setters.
		isStarted = false;

	}

	public String info() {
		InfoBuilder ib = InfoBuilder.create().section("info")
				.format("%-50s:%-30s\n").print("port", port)
				.print("idleTime", idleTime + " seconds")
				.print("maxSessionCount", maxSessionCount)
				.print("maxChannelCount", maxChannelCount);

		ib.section("services");
		List<NetMsgServiceStub> ss = this.getServices();
		// Sorts the returned list in place by NetMsgServiceStub's natural order, so services print
		// in a stable order under left-aligned 50-character name columns.
		Collections.sort(ss);
		ss.forEach(stub -> {
			ib.print(stub.serviceId, stub);
		});
		return ib.toString();
	}

	public int getWorkerPool() {
		return workerPool;
	}

	public void setWorkerPool(int workerPool) {

	}
}
