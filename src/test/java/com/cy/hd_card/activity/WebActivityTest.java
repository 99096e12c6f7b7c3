package com.cy.hd_card.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.web.NativeCall;
import com.cy.hd_card.widget.MyTitleBar;
import com.cy.hd_card.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebActivityTest extends AppTestSupport {
    @Test
    public void showsPageAndWeChatShoppingResultReachesIt() throws Exception {
        String orderNo = server.addOrder(loginAs("web", "secret1"), "3104951200000000001", "10");
        String url = "http://mall.citycard.example/Mall/Home/Index";
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("web_url", url).putExtra("title", "商城");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, in).setup().get();
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webView_main_hall));
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals("商城", ((MyTitleBar) web.findViewById(R.id.title_bar)).getLeftTextView().getText().toString());

        // The page's script orders a WeChat payment; WeChat answers success.
        ((NativeCall) page.getJavascriptInterface("app")).wxPay(orderNo);
        settle();
        ShadowActivity.IntentForResult pay = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(101, pay.requestCode);
        WXPayEntryActivityTest.installWeChat();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, pay.intent).setup().get();
        entry.onResp(new PayResp());
        assertTrue(entry.isFinishing());
        shadowOf(web).receiveResult(pay.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        assertEquals("javascript:wxPayResult(0, '支付成功')", page.getLastLoadedUrl());
    }
}
