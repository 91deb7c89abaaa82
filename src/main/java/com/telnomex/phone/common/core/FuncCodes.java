/*
 * Integer identifiers for permission-checked functions, grouped by feature. Each group has a base
 * code ending in 000, and its actions take the base plus a small offset. For most codes the group
 * is found by zeroing the last three digits, e.g. 102003 falls under DEVICE 102000. The first
 * groups step by 100000 (100000, 200000 up to 900000), while later ones run in steps of 1000 from
 * 101000 to 120000, with PERSON_TRACK at 110000 among them.
 */
package com.telnomex.phone.common.core;

/**
 * 功能点标识常量
 */
public class FuncCodes {

    /**
     * 数据采集
     */
    public final static int COLLECT = 100000;

    /**
     * 视频数据
     */
    public final static int FACE_SEARCH = 100001;
    /**
     * The export code is the search code plus one inside group 100000, and OBJECT_EXPORT below
     * follows the same pattern.
     */
    public final static int FACE_EXPORT = 100002;

    /**
     * 物体搜索
     */
    public final static int OBJECT_SEARCH = 100003;
    public final static int OBJECT_EXPORT = 100004;


    /**
     * 人员跟踪
     */
    public final static int PERSON_TRACK = 110000;
    /**
     * Only action in the person-tracking group, at base plus one.
     */
    public final static int PERSON_TRACK_VIEW = 110001;

    /**
     * 实时监控
     */
    public final static int SURVEIL = 200000;
    public final static int ALARM_REALTIME = 200001;

    /**
     * 档案管理
     */
    public final static int DOC = 300000;
    /**
     * Document actions take offsets 1 to 3 in group 300000: search, detail, merge.
     */
    public final static int DOC_SEARCH = 300001;
    public final static int DOC_DETAIL = 300002;
    public final static int DOC_MERGE = 300003;

    /**
     * 比对查询
     */
    public final static int FACE_COMPARE = 400000;
    /**
     * One-to-one comparison, the sole action under FACE_COMPARE.
     */
    public final static int ONE_VS_ONE = 400001;


    /**
     * 部门管理
     */
    public final static int DEPART = 700000;
    /**
     * This and most later groups use these offsets: view +1, add +2, modify +3, delete +4. DEPART
     * (700000) is declared before USER (500000), so choose a new code by its value, not by its
     * place in the file.
     */
    public final static int DEPART_VIEW = 700001;
    public final static int DEPART_ADD = 700002;
    public final static int DEPART_MODIFY = 700003;
    public final static int DEPART_DELETE = 700004;

    /**
     * 用户管理
     */
    public final static int USER = 500000;
    public final static int USER_VIEW = 500001;
    public final static int USER_ADD = 500002;
    public final static int USER_MODIFY = 500003;
    public final static int USER_DELETE = 500004;


    /**
     * 角色管理
     */
    public final static int ROLE = 600000;
    public final static int ROLE_VIEW = 600001;
    public final static int ROLE_ADD = 600002;
    public final static int ROLE_MODIFY = 600003;
    public final static int ROLE_DELETE = 600004;

    /**
     * 平台管理
     */
    public final static int PLATFORM = 800000;
    public final static int PLATFORM_VIEW = 800001;
    public final static int PLATFORM_ADD = 800002;
    public final static int PLATFORM_MODIFY = 800003;
    public final static int PLATFORM_DELETE = 800004;

    /**
     * 上级平台
     */
    public final static int UPPER_PLATFORM = 900000;
    public final static int UPPER_PLATFORM_VIEW = 900001;
    public final static int UPPER_PLATFORM_ADD = 900002;
    public final static int UPPER_PLATFORM_MODIFY = 900003;
    public final static int UPPER_PLATFORM_DELETE = 900004;


    /**
     * 机构管理
     */
    public final static int LOWER_PLATFORM = 101000;
    /**
     * Opens the 1000-step series at 101000; with the usual offsets its delete code is 101004.
     */
    public final static int LOWER_PLATFORM_VIEW = 101001;
    public final static int LOWER_PLATFORM_ADD = 101002;
    public final static int LOWER_PLATFORM_MODIFY = 101003;
    public final static int LOWER_PLATFORM_DELETE = 101004;


    /**
     * 区域管理
     */
    public final static int AREA = 103000;
    public final static int AREA_VIEW = 103001;
    public final static int AREA_ADD = 103002;
    public final static int AREA_MODIFY = 103003;
    public final static int AREA_DELETE = 103004;

    /**
     * 设备管理
     */
    public final static int DEVICE = 102000;
    /**
     * DEVICE (102000) is declared after AREA (103000) although its value is lower, so only the
     * values keep codes distinct.
     */
    public final static int DEVICE_VIEW = 102001;
    public final static int DEVICE_ADD = 102002;
    public final static int DEVICE_MODIFY = 102003;
    public final static int DEVICE_DELETE = 102004;


    /**
     * 高危地址上报
     */
    public final static int ADDRESS = 104000;
    public final static int ADDRESS_VIEW = 104001;
    public final static int ADDRESS_ADD = 104002;
    public final static int ADDRESS_MODIFY = 104003;
    public final static int ADDRESS_DELETE = 104004;

