/*
 * Parses a comma-separated id string into a list of Longs, skipping blank pieces, so "1,,3" yields
 * [1, 3]; blank input returns an immutable empty list.
 */
package com.telnomex.phone.common.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Id数组工具类
 */
public class IdsUtil {
    /**
     * 将逗号分隔的Id字符串解析为Id列表
     * @param ids
     * @return
     */
    public static List<Long> parseIdStr(String ids){
        if(StringUtils.isBlank(ids)){
            return Collections.emptyList();
        }
        String[] idArr=ids.split(",");
        List<Long> resultList=new LinkedList<>();
        for(String idStr:idArr){
            if(!StringUtils.isBlank(idStr)){
                // Pieces are not trimmed, so " 2" throws NumberFormatException.
                resultList.add(Long.valueOf(idStr));
            }
        }
        return resultList;
    }
}
