package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's login record (stubs/, see README). One token serves as the QQ pay token
 * and the WeChat access token.
 */
public class UserLoginRet {
    public int ret;
    public int flag;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public String token;

    public String getPayToken() {
        return token;
    }

    public String getAccessToken() {
        return token;
    }
}
