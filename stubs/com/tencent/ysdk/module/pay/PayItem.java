package com.tencent.ysdk.module.pay;

/**
 * Stand-in for YSDK's goods item (stubs/, see README).
 */
public class PayItem {
}
