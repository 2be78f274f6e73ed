/*
 * Keeps the running Cocos2dx activity in a static field that helpers such as StoreHelper read. The
 * field is null until something assigns it.
 */
package com.brasalia.pay.utils;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 全局设置类: holds the running game activity.
 */
public class Global {
    private static Global instance;

    public static Cocos2dxActivity mainActivity;

    public static Global getInstance() {
        if (instance == null) {
            instance = new Global();
        }
        return instance;
    }
}
