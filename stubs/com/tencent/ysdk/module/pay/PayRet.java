/*
 * Carries one payment answer's fields, and toString prints all seven on one line, with a null
 * extendInfo shown as "null".
 */
package com.tencent.ysdk.module.pay;

/**
 * Stand-in for YSDK's pay answer (stubs/, see README).
 */
public class PayRet {
    public int ret;
    public int payState;
    public int flag;
    public int realSaveNum;
    public int payChannel;
    public int provideState;
    public String extendInfo;

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", payState=" + payState + ", flag=" + flag + ", realSaveNum=" + realSaveNum
                + ", payChannel=" + payChannel + ", provideState=" + provideState + ", extendInfo=" + extendInfo + "}";
    }
}
