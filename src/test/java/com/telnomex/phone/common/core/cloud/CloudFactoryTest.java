/*
 * Runs the cloud factory and its storage and translation clients against a local CloudServer. That
 * server answers for one Tencent-style host and one Aliyun-style host and has the single bucket
 * "images". Each storage is built by the factory and given an address, bucket and keys, and calls
 * initClient before transferring data. The cases cover type selection, endpoint text, upload,
 * download, audit, delete, connection checks and one translation.
 */
package com.telnomex.phone.common.core.cloud;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qcloud.cos.exception.CosServiceException;
import com.telnomex.phone.common.core.cloud.translate.AbsCloudTranslate;
import com.telnomex.phone.common.core.cloud.translate.TencentCloudTranslate;
import com.telnomex.phone.common.core.entity.cloud.AuditingResponse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.CloudServer;

class CloudFactoryTest {

    private static final String COS = "cos.stub.myqcloud.com";
    private static final String OSS = "oss-stub.aliyuncs.com";
    private static CloudServer server;

    @TempDir
    Path dir;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Only the bucket "images" exists, so a storage named for any other bucket fails its
        // checks.
        server = new CloudServer(List.of(COS, OSS), List.of("images"));
        server.start();
    }

    @AfterAll
    static void stopStandIn() {
        server.stop();
    }

    /**
     * Sets fields only; each test calls initClient itself before it moves data.
     */
    private static AbsCloud storage(String type, String serverAddress, String bucket) {
        AbsCloud cloud = CloudFactory.createCloudStorage(type);
        cloud.setServerAddress(serverAddress);
        cloud.setBucketName(bucket);
        cloud.setAccessKey("id");
        cloud.setSecretKey("key");
        return cloud;
    }

    @Test
    void factoryChoosesByTypeAndEndpointKeepsScheme() {
        // Type matching ignores case ("ALI", "ali", "Tencent", "tencent" all work). Any other text
        // yields the Tencent storage but keeps the given type.
        assertInstanceOf(AliOSSCloudImpl.class, CloudFactory.createCloudStorage("ALI"));
        assertInstanceOf(TencentCloudImpl.class, CloudFactory.createCloudStorage("Tencent"));
        AbsCloud unknown = CloudFactory.createCloudStorage("Other");
        assertInstanceOf(TencentCloudImpl.class, unknown);
        assertEquals("Other", unknown.getType());
        assertInstanceOf(TencentCloudTranslate.class, CloudFactory.createCloudTranslate("TENCENT"));
        // Translation has one implementation, so any type text gives the Tencent translator.
        assertInstanceOf(TencentCloudTranslate.class, CloudFactory.createCloudTranslate("other"));

        assertEquals("", unknown.getEndpoint());
        unknown.setServerAddress("oss.example");
        assertEquals("https://oss.example", unknown.getEndpoint());
        unknown.setPort(443);
        assertEquals("https://oss.example", unknown.getEndpoint());
        unknown.setPort(8080);
        assertEquals("https://oss.example:8080", unknown.getEndpoint());
        unknown.setServerAddress("http://oss.example");
        assertEquals("http://oss.example:8080", unknown.getEndpoint());

        unknown.setServerAddress("oss.example");
        unknown.setBucketName("images");
        // A URL whose host is <bucket>.<address> counts as this storage, even over http while the
        // endpoint is https; another bucket's host does not.
        assertTrue(unknown.isCloudStorage("http://images.oss.example/a.png"));
        assertFalse(unknown.isCloudStorage("http://other.oss.example/a.png"));
    }

    @Test
    void tencentStoresAuditsAndDeletes() throws Exception {
        AbsCloud cos = storage("tencent", COS, "images");
        cos.initClient();
        byte[] data = "image bytes".getBytes(StandardCharsets.UTF_8);
        String url = cos.uploadFile(data, "dir", "a.png");
        // The object lands under dir/a.png, and the returned URL is built from bucket and host.
        assertEquals("https://images." + COS + "/dir/a.png", url);
        assertArrayEquals(data, cos.downloadImage(url));

        Path file = Files.write(dir.resolve("b.png"), "file bytes".getBytes(StandardCharsets.UTF_8));
        // The String overload takes a local file path and uploads that file's contents.
        String fileUrl = cos.uploadFile(file.toString(), "dir", "b.png");
        assertArrayEquals(Files.readAllBytes(file), cos.downloadImage(fileUrl));

        AuditingResponse audit = cos.imageAuditing(url);
        assertEquals(0, audit.getResult());
        assertEquals("Normal", audit.getLabel());
        // A clean image audits as result 0, label Normal and score 0.
        assertEquals(0f, audit.getScore());
        assertEquals("tencent", audit.getCloudType());

        assertTrue(cos.deleteFile(url));
        // After the delete, both download and audit raise the COS service error rather than
        // returning empty data.
        assertThrows(CosServiceException.class, () -> cos.downloadImage(url));
        assertThrows(CosServiceException.class, () -> cos.imageAuditing(url));

        assertTrue(cos.testConnection());
        // The same host and keys with bucket "other" report false.
        assertFalse(storage("tencent", COS, "other").testConnection());
        cos.shutdown();
    }

    @Test
    void tencentSecondStorageAndOneAfterShutdownUpload() throws Exception {
        AbsCloud first = storage("tencent", COS, "images");
        first.initClient();
        byte[] data = "shared client".getBytes(StandardCharsets.UTF_8);
        AbsCloud second = storage("tencent", COS, "images");
        second.initClient();
        // A second storage on the same bucket works alongside the first.
        assertArrayEquals(data, second.downloadImage(second.uploadFile(data, "p", "2.txt")));

        first.shutdown();
        // After the first storage shuts down, a newly initialised one can still upload and
        // download, so one shutdown does not stop later storages.
        AbsCloud later = storage("tencent", COS, "images");
        later.initClient();
        assertArrayEquals(data, later.downloadImage(later.uploadFile(data, "p", "3.txt")));
        later.shutdown();
    }

    @Test
    void aliyunStoresAndDownloads() throws Exception {
        AbsCloud oss = storage("ali", OSS, "images");
        oss.initClient();
        byte[] data = "oss bytes".getBytes(StandardCharsets.UTF_8);
        assertEquals("https://images." + OSS + "/dir/c.png", oss.uploadFile(data, "dir", "c.png"));
        // For Aliyun, downloadImage accepts a bucket/key path with or without a leading slash, not
        // only the full URL.
        assertArrayEquals(data, oss.downloadImage("/images/dir/c.png"));

        Path file = Files.write(dir.resolve("d.png"), "oss file".getBytes(StandardCharsets.UTF_8));
        oss.uploadFile(file.toString(), "dir", "d.png");
        assertArrayEquals(Files.readAllBytes(file), oss.downloadImage("images/dir/d.png"));

        assertTrue(oss.testConnection());
        AbsCloud other = storage("ali", OSS, "other");
        other.initClient();
        // Even after initClient, a bucket the server lacks fails the connection check.
        assertFalse(other.testConnection());
    }

    @Test
    void tencentTranslates() throws Exception {
        // Needs region and app id as well as keys before initClient.
        AbsCloudTranslate translate = CloudFactory.createCloudTranslate("tencent");
        translate.setAccessKey("id");
        translate.setSecretKey("key");
        translate.setRegion("ap-guangzhou");
        translate.setAppId("12");
        translate.initClient();
        // Arguments run source language, text, target language; this server answers with the
        // target code in brackets before the text.
        assertEquals("[en] 你好", translate.textTranslate("zh", "你好", "en"));
    }
}
