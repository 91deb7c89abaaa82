/*
 * Holds the property names, not the values, for shared settings: MySQL, Kafka, Elasticsearch,
 * nginx, algorithm versions, user auth mode, cloud storage, and object and face filters. The
 * strings must match the stored keys exactly, so changing one changes which entry is read.
 */
package com.telnomex.phone.common.config;

public class CommonConfigs {

    public static final String DATASOURCE_MYSQL_URL = "common.datasource.mysql.url";
    public static final String DATASOURCE_MYSQL_HOST = "common.datasource.mysql.host";
    public static final String DATASOURCE_MYSQL_USERNAME = "common.datasource.mysql.username";
    public static final String DATASOURCE_MYSQL_PASS = "common.datasource.mysql.pass";


    /**
     * Kafka connection and SASL settings.
     */
    public static final String KAFKA_BOOTSTRAP_SERVERS = "common.kafka.bootstrap.servers";
    public static final String KAFKA_PROPERTIES_SECURITY_PROTOCAL = "common.kafka.properties.security.protocol";
    public static final String KAFKA_PROPERTIES_SASL_MECHANISM = "common.kafka.properties.sasl.mechanism";
    public static final String KAFKA_PROPERTIES_USERNAME = "common.kafka.properties.username";
    public static final String KAFKA_PROPERTIES_PASSWORD = "common.kafka.properties.pass";
    /**
     * Only the host key uses the common. prefix. The port, cluster name and credential keys start
     * with comm. and must be supplied under that spelling.
     */
    public static final String ELASTICSEARCH_HOST = "common.elasticsearch.host";
    public static final String ELASTICSEARCH_PORT = "comm.elasticsearch.port";
    public static final String ELASTICSEARCH_CLUSTER_NAME = "comm.elasticsearch.cluster.name";
    public static final String ELASTICSEARCH_USER_NAME = "comm.elasticsearch.username";
    public static final String ELASTICSEARCH_PASSWORD = "comm.elasticsearch.pass";

    public static final String NGINX_ADDRESS = "common.nginx.address";

    public static final String ALG_VERSION = "common.alg.version";

    public static final String ALG_SEARCH_VERSION = "common.alg.search.version";


    /**
     * Unlike most keys here, this one has no common. prefix.
     */
    public static final String IS_USER_AUTH_MODE = "auth.mode.user";


    /**
     * Cloud storage keys: address, upload and download ports, bucket, access and secret keys, and
     * a priority.
     */
    public static final String STORAGE_CLOUD_TYPE = "common.storage.cloud.type";
    public static final String STORAGE_CLOUD_IP = "common.storage.cloud.ip";
    public static final String STORAGE_CLOUD_PORT = "common.storage.cloud.port";
    public static final String STORAGE_CLOUD_DOWNLOAD_PORT = "common.storage.cloud.download_port";
    public static final String STORAGE_CLOUD_BUCKET = "common.storage.cloud.bucket_name";
    public static final String STORAGE_CLOUD_ACCESSKEY = "common.storage.cloud.access_key";
    public static final String STORAGE_CLOUD_SECRETKEY = "common.storage.cloud.secret_key";
    public static final String STORAGE_CLOUD_PRIORITY = "common.storage.cloud.priority";

    //对象过滤
    public static final String OBJECT_FILTER_ENABLE = "collect.object.filter.enable";
    /**
     * Object and face filtering each pair an enable key with a scope key, all under the collect.
     * prefix.
     */
    public static final String OBJECT_FILTER_SCOPE = "collect.object.filter.scope";

    public static final String OBJECT_FACE_ENABLE = "collect.face.filter.enable";
    public static final String OBJECT_FACE_SCOPE = "collect.face.filter.scope";

}
