/*
 * Mutable settings holder for one cloud service. Each field is read and written directly through
 * its own getter and setter, with no checks or defaults, so unset strings stay null and the port
 * stays 0 until assigned.
 */
package com.telnomex.phone.common.core.cloud;

/**
 * 云服务基础配置: 类型、服务地址、端口、密钥、应用id和区域.
 */
public class BaseCloud {

    /**
     * Free-form text; nothing here compares it against known cloud kinds.
     */
    private String type;
    private String serverAddress;
    /**
     * Primitive int, so an unset port reads as 0 rather than null.
     */
    private int port;
    private String accessKey;
    private String secretKey;
    private String appId;
    private String region;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
