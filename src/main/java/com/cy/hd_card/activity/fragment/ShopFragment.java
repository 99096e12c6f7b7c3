/*
 * Hosts a web page in a WebView with JavaScript and DOM storage enabled and a native bridge object
 * exposed to page scripts as app. The page address and the title bar's visibility come from the
 * fragment arguments URL and TITLE_BAR, with a built-in default address when there are no
 * arguments. A progress bar follows load progress, and a result for request code 101 is handed
 * back to the page by calling its wxPayResult function. onBackPress walks back through web history
 * and returns true when the host should handle back itself.
 */
package com.cy.hd_card.activity.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cy.hd_card.R;
import com.cy.hd_card.activity.WebActivity;
import com.cy.hd_card.base.BaseFragment;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.cy.hd_card.web.NativeCall;
import com.cy.hd_card.widget.MyTitleBar;

public class ShopFragment extends BaseFragment {


    /**
     * Default start page; replaced by the URL argument in initListener, and compared against by
     * onBackPress to recognize the start page.
     */
    private String url = "http://www.shop.example/ykt/first.html";
    private WebView webView_main;
    private ProgressBar pb_progress;
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    @Override
    protected void initFindViewById(View view) {

        webView_main = view.findViewById(R.id.webView_main);
        pb_progress = view.findViewById(R.id.pb_progress);

        WebSettings settings = webView_main.getSettings();
        settings.setJavaScriptEnabled(true); //允许js解析
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);  //是否可缩放
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //自适应屏幕
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        webView_main.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Methods of NativeCall exposed through addJavascriptInterface become callable from page
        // scripts under the name app.
        NativeCall nativeCall = new NativeCall(mActivity);
        webView_main.addJavascriptInterface(nativeCall,"app");

        MyTitleBar title_bar = view.findViewById(R.id.title_bar);
        // Arguments are read here without a null check, so the fragment is expected to be created
        // with a bundle holding TITLE_BAR; false hides the title bar.
        boolean showTitleBar = getArguments().getBoolean("TITLE_BAR");
        if (!showTitleBar){
            title_bar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        // When arguments exist, their URL value replaces the default start page before it is
        // loaded.
        if (getArguments() != null){
            url = getArguments().getString("URL");
        }

        //设置显示网页
        webView_main.loadUrl(url);

        // 1)设置 WebView 不通过系统 WebBrowser 显示网页
        webView_main.setWebViewClient(new nMyWebViewClient());

        // 2) 让 WebView 支持 alert 弹出框
        webView_main.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it filled to that percentage.
                if (newProgress == 100){
                    pb_progress.setVisibility(View.GONE);
                }else {
                    pb_progress.setVisibility(View.VISIBLE);
                    pb_progress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 0, -1 and -2 for request 101 are forwarded; the message extra passes
        // through WebActivity.escapeJs before it goes inside the single-quoted JavaScript string,
        // so resultCode -2 with message m runs javascript:wxPayResult(-2, 'm').
        if (requestCode == 101 && data != null && resultCode <= 0 && resultCode >= -2) {    //微信支付结果：0成功，-1错误，-2用户取消
            webView_main.loadUrl("javascript:wxPayResult(" + resultCode + ", '" + WebActivity.escapeJs(data.getStringExtra("message")) + "')");
        }
    }

    /**
     * Returns true when the host should handle back itself, either because there is no web history
     * or because the current page is the start url; otherwise it steps back one page and returns
     * false to consume the event.
     */
    public boolean onBackPress() {

        if (webView_main.canGoBack()) {
            //是否是返回到首页的
            if (webView_main.getUrl().equals(url)){
                return true;
            } else {
                webView_main.goBack();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Logs each navigation and keeps the default handling, so links open inside this WebView
     * rather than in an external browser.
     */
    private class nMyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.i("transfer-->url2:",url+"");

            return super.shouldOverrideUrlLoading(view, url);
        }

        //当WebView 载入完成的时候调用
        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true); //允许js解析
            super.onPageFinished(view, url);
        }
    }
    
}
