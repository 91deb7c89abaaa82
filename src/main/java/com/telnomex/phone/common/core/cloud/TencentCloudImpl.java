/*
 * Wraps Tencent Cloud object storage: it builds one shared COS client and transfer manager from
 * the access key, secret key and server address given by the base class, then uses them to
 * download, upload, delete and audit images. Object keys are taken from URLs as the text after the
 * server address, and upload results are turned back into URLs made of bucket name, server address
 * and key. Only downloadImage calls initClient itself; the other operations expect initClient to
 * have run already. shutdown releases both shared objects, so a later initClient rebuilds them.
 */
package com.telnomex.phone.common.core.cloud;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.endpoint.SuffixEndpointBuilder;
import com.qcloud.cos.exception.CosClientException;
import com.qcloud.cos.exception.CosServiceException;
import com.qcloud.cos.http.HttpProtocol;
import com.qcloud.cos.model.COSObject;
import com.qcloud.cos.model.ObjectMetadata;
import com.qcloud.cos.model.PutObjectRequest;
import com.qcloud.cos.model.StorageClass;
import com.qcloud.cos.model.ciModel.auditing.ImageAuditingRequest;
import com.qcloud.cos.model.ciModel.auditing.ImageAuditingResponse;
import com.qcloud.cos.region.Region;
import com.qcloud.cos.transfer.TransferManager;
import com.qcloud.cos.transfer.TransferManagerConfiguration;
import com.qcloud.cos.transfer.Upload;
import com.telnomex.phone.common.core.entity.cloud.AuditingResponse;
import com.telnomex.phone.common.exception.ApplicationException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 腾讯云处理类
 **/

public class TencentCloudImpl extends AbsCloud {
    private static Logger logger = LoggerFactory.getLogger(TencentCloudImpl.class);


    /**
     * Static, so one client and its transfer manager are shared by every instance and built by
     * whichever instance calls initClient first, or first after shutdown.
     */
    private static COSClient cosClient = null;
    /**
     * Set and cleared together with cosClient; both upload methods use it directly without calling
     * initClient.
     */
    static TransferManager transferManager = null;

    /**
     * Builds the client and its transfer manager only when none exists yet; later calls return at
     * once. Always returns 0.
     */
    @Override
    public int initClient() {
        // Only cosClient is checked, so a transfer manager is built only alongside a new client.
        if (cosClient != null) {
            return 0;
        }

        String secretId = getAccessKey();
        String secretKey = getSecretKey();

        COSCredentials cred = new BasicCOSCredentials(secretId, secretKey);
        // 区域留空，由服务地址后缀决定访问端点
        ClientConfig clientConfig = new ClientConfig(new Region(""));

        // Request hosts are formed from the bucket name and this server address suffix, the same
        // form the upload methods use for the URLs they return.
        SuffixEndpointBuilder endpointBuilder = new SuffixEndpointBuilder(getServerAddress());
        clientConfig.setEndpointBuilder(endpointBuilder);
        clientConfig.setHttpProtocol(HttpProtocol.https);

        cosClient = new COSClient(cred, clientConfig);
        // The transfer manager wraps this client, so uploads share its credentials, endpoint and
        // HTTPS setting.
        transferManager = createTransferManager(cosClient);

        logger.info("TencentCloudImpl init end");
        return 0;
    }

    private TransferManager createTransferManager(COSClient cosClient) {
        ExecutorService threadPool = Executors.newFixedThreadPool(16);
        // 传入一个threadpool
        TransferManager transferManager = new TransferManager(cosClient, threadPool);

        // 设置高级接口的配置项
        // 分块上传阈值和分块大小分别为 5MB 和 1MB
        TransferManagerConfiguration transferManagerConfiguration = new TransferManagerConfiguration();
        // 5 * 1024 * 1024 = 5,242,880 bytes; an upload above this is split into parts of at least
        // 1,048,576 bytes, run on the 16-thread pool.
        transferManagerConfiguration.setMultipartUploadThreshold(5 * 1024 * 1024);
        transferManagerConfiguration.setMinimumUploadPartSize(1 * 1024 * 1024);
        transferManager.setConfiguration(transferManagerConfiguration);

        return transferManager;
    }

    @Override
    public void shutdown() {
        if (transferManager != null) {
            // Passing false keeps the transfer manager from shutting down cosClient itself, which
            // is shut down separately just below.
            transferManager.shutdownNow(false);
            transferManager = null;
        }
        if(cosClient != null) {
            cosClient.shutdown();
            // With the field back to null, the next initClient builds a fresh client and transfer
            // manager.
            cosClient = null;
        }
    }

