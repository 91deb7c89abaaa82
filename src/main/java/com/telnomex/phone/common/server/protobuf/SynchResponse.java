/*
 * Tracks one pending reply on a session, keyed by a sequence id. When a reply arrives, setRecvMsg
 * hands it to the registered event along with the caller's param, then stores it. A periodic
 * caller can use countSubtract to count down the time left and see when it has run out.
 */
package com.telnomex.phone.common.server.protobuf;

public class SynchResponse {
	private NetMsgSession mSession = null;
	private ProtobufMessage recvMsg = null; //接收回复的消息
	private INetResponseEvent recvEvent = null;
	private int timeSpan = 30; // 超时周期
	private long seq = 0;
	/**
	 * 自定义参数
	 */
	private Object param;

	public SynchResponse(NetMsgSession session, long nSeq) {
		mSession = session;
		seq = nSeq;
	}

	public Object getParam()
	{
		return param;
	}

	public void setParam(Object param)
	{
		this.param = param;
	}

	public ProtobufMessage getRecvMsg() {
		return recvMsg;
	}

	/**
	 * The event fires before recvMsg is stored, so a callback that calls getRecvMsg still sees the
	 * old value.
	 */
	public void setRecvMsg(ProtobufMessage recvMsg,int recvType) {
		if (recvEvent != null) {
			recvEvent.onNetEvent(mSession, recvType, recvMsg,param);
		}
		this.recvMsg = recvMsg;
	}
	public void setRecvEvent(INetResponseEvent recvEvent, int timeSpan) {
		this.recvEvent = recvEvent;
		this.timeSpan = timeSpan;
	}

	public NetMsgSession getSession() {
		return mSession;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}
	public boolean isSomeResponse()
	{
		if(recvEvent==null)
		{
			return false;
		}else
		{
			return recvEvent.isSomeResponse();
		}
	}
	/**
	 * 减少时间
	 * 
	 * @return 是否超时
	 */
	public boolean countSubtract() {
		// Without a registered event the countdown never moves and never times out. For example,
		// with timeSpan 3, the first two calls return false and the third returns true.
		if (recvEvent != null) {
			timeSpan--;
			if (timeSpan <= 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
