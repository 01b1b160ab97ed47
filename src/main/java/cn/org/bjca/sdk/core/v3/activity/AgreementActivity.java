/*
 * Shows an agreement web page. onCreate locks the screen to portrait, sets the layout and builds
 * the header through the base class. It then loads the URL passed in the "agreementUrl" intent
 * extra into a WebView. JavaScript is on and links stay inside the WebView, while file access and
 * password saving are off. When the page closes its own window, the activity finishes.
 */
package cn.org.bjca.sdk.core.v3.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.org.bjca.sdk.core.utils.ResUtil;

/**
 * 协议详情页
 */
public class AgreementActivity extends BaseYwxActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResUtil.getLayoutId(this, "mo_ywx_module_activity_agreement"));

        /*********** title 适配代码start **************/
        setupHeader();
        /*********** title 适配代码end **************/

        loadAgreementPage();
    }

    @Override
    protected int getHeaderLayoutId() {
        return ResUtil.getLayoutId(this, "mo_ywx_module_header_agreement");
    }

    /**
     * The WebView is set up before loadUrl, so the settings and clients already apply to the first
     * page.
     */
    private void loadAgreementPage() {
        webView = findViewByName("ywx_id_agreement_web_view");
        configureWebView();
        String agreementUrl = getIntent().getStringExtra("agreementUrl");
        webView.loadUrl(agreementUrl);
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // A page script closing its window ends the whole activity.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                finish();
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Returning false lets the WebView load every navigation itself instead of handing it
            // to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                super.shouldOverrideUrlLoading(view, request);
                return false;
            }


        });

        //禁止文件访问
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //禁用当前webView记住和保存用户名密码的功能
        webSettings.setSavePassword(false);
        //清除对Android注入的三个非系统的接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
}
