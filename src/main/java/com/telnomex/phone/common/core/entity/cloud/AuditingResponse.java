/*
 * Carries one image-moderation verdict from a cloud provider: a numeric result, a category and
 * subcategory, an optional score, which provider answered, and its raw reply. The boxed Integer
 * and Float let a field stay null when the provider gives nothing.
 */
package com.telnomex.phone.common.core.entity.cloud;

/**
 * 图片审核结果
 */
public class AuditingResponse {
    /** 审核结果,大于0为非法内容 */
    private Integer result;
    /**
     * Top category text; a clean image audited through the Tencent client reads "Normal".
     */
    private String label;
    private String subLabel;
    /** 分数,云服务未返回时为null */
    private Float score;
    /** 云服务类型 */
    private String cloudType;
    /** 云服务原始回应 */
    private String response;

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSubLabel() {
        return subLabel;
    }

    public void setSubLabel(String subLabel) {
        this.subLabel = subLabel;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public String getCloudType() {
        return cloudType;
    }

    public void setCloudType(String cloudType) {
        this.cloudType = cloudType;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