    @Override
    public byte[] downloadImage(String imageUrl) throws ApplicationException, IOException {
        initClient();
        // The key is the text after the server address and its following slash; the +1 skips that
        // slash, so a URL ending in the server address then "/img/a.png" gives key "img/a.png".
        int index = imageUrl.indexOf(getServerAddress());
        String key = imageUrl.substring(index + getServerAddress().length() + 1);

        COSObject cosObject = cosClient.getObject(getBucketName(), key);
        BufferedInputStream inputStream = new BufferedInputStream(cosObject.getObjectContent());

        // The buffer starts at 64 KB and grows as needed; data is copied in 4 KB reads until read
        // returns -1.
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024*64);
        byte[] temp = new byte[1024*4];
        int size = 0;
        try {
            while ((size = inputStream.read(temp)) != -1) {
                out.write(temp, 0, size);
            }
        } finally {
            // Closing in finally releases the object stream even when a read fails.
            inputStream.close();
        }
        return out.toByteArray();
    }

    /**
     * listBuckets succeeding shows the credentials and endpoint work; the result is then whether
     * the configured bucket exists. Any exception, including one from a client not yet built,
     * gives false.
     */
    @Override
    public boolean testConnection() {
        boolean result = true;
        try {
            cosClient.listBuckets();
            result = cosClient.doesBucketExist(getBucketName());
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    @Override
    public String uploadFile(byte[] fileData, String uploadPath, String fileName) throws Exception {
        InputStream inputStream = new ByteArrayInputStream(fileData);
        // With uploadPath "avatars" and fileName "a.png" the key is "avatars/a.png".
        String key = uploadPath + "/" + fileName;

        ObjectMetadata objectMetadata = new ObjectMetadata();
        // The length comes from the array, so the SDK knows the size of the stream in advance.
        objectMetadata.setContentLength(fileData.length);

        PutObjectRequest putObjectRequest = new PutObjectRequest(getBucketName(), key, inputStream, objectMetadata);

        // 设置存储类型，默认是标准(Standard), 低频(standard_ia)
        putObjectRequest.setStorageClass(StorageClass.Standard_IA);

        try {
            Upload upload = transferManager.upload(putObjectRequest);
            // Blocks until the upload finishes, so the returned URL points at a stored object.
            upload.waitForUploadResult();
            String url = "https://" + getBucketName() + "." + getServerAddress() + "/" + key;
            logger.info("文件长度" + fileData.length + ",上传完成，" + url);
            return url;
        } catch (CosServiceException e) {
            logger.warn("uploadFile CosServiceException", e);
        } catch (CosClientException e) {
            logger.warn("uploadFile CosClientException", e);
        } catch (InterruptedException e) {
            logger.warn("uploadFile InterruptedException", e);
        }

        // Reached only after a COS service, COS client or interrupt failure was logged; other
        // exceptions propagate to the caller.
        return null;
    }

    /**
     * Same flow as the byte-array version, but the SDK reads the content and its size from the
     * local file.
     */
    @Override
    public String uploadFile(String filePath, String uploadPath, String fileName) throws Exception {
        File localFile = new File(filePath);

        String key = uploadPath + "/" + fileName;
        PutObjectRequest putObjectRequest = new PutObjectRequest(getBucketName(), key, localFile);
        // 设置存储类型，默认是标准(Standard), 低频(standard_ia)
        putObjectRequest.setStorageClass(StorageClass.Standard_IA);

        try {
            Upload upload = transferManager.upload(putObjectRequest);
            upload.waitForUploadResult();
            String url = "https://" + getBucketName() + "." + getServerAddress() + "/" + key;
            logger.info("文件" + filePath + ",上传完成，" + url);
            return url;
        } catch (CosServiceException e) {
            logger.warn("uploadFile CosServiceException", e);
        } catch (CosClientException e) {
            logger.warn("uploadFile CosClientException", e);
        } catch (InterruptedException e) {
            logger.warn("uploadFile InterruptedException", e);
        }
        return null;
    }

    @Override
    public AuditingResponse imageAuditing(String url) {
        ImageAuditingResponse response;
        ImageAuditingRequest request = new ImageAuditingRequest();

        // A URL naming both this bucket and the server address is audited by object key in this
        // bucket; any other URL is passed to the service to fetch.
        if ( (url.indexOf(getBucketName()) >= 0) && (url.indexOf(getServerAddress()) >= 0)) {
            request.setBucketName(getBucketName());
            int index = url.indexOf(getServerAddress());
            String key = url.substring(index + getServerAddress().length() + 1);
            request.setObjectKey(key);
        } else {
            request.setDetectUrl(url);
        }

        request.setDetectType("porn");	// 审核类型选择porn，根据该接口配置获取审查结果
        response = cosClient.imageAuditing(request);

        // A null response gives null, and no AuditingResponse is built.
        if (response == null) {
            return null;
        }
        Integer result = Integer.parseInt(response.getResult());
        // Any result above 0 is logged as a warning with its score and the full response.
        if (result != null && result > 0) {
            logger.warn("检测到图片内容非法，url:" + url+",result:"+result+",Score:" + response.getScore() + ",info" + response.toString());
        }

        AuditingResponse auditingResponse = new AuditingResponse();
        auditingResponse.setResult(Integer.parseInt(response.getResult()));
        auditingResponse.setLabel(response.getLabel());
        auditingResponse.setSubLabel(response.getSubLabel());
        // Score is parsed only when present and non-empty; otherwise setScore is not called.
        if (response.getScore() != null && response.getScore().length() > 0) {
            auditingResponse.setScore(Float.parseFloat(response.getScore()));
        }

        auditingResponse.setCloudType(getType());
        auditingResponse.setResponse(response.toString());

        return auditingResponse;
    }

    @Override
    public boolean deleteFile(String url) {
        String bucketName = null;
        String key = null;
        // The scheme and "://" are stripped first; the bucket is the text before the first dot,
        // and the key is the text after the first slash that follows. For
        // "bkt.host.suffix/dir/a.png" this gives bucket "bkt" and key "dir/a.png".
        int index = url.indexOf("://");
        if (index >= 0) {
            url = url.substring(index + 3);
        }
        index = url.indexOf(".");
        bucketName = url.substring(0, index);
        url = url.substring(index + 1);
        index = url.indexOf("/");
        key = url.substring(index + 1);

        // An empty bucket or key returns false without calling the service; true means only that
        // deleteObject returned without an exception.
        if (StringUtils.isEmpty(bucketName) || StringUtils.isEmpty(key)) {
            return false;
        }
        cosClient.deleteObject(bucketName, key);
        return  true;
    }
}
