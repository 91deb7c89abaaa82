/*
 * Holds detection status codes from -3 to 2, each with a message that repeats the constant name,
 * and maps a raw integer back to a constant.
 */
package com.telnomex.phone.common.enums;

public enum EObjectDetectStatus {

    UrlDownLoadFailed(-3, "UrlDownLoadFailed"),
    DetectNoFace(-2, "DetectNoFace"),
    UrlEmpty(-1, "UrlEmpty"),
    UrlAccessOk(0, "UrlAccessOk"),
    FeatureOk(1, "FeatureOk"),
    IndexOk(2, "IndexOk");

    private int value;
    private String message;

    private EObjectDetectStatus(int val, String msg) {
        this.value = val;
        this.message = msg;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    /**
     * This is a package-private instance method, so it needs an existing constant to call.
     * Switching on the Integer unboxes it, so a null argument throws NullPointerException.
     */
    EObjectDetectStatus getEStatus(Integer iStatus) {
        switch (iStatus) {
            case -3:
                return UrlDownLoadFailed;
            case -2:
                return DetectNoFace;
            case -1:
                return UrlEmpty;
            case 0:
                return UrlAccessOk;
            case 1:
                return FeatureOk;
            case 2:
                return IndexOk;
            default:
                // Any code outside -3 to 2, for example 5, is treated as UrlAccessOk.
                return UrlAccessOk;
        }
    }
}
