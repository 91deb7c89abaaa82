/*
 * Pairs control-net type constants with an integer code and a lowercase name, and resolves a code
 * back to a constant.
 */
package com.telnomex.phone.common.enums;

public enum EControlNetType {
    not_enable(-1, "not enable"),
    Canny(0, "canny"),
    Openpose(1, "openpose"),
    Depth(2, "depth"),
    Normal_map(3, "normal_map"),
    Hed(4, "hed"),
    SCRIBBLE(5, "scribble");
    private int value;
    private String name;

    EControlNetType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Setters change the one shared constant, so every holder sees the new value, and later
     * lookups match on it.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null code yields null instead of reaching the lookup, where unboxing would fail.
     */
    public static EControlNetType fromValue(Integer value) {
        if (value == null) {
            return null;
        }

        return getControlNetType(value);
    }

    public static EControlNetType getControlNetType(int value) {
        for (EControlNetType t : EControlNetType.values()) {
            if (t.getValue() == value) {
                return t;
            }
        }

        // An unmatched code falls back to Canny, so 99 gives Canny while -1 still finds
        // not_enable.
        return Canny;
    }
}
