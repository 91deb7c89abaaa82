/*
 * Server-side handler for message id 81. It logs the caller's address, decodes a node registration
 * and replies with a fixed id and session id. It then binds that session id as the principal of
 * the connection.
 */
package test.com.telnomex.test.server.protobuf;

import com.google.protobuf.ByteString;
import com.telnomex.phone.common.protobuf.NodeRegisterProto;
import com.telnomex.phone.common.server.protobuf.NetMsgContext;
import com.telnomex.phone.common.server.protobuf.NetMsgService;
import com.telnomex.phone.common.server.protobuf.ProtobufMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageHandle {
    private static Logger logger = LoggerFactory.getLogger(MessageHandle.class);

    @NetMsgService(id = 81, syncOnSession = true)
    public void nodeRegister(NetMsgContext ctx, ProtobufMessage message) throws Exception {
        logger.info("register,ip=" + ctx.getSession().getRemoteHostAddress() + "," + ctx.getSession().getRemotePort());

        ByteString byteString = message.getProtobuf();

        // parseFrom throws on a malformed payload, which leaves the method before any response is
        // sent.
        NodeRegisterProto.NodeRegister nodeRegister = NodeRegisterProto.NodeRegister.parseFrom(byteString);
        logger.info("NodeRegister user=" + nodeRegister.getUser());
        logger.info("NodeRegister id=" + nodeRegister.getId() + " type=" + nodeRegister.getType());


        NodeRegisterProto.NodeRegisterRsp.Builder registerRsp = NodeRegisterProto.NodeRegisterRsp.newBuilder();
        registerRsp.setId("1234");
        registerRsp.setSessionId("23334");
        // The body must be set on the context before sendResponse, whose code 0 the client treats
        // as success.
        ctx.setResponseProtobuf(registerRsp.build().toByteString());
        ctx.sendResponse(0L, "");

        //设置主体
        ctx.getServer().setPrincipal(ctx.getSession(), registerRsp.getSessionId(), Integer.toString(ctx.getSession().getId()));
    }
}
