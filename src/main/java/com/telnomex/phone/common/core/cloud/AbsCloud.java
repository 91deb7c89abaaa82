/*
 * Base for cloud object-storage clients. It adds a bucket name and download port to the address,
 * port and keys inherited from BaseCloud, and builds an endpoint URL from them. It also declares
 * the client lifecycle and file operations that subclasses implement, building their client in
 * initClient and releasing it in shutdown.
 */
package com.telnomex.phone.common.core.cloud;

import com.telnomex.phone.common.core.entity.cloud.AuditingResponse;
import com.telnomex.phone.common.exception.ApplicationException;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public abstract class AbsCloud extends BaseCloud {

    private String bucketName;
    private int downloadPort;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getEndpoint() {
        if (StringUtils.isEmpty(getServerAddress())) {
            return "";
        }
        String url = getServerAddress();
        if (!url.startsWith("http")) {
            url = "https://" + getServerAddress();
        }
        if (getPort() == 0 || getPort() == 80 || getPort() == 443) {
            return url;
        }
        url += ":" + Integer.toString(getPort());
        return url;
    }


    public int getDownloadPort() {
        return downloadPort;
    }

    public void setDownloadPort(int downloadPort) {
        this.downloadPort = downloadPort;
    }

    /**
     * True only when the URL contains both the bucket name and the server address as substrings; a
     * URL from the same server but another bucket gives false.
     */
    public boolean isCloudStorage(String cloudStorageUrl) {
        if (cloudStorageUrl.indexOf(getBucketName()) >= 0
                && cloudStorageUrl.indexOf(getServerAddress()) >= 0) {
            return true;
        }
        return false;
    }

    public abstract int initClient();

    public abstract void shutdown();

    public abstract byte[] downloadImage(String imgObjectURL) throws ApplicationException, IOException;

    public abstract boolean testConnection();

    /**
     * 上传文件到云存储，返回文件的访问地址
     *
     * @param fileData 文件内容
     * @param basePath 基础路径
     * @param fileName 文件名
     * @return 失败返回null, 成功返回最终访问地址
     */
    public abstract String uploadFile(byte[] fileData, String basePath, String fileName) throws Exception;

    /**
     * 上传文件到云存储，返回文件的访问地址
     *
     * @param filePath 文件路径
     * @param basePath 基础路径
     * @param fileName 文件名
     * @return 失败返回null, 成功返回最终访问地址
     */
    public abstract String uploadFile(String filePath, String basePath, String fileName) throws Exception;

    /**
     * 图片审核
     *
     * @param imageUrl 图片URL
     * @return 审核结果
     */
    public abstract AuditingResponse imageAuditing(String imageUrl);

    public abstract boolean deleteFile(String resUrl);

}
