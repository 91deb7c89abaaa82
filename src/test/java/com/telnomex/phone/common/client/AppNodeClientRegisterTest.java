/*
 * Exercises node registration against a local platform server. The client connects, registers,
 * reads configuration, notices the server stopping, and registers again once a server is back on
 * the same port. A second case checks that a server answering registration with an error leaves
 * the client connected but unregistered, with its id unchanged. Listener calls go into a queue so
 * that their order can be asserted.
 */
package com.telnomex.phone.common.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnomex.phone.common.config.CommonConfigs;
import com.telnomex.phone.common.protobuf.ConfigProto;
import com.telnomex.phone.common.server.protobuf.NetMsgContext;
import com.telnomex.phone.common.server.protobuf.NetMsgServer;
import com.telnomex.phone.common.server.protobuf.NetMsgService;
import com.telnomex.phone.common.server.protobuf.NetMsgSession;
import com.telnomex.phone.common.server.protobuf.ProtobufMessage;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PlatformServer;

class AppNodeClientRegisterTest {

    /** Records the listener's calls. */
    static class Listener implements IClientStateListen {
        /**
         * Unbounded queue filled on whichever thread calls the listener; the test polls it with
         * timeouts.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void onConnect(NetMsgSession session) {
            events.add("connect");
        }

        @Override
        public void onRegister(NetMsgSession session, String id) {
            events.add("register " + id);
        }

        @Override
        public void onDisconnect(NetMsgSession session) {
            events.add("disconnect");
        }
    }

    /** A server that refuses every registration. */
    public static class Refuse {
        /**
         * Takes message id 81, so it answers the client's registration request in place of the
         * normal handler.
         */
        @NetMsgService(id = 81)
        public void nodeRegister(NetMsgContext ctx, ProtobufMessage message) {
            // A negative code with text, which the client treats as a refused registration.
            ctx.sendResponse(-3L, "refused");
        }
    }

    @TempDir
    Path dir;

    /**
     * Asks the OS for an unused port by binding to 0, then releases it so the server can bind it.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void registersFetchesConfigurationAndRegistersAgainAfterServerReturns() throws Exception {
        Path file = dir.resolve("platform.properties");
        // The file holds one Kafka key, which the platform server later hands out as
        // configuration.
        Files.writeString(file, CommonConfigs.KAFKA_BOOTSTRAP_SERVERS + "=127.0.0.1:9092\n");
        int port = freePort();
        NetMsgServer server = PlatformServer.start(port, file);

        AppNodeClient client = new AppNodeClient();
        Listener listener = new Listener();
        client.setClientStateListen(listener);
        client.init(5, "0");
        assertTrue(client.connect("127.0.0.1", port));
        assertTrue(client.isRegister());
        assertEquals("1234", client.getServiceId());
        // The register event arrives before connect, so the queue is polled in that order.
        assertEquals("register 1234", listener.events.poll(5, TimeUnit.SECONDS));
        assertEquals("connect", listener.events.poll(5, TimeUnit.SECONDS));

        Listener late = new Listener();
        client.setClientStateListen(late);
        // A listener set after registration is told at once; poll with no timeout already finds
        // the event.
        assertEquals("register 1234", late.events.poll());

        ConfigProto.PropertyMap map = client.sendGetCofingProperties();
        // The value written to the file comes back, so the config request reaches the same server.
        assertEquals("127.0.0.1:9092", map.getValuesMap().get(CommonConfigs.KAFKA_BOOTSTRAP_SERVERS));

        server.stop();
        // Stopping the server closes the session, and the client reports disconnect and drops its
        // registered state.
        assertEquals("disconnect", late.events.poll(10, TimeUnit.SECONDS));
        assertFalse(client.isRegister());
        NetMsgServer again = null;
        // The port may not be bindable right after stop, so start is retried every 200 ms until it
        // succeeds.
        while (again == null) {
            try {
                again = PlatformServer.start(port, file);
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
        // the timer's first check, 10 s after init, connects and registers again
        assertEquals("register 1234", late.events.poll(15, TimeUnit.SECONDS));
        assertEquals("connect", late.events.poll(5, TimeUnit.SECONDS));
        assertTrue(client.isRegister());
        client.unInit();
        again.stop();
    }

    @Test
    void refusedRegistrationLeavesClientUnregistered() throws Exception {
        NetMsgServer server = new NetMsgServer();
        server.setPort(freePort());
        server.registerService(new Refuse());
        server.init();
        server.start();
        AppNodeClient client = new AppNodeClient();
        // connect returns false when registration is refused, yet a session still exists, so the
        // connection itself stayed open.
        assertFalse(client.connect("127.0.0.1", server.getPort()));
        assertNotNull(client.getClientSession());
        assertFalse(client.isRegister());
        // The service id keeps its initial "0" because no registration succeeded.
        assertEquals("0", client.getServiceId());
        client.unInit();
        server.stop();
    }
}
