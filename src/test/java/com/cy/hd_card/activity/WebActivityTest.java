/*
 * Checks that WebActivity loads the given web_url with the title text. It also checks that its
 * JavaScript bridge object named app can start a WeChat payment whose result is written back into
 * the page. Calls go through fromPage, which runs them on a separate thread and waits for it to
 * end, so the app has to move the work onto the main thread itself. settle then lets the network
 * and main-thread work finish before payScreenAnswers replays the pay screen.
 */
package com.cy.hd_card.activity;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.web.NativeCall;
import com.cy.hd_card.widget.MyTitleBar;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends AppTestSupport {
    @Test
    public void showsPageAndWeChatShoppingResultReachesIt() throws Exception {
        // addOrder returns the new order's number for the logged-in member; the page passes that
        // number to wxPay.
        String orderNo = server.addOrder(loginAs("web", "secret1"), "3104951200000000001", "10");
        String url = "http://mall.citycard.example/Mall/Home/Index";
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("web_url", url).putExtra("title", "商城");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, in).setup().get();
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webView_main_hall));
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals("商城", ((MyTitleBar) web.findViewById(R.id.title_bar)).getLeftTextView().getText().toString());

        // The page's script orders a WeChat payment; with no WeChat the pay screen closes unanswered.
        NativeCall app = (NativeCall) page.getJavascriptInterface("app");
        fromPage(() -> app.wxPay(orderNo));
        settle();
        WXPayEntryActivityTest.payScreenAnswers(web, null);
        // With no answer the page is not reloaded, so the last loaded URL is still the start page.
        assertEquals(url, page.getLastLoadedUrl());

        // With WeChat, it answers success.
        WXPayEntryActivityTest.installWeChat();
        fromPage(() -> app.wxPay(orderNo));
        settle();
        WXPayEntryActivityTest.payScreenAnswers(web, new PayResp());
        // A successful answer reaches the page as a javascript: URL calling wxPayResult with code
        // 0 and the success text.
        assertEquals("javascript:wxPayResult(0, '支付成功')", page.getLastLoadedUrl());
    }

    @Test
    public void payCalledTwiceLeavesNoLoadingDialog() throws Exception {
        String orderNo = server.addOrder(loginAs("web", "secret1"), "3104951200000000001", "10");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("web_url", "http://mall.citycard.example/Mall/Home/Index");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, in).setup().get();
        NativeCall app = (NativeCall) shadowOf((WebView) web.findViewById(R.id.webView_main_hall)).getJavascriptInterface("app");
        // The page's pay button tapped twice: two orders under way at once, one loading dialog.
        fromPage(() -> app.wxPay(orderNo));
        fromPage(() -> app.wxPay(orderNo));
        settle();
        // Every dialog ever shown must be closed by now; a second loading dialog left open by the
        // overlapping calls would fail here.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
    }

    /** A page script's call into the app, made as the WebView makes it: on its bridge thread. */
    static void fromPage(Runnable call) throws InterruptedException {
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        // join makes the call complete before the test goes on; work the call posted to the main
        // looper still needs settle.
        bridge.join();
    }
}