    /**
     * 居所管理
     */
    public final static int RESIDENCE = 105000;
    public final static int RESIDENCE_VIEW = 105001;
    public final static int RESIDENCE_ADD = 105002;
    public final static int RESIDENCE_MODIFY = 105003;
    public final static int RESIDENCE_DELETE = 105004;

    /**
     * 人脸库管理
     */
    public final static int BANK = 106000;
    public final static int BANK_VIEW = 106001;
    public final static int BANK_ADD = 106002;
    public final static int BANK_MODIFY = 106003;
    public final static int BANK_DELETE = 106004;



    /**
     * 黑名单管理
     */
    public final static int BLACK = 107000;
    public final static int BLACK_VIEW = 107001;
    public final static int BLACK_ADD = 107002;
    public final static int BLACK_MODIFY = 107003;
    public final static int BLACK_DELETE = 107004;

    /**
     * 人员过滤管理
     */
    public final static int FACE_FILTER = 108000;
    public final static int FACE_FILTER_VIEW = 108001;
    public final static int FACE_FILTER_ADD = 108002;
    public final static int FACE_FILTER_MODIFY = 108003;
    public final static int FACE_FILTER_DELETE = 108004;


    /**
     * 敏感字段管理
     */
    public final static int SECRET = 109000;

    /**
     * 权限 - 不加密
     */
    public final static int SECRET_NO_PASS = 109001;

    /**
     * 权限 - 加密
     */
    public final static int SECRET_VIA_PASS = 109002;

    /**
     * 系统日志管理
     */
    public final static int OPERATION_LOG = 111000;
    /**
     * 视图
     */
    public final static int OPERATION_LOG_VIEW = 111001;

    /**
     * 系统配置
     */
    public final static int SYSTEM_CONFIG = 112000;
    /**
     * System configuration has only view (+1) and modify (+2).
     */
    public final static int SYSTEM_CONFIG_VIEW = 112001;
    public final static int SYSTEM_CONFIG_MODIFY = 112002;

    /**
     * 登录端
     */
    public final static int LOGIN = 113000;

    /**
     * 登录端 -- 服务端（平台登录）
     */
    public final static int LOGIN_PLATFORM = 113001;

    /**
     * 登录端 -- 居民端（APP登录）
     */
    public final static int LOGIN_APP = 113002;

    /**
     * 登录端 -- 采集客户端（采集设备登录）
     */
    public final static int LOGIN_COLLECT = 113003;


    /**
     * 案件管理
     */
    public final static int CASE = 114000;
    /**
     * Case codes do not use the view-first offsets: add +1, modify +2, delete +3, export +4, view
     * +5. As a result CASE_VIEW is 114005, not 114001.
     */
    public final static int CASE_ADD = 114001;
    public final static int CASE_MODIFY = 114002;
    public final static int CASE_DELETE = 114003;
    public final static int CASE_EXPORT = 114004;
    public final static int CASE_VIEW = 114005;

    /**
     * 设备标签管理
     */
    public final static int DEVICE_TAG = 115000;
    /**
     * Tag groups share the case layout, with bind in place of export at +4 and view at +5.
     */
    public final static int DEVICE_TAG_ADD = 115001;
    public final static int DEVICE_TAG_MODIFY = 115002;
    public final static int DEVICE_TAG_DELETE = 115003;
    public final static int DEVICE_TAG_BIND = 115004;
    public final static int DEVICE_TAG_VIEW = 115005;

    /**
     * 档案标签管理
     */
    public final static int DOC_TAG = 116000;
    /**
     * Same layout as DEVICE_TAG, under base 116000.
     */
    public final static int DOC_TAG_ADD = 116001;
    public final static int DOC_TAG_MODIFY = 116002;
    public final static int DOC_TAG_DELETE = 116003;
    public final static int DOC_TAG_BIND = 116004;
    public final static int DOC_TAG_VIEW = 116005;


    /**
     * 地图检索
     */
    public final static int MAP_SEARCH = 117000;
    /**
     * View-only group.
     */
    public final static int MAP_SEARCH_VIEW = 117001;


    /**
     * 数据汇聚
     */
    public final static int DASHBOARD = 118000;
    public final static int DASHBOARD_VIEW = 118001;


    /**
     * 机构统计分析
     */
    public final static int COMPANY_ANALYSIS = 119000;

    /**
     * 机构统计分析 -- 视图
     */
    public final static int COMPANY_ANALYSIS_VIEW = 119001;

    /**
     * nvr视频接口相关
     */
    public final static int NVR_MANAGEMENT = 120000;
    /**
     * NVR actions are ordered add +1, update +2, delete +3, view +4, which differs from the
     * view-first order above.
     */
    public final static int NVR_ADD_DEVICE = 120001;
    public final static int NVR_UPDATE_DEVICE = 120002;
    public final static int NVR_DELETE_DEVICE = 120003;
    public final static int NVR_VIEW_DEVICE = 120004;

    /**
     * 视频分析
     */
    public static final int VIDEO_ANALYSIS = 1000001;

    /**
     * VIDEO_ANALYSIS and VIDEO_EXPORT have seven digits and equal the AuthConstants video codes.
     * Zeroing their last three digits gives 1000000, which is no declared group base.
     */
    public static final int VIDEO_EXPORT = 1000002;
}
