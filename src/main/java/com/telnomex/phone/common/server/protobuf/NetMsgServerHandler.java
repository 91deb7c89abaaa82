/*
 * Bridges Netty channel events to NetMsgServer. channelActive creates a NetMsgSession, stores it
 * in the channel attribute "s" and registers it; later reads, idle events and inactivity fetch
 * that session from the attribute and call the server. Any exception is logged, an IOException
 * without a stack trace, and closes the channel, which leads to channelInactive and the disconnect
 * path. It can be Sharable because its only field is the server and per-connection state lives in
 * the attribute.
 */
package com.telnomex.phone.common.server.protobuf;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.AttributeKey;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息服务器消息处理
 */
@ChannelHandler.Sharable
public class NetMsgServerHandler extends ChannelInboundHandlerAdapter {
	private static Logger logger = LoggerFactory
			.getLogger(NetMsgServerHandler.class);

	private static final AttributeKey<NetMsgSession> SESSION_KEY = AttributeKey
			.valueOf("s");

	private NetMsgServer messageServer;

	public NetMsgServerHandler(NetMsgServer messageServer) {
		this.messageServer = messageServer;
	}

	@Override
	public void channelInactive(final ChannelHandlerContext ctx)
			throws Exception {
		NetMsgSession session = ctx.channel().attr(SESSION_KEY).get();
		messageServer.sessionDisconnected(session);
		logger.info("channelInactive, "+session.toString());
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg)
			throws Exception {
		
		// Messages arrive already decoded by NetMsgDecoder earlier in the pipeline, which the cast
		// to ProtobufMessage depends on.
		ProtobufMessage reqMessage = (ProtobufMessage) msg;
		NetMsgSession session = ctx.channel().attr(SESSION_KEY).get();
		messageServer.receiveMessage(session, reqMessage);
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		NetMsgSession session = new NetMsgSession(ctx.channel(), messageServer);
		ctx.channel().attr(SESSION_KEY).set(session);
		messageServer.sessionCreated(session);
		logger.info("channelActive, "+session.toString());
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt)
			throws Exception {
		if (evt instanceof IdleStateEvent) {
			NetMsgSession session = ctx.channel().attr(SESSION_KEY).get();
			messageServer.sessionIdle(session, evt);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
			throws Exception {
		if (cause instanceof IOException) {
			logger.warn("exception on channal:" + ctx.channel() + "," + cause.getMessage());
		} else {
			logger.error("exception on channal:" + ctx.channel(), cause);
		}
		ctx.close();
	}

}
