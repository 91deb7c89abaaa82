/*
 * Runs FtpUtil against a real Apache FtpServer started on a free loopback port before each test
 * and stopped after it. The server has one user, with write permission, whose home is a fresh
 * temporary folder. An ftplet refuses or drops MKD and STOR for chosen names, so failure paths can
 * be tested. Tests create files directly in that home, or check it after calling FtpUtil, and need
 * connectServer before any transfer.
 */
package com.telnomex.phone.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpUtilTest {

    @TempDir
    Path tmp;
    private Path home;
    private FtpServer server;
    private int port;
    private FtpUtil ftp;

    @BeforeEach
    void startServer() throws Exception {
        home = Files.createDirectories(tmp.resolve("home"));
        // Binding port 0 yields a free port; the socket is closed so the FTP listener can take the
        // port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        serverFactory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        // Without WritePermission the server would refuse every MKD and STOR, not just the ones
        // the ftplet filters.
        user.setAuthorities(List.of(new WritePermission()));
        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        userManager.save(user);
        serverFactory.setUserManager(userManager);
        // MKD or STOR of "denied" is refused, of "drop" drops the connection
        serverFactory.setFtplets(new HashMap<>(Map.of("refuse", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException {
                boolean write = "MKD".equals(request.getCommand()) || "STOR".equals(request.getCommand());
                if (write && "denied".equals(request.getArgument())) {
                    session.write(new DefaultFtpReply(550, "denied"));
                    // SKIP keeps the server from running the command, so the client only sees the
                    // 550 reply.
                    return FtpletResult.SKIP;
                }
                // DISCONNECT closes the control connection, which tests how FtpUtil behaves when
                // the server goes away mid-command.
                return write && "drop".equals(request.getArgument()) ? FtpletResult.DISCONNECT : FtpletResult.DEFAULT;
            }
        })));
        server = serverFactory.createServer();
        server.start();
        // The client is built but not connected; each test connects itself, and stopServer closes
        // it whether or not it was connected.
        ftp = new FtpUtil("127.0.0.1", port, "user", "secret");
    }

    @AfterEach
    void stopServer() {
        ftp.closeServer();
        server.stop();
    }

    /**
     * Writes a file straight into the server's home, creating its parent folders, so tests can
     * start from known remote content.
     */
    private Path serverFile(String name, String text) throws Exception {
        Path file = home.resolve(name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
        return file;
    }

    /** Ages every file and folder under the home by an hour. */
    private void ageTree() throws Exception {
        // One hour back puts every entry well outside the 10 s window in which checkFileStatus
        // treats a file as still being written.
        FileTime old = FileTime.fromMillis(System.currentTimeMillis() - 3600_000);
        try (Stream<Path> paths = Files.walk(home)) {
            // Files.walk yields home itself as well, and the cast lets the stream be used in a for
            // loop.
            for (Path p : (Iterable<Path>) paths::iterator) {
                Files.setLastModifiedTime(p, old);
            }
        }
    }

    @Test
    void connectsIntoRootPathAndRefusesWrongPassword() throws Exception {
        Files.createDirectories(home.resolve("dir"));
        // Text after the host is taken as the starting folder, which the working directory check
        // confirms is /dir.
        ftp = new FtpUtil("127.0.0.1/dir", port, "user", "secret");
        assertTrue(ftp.connectServer());
        assertEquals("/dir", ftp.ftpClient.printWorkingDirectory());
        assertTrue(ftp.closeServer());

        // A failed login shows up as false from connectServer, not as an exception.
        assertFalse(new FtpUtil("127.0.0.1", port, "user", "wrong").connectServer());
    }

    @Test
    void createsFoldersAndUploadsFilesAndFolders() throws Exception {
        assertTrue(ftp.connectServer());
        // All three levels of a nested path are created by one call.
        assertTrue(ftp.createDir("a/b/c"));
        assertTrue(Files.isDirectory(home.resolve("a/b/c")));

        Path local = Files.writeString(tmp.resolve("f.txt"), "file");
        // A single local file is stored in the current remote folder (the root here) under its own
        // name.
        assertTrue(ftp.upload(local.toString()));
        assertEquals("file", Files.readString(home.resolve("f.txt")));

        Path folder = Files.createDirectories(tmp.resolve("folder/sub"));
        Files.writeString(folder.resolve("g.txt"), "nested");
        // Uploading a folder recreates its whole subtree remotely, so folder/sub/g.txt appears
        // under home.
        assertTrue(ftp.upload(tmp.resolve("folder").toString()));
        assertEquals("nested", Files.readString(home.resolve("folder/sub/g.txt")));

        // Missing remote folders x and y are created before the file is stored.
        assertTrue(ftp.uploadFile("/x/y", "h.txt", local.toString()));
        assertEquals("file", Files.readString(home.resolve("x/y/h.txt")));
        // Non-ASCII folder and file names must reach the server unchanged.
        assertTrue(ftp.uploadFile("/x/目录", "文件.txt", local.toString()));
        assertEquals("file", Files.readString(home.resolve("x/目录/文件.txt")));
    }

    @Test
    void reportsRefusedFoldersAndUploads() throws Exception {
        assertTrue(ftp.connectServer());
        Path local = Files.writeString(tmp.resolve("f.txt"), "file");
        // The two-argument form stores the file under the given remote name, and STOR of "denied"
        // is refused.
        assertFalse(ftp.uploadFile(local.toString(), "denied"));
        assertFalse(ftp.createDirecroty("denied"));
        // A refused MKD partway along the remote path makes the whole upload report false.
        assertFalse(ftp.uploadFile("/x/denied/y", "h.txt", local.toString()));
        assertFalse(Files.exists(home.resolve("x/y/h.txt")));
        // The run is cut off after 10 s, so a hang after the dropped connection fails the test
        // instead of blocking it.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertFalse(ftp.createDirecroty("drop")));
    }

    @Test
    void listsOnlySettledFilesOfTheTree() throws Exception {
        serverFile("list/one.txt", "1");
        serverFile("list/sub/two.txt", "2");
        ageTree();
        assertTrue(ftp.connectServer());
        // The listing recurses into subfolders and returns full remote paths of files only;
        // folders are left out.
        assertEquals(Set.of("/list/one.txt", "/list/sub/two.txt"), new HashSet<>(ftp.getFileList("/list")));
        assertTrue(ftp.existFile("/list/one.txt"));
        // A folder counts as existing, not just a file.
        assertTrue(ftp.existFile("/"));
        assertFalse(ftp.existFile("/list/none.txt"));

        // a file modified in the last 10 s, either way, is still being written
        FTPFile file = new FTPFile();
        Calendar time = Calendar.getInstance();
        time.add(Calendar.SECOND, -5);
        file.setTimestamp(time);
        // The file time is 5 s in the past, inside the window.
        assertFalse(ftp.checkFileStatus(file));
        time.add(Calendar.SECOND, 10);
        // Moved 10 s forward, the time is 5 s ahead of now; that is inside the window as well.
        assertFalse(ftp.checkFileStatus(file));
        time.add(Calendar.SECOND, -30);
        // Moved 30 s back, the time is 25 s ago, outside the window, so the file counts as
        // settled.
        assertTrue(ftp.checkFileStatus(file));
    }

    @Test
    void downloadsFilesAndTreesAndDeletes() throws Exception {
        serverFile("list/one.txt", "1");
        serverFile("list/sub/two.txt", "2");
        assertTrue(ftp.connectServer());
        Path local = Files.createDirectories(tmp.resolve("local"));
        ftp.cwd("/list");
        // A name without a folder is looked up in the working folder set by cwd.
        ftp.downloadFile("one.txt", local.toString());
        assertEquals("1", Files.readString(local.resolve("one.txt")));

        Path other = Files.createDirectories(tmp.resolve("other"));
        // The name is matched case-insensitively, and the copy is saved under the server's
        // spelling, one.txt.
        assertTrue(ftp.downloadFile("/list", "ONE.TXT", other.toString()));
        assertEquals("1", Files.readString(other.resolve("one.txt")));

        Path all = Files.createDirectories(tmp.resolve("all"));
        // Everything under the current folder (/list) is copied, with subfolders recreated locally
        // using the platform separator.
        ftp.downloadAllFile(all.toString());
        assertEquals("1", Files.readString(all.resolve("one.txt")));
        assertEquals("2", Files.readString(all.resolve("sub" + File.separator + "two.txt")));

        assertTrue(ftp.deleteFile("/list/one.txt"));
        assertFalse(Files.exists(home.resolve("list/one.txt")));
    }
}
