package com.brasalia.pay.utils;

/**
 * What jsBridge asks of the main activity.
 */
public interface OnMainActivityListen {
    void jsShare(String wxinfo);

    void login();
}
