/*
 * Extends the transport client with listener callbacks and a config fetch. Connection,
 * registration and disconnection events from the base class are passed to an optional
 * IClientStateListen, and are dropped when none is set. Registration is passed on only after a
 * one-second pause, on the thread that completed it. sendGetCofingProperties asks over the current
 * session for the property map and returns null on any failure.
 */
package com.telnomex.phone.common.client;

import com.google.protobuf.ByteString;
import com.telnomex.phone.common.client.transport.TransportClient;
import com.telnomex.phone.common.protobuf.ConfigProto;
import com.telnomex.phone.common.server.protobuf.NetMsgSession;
import com.telnomex.phone.common.server.protobuf.ProtobufMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppNodeClient extends TransportClient {
	private Logger logger=LoggerFactory.getLogger(AppNodeClient.class);
	private IClientStateListen clientStateListen;

	@Override
	protected void onRegister(String serviceId) {
		super.onRegister(serviceId);
		try
		{
			// onRegister runs inside registration, so this pause also holds up the caller: a
			// connect that registers returns at least a second later. An interruption just ends
			// the wait early.
			Thread.sleep(1000);
		} catch (Exception ex)
		{


		}
		if (clientStateListen != null)
		{
			clientStateListen.onRegister(getClientSession(),serviceId);
		}
	}

	@Override
	protected void onInit() {
	}
	/**
	 * Returns null when there is no session, no reply, a nonzero error code, or a payload that
	 * fails to parse; each case is logged.
	 */
	public ConfigProto.PropertyMap sendGetCofingProperties() {
		ProtobufMessage message = new ProtobufMessage();
		message.setMsgId(5001);
		logger.info("sending get config properties message");
		ConfigProto.PropertyMap resp = null;
		ProtobufMessage rcv = this.sendMessage(message,10);
		if (rcv != null) {
			logger.debug("get config properties, rcv = " + rcv.toString());
			try {
				if (rcv.getErrorCode() == 0) {
					ByteString pb = rcv.getProtobuf();
					resp = ConfigProto.PropertyMap.parseFrom(pb);
					logger.info("get config properties succeed.");
				} else {
					logger.error("get config properties, recv, error code: " + rcv.getErrorCode() + " " + rcv.getErrorExplain());
				}
			} catch (Exception e) {
				logger.error("", e);
			}
		} else {
			logger.error("get config properties returned null message.");
		}
		return resp;
	}

	@Override
	protected void onConnect(NetMsgSession session)
	{
		if (clientStateListen==null)
		{
			return;
		}
		clientStateListen.onConnect(session);
	}

	@Override
	protected void onDisconnected(NetMsgSession session)
	{
		if (clientStateListen==null)
		{
			return;
		}
		clientStateListen.onDisconnect(session);
	}

	public void setClientStateListen(IClientStateListen clientStateListen)
	{
		this.clientStateListen = clientStateListen;
		// A listener attached after registration is told at once, with the current session and id.
		// Null detaches the listener.
		if (clientStateListen != null && isRegister())
		{
			clientStateListen.onRegister(getClientSession(),getServiceId());
		}
	}
}
