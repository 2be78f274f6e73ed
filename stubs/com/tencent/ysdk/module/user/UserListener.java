package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK's login listener (stubs/, see README).
 */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet ret);
}
