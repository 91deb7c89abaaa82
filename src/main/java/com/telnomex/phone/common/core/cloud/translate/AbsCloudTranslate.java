package com.telnomex.phone.common.core.cloud.translate;

import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.telnomex.phone.common.core.cloud.BaseCloud;

/**
 * Base for translation back ends. initClient prepares the client that textTranslate calls.
 */
public abstract class AbsCloudTranslate extends BaseCloud {
    public abstract int initClient();
    /**
     * 文本翻译
     * @param source 源语言
     * @param sourceText 待翻译文本
     * @param target 转换到哪种语言
     * @return 返回翻译内容
     */
    public abstract String textTranslate(String source, String sourceText, String target)  throws TencentCloudSDKException;
}
