package com.brasalia.login;

import android.content.Context;

import com.brasalia.pay.utils.jsBridge;

/**
 * 第三方登录入口: hands login, logout and exit to the listener of the channel's SDK, with the
 * context that it was created with.
 */
public class ThirdLoginStart {

    private static ThirdLoginStart instance;

    private final Context context;
    private ThirdLoginListener listener;

    public interface ThirdLoginListener {
        void onInitSDK(Context context);

        void onShowThridLogin(Context context);

        void onLogoutSDK(Context context);

        void onExitGame(Context context);
    }

    /**
     * @param platformId the login platform that the caller names; this version has one login path a
     *                   channel, so it is not needed here
     */
    public static ThirdLoginStart createInstance(Context context, String platformId) {
        instance = new ThirdLoginStart(context);
        return instance;
    }

    public static ThirdLoginStart getInstance() {
        return instance;
    }

    private ThirdLoginStart(Context context) {
        this.context = context;
    }

    public void initInActivity(ThirdLoginListener listener) {
        this.listener = listener;
        listener.onInitSDK(context);
    }

    public void showThirdLogin() {
        listener.onShowThridLogin(context);
    }

    public void logoutSDK() {
        listener.onLogoutSDK(context);
    }

    public void exitGame() {
        listener.onExitGame(context);
    }

    /**
     * The listener's answer to an exit: unless the SDK showed its own exit screen or the person
     * stayed, the game ends.
     */
    public void onExitGame(boolean thirdExitShown, boolean cancelled) {
        if (!thirdExitShown && !cancelled) {
            jsBridge.gameDestory();
        }
    }
}
