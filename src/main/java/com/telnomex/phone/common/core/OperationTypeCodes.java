/*
 * Numeric operation types: 0 means unknown, and 1 to 16 name specific actions, each value used
 * once.
 */
package com.telnomex.phone.common.core;

public class OperationTypeCodes {

    /**
     * 未知
     */
    public final static int UNKNOWN = 0;
    /**
     * 新增
     */
    public final static int ADD = 1;
    /**
     * 更新
     */
    public final static int UPDATE = 2;
    /**
     * 删除
     */
    public final static int DELETE = 3;
    /**
     * 导入
     */
    public final static int IMPORT = 4;
    /**
     * 导出
     */
    public final static int EXPORT = 5;
    /**
     * 搜索
     */
    public final static int SEARCH = 6;
    /**
     * 查询
     */
    public final static int QUERY = 7;
    /**
     * 登录
     */
    public final static int LOGIN = 8;
    /**
     * 退出
     */
    public final static int LOGOUT = 9;

    /**
     * Deletion of several records in one operation, distinct from DELETE (3). Values run
     * contiguously from 0 to 16, so a new type takes 17.
     */
    public final static int BATCHDELETE = 10;
    /**
     * 修改密码
     */
    public final static int UPDATEPASSWORD = 11;

    /**
     * 重置密码
     */
    public final static int RESETPASSWORD = 12;

    /**
     * 下载
     */
    public final static int DOWNLOAD = 13;

    /**
     * 合并
     */
    public final static int MERGE = 14;

    /**
     * 删除图片
     */
    public final static int IMAGEDELETE = 15;

    /**
     * 更新档案
     */
    public final static int RENEWARCHIVES = 16;

}
