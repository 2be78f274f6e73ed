package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brasalia.congfig.AppConfig;

/**
 * 网页弹窗: a dialog holding a WebView, sized AppConfig.webViewWidth x webViewHeight when
 * AppConfig.IsChangeViewSize, else filling the screen.
 */
public class WebDialog extends Dialog {

    private final WebView webView;

    /**
     * @param cancelable whether back closes it
     * @param animations the window animation style, 0 for none
     */
    public WebDialog(Context context, int theme, boolean cancelable, int animations) {
        super(context, theme);
        setCancelable(cancelable);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (animations != 0) {
            getWindow().setWindowAnimations(animations);
        }
    }

    /** Loads the URL and shows the dialog. */
    public void setUrl(String url) {
        webView.loadUrl(url);
        show();
        if (AppConfig.IsChangeViewSize) {
            getWindow().setLayout(AppConfig.webViewWidth, AppConfig.webViewHeight);
        } else {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
