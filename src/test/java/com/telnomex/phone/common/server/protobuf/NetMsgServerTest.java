/*
 * Runs a NetMsgServer on a free local port with one handler object offering three services, and
 * drives it from NetMsgClient sessions. The cases cover request and reply pairing, the automatic
 * reply for a silent handler, the error for an unknown id, byte counters, waiting with and without
 * a reply, callback events, broadcast and channels, and removal of sessions that lack a principal
 * or sit idle. A reply's id is the request id plus one and keeps the request's seq, which the
 * assertions rely on.
 */
package com.telnomex.phone.common.server.protobuf;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.ByteString;
import com.telnomex.phone.common.server.protobuf.client.NetMsgClient;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NetMsgServerTest {

    /** Server side handlers. */
    public static class Handler {
        @NetMsgService(id = 1001)
        public void echo(NetMsgContext ctx, ProtobufMessage message) {
            // Copies the request payload into the response before sending it with code 0 and text
            // "echo".
            ctx.setResponseProtobuf(message.getProtobuf());
            ctx.sendResponse(0L, "echo");
        }

        /**
         * Returns without answering, so the client sees the server's default reply.
         */
        @NetMsgService(id = 1003)
        public void silent(NetMsgContext ctx, ProtobufMessage message) {
        }

        /**
         * Marked continuation and never answers; the tests use it as a request that nothing
         * replies to.
         */
        @NetMsgService(id = 1005, continuation = true)
        public void never(NetMsgContext ctx, ProtobufMessage message) {
        }
    }

    /** Client side handler for pushed message 2000. */
    public static class Receiver {
        /**
         * Pushes with id 2000 that the server sends to this client end up here.
         */
        final BlockingQueue<ProtobufMessage> pushed = new LinkedBlockingQueue<>();

        @NetMsgService(id = 2000)
        public void push(NetMsgContext ctx, ProtobufMessage message) {
            pushed.add(message);
        }
    }

    private NetMsgServer server;
    private int port;

    @BeforeEach
    void start() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Built as port, handler, init, start; each test gets a fresh server and port.
        server = new NetMsgServer();
        server.setPort(port);
        server.registerService(new Handler());
        server.init();
        server.start();
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    private NetMsgSession connect(NetMsgClient client) {
        NetMsgSession session = client.connect("127.0.0.1", port);
        assertNotNull(session);
        return session;
    }

    private static ProtobufMessage request(int msgId) {
        ProtobufMessage message = new ProtobufMessage();
        message.setMsgId(msgId);
        message.setSeq(0);
        return message;
    }

    /**
     * Polls every 20 ms and fails the test if the condition is still false after 10 s.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    @Test
    void requestGetsReplyDefaultReplyOrError15AndTrafficIsCounted() throws Exception {
        NetMsgClient client = new NetMsgClient();
        NetMsgSession session = connect(client);

        ProtobufMessage request = request(1001);
        request.setProtobuf(ByteString.copyFromUtf8("hello"));
        // Blocks up to 5 s for the reply that matches the request's seq.
        ProtobufMessage reply = session.sendWaitNetMsg(request, 5);
        assertEquals(1002, reply.getMsgId());
        assertEquals(request.getSeq(), reply.getSeq());
        assertEquals("echo", reply.getErrorExplain());
        assertEquals("hello", reply.getProtobuf().toStringUtf8());

        // a handler that does not answer still yields the default reply
        reply = session.sendWaitNetMsg(request(1003), 5);
        assertEquals(1004, reply.getMsgId());
        assertEquals(0, reply.getErrorCode());

        // 1007 has no handler, yet the server still replies, with id 1008 and error code -15.
        reply = session.sendWaitNetMsg(request(1007), 5);
        assertEquals(1008, reply.getMsgId());
        assertEquals(-15, reply.getErrorCode());

        // The counters settle asynchronously, so the test waits until each side's inbound count
        // equals the other's outbound count.
        await(() -> server.getInBoundBytes() == client.getOutBoundBytes());
        assertTrue(client.getOutBoundBytes() > 0);
        await(() -> client.getInBoundBytes() == server.getOutBoundBytes());
        assertTrue(client.getInBoundBytes() > 0);

        // stop shuts down the session checker and drops the connection; afterwards a new connect
        // returns null.
        server.stop();
        assertTrue(server.checkSessionTimer.isShutdown());
        await(() -> !session.isConnected());
        await(() -> client.connect("127.0.0.1", port) == null);
    }

    @Test
    void waitReturnsNullWhenNothingAnswers() {
        NetMsgSession session = connect(new NetMsgClient());
        long start = System.currentTimeMillis();
        // With no reply, the wait lasts the full 1 s timeout before returning null.
        assertNull(session.sendWaitNetMsg(request(1005), 1));
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }

    @Test
    void waitReturnsAtOnceWhenTheReplyCameFirst() {
        CountDownLatch delivered = new CountDownLatch(1);
        // Counts down only after the client has recorded the reply for its waiter.
        NetMsgClient client = new NetMsgClient() {
            @Override
            protected void responseData(SynchResponse synch, ProtobufMessage message) {
                super.responseData(synch, message);
                delivered.countDown();
            }
        };
        // the reply is handled before sendMessage returns, so before the caller starts to wait
        NetMsgSession session = new NetMsgSession(null, client) {
            @Override
            public boolean isConnected() {
                return true;
            }

            @Override
            public void sendMessage(ProtobufMessage message) {
                // Builds the reply with id + 1 and the same seq, which is how a reply finds its
                // request.
                ProtobufMessage reply = request(message.getMsgId() + 1);
                reply.setSeq(message.getSeq());
                client.receiveMessage(this, reply);
                assertDoesNotThrow(() -> delivered.await());
            }
        };
        ProtobufMessage request = request(1001);
        // The reply is already stored before the wait begins, so the call must return it within 2
        // s rather than wait for one that has already come.
        assertEquals(request.getSeq(), assertTimeoutPreemptively(Duration.ofSeconds(2),
                () -> session.sendWaitNetMsg(request, 0)).getSeq());
    }

    @Test
    void callbackGetsReplyOvertimeOrInterruptive() throws Exception {
        NetMsgSession session = connect(new NetMsgClient());
        BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
        BlockingQueue<ProtobufMessage> messages = new LinkedBlockingQueue<>();
        INetResponseEvent event = new INetResponseEvent() {
            @Override
            public int onNetEvent(NetMsgSession s, int msgOption, ProtobufMessage recvMsg) {
                if (recvMsg != null) {
                    messages.add(recvMsg);
                }
                events.add(msgOption);
                return 0;
            }

            @Override
            public boolean isSomeResponse() {
                return false;
            }
        };

        // sendNetMsg returns 0 once sent, and the reply then arrives at the callback as
        // EVENT_RECV.
        assertEquals(0, session.sendNetMsg(request(1001), event, 5));
        assertEquals(INetResponseEvent.EVENT_RECV, events.poll(5, TimeUnit.SECONDS));
        assertEquals(1002, messages.poll().getMsgId());

        // Nothing answers 1005, so after 1 s the callback gets EVENT_OVERTIME with no message.
        session.sendNetMsg(request(1005), event, 1);
        assertEquals(INetResponseEvent.EVENT_OVERTIME, events.poll(5, TimeUnit.SECONDS));

        session.sendNetMsg(request(1005), event, 30);
        // Only one session is connected, so index 0 is its server side; kicking it during the wait
        // yields EVENT_INTERRUPTIVE.
        server.getSessions().get(0).kick("bye");
        assertEquals(INetResponseEvent.EVENT_INTERRUPTIVE, events.poll(5, TimeUnit.SECONDS));
        // Sending on the closed session returns -1.
        assertEquals(-1, session.sendNetMsg(request(1001), event, 5));
    }

    @Test
    void broadcastReachesAllAndChannelOnlyItsSessions() throws Exception {
        Receiver first = new Receiver();
        Receiver second = new Receiver();
        NetMsgClient client1 = new NetMsgClient();
        client1.registerService(first);
        NetMsgClient client2 = new NetMsgClient();
        client2.registerService(second);
        NetMsgSession session1 = connect(client1);
        connect(client2);
        // Waits until the server holds both sessions before broadcasting.
        await(() -> server.getSessionCount() == 2);

        server.broadcast(request(2000));
        assertNotNull(first.pushed.poll(5, TimeUnit.SECONDS));
        assertNotNull(second.pushed.poll(5, TimeUnit.SECONDS));

        // Finds client1's server-side session by matching its remote port to client1's local port.
        NetMsgSession inChannel = server.getSessions().stream()
                .filter(s -> s.getRemotePort() == session1.getLocalPort()).findFirst().get();
        // A principal keeps the session checker from kicking this session during the test.
        server.setPrincipal(inChannel, "p1", "test");
        NetMsgChannel a = server.createChannel("a");
        NetMsgChannel b = server.createChannel("b");
        a.setAutoRemoveDisconnectedSession(true);
        b.setAutoRemoveDisconnectedSession(true);
        a.addSession(inChannel);
        b.addSession(inChannel);
        // The session keeps its own list of the channels it joined.
        assertEquals(List.of("a", "b"), inChannel.getChannels());

        a.broadcast(request(2000));
        assertNotNull(first.pushed.poll(5, TimeUnit.SECONDS));
        // client2 is in no channel, so nothing arrives within 300 ms.
        assertNull(second.pushed.poll(300, TimeUnit.MILLISECONDS));

        // a disconnected session leaves every channel that removes it automatically
        session1.kick("exit");
        // Removal happens after the disconnect is noticed, hence the wait.
        await(() -> a.getSessions().isEmpty() && b.getSessions().isEmpty());

        // Removing b unregisters it from the server; createChannel with the existing id "a"
        // returns that same channel instead of a new one.
        b.remove();
        assertNull(server.getChannel("b"));
        assertEquals(a, server.createChannel("a"));
    }

    @Test
    void sessionWithoutPrincipalIsKickedByChecker() throws Exception {
        NetMsgSession anonymous = connect(new NetMsgClient());
        NetMsgSession named = connect(new NetMsgClient());
        await(() -> server.getSessionCount() == 2);
        server.getSessions().stream().filter(s -> s.getRemotePort() == named.getLocalPort())
                .forEach(s -> server.setPrincipal(s, "p2", "test"));

        // Allows up to 65 s for the periodic checker to kick the session that never got a
        // principal.
        long end = System.currentTimeMillis() + 65000;
        while (anonymous.isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertFalse(anonymous.isConnected());
        // The session with a principal survives the same checks.
        assertTrue(named.isConnected());
    }

    @Test
    void idleSessionIsKicked() throws Exception {
        server.stop();
        server = new NetMsgServer();
        server.setPort(port);
        // An idle time of 1 lets the test see an idle kick quickly.
        server.setIdleTime(1);
        server.init();
        // start is retried because the port may still be unavailable right after the previous
        // server stopped.
        await(() -> {
            try {
                server.start();
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        NetMsgSession session = connect(new NetMsgClient());
        // A client that sends nothing gets disconnected.
        await(() -> !session.isConnected());
    }

    @Test
    void infoListsServices() {
        // Each entry shows the service id with its handler in NetMsgServiceStub's class.method
        // form, including the continuation service.
        String info = server.info();
        assertTrue(info.contains("1001"), info);
        assertTrue(info.contains(Handler.class.getName() + ".echo"), info);
        assertTrue(info.contains(Handler.class.getName() + ".never"), info);
    }
}
