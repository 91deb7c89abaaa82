/*
 * Aliyun OSS implementation of the storage client. initClient lazily builds one OSS client from
 * the inherited endpoint and keys and keeps it in ossClient. downloadImage calls initClient first,
 * while the upload and connection-test methods use whatever client already exists. Uploads put
 * bytes or a local file under basePath/fileName in the configured bucket and return an access URL,
 * or null on SDK errors. imageAuditing always returns null and deleteFile always returns false.
 */
package com.telnomex.phone.common.core.cloud;

import com.aliyun.oss.ClientBuilderConfiguration;
import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.common.comm.Protocol;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PutObjectRequest;
import com.aliyun.oss.model.PutObjectResult;
import com.telnomex.phone.common.core.entity.cloud.AuditingResponse;
import com.telnomex.phone.common.exception.ApplicationException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliOSSCloudImpl extends AbsCloud {

    private static Logger logger = LoggerFactory.getLogger(AliOSSCloudImpl.class);

    /**
     * Null until initClient succeeds, and set back to null when building or listing buckets fails,
     * which lets a later initClient try again.
     */
    OSS ossClient = null;

    /**
     * Returns 0 on every path, so the result does not show whether a client was built. Once a
     * client exists, later calls return at once without rebuilding.
     */
    @Override
    public int initClient() {
        if (ossClient != null) {
            return 0;
        }
        ClientBuilderConfiguration conf = new ClientBuilderConfiguration();
        // Allows a pool of up to 1024 connections, with timeouts in milliseconds: 20 s socket, 15
        // s connect and 1 s to obtain a pooled connection. Idle connections close after 60 s,
        // requests retry up to 5 times, and HTTPS is used with certificate verification.
        conf.setMaxConnections(1024);
        conf.setSocketTimeout(20000);
        conf.setConnectionTimeout(15000);
        conf.setConnectionRequestTimeout(1000);
        conf.setIdleConnectionTime(60000);
        conf.setMaxErrorRetry(5);
        conf.setSupportCname(true);
        conf.setProtocol(Protocol.HTTPS);
        conf.setRedirectEnable(true);
        conf.setVerifySSLEnable(true);

        // listBuckets is a live request, so a bad endpoint or key shows up here as an exception
        // and leaves no client.
        try {
            // 创建OSSClient实例
            ossClient = new OSSClientBuilder().build(getEndpoint(), getAccessKey(), getSecretKey(), conf);
            System.out.println("========" + ossClient.listBuckets());
            // 列举当前用户的所有Bucket。
            logger.info("AliOSSCloudImpl init end");
            logger.info(ossClient.listBuckets().toString());
        } catch (Exception e) {
            logger.warn("initClient Exception:" + e.getMessage(), e);
            ossClient = null;
        }

        return 0;
    }

    @Override
    public void shutdown() {
        if (ossClient != null) {
            ossClient.shutdown();
        }
    }

    @Override
    public byte[] downloadImage(String imageUrl) throws ApplicationException, IOException {
        initClient();

        // Strips every leading slash, then splits at the first remaining slash, so /b/dir/a.jpg
        // becomes bucket b and object dir/a.jpg. With no slash left, both names stay empty
        // strings.
        while (imageUrl.startsWith("/")) {
            imageUrl = imageUrl.substring(1);
        }
        // 获取指定文件。
        String bucketName = "";
        String objectName = "";
        int index = imageUrl.indexOf("/");
        if (index > 0) {
            bucketName = imageUrl.substring(0, index);
            objectName = imageUrl.substring(index + 1);
        }
        OSSObject ossObject = ossClient.getObject(bucketName, objectName);
        // 读取媒体数据流
        BufferedInputStream inputStream = new BufferedInputStream(ossObject.getObjectContent());
        // Copies the stream in 4 KB chunks into a buffer that starts at 64 KB and grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024 * 64);
        byte[] temp = new byte[1024 * 4];
        int size = 0;
        try {
            while ((size = inputStream.read(temp)) != -1) {
                out.write(temp, 0, size);
            }
        } finally {
            // 数据读取完成后，获取的流必须关闭，否则会造成连接泄漏，导致请求无连接可用，程序无法正常工作。
            inputStream.close();
        }
        return out.toByteArray();
    }

    /**
     * Does not call initClient. Any exception, including one from a client that was never built,
     * yields false, and a true result needs the configured bucket to exist.
     */
    @Override
    public boolean testConnection() {
        boolean result = true;
        try {
            ossClient.listBuckets();
            result = ossClient.doesBucketExist(getBucketName());
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Relies on ossClient already being built, since this method does not call initClient.
     */
    @Override
    public String uploadFile(byte[] fileData, String basePath, String fileName) throws Exception {
        try {
            // The object key is basePath/fileName, so img and a.jpg give img/a.jpg; an empty
            // basePath gives a key that starts with a slash.
            String key = basePath + "/" + fileName;
            PutObjectRequest putObjectRequest = new PutObjectRequest(getBucketName(), key, new ByteArrayInputStream(fileData));
            putObjectRequest.setProcess("true");
            ObjectMetadata objectMetadata = new ObjectMetadata();
            objectMetadata.setContentDisposition("inline");
            putObjectRequest.setMetadata(objectMetadata);
            PutObjectResult result = ossClient.putObject(putObjectRequest);
            logger.info(fileData.length + "上传完成，" + result.getResponse().getUri());
            if (result.getResponse().getStatusCode() == 200) {
                return result.getResponse().getUri();
            }
            return "https://" + getBucketName() + "." + getServerAddress() + "/" + key;
        } catch (OSSException oe) {
            System.out.println("Caught an OSSException, which means your request made it to OSS, "
                    + "but was rejected with an error response for some reason.");
            System.out.println("Error Message:" + oe.getErrorMessage());
            System.out.println("Error Code:" + oe.getErrorCode());
            System.out.println("Request ID:" + oe.getRequestId());
            System.out.println("Host ID:" + oe.getHostId());
            logger.warn("uploadFile OSSException", oe);
        } catch (ClientException ce) {
            System.out.println("Caught an ClientException, which means the client encountered "
                    + "a serious internal problem while trying to communicate with OSS, "
                    + "such as not being able to access the network.");
            System.out.println("Error Message:" + ce.getMessage());
            logger.warn("uploadFile ClientException", ce);
        }
        return null;
    }

    @Override
    public String uploadFile(String filePath, String basePath, String fileName) throws Exception {
        try {
            // A missing file throws FileNotFoundException here, which neither catch handles, so it
            // propagates instead of returning null.
            InputStream inputStream = new FileInputStream(filePath);
            String key = basePath + "/" + fileName;
            PutObjectRequest putObjectRequest = new PutObjectRequest(getBucketName(), key, inputStream);
            putObjectRequest.setProcess("true");
            ObjectMetadata objectMetadata = new ObjectMetadata();
            objectMetadata.setContentDisposition("inline");
            putObjectRequest.setMetadata(objectMetadata);
            PutObjectResult result = ossClient.putObject(putObjectRequest);
            logger.info(filePath + "文件上传完成，" + result.getResponse().getUri());
            if (result.getResponse().getStatusCode() == 200) {
                return result.getResponse().getUri();
            }
            return "https://" + getBucketName() + "." + getServerAddress() + "/" + key;
        } catch (OSSException oe) {

            System.out.println("Caught an OSSException, which means your request made it to OSS, "
                    + "but was rejected with an error response for some reason.");
            System.out.println("Error Message:" + oe.getErrorMessage());
            System.out.println("Error Code:" + oe.getErrorCode());
            System.out.println("Request ID:" + oe.getRequestId());
            System.out.println("Host ID:" + oe.getHostId());
            logger.warn("uploadFile OSSException", oe);
        } catch (ClientException ce) {
            System.out.println("Caught an ClientException, which means the client encountered "
                    + "a serious internal problem while trying to communicate with OSS, "
                    + "such as not being able to access the network.");
            System.out.println("Error Message:" + ce.getMessage());
            logger.warn("uploadFile ClientException", ce);
        }
        return null;
    }

    @Override
    public AuditingResponse imageAuditing(String imageUrl){
        return null;
    }

    @Override
    public boolean deleteFile(String resUrl) {
        return false;
    }
}
