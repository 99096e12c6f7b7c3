/*
 * Tests the main screen's bottom tabs. Each tab shows its own tagged fragment and hides the
 * previous one. Web-backed tabs load their page, and the home page has no title bar. A page script
 * calling the app bridge's setMainFrame switches tabs. Recreating the screen keeps one fragment
 * per opened tab. A WeChat pay started from the home page reports its result back to that page as
 * a javascript: URL.
 */
package com.cy.hd_card.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.fragment.MainFragment;
import com.cy.hd_card.activity.fragment.UserFragment;
import com.cy.hd_card.web.NativeCall;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestSupport {
    @Test
    public void tabsShowTheirPagesAndPageScriptSwitchesTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        View home = fm.findFragmentByTag("mainFragment").getView();
        assertEquals("http://www.citycard.example/first.html", page(home).getLastLoadedUrl());
        assertEquals(View.GONE, home.findViewById(R.id.title_bar).getVisibility());

        main.findViewById(R.id.menu_card).performClick();
        // idle() runs the posted fragment transaction before the new fragment is looked up.
        idle();
        Fragment card = fm.findFragmentByTag("cardFragment");
        assertTrue(card.isVisible() && fm.findFragmentByTag("mainFragment").isHidden());
        assertEquals("http://www.citycard.example/card.html", page(card.getView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.title_bar).getVisibility());

        main.findViewById(R.id.menu_user).performClick();
        idle();
        assertTrue(fm.findFragmentByTag("userFragment") instanceof UserFragment && card.isHidden());

        // The card page's script asks for frame 1, the 商城 tab.
        WebActivityTest.fromPage(() -> ((NativeCall) page(card.getView()).getJavascriptInterface("app")).setMainFrame(1));
        // Lets whatever the bridge call queued finish before the shop tab is checked.
        settle();
        assertTrue(((RadioButton) main.findViewById(R.id.menu_shop)).isChecked());
        Fragment shop = fm.findFragmentByTag("shopFragment");
        // Frame 1 is the shop tab, a second MainFragment under the tag shopFragment.
        assertTrue(shop instanceof MainFragment && shop.isVisible() && fm.findFragmentByTag("userFragment").isHidden());
    }

    @Test
    public void recreatedMainKeepsOneFragmentPerTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.menu_card).performClick();
        idle();
        MainActivity main = c.recreate().get();
        idle();
        FragmentManager fm = main.getSupportFragmentManager();
        // Only the home and card fragments were ever created before recreate, so exactly two exist
        // afterwards, with the card tab still the visible one.
        assertEquals(2, fm.getFragments().size());
        assertTrue(fm.findFragmentByTag("cardFragment").isVisible() && fm.findFragmentByTag("mainFragment").isHidden());

        main.findViewById(R.id.menu_main).performClick();
        idle();
        // Switching back reuses the restored home fragment instead of adding another.
        assertEquals(2, fm.getFragments().size());
        assertTrue(fm.findFragmentByTag("mainFragment").isVisible() && fm.findFragmentByTag("cardFragment").isHidden());
    }

    @Test
    public void homeTabPageGetsWeChatPayResult() throws Exception {
        // The order belongs to a logged-in member, so the home page's wxPay can start payment for
        // it.
        String orderNo = server.addOrder(loginAs("home", "secret1"), "3104951200000000001", "10");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView home = page(main.getSupportFragmentManager().findFragmentByTag("mainFragment").getView());
        ((NativeCall) home.getJavascriptInterface("app")).wxPay(orderNo);
        settle();
        // WeChat is installed before the pay screen answers; a default PayResp is expected to
        // reach the page as wxPayResult(0, '支付成功').
        WXPayEntryActivityTest.installWeChat();
        WXPayEntryActivityTest.payScreenAnswers(main, new PayResp());
        assertEquals("javascript:wxPayResult(0, '支付成功')", home.getLastLoadedUrl());
    }

    /**
     * The shadow of the WebView inside a tab fragment's view; the tests read its last loaded URL
     * and its JavaScript interfaces.
     */
    private static ShadowWebView page(View fragmentView) {
        return shadowOf((WebView) fragmentView.findViewById(R.id.webView_main));
    }
}
