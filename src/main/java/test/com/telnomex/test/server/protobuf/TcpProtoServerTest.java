/*
 * Test server that listens on port 10888 and routes incoming messages to a MessageHandle instance.
 * It logs each session as it connects or disconnects.
 */
package test.com.telnomex.test.server.protobuf;

import com.telnomex.phone.common.server.protobuf.ISessionListener;
import com.telnomex.phone.common.server.protobuf.NetMsgServer;
import com.telnomex.phone.common.server.protobuf.NetMsgSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpProtoServerTest implements ISessionListener {
    private static Logger logger = LoggerFactory.getLogger(TcpProtoServerTest.class);

    private MessageHandle messageHandle = new MessageHandle();
    private NetMsgServer msgServer = new NetMsgServer();

    public void init() {
        // Handler, port and listener are set before init and start, so they are in place when the
        // server begins.
        msgServer.registerService(messageHandle);
        msgServer.setPort(10888);
        msgServer.setSessionListener(this);
        try {
            msgServer.init();
            msgServer.start();
        } catch (Exception ex) {
            // A failure in init or start is only logged, not rethrown, so main returns normally.
            logger.warn("", ex);
        }
    }

    public static void main(String[] args) throws Exception {
        TcpProtoServerTest protoServerTest = new TcpProtoServerTest();
        protoServerTest.init();
    }

    @Override
    public void sessionCreated(NetMsgSession session) {
        logger.info(" sessionCreated :" + session.getRemoteHostAddress() + ",port:" + session.getRemotePort());
    }

    @Override
    public void sessionDisconnected(NetMsgSession session) {
        logger.info(" sessionDisconnected :" + session.getRemoteHostAddress() + ",port:" + session.getRemotePort());
    }
}
