/*
 * Per-thread masking flag: setMask stores a value for the current thread, and isMask returns it,
 * or null if unset.
 */
package com.telnomex.phone.common.core;

public class PrivacyContext {
    private  static ThreadLocal<Boolean> mask =new ThreadLocal<>();

    public static Boolean isMask(){
        return mask.get();
    }

    public static void setMask(Boolean maskVal){
        if(maskVal==null){
            mask.remove();
        }
        mask.set(maskVal);
    }
}
