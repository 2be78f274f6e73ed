package com.tencent.ysdk.framework.common;

/**
 * Stand-in for YSDK's login platforms (stubs/, see README).
 */
public enum ePlatform {
    QQ(1), WX(2);

    private final int val;

    ePlatform(int val) {
        this.val = val;
    }

    public int val() {
        return val;
    }
}
