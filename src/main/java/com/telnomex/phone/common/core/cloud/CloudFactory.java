/*
 * Creates storage and translation clients from a type name compared case-insensitively. tencent or
 * any unrecognised name gives the Tencent implementation, and ali gives the Aliyun OSS storage
 * client.
 */
package com.telnomex.phone.common.core.cloud;

import com.telnomex.phone.common.core.cloud.translate.AbsCloudTranslate;
import com.telnomex.phone.common.core.cloud.translate.TencentCloudTranslate;

public class CloudFactory {

    public static final String TENCENT = "tencent";
    public static final String ALIYUN = "ali";

    public static AbsCloud createCloudStorage(String type) {
        AbsCloud cloudStorage = null;
        // Lower-casing makes Ali and ALI match; a null type throws NullPointerException here.
        String cloudType = type.toLowerCase();
        if (TENCENT.equals(cloudType)) {
            cloudStorage = new TencentCloudImpl();
        } else if (ALIYUN.equals(cloudType)) {
            cloudStorage = new AliOSSCloudImpl();
        } else {//默认为腾讯云
            cloudStorage = new TencentCloudImpl();
        }
        // The type is stored as passed, not lower-cased, so Ali stays Ali.
        cloudStorage.setType(type);
        return cloudStorage;
    }


    public static AbsCloudTranslate createCloudTranslate(String type) {
        AbsCloudTranslate cloud = null;
        String cloudType = type.toLowerCase();
        if (TENCENT.equals(cloudType)) {
            cloud = new TencentCloudTranslate();
        } else if (ALIYUN.equals(cloudType)) {
            // 阿里云翻译未实现
        } else {//默认为腾讯云
            cloud = new TencentCloudTranslate();
        }
        cloud.setType(type);
        return cloud;
    }
}
