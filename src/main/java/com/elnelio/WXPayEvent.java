/*
 * Carries one payment result, fixed at construction and read through isSuccess.
 */
package com.elnelio;

public class WXPayEvent {
    private boolean isPaySuccess = false;

    public WXPayEvent(boolean isPaySuccess){
        this.isPaySuccess = isPaySuccess;
    }

    public boolean isSuccess(){
        return isPaySuccess;
    }
}
