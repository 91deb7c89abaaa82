package com.telnomex.phone.common.privacy;

/**
 * 敏感信息转换接口
 */
public interface Converter
{
    /**
     * 转换
     * 
     * @param dataStr
     * @return 转换后的字符串
     */
    public String convert(String dataStr);
}
