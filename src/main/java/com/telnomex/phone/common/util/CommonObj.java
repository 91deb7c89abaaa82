/*
 * Null-safe helpers for wrapper values. The getValid methods return the argument, or a default
 * when it is null: an empty string, zero, or the current time for Date. The NotEmptyAndZero checks
 * report whether a value is both present and non-zero. equalsIgnoreZero picks a comparison by the
 * runtime types of its arguments and treats null as zero for numeric wrappers.
 */
package com.telnomex.phone.common.util;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class CommonObj {
    public static String getValidString(String v){
        return (v !=null)? v:"";
    }
    public static Long getValidLong(Long v){
        return (v !=null)? v:0L;
    }
    public static Integer getValidInteger(Integer v){
        return (v !=null)? v :0;
    }
    public static Short getValidShort(Short v){
        return (v !=null)? v :(short) 0;
    }
    /**
     * Behaves the same as getValidFloat below.
     */
    public static Float GetValidFloat(Float v){
        return (v !=null)? v:0.0f;
    }
    public static Date getValidDate(Date v){
        // A null Date becomes a new Date holding the time of this call, so repeated calls give
        // different defaults.
        return (v != null ? v: new Date());
    }
    public static Double getValidDouble(Double v){
        return (v != null ? v: 0.0);
    }
    public static Float getValidFloat(Float v){
        return (v != null ? v: 0.0f);
    }

    /**
     * StringUtils.isEmpty only matches null and "", so a blank string such as " " counts as
     * present.
     */
    public static boolean isStringNotEmptyAndZero(String v){
        if(StringUtils.isEmpty(v)){
            return false;
        }else if("0".equals(v)){
            return false;
        }else{
            return true;
        }
    }

    public static boolean isLongNotEmptyAndZero(Long v){
        if(null == v){
            return false;
        }else if(v.equals(0L)){
            return false;
        }else{
            return true;
        }
    }

    public static boolean isIntegerNotEmptyAndZero(Integer v){
        if(null == v){
            return false;
        }else if(v.equals(0)){
            return false;
        }else{
            return true;
        }
    }

    public static boolean equalsIgnoreZero(Object obj1, Object obj2){
        // Two nulls are equal whatever types the caller meant.
        if(null == obj1 && null == obj2){
            return true;
        }else if(obj1 instanceof String && obj2 instanceof String){
            // Two empty strings are equal, and an empty string never equals a non-empty one, "0"
            // included.
            if(StringUtils.isEmpty((String)obj1) && StringUtils.isEmpty((String)obj2)){
                return true;
            }else if(StringUtils.isEmpty((String)obj1) && "0".equals(obj2)){
                return false;
            }else if(StringUtils.isEmpty((String)obj2) && "0".equals(obj1)){
                return false;
            }else if(StringUtils.isEmpty((String)obj1)){
                return false;
            }else if(StringUtils.isEmpty((String)obj2)){
                return false;
            }else {
                return ((String)obj1).equals(obj2);
            }
        }else if((obj1 instanceof Long || null == obj1) && (obj2 instanceof Long || null == obj2)){
            if(null == obj1 && ((Long)obj2).equals(0L)){
                return true;
            }else if(null == obj2 && ((Long)obj1).equals(0L)){
                return true;
            }else if(null == obj1){
                return false;
            }else if(null == obj2){
                return false;
            }else{
                return ((Long)obj1).equals(obj2);
            }
        }else if((obj1 instanceof Integer || null == obj1) && (obj2 instanceof Integer || null == obj2)){
            if(null == obj1 && ((Integer)obj2).equals(0)){
                return true;
            }else if(null == obj2 && ((Integer)obj1).equals(0)){
                return true;
            }else if(null == obj1){
                return false;
            }else if(null == obj2){
                return false;
            }else{
                return ((Integer)obj1).equals(obj2);
            }
        }else if((obj1 instanceof Float || null == obj1) && (obj2 instanceof Float || null == obj2)){
            // Float.equals tells -0.0f apart from 0.0f, so null against -0.0f is false.
            if(null == obj1 && ((Float)obj2).equals(0.0f)){
                return true;
            }else if(null == obj2 && ((Float)obj1).equals(0.0f)){
                return true;
            }else if(null == obj1){
                return false;
            }else if(null == obj2){
                return false;
            }else{
                return ((Float)obj1).equals(obj2);
            }
        }else if((obj1 instanceof Short || null == obj1) && (obj2 instanceof Short || null == obj2)){
            // Short values are compared through intValue, because a boxed Short never equals the
            // int literal 0.
            if(null == obj1 && ((Short)obj2).intValue()  ==  0){
                return true;
            }else if(null == obj2 && ((Short)obj1).intValue() ==  0){
                return true;
            }else if(null == obj1){
                return false;
            }else if(null == obj2){
                return false;
            }else{
                return ((Short)obj1).equals(obj2);
            }
        }else{
            // For other types a null first argument gives false, and otherwise equals decides, for
            // example Double.equals for two Doubles.
            if(null == obj1){
                return false;
            }
            return obj1.equals(obj2);
        }
    }
}
