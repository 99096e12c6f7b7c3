/*
 * Shows one web page whose URL and title come from the intent extras web_url and title, in a
 * WebView with JavaScript on and a NativeCall object exposed to the page as app. A chrome client
 * drives the progress bar, and the back key walks the WebView history before leaving. Results for
 * request code 101 become a call to the page's wxPayResult function with a status code and an
 * escaped message.
 */
package com.cy.hd_card.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cy.hd_card.R;
import com.cy.hd_card.base.BaseActivity;
import com.cy.hd_card.utils.StringUtils;
import com.cy.hd_card.utils.Tool;
import com.cy.hd_card.utils.photo.utils.LogUtils;
import com.cy.hd_card.web.NativeCall;
import com.cy.hd_card.widget.MyTitleBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WebActivity extends BaseActivity {
    private ProgressBar pb_main_hall;
    private WebView webView_main_hall;
    private MyTitleBar title_bar;

    @Override
    protected int layoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        pb_main_hall = findViewById(R.id.pb_main_hall);
        webView_main_hall = findViewById(R.id.webView_main_hall);
        title_bar = findViewById(R.id.title_bar);

        // These settings let the page run scripts, use DOM storage and zoom, and fit wide content
        // to the screen.
        WebSettings webSettings = webView_main_hall.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setSupportZoom(true);  //支持缩放
        webSettings.setBuiltInZoomControls(true);   //支持缩放控件
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Every load goes to the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setLoadWithOverviewMode(true);
        webView_main_hall.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Page scripts reach the NativeCall methods through the global name app.
        NativeCall nc = new NativeCall(this) ;
        webView_main_hall.addJavascriptInterface(nc, "app");
    }

    @Override
    protected void initListener() {
        webView_main_hall.setWebViewClient(new MyWebViewClient());
        webView_main_hall.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {  //H5接口进度条
                // 100 means loading is done, so the bar is hidden; any lower value shows the bar
                // at that value, for example 40 shows it at 40.
                if (newProgress == 100){
                    pb_main_hall.setVisibility(View.GONE);
                } else {
                    pb_main_hall.setVisibility(View.VISIBLE);
                    pb_main_hall.setProgress(newProgress);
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
    protected void initData() {
        super.initData();
        String title = getIntent().getStringExtra("title");
        // Without a title extra, the title bar keeps its layout text.
        if (StringUtils.isNotEmpty(title))      //标题
            title_bar.getLeftTextView().setText(title);

        String url = getIntent().getStringExtra("web_url");
        // Without web_url nothing loads, and a toast asks the user to retry.
        if (StringUtils.isNotEmpty(url)){
            webView_main_hall.loadUrl(url);
        } else {
            Tool.doToast(mContext, "获取数据失败，请重试");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; only when there is none does the key fall to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView_main_hall.canGoBack()) {
            webView_main_hall.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && data != null){    //微信支付结果（支付页未得到微信应答就关闭时没有数据）
            // Only ERR_OK, ERR_COMM and ERR_USER_CANCEL reach the page, as 0, -1 and -2, and other
            // result codes are dropped. The message passes through escapeJs because it is placed
            // inside a single-quoted JavaScript string.
            if (resultCode == BaseResp.ErrCode.ERR_OK){   //支付成功
                String resultInfo = data.getStringExtra("message");
                webView_main_hall.loadUrl("javascript:wxPayResult(" + 0 + ", '" + escapeJs(resultInfo)  + "')");     //输出0,或-1，-2，0成功，-1错误，-2用户取消
            } else if (resultCode == BaseResp.ErrCode.ERR_COMM){   //支付失败
                String resultInfo = data.getStringExtra("message");
                webView_main_hall.loadUrl("javascript:wxPayResult(" + -1 + ", '" + escapeJs(resultInfo)  + "')");
            } else if (resultCode == BaseResp.ErrCode.ERR_USER_CANCEL){   //用户取消
                String resultInfo = data.getStringExtra("message");
                webView_main_hall.loadUrl("javascript:wxPayResult(" + -2 + ", '" + escapeJs(resultInfo)  + "')");
            }
        }
    }

    // Makes a value safe to place inside a single-quoted JS string literal
    public static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again. Example: a\b becomes a\\b and it's becomes it\'s. A null value becomes
        // the text null through String.valueOf.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Turns JavaScript back on after every finished page, before the default handling runs.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);//支持js
            super.onPageFinished(webView, url);
        }
    }

    private class nMyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Logs each URL the WebView is about to load, then keeps the default decision.
            LogUtils.i("transfer-->url2:", "" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);//支持js
            super.onPageFinished(webView, url);
        }

    }

}
