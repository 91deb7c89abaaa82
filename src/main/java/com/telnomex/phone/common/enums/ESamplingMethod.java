/*
 * Lists seventeen sampling methods, numbered 0 to 16 in declaration order, each paired with its
 * display name, which can contain spaces and "++". No lookup from code or name is defined here.
 */
package com.telnomex.phone.common.enums;

public enum ESamplingMethod {
    Euler_a(0, "Euler a"),
    Euler(1, "Euler"),
    LMS(2, "LMS"),
    Heun(3, "Heun"),
    DPM2(4, "DPM2"),
    DPM2_a(5, "DPM2 a"),
    DPM_2S_a(6, "DPM++ 2S a"),
    DPM_2M(7, "DPM++ 2M"),
    DPM_SDE(8, "DPM++ SDE"),
    DPM_fast(9, "DPM fast"),
    DPM_adaptive(10, "DPM adaptive"),
    LMS_Karras(11, "LMS Karras"),
    DPM2_Karras(12, "DPM2 Karras"),
    DPM2_a_Karras(13, "DPM2 a Karras"),
    DPM_2S_a_Karras(14, "DPM++ 2S a Karras"),
    DPM_2M_Karras(15, "DPM++ 2M Karras"),
    DPM_SDE_Karras(16, "DPM++ SDE Karras");

    private int value;
    private String name;

    ESamplingMethod(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Changing a value or name alters the single shared constant for the whole program.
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
}
