/*
 * Keeps a node connected and registered with a server. The constructor hooks this object into a
 * NetMsgClient for session events and message dispatch. init stores the node type and id and
 * starts a daemon timer that runs checkStatus, which reconnects a lost session or repeats
 * registration. A registration reply sets the server's id and isRegister, then onRegister fires.
 * Type, id, user, password, serial and version are read when each request is built, so set them
 * before connecting.
 */
package com.telnomex.phone.common.client.transport;

import com.telnomex.phone.common.protobuf.NodeRegisterProto;
import com.telnomex.phone.common.server.protobuf.INetResponseEvent;
import com.telnomex.phone.common.server.protobuf.ISessionListener;
import com.telnomex.phone.common.server.protobuf.NetMsgContext;
import com.telnomex.phone.common.server.protobuf.NetMsgService;
import com.telnomex.phone.common.server.protobuf.NetMsgSession;
import com.telnomex.phone.common.server.protobuf.ProtobufMessage;
import com.telnomex.phone.common.server.protobuf.client.NetMsgClient;
import com.telnomex.phone.common.util.CommonObj;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransportClient implements ISessionListener,Runnable {

	private static Logger logger = LoggerFactory.getLogger(TransportClient.class);

	private NetMsgClient     client            = null;
	private NetMsgSession    clientSession    = null;
	private boolean          isRunning         = false;
	private boolean          isRegister      = false;
	private String           serverAddress     = "127.0.0.1";
	private int              serverPort        = 1234;
	private int              type        = 0;
	/**
	 * Replaced by the id in the server's registration reply, so getServiceId returns the server's
	 * id once registered.
	 */
	private String           id = "0";
	private String           userName = "";
	private String           password = "";
	private String serial="";
	private String version="";
	private ScheduledExecutorService checkStatus;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Ignored while a timer exists, until unInit clears it. The first check runs 10 seconds after
	 * init, then every 30. Exceptions are caught so later runs still happen.
	 */
	public void init(int type, String id) {

		if (checkStatus!=null)
		{
			return;
		}
		checkStatus=new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder().namingPattern("TransportClient-checkStatus-timer-%d").daemon(true).build());

		isRunning = true;
		this.type = type;
		this.id = id;
		this.onInit();
		checkStatus.scheduleAtFixedRate(new MyScheduledExecutor() {
			@Override
			public void run() {
				try {
					checkStatus();
				}
				catch (Exception e)
				{
					logger.warn(e.getMessage(),e);
				}
			}
		}, 10, 30, TimeUnit.SECONDS);
	}

	/**
	 * Empty Runnable that the timer task in init subclasses.
	 */
	public class MyScheduledExecutor implements Runnable {

		@Override
		public void run() {

		}
	}


	public void setUserName(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public TransportClient() {
		client = new NetMsgClient();
		client.registerService(this);
		client.setSessionListener(this);
	}

	/**
	 * Returns the registration flag after the attempt; a refused or unanswered request gives
	 * false. onConnect also fires with a null session, but not when connecting throws.
	 */
	public boolean connect(String address, int port) {
		try {
			serverAddress = address;
			serverPort = port;
			clientSession = client.connect(address,port);
			if(null != clientSession) {
				this.sendNodeRegister();
			}
			this.onConnect(clientSession);
			return isRegister;
		} catch(Exception e) {
			logger.warn("connenct :" + address + ",port:" + port,e);
		}
		return false;
	}


	/**
	 * Clearing the timer reference lets init run again.
	 */
	public void unInit() {

		logger.info("Stop TcpProtoClientTest ...");
		// Ends the run loop and keeps a running check from reconnecting; init sets it again.
		isRunning = false;

		if (checkStatus!=null)
		{
			try {
				checkStatus.shutdown();
				checkStatus=null;
			}
			catch (Exception e1){
			}
		}

		logger.info("Stop TcpProtoClientTest end");
		if(null != clientSession) {
			clientSession.kick("exit");
			clientSession = null;
		}
	}

	@Override
	public void sessionCreated(NetMsgSession session) {

	}

	/**
	 * A disconnect from an older session is ignored. Clearing state here makes the next check
	 * reconnect and register.
	 */
	@Override
	public void sessionDisconnected(NetMsgSession session) {
		logger.info("sessionDisconnected session:"+session.toString()+" clientSession:"+clientSession);

		if(session == clientSession) {
			clientSession = null;
			isRegister = false;
			this.onDisconnected(session);
		}
	}

	/**
	 * When run on a thread, checks about every 35 seconds (30 before, 5 after) until isRunning is
	 * false, swallowing interruptions and errors.
	 */
	@Override
	public void run() {

		while (isRunning) {

			try {
				Thread.sleep(30000);
				checkStatus();
				Thread.sleep(5000);
			} catch(Exception e) {
			}
		}
	}

	/**
	 * A dead or missing session gets a full reconnect, which also registers; a live but
	 * unregistered one only retries registration.
	 */
	private void checkStatus() {


		if(!isRunning || null == client) {
			return;
		}

		if(null == clientSession || !clientSession.isConnected()) {
			connect(serverAddress,serverPort);
		} else if(!isRegister) {
			this.sendNodeRegister();
		}
	}

	private void sendNodeRegister() {
		ProtobufMessage message = new ProtobufMessage();
		message.setMsgId(81);
		NodeRegisterProto.NodeRegister.Builder sub = NodeRegisterProto.NodeRegister.newBuilder();
		sub.setId(id);
		sub.setUser(userName);
		sub.setPwd(password);
		sub.setSerial(CommonObj.getValidString(serial));
		sub.setVersion(CommonObj.getValidString(version));
		// Numbers NodeType does not define give null from forNumber and are sent as INVALID_TYPE.
		NodeRegisterProto.NodeRegister.NodeType nodeType= NodeRegisterProto.NodeRegister.NodeType.forNumber(type);
		if (nodeType==null)
		{
			nodeType=NodeRegisterProto.NodeRegister.NodeType.INVALID_TYPE;
		}
		sub.setType(nodeType);
		message.setProtobuf(sub.build().toByteString());
		// Cleared before waiting, so a refused or unanswered request leaves the node unregistered
		// and the next check retries.
		isRegister = false;
		ProtobufMessage rcv = clientSession.sendWaitNetMsg(message, 10);
		if (rcv != null) {
			try {
				this.nodeRegister(null, rcv);
			} catch (Exception e) {
				logger.warn("",e);
			}
		} else {
			logger.warn("clientSession.sendWaitNetMsg timeout");
		}
	}

	/**
	 * isRegister is set only after a zero error code and a parsed reply. The server's id replaces
	 * the local one before onRegister runs.
	 */
	@NetMsgService(id=82,syncOnSession=false,continuation=true)
	public void nodeRegister(NetMsgContext ctx, ProtobufMessage message) throws Exception {
		if(null != ctx) {
			logger.info("nodeRegister,ip=" + ctx.getSession().getRemoteHostAddress() + "," + ctx.getSession().getRemotePort());
		}
		if(message.getErrorCode() != 0) {
			logger.error("nodeRegister ErrorCode:" + message.getErrorCode() + " ErrorExplain:" + message.getErrorExplain());
			return ;
		}

		NodeRegisterProto.NodeRegisterRsp rsp = NodeRegisterProto.NodeRegisterRsp.parseFrom(message.getProtobuf());
		logger.info("nodeRegister,id="+rsp.getId()+",sessionId :"+rsp.getSessionId());
		id = rsp.getId();
		isRegister = true;
		this.onRegister(id);
	}

	/**
	 * Blocks for the reply and returns null when there is no session. Unlike the other overloads,
	 * it does not check isConnected first.
	 */
	public ProtobufMessage sendMessage(ProtobufMessage message,int timeOut) {

		if(null == clientSession) {
			return null;
		}
		return clientSession.sendWaitNetMsg(message, timeOut);
	}

	/**
	 * True only means a connected session took the message.
	 */
	public boolean sendMessage(ProtobufMessage message) {

		if(null == clientSession || !clientSession.isConnected()) {
			return false;
		}
		clientSession.sendMessage(message);
		return true;
	}

	/**
	 * The reply goes to the callback rather than blocking.
	 */
	public boolean sendMessage(ProtobufMessage message, int timeout, INetResponseEvent response) {

		if(null == clientSession || !clientSession.isConnected()) {
			return false;
		}
		clientSession.sendNetMsg(message, response, timeout);
		return true;
	}

	public boolean isConnected() {

		if(null == clientSession) {
			return false;
		}
		return clientSession.isConnected();
	}

	public void registerMessageHandle(Object instance) {
		client.registerService(instance);
	}

	public NetMsgSession getClientSession() {
		return clientSession;
	}


	public String getServiceId() {
		return id;
	}


	protected void onRegister(String serviceId)
	{

	}


	protected void onInit()
	{

	}
	protected void onDisconnected(NetMsgSession session)
	{

	}
	protected void onConnect(NetMsgSession session)
	{

	}

	public boolean isRegister()
	{
		return isRegister;
	}
}
