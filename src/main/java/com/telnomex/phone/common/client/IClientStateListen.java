/*
 * Callbacks a client uses to report a session connecting, registering with an id, and
 * disconnecting.
 */
package com.telnomex.phone.common.client;

import com.telnomex.phone.common.server.protobuf.NetMsgSession;

public interface IClientStateListen
{
	public void onConnect(NetMsgSession session);

	public void onRegister(NetMsgSession session,String id);

	public void onDisconnect(NetMsgSession session);

}
