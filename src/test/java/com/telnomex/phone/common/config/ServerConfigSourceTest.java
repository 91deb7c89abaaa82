/*
 * Checks that ServerConfigSource loads properties over a session from the platform server and
 * rereads them on reloadConfig. It also checks that the source ends up empty when the server
 * answers with an error or the session is gone.
 */
package com.telnomex.phone.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnomex.phone.common.server.protobuf.NetMsgServer;
import com.telnomex.phone.common.server.protobuf.NetMsgSession;
import com.telnomex.phone.common.server.protobuf.client.NetMsgClient;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PlatformServer;

class ServerConfigSourceTest {

    @TempDir
    Path dir;

    @Test
    void readsReloadsAndIsEmptyOnErrorOrNoAnswer() throws Exception {
        Path file = dir.resolve("platform.properties");
        Files.writeString(file, CommonConfigs.DATASOURCE_MYSQL_HOST + "=db1\n");
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        NetMsgServer server = PlatformServer.start(port, file);
        NetMsgSession session = new NetMsgClient().connect("127.0.0.1", port);

        ServerConfigSource source = new ServerConfigSource(session);
        assertEquals("db1", source.getProperty(CommonConfigs.DATASOURCE_MYSQL_HOST));
        // A key missing from the file reads as null.
        assertNull(source.getProperty(CommonConfigs.DATASOURCE_MYSQL_URL));
        // getProperties hands back a copy, so putting into it leaves the size seen on the next
        // call at 1.
        source.getProperties().put("other", "x");
        assertEquals(1, source.getProperties().size());

        Files.writeString(file, CommonConfigs.DATASOURCE_MYSQL_HOST + "=db2\n");
        source.reloadConfig(session);
        // Reloading with the same session picks up the rewritten file value.
        assertEquals("db2", source.getProperty(CommonConfigs.DATASOURCE_MYSQL_HOST));

        // the stand-in answers with an error when it can not read the file
        Files.delete(file);
        source.reloadConfig(session);
        // After the file is deleted, the reload clears the earlier values instead of keeping db2.
        assertTrue(source.getProperties().isEmpty());

        server.stop();
        session.kick("exit");
        // With the server stopped and the session kicked, a new source starts with no properties
        // rather than failing.
        assertTrue(new ServerConfigSource(session).getProperties().isEmpty());
    }
}
