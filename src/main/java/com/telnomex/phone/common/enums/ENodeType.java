/*
 * Names node kinds with an integer value and a short code string, and resolves either key back to
 * a constant.
 */
package com.telnomex.phone.common.enums;

public enum ENodeType {
    AREA(1, "area"),
    DEVICE(2, "device"),
    ADDRESS(3, "address"),
    BUILDING(4, "building"),
    ROOM(5, "room"),
    Access(6, "access"),
    EXTRACT_TASK(7, "extractTask"),
    STEREO(8, "stereo");

    private int value;
    private String code;

    ENodeType(int val, String code) {
        this.value = val;
        this.code = code;
    }

    public int getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }

    /**
     * Null or an unknown value such as 9 gives null, so callers must check the result.
     */
    public static ENodeType fromValue(Integer value) {
        if (value == null) {
            return null;
        }

        for (ENodeType t : ENodeType.values()) {
            // The Integer is unboxed for the comparison, which is only safe after the null check
            // above.
            if (t.getValue() == value) {
                return t;
            }
        }

        return null;
    }

    /**
     * Matching is exact and case-sensitive: "area" finds AREA, while "Area" or a null code gives
     * null.
     */
    public static ENodeType fromCode(String code) {
        for (ENodeType t : ENodeType.values()) {
            if (t.getCode().equals(code)) {
                return t;
            }
        }

        return null;
    }
}
