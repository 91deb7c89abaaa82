/*
 * Gives each of four basic status constants a fixed integer code, which getValue returns.
 */
package com.telnomex.phone.common.enums;

public enum EBasicStatus
{
    NONE(-1),
    offline(0),
    normal(1),
    abnormal(2);
    private int _value;
    EBasicStatus(int value)
    {
        this._value = value;
    }
    public int getValue()
    {
        return _value;
    }
}
