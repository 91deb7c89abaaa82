/*
 * Netty inbound handler that links a client channel to NetMsgClient. For each event it looks up
 * the channel's NetMsgSession through the SESSION_KEY attribute and passes it on: reads go to
 * receiveMessage, idle events to sessionIdle, and channel closure to sessionDisconnected.
 */
package com.telnomex.phone.common.server.protobuf.client;

import com.telnomex.phone.common.server.protobuf.NetMsgSession;
import com.telnomex.phone.common.server.protobuf.ProtobufMessage;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.AttributeKey;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetMsgClientHandler extends ChannelInboundHandlerAdapter
{

	private static Logger logger = LoggerFactory.getLogger(NetMsgClientHandler.class);

	/**
	 * NetMsgClient.connect stores the session under this same key.
	 */
	public static final AttributeKey<NetMsgSession> SESSION_KEY = AttributeKey.valueOf("s");

	private NetMsgClient messageClient;

	public NetMsgClientHandler(NetMsgClient messageClient)
	{
		this.messageClient = messageClient;
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception
	{
		NetMsgSession session = ctx.channel().attr(SESSION_KEY).get();
		if (session !=null)
		{
			logger.info("channelInactive, " + session.toString());
		}

		// Called even when the session is null, since sessionDisconnected checks for null itself.
		messageClient.sessionDisconnected(session);
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception
	{
		// The cast relies on NetMsgDecoder sitting earlier in the pipeline.
		ProtobufMessage reqMessage = (ProtobufMessage) msg;

		NetMsgSession session = ctx.channel().attr(SESSION_KEY).get();
		messageClient.receiveMessage(session, reqMessage);
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception
	{

	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception
	{
		if (evt instanceof IdleStateEvent)
		{
			NetMsgSession session = ctx.channel().attr(SESSION_KEY).get();
			messageClient.sessionIdle(session, evt);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception
	{
		// IO errors are logged as a warning with only the message. Any other error is logged with
		// its full stack trace.
		if (cause instanceof IOException)
		{
			logger.warn("exception on channal:" + ctx.channel() + "," + cause.getMessage());
		} else
		{
			logger.error("exception on channal:" + ctx.channel(), cause);
		}

		// Closing the channel makes Netty call channelInactive, which runs the normal disconnect
		// path.
		ctx.close();
	}
}
