/*
 * Stand-in for the platform server, which can't be had here. It is built on the project's own
 * NetMsgServer: message 81 (node registration) is answered by the project's MessageHandle, and
 * message 5001 (get configuration) with the entries of a properties file, read anew at each request.
 *
 * Start: PlatformServer <port> <properties file>
 */
package stubs;

import com.telnomex.phone.common.protobuf.ConfigProto;
import com.telnomex.phone.common.server.protobuf.NetMsgContext;
import com.telnomex.phone.common.server.protobuf.NetMsgServer;
import com.telnomex.phone.common.server.protobuf.NetMsgService;
import com.telnomex.phone.common.server.protobuf.ProtobufMessage;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import test.com.telnomex.test.server.protobuf.MessageHandle;

public class PlatformServer {
    private static Logger logger = LoggerFactory.getLogger(PlatformServer.class);

    private final Path propertiesFile;

    public PlatformServer(Path propertiesFile) {
        this.propertiesFile = propertiesFile;
    }

    @NetMsgService(id = 5001)
    public void getConfigProperties(NetMsgContext ctx, ProtobufMessage message) {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(propertiesFile, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            logger.warn("can not read " + propertiesFile, e);
            ctx.sendResponse(-1L, "can not read configuration");
            return;
        }
        ConfigProto.PropertyMap.Builder map = ConfigProto.PropertyMap.newBuilder();
        properties.stringPropertyNames().forEach(key -> map.putValues(key, properties.getProperty(key)));
        ctx.setResponseProtobuf(map.build().toByteString());
        ctx.sendResponse(0L, "");
    }

    public static NetMsgServer start(int port, Path propertiesFile) throws Exception {
        NetMsgServer server = new NetMsgServer();
        server.setPort(port);
        server.registerService(new MessageHandle());
        server.registerService(new PlatformServer(propertiesFile));
        server.init();
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        logger.info("platform server stand-in on port " + args[0] + ", configuration from " + args[1]);
    }
}
