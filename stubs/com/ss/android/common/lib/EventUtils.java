// Replacement for the analytics event calls, which can't be had: each call is written to the log.
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {

    public static final String TAG = "EventUtils";

    public static void setRegister(String method, boolean isSuccess) {
        Log.i(TAG, "register " + method + " " + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i(TAG, "purchase " + contentType + " " + contentName + " " + contentId + " " + contentNumber + " "
                + paymentChannel + " " + currency + " " + isSuccess + " " + currencyAmount);
    }

    public static void onEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }
}
