/*
 * Test client that keeps a connection to a message server and registers as a node. init starts a
 * thread that runs checkStatus every 30 seconds. That call connects when there is no live session,
 * and it sends a registration with id 81 whenever the session is not marked logged in. The handler
 * for id 82 sets isLogin on a zero error code. The listener clears the session and the flag when
 * that connection drops, and unInit stops the thread and kicks the session.
 */
package test.com.telnomex.test.server.protobuf;

import com.telnomex.phone.common.protobuf.NodeRegisterProto;
import com.telnomex.phone.common.server.protobuf.ISessionListener;
import com.telnomex.phone.common.server.protobuf.NetMsgContext;
import com.telnomex.phone.common.server.protobuf.NetMsgService;
import com.telnomex.phone.common.server.protobuf.NetMsgSession;
import com.telnomex.phone.common.server.protobuf.ProtobufMessage;
import com.telnomex.phone.common.server.protobuf.client.NetMsgClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpProtoClientTest implements ISessionListener, Runnable {
    private static Logger logger = LoggerFactory.getLogger(TcpProtoClientTest.class);
    private NetMsgClient client;
    private NetMsgSession clientSession;
    /**
     * Defaults; init overwrites both before the check thread starts.
     */
    private String mServerAddr = "127.0.0.1";
    private int mServerPort = 10888;
    private Thread mCheckThread;
    private boolean bRunning = false;

    private boolean isLogin = false;

    public static void main(String[] args) throws Exception {
        TcpProtoClientTest clientTest = new TcpProtoClientTest();
        clientTest.init("127.0.0.1", 10888);
    }

    public TcpProtoClientTest() {
        client = new NetMsgClient();
        // Registering this object exposes its annotated nodeRegister handler to the client.
        client.registerService(this);
        client.setSessionListener(this);
    }

    public void init(String serverAddr, int port) {
        // A second init while a thread exists is ignored, so the first address and port stay.
        if (mCheckThread != null)
            return;
        mServerAddr = serverAddr;
        mServerPort = port;
        bRunning = true;
        mCheckThread = new Thread(this);
        mCheckThread.start();
    }

    public void unInit() {
        logger.info("Stop TcpProtoClientTest ...");
        if (mCheckThread != null && mCheckThread.isAlive()) {
            try {
                // The flag ends the loop and interrupt wakes it from the 30-second sleep. The
                // half-second sleep gives the thread time to exit before the session is kicked.
                bRunning = false;
                mCheckThread.interrupt();
                Thread.sleep(500);
            } catch (Exception ex) {
            }
        }
        logger.info("Stop TcpProtoClientTest end");

        if (clientSession != null) {
            clientSession.kick("exit");
            clientSession = null;
        }
    }

    @Override
    public void sessionCreated(NetMsgSession netSession) {

    }

    @Override
    public void sessionDisconnected(NetMsgSession netSession) {
        logger.info("sessionDisconnected session:" + netSession.toString() + " clientSession:" + clientSession);
        // Only the tracked session is cleared, so a disconnect from an older session leaves login
        // state alone.
        if (netSession == clientSession) {
            clientSession = null;
            isLogin = false;
        }
    }

    @Override
    public void run() {
        while (bRunning) {
            try {
                checkStatus();
                // Exceptions are swallowed so the loop keeps going, and the next reconnect attempt
                // comes 30 seconds later.
                Thread.sleep(30000);
            } catch (Exception ex) {
            }
        }
    }

    private void checkStatus() {
        if (!bRunning || client == null) {
            return;
        }
        if (clientSession != null && clientSession.isConnected()) {
            // A session that is connected but not logged in, because a reply failed or has not
            // arrived, gets the registration resent on every pass.
            if (!isLogin) {
                sendLogin();
            }
        } else {
            // connect may return null, and then the next pass tries again.
            clientSession = client.connect(mServerAddr, mServerPort);
            if (clientSession != null) {
                sendLogin();
            }
        }
    }

    private void sendLogin() {
        ProtobufMessage message = new ProtobufMessage();
        message.setMsgId(81);
        NodeRegisterProto.NodeRegister.Builder sub = NodeRegisterProto.NodeRegister.newBuilder();

        sub.setId("1");
        sub.setUser("admin");
        sub.setPwd("YOUR_PASSWORD_HASH");
        sub.setType(NodeRegisterProto.NodeRegister.NodeType.COLLECTOR_ENGINE);
        message.setProtobuf(sub.build().toByteString());

        // Login counts only once the reply handler sets isLogin, so it is cleared before sending.
        isLogin = false;
        clientSession.sendMessage(message);
    }

    @NetMsgService(id = 82, syncOnSession = false, continuation = true)
    public void nodeRegister(NetMsgContext ctx, ProtobufMessage message) throws Exception {
        // ctx may be null, so only the address log depends on it.
        if (ctx != null) {
            logger.info("nodeRegister,ip=" + ctx.getSession().getRemoteHostAddress() + "," + ctx.getSession().getRemotePort());
        }

        // A nonzero code leaves isLogin false, so checkStatus resends on its next pass.
        if (message.getErrorCode() != 0) {
            logger.error("注册 ErrorCode:" + message.getErrorCode() + " ErrorExplain:" + message.getErrorExplain());
            return;
        }

        NodeRegisterProto.NodeRegisterRsp rsp = NodeRegisterProto.NodeRegisterRsp.parseFrom(message.getProtobuf());
        logger.info("nodeRegister,id=" + rsp.getId() + ",sessionId :" + rsp.getSessionId());
        isLogin = true;
    }
}
