package com.telnomex.phone.common.core;

/**
 * 功能点标识常量
 */
public class FeaturesTypeCodes {

    /**
     * 未知
     */
    public final static int UNKNOWN = 0;

    /**
     * 登录管理
     */
    public final static int LOGINMANAGE = 1;

    /**
     * 用户管理
     */
    public final static int USERMANAGE = 2;

    /**
     * 角色管理
     */
    public final static int ROLEMANAGE = 3;

    /**
     * 部门管理
     */
    public final static int DEPARTMENTMANAGE = 4;

    /**
     * 设备管理
     */
    public final static int DEVICEMANAGE = 5;

    /**
     * 区域管理
     */
    public final static int AREAMANAGE = 6;

    /**
     * 节点管理
     */
    public final static int NODEMANAGE = 7;

    /**
     * 小区管理
     */
    public final static int COMMUNITYMANAGE = 8;

    /**
     * 楼栋管理
     */
    public final static int BUILDINGMANAGE = 9;

    /**
     * 房屋管理
     */
    public final static int ROOMMANAGE = 10;

    /**
     * 居民管理
     */
    public final static int RESIDENTMANAGE = 11;

        /**
         * 相册管理
         */
        public final static int ALBUMMANAGE = 12;


    /**
     * 黑名单管理
     */
    public final static int BLACKMANAGE = 13;

        /**
         * 模块管理
         */
    public final static int MODULEMANAGE = 14;

    /**
     * 人员管理
     */
    public final static int PERSONNELMANAGE = 15;

    /**
     * 服务器管理
     */
    public final static int SERVERMANAGE = 16;

    /**
     * 用户地区管理
     */
    public final static int USERDISTRICTMANAGE = 17;

    /**
     * 过滤名单管理
     */
    public final static int FILTERMANAGE = 18;


    /**
     * 上级节点
     */
    public final static int SUPERIORNODE = 19;

    /**
     * 下级节点
     */
    public final static int UNDERNODE = 20;

    /**
     * 人脸搜索
     */
    public final static int FACESEARCH = 21;

    /**
     * NVR设备管理
     */
    public final static int NVRDEVICEMANAGE = 22;

    /**
     * 设备标签管理
     */
    public final static int DEVICELABELMANAGE = 23;

    /**
     * 人员标签管理
     */
    public final static int PERSONLABELMANAGE = 24;

    /**
     * 人脸比对
     */
    public final static int FACECOMPARED = 25;

    /**
     * 人员档案
     */
    public final static int PERSONFILE = 26;

    /**
     * 同行人员分析
     */
    public final static int PEERANALYSIS = 27;

    /**
     * 案件管理
     */
    public final static int CASEMANAGE = 28;

    /**
     * 时空分析
     */
    public final static int TIMESPACE = 29;

    /**
     * 公告管理
     */
    public final static int PUBLICIZEMANAGE = 30;

    /**
     * 员工管理
     */
    public final static int STAFFMANAGE = 31;

    /**
     * 企业管理
     */
    public final static int COMPANYMANAGE = 32;

    /**
     * 信号管理
     */
    public final static int SIGNALMANAGE = 33;

    /**
     * 企业部门管理
     */
    public final static int COMPANYDEPARTMENT = 34;

    /**
     * 物体检索
     */
    public final static int OBJECTSEARCH = 35;

    /**
     * 视频分析
     */
    public final static int VIDEOANALYSIS = 36;

    /**
     * 统计分析
     */
    public final static int BUSINESSANALYSIS = 37;

    /**
     * 报警配置
     */
    public final static int ALARMCONFIG = 38;

    /**
     * 人脸被搜频次
     */
    public final static int ANALYSIS_FREQUNENCY = 35;

    /**
     * 空间关联
     */
    public final static int ANALYSIS_MULTIPLACE = 36;
    /**
     * 群体布控
     */
    public final static int ANALYSIS_GROUPALARM = 37;

    /**
     * 导出
     */
    public final static int ANALYSIS_EXPORT = 38;
}
