/*
 * Calls Tencent Cloud machine translation: initClient builds a TmtClient from the base class's
 * keys and region, and textTranslate sends source language, text, target language and project id,
 * returning the translated text. textTranslate needs initClient to have run first.
 */
package com.telnomex.phone.common.core.cloud.translate;

import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;
import com.tencentcloudapi.tmt.v20180321.TmtClient;
import com.tencentcloudapi.tmt.v20180321.models.TextTranslateRequest;
import com.tencentcloudapi.tmt.v20180321.models.TextTranslateResponse;

import org.apache.commons.lang3.StringUtils;

public class TencentCloudTranslate extends AbsCloudTranslate {
    private TmtClient tmtClient;
    private long projectId = 0L;
    @Override
    public int initClient() {
        Credential credential = new Credential(getAccessKey(), getSecretKey());
        tmtClient = new TmtClient(credential, getRegion());
        // The app id becomes the project id only when it is all digits; otherwise projectId stays
        // 0.
        if (StringUtils.isNumeric(getAppId())) {
            projectId = Long.parseLong(getAppId());
        }

        return 0;
    }

    @Override
    public String textTranslate(String source, String sourceText, String target)  throws TencentCloudSDKException {
        TextTranslateRequest req = new TextTranslateRequest();

        req.setSource(source);
        req.setSourceText(sourceText);
        req.setTarget(target);
        req.setProjectId(projectId);
        TextTranslateResponse response = tmtClient.TextTranslate(req);
        return response.getTargetText();
    }
}
