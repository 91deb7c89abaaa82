/*
 * Runs the client side of the message network. One Netty bootstrap holds a pipeline of idle
 * detection, then encoder, then decoder, then NetMsgClientHandler. connect opens a channel, wraps
 * it in a NetMsgSession, gives it an id and records it in the inherited sessionMap. The handler
 * then sends reads, idle events and disconnects back here. Listener callbacks run on a shared
 * thread pool, not on the IO thread.
 */
package com.telnomex.phone.common.server.protobuf.client;

import com.telnomex.phone.common.server.protobuf.NetMsgBase;
import com.telnomex.phone.common.server.protobuf.NetMsgSession;
import com.telnomex.phone.common.server.protobuf.codec.NetMsgDecoder;
import com.telnomex.phone.common.server.protobuf.codec.NetMsgEncoder;
import com.telnomex.phone.common.util.ThreadPoolUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.Date;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetMsgClient extends NetMsgBase {

	private static final Logger logger = LoggerFactory.getLogger(NetMsgClient.class);
	private EventLoopGroup group;
	private Bootstrap bootstrap;
	/**
	 * 构造函数
	 */
	public NetMsgClient() {
		idleTime = DEFAULT_IDLE_TIME; //10分钟
		maxSessionRequestCountPerSecond=10;
		initNettyConnector();
	}

	private void initNettyConnector() {
		ThreadFactory acceptFactory = new DefaultThreadFactory("NetMsg ClientIO");
		// A single event-loop thread carries the IO for every connection this client opens.
		group = new NioEventLoopGroup(1, acceptFactory);
		bootstrap = new Bootstrap();

		ChannelInitializer<SocketChannel> channelInitializer = new ChannelInitializer<SocketChannel>() {
			@Override
			public void initChannel(SocketChannel sc) throws Exception {
				// The int constructor counts in seconds. Reader and all-idle both use idleTime,
				// while writer-idle fires after 31 seconds without a write, and sessionIdle
				// answers that with a heartbeat.
				sc.pipeline().addLast("idleStateHandler", new IdleStateHandler(NetMsgClient.this.idleTime, 31, NetMsgClient.this.idleTime));
				// The decoder sits before the handler, so channelRead gets decoded ProtobufMessage
				// objects. Outbound writes go through NetMsgEncoder, and both codecs report to the
				// shared networkTrafficStat.
				sc.pipeline().addLast(new NetMsgEncoder(networkTrafficStat), new NetMsgDecoder(networkTrafficStat), new NetMsgClientHandler(NetMsgClient.this));
			}
		};

		bootstrap.group(group);
		bootstrap.channel(NioSocketChannel.class).option(ChannelOption.SO_KEEPALIVE, true).option(ChannelOption.TCP_NODELAY, true).handler(channelInitializer);

	}

	/**
	 * 连接到服务器端
	 * 
	 * @param host
	 * @param port
	 * @return NetMsgSession
	 */
	public NetMsgSession connect(String host, int port) {
		try {
			if (logger.isWarnEnabled()) {
				logger.warn("connect message server {}:{}", host, port);
			}
			// sync() blocks the caller until the connect finishes. A failed connect throws, and
			// the catch below turns that into a null return.
			Channel channel = bootstrap.connect(host, port).sync().channel();

			NetMsgSession session = new NetMsgSession(channel, this);
			// The handler finds the session through this channel attribute for reads, idle events
			// and disconnects.
			channel.attr(NetMsgClientHandler.SESSION_KEY).set(session);
			// Principal has the form "localIp,localPort". It is set before the listener hears of
			// the session.
			session.setPrincipal(session.getLocalHostAddress() + "," + session.getLocalPort());
			sessionCreated(session);
			logger.info("connect to server " + host + ":" + port);
			return session;
		} catch (Exception e) {
			logger.error("can not connect to server " + host + ":" + port, e);
			return null;
		}
	}

	/**
	 * Reader-idle is only logged. Writer-idle sends a heartbeat to keep traffic flowing. All-idle
	 * kicks the session and gives its last access time as the reason.
	 */
	public void sessionIdle(NetMsgSession session, Object evt) {
		IdleStateEvent event = (IdleStateEvent) evt;
		if (event.state() == IdleState.READER_IDLE) {
			logger.info("session reader idle: id=" + session.getPrincipal() + " ip:" + session.getRemoteHostAddress() + "," + session.getRemotePort());
		} else if (event.state() == IdleState.WRITER_IDLE) {
			session.sendHeartbeat();
		} else if (event.state() == IdleState.ALL_IDLE) {
			logger.error("session all idle: id=" + session.getPrincipal() + " ip:" + session.getRemoteHostAddress() + "," + session.getRemotePort());
			session.kick("user idle 10 minutes,last access:" + new Date(session.getLastAccessTime()));
		}
	}

	void sessionCreated(final NetMsgSession session) {
		// Creation and disconnection both lock the session object, so the two steps for one
		// session never overlap.
		synchronized (session) {
			sessionCreated0(session);
		}
	}

	private void sessionCreated0(final NetMsgSession session) {

		int nextSessionId=sessionId.incrementAndGet();
		session.setId(nextSessionId);
		

		if (logger.isDebugEnabled()) {
			logger.debug("session created:" + session.getId() + "/" + session.getRemoteHostAddress() + ":" + session.getRemotePort());
		}

		// The session goes into the map before the listener is told. The listener runs later on
		// the pool, so connect may return before sessionCreated has been called on it.
		sessionMap.put(session.getId(), session);
		try {
			if(sessionListener!=null)
			{
				ThreadPoolUtil.getInstance().submit(()->
				{
					sessionListener.sessionCreated(session);
				});
			}
			
		} catch (Exception e) {
			logger.warn("",e);
		}
	}

	void sessionDisconnected(final NetMsgSession session) {
		if(session==null)
		{
			return;
		}
		// onDisconnected runs before the session lock is taken, and before the map entry is
		// removed.
		onDisconnected(session);
		synchronized (session) {
			sessionDisconnected0(session);
		}
	}

	private void sessionDisconnected0(final NetMsgSession session) {

		if (logger.isDebugEnabled()) {
			logger.debug("session disconnected:" + session.getId() + "/" + session.getPrincipal() + "/" + session.getRemoteHostAddress() + ":" + session.getRemotePort());
		}

		sessionMap.remove(session.getId());

		try {
			if(sessionListener!=null)
			{
				ThreadPoolUtil.getInstance().submit(()->
				{
					sessionListener.sessionDisconnected(session);
				});
			}
			
		} catch (Exception e) {
			logger.warn("",e);
		}
	}

}
