package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's wake-up answer (stubs/, see README).
 */
public class WakeupRet {
    public int flag;
}
