/*
 * Lists API error outcomes, each with a unique integer code from 0 to 36 and a Chinese user-facing
 * message, with normal at 0 for success. Callers read the code and message through the getters, or
 * turn a bare code back into a constant name with getTypeName.
 */
package com.telnomex.phone.common.enums;

public enum EJsonErrors {

    normal(0, "成功"),
    ObjectNotExsit(1, "操作对象不存在"),
    ParamError(2, "参数不合法，请检查错误"),
    DiskError(3, "存储错误"),
    DetectError(4, "检测错误"),
    OtherDependence(5, "无法修改或删除,请检查是否存在依赖关系"),
    DetectNoFace(6, "未检测到人脸"),
    NotOnline(7, "服务不在线"),
    LoginUserOrPasswordFailed(8, "账号或者密码错误"),
    LoginLimitTimeout(9, "登录超时，请重新登录"),
    LoginAlready(10, "已登录，请勿重复登录"),
    UserExisted(11, "用户账号已存在"),
    AuthorizationExisted(12, "短连接过期，请重新获取token信息"),
    RepeatingParameters(13, "参数验证失败，数据重复"),
    DateleNuPotFiȘterse(14, "数据不可删除"),
    DtatHasNotChanged(15, "数据未发生改动，请重新确认数据"),
    InsufficientPermissions(16, "权限不足,请勿越权操作"),
    RemoteLogin(17, "异地登录，请校验账号安全"),
    RefreshTokenExpired(18, "长Token失效，请重新登录"),
    DataDuplication(19, ",操作失败"),
    DatabaseException(20, "数据库异常"),
    PleaseLoginAgain(21, "信息被修改，请重新登录"),
    LicenseException(22, "采集服务异常，license过期"),
    LoginTypeError(23, "请在APP登录"),
    AccounBlockade(24, "恶意登录，账号已封锁,请1分钟后重试"),
    AccountDoesNotExist(25, "账号不存在"),
    ImageDoesNotExist(26, "图片地址不存在"),
    InvalidLicense(27, "未安装License或License已过期"),
    InsufficientLicense(28, "License权限不足"),
    DuplicateName(29, "名称重复"),
    LivenessDetectNoFaceError(30, "活体检测失败，未检测到人脸"),
    LivenessDetectNotPassed(31, "活体检测未通过"),
    DetectNoObject(32, "未检测到目标"),
    PasswordExpireDate(33, "密码已过期，请修改密码"),
    VisitControl(34, "无访问权限，请稍后重试"),
    UserInitialize(35, "首次登录，请修改密码"),
    UserPasswordLevel(36, "账号密码安全性低，请修改密码");

    /**
     * Numeric code reported to callers; every constant holds a distinct value.
     */
    private int _value;
    private String _message;

    /**
     * The constructor is private, so only the constants listed above exist.
     */
    private EJsonErrors(int value, String message) {
        this._value = value;
        this._message = message;
    }

    public int getValue() {
        return _value;
    }

    public String getMessage() {
        return _message;
    }

    /**
     * Returns the constant's name, not its message: 8 gives "LoginUserOrPasswordFailed", 14 gives
     * "DateleNuPotFiȘterse", and an unused code such as 99 gives "undefined".
     */
    public static String getTypeName(int typeid) {
        EJsonErrors error = null;
        // The loop does not stop at a match, so if two constants ever shared a code, the last one
        // would win.
        for (EJsonErrors value : EJsonErrors.values()) {
            if (value._value == typeid) {
                error = value;
            }
        }

        return error == null ? "undefined" : error.name();
    }
}
