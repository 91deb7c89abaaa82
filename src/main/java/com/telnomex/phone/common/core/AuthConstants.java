/*
 * Role IDs and function codes for authorization checks. The secret, login and video codes carry
 * the same numbers as the matching FuncCodes members, so changing a value on one side means
 * changing it on the other.
 */
package com.telnomex.phone.common.core;

public class AuthConstants {


    public static final Long SUPER_USER_ROLE_ID = 1l;
    /**
    * 居民管理员
    * */
    public static final Long RESIDENT_MANAGER_ROLE_ID = 4l;

    /**
     * 企业管理员
     * */
    public static final Long COMPANY_MANAGER_ROLE_ID = 5l;



    public static final long FUNC_SECRET_NO_PASS = 109001;
    public static final long FUNC_SECRET_VIA_PASS = 109002;

    public static final long LOGIN_PLATFORM = 113001;
    public static final long LOGIN_APP = 113002;
    public static final long LOGIN_COLLECT = 113003;


    public static final long VIDEO_ANALYSIS = 1000001;

    public static final long VIDEO_ANALYSIS_EXPORT = 1000002;
}
