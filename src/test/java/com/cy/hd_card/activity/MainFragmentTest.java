/*
 * Tests the shop tab. The news, slider caption and product grid must show text that appears in the
 * server's own replies, which are read through the app's OkHttp client. When logged out, gated
 * menu entries and recharge only show a toast. Once a user is stored, a menu item opens
 * WebActivity on the site's login address, carrying the mobile number, password and a returnUrl. A
 * password containing &, # and = must come back intact when the query is parsed.
 */
package com.cy.hd_card.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.entity.UserEntity;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.okhttputils.OkHttpUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainFragmentTest extends AppTestSupport {
    @Test
    public void showsMallContentAndGatesMenuByLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_shop).performClick();
        settle();
        View v = main.getSupportFragmentManager().findFragmentByTag("shopFragment").getView();

        String news = ((TextView) v.findViewById(R.id.txt_news_content)).getText().toString();
        // Matching the text in quotes checks that it appears as a whole JSON string value, not
        // just as a fragment of one.
        assertTrue(news, !news.isEmpty() && answer("/Common/GetMallNews").contains("\"" + news + "\""));
        // The first slide's second child holds the caption, and clicking the slide toasts that
        // caption.
        ViewGroup slide = (ViewGroup) ((ViewGroup) v.findViewById(R.id.main_slider)).getChildAt(0);
        String caption = ((TextView) slide.getChildAt(1)).getText().toString();
        assertTrue(caption, !caption.isEmpty() && answer("/Common/GetMallImg").contains("\"" + caption + "\""));
        slide.performClick();
        assertEquals(caption, ShadowToast.getTextOfLatestToast());
        GridView shop = v.findViewById(R.id.gView_main_shop);
        String products = answer("/Common/GetMallProduct");
        // The grid should have one cell per product in the JSON array.
        assertEquals(new JSONArray(products).length(), shop.getCount());
        String first = ((TextView) shop.getChildAt(0).findViewById(R.id.main_item_shop_title)).getText().toString();
        assertTrue(first, products.contains("\"" + first + "\""));

        // Not logged in: the gated menu entry and recharge only toast.
        GridView menu = v.findViewById(R.id.gView_main_menu);
        // Menu item 0 needs a login.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertEquals("您还没有登录，不能进行此操作", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.llayout_main_recharge).performClick();
        assertEquals("您还没有登录，不能进行充值", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Stores the user directly into preferences, including the mobile number and password that
        // the login address is built from.
        UserEntity user = new UserEntity();
        user.setUserId(server.addMember("menu", "13800000002", "secret1"));
        user.setMobileNo("13800000002");
        user.setPassword("secret1");
        PreferencesToolkits.setLocalUserInfo(main, user);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Item 0 returns to the bind-card page after login.
        assertEquals("http://www.citycard.example/Wap/Account/Login?Account=13800000002&Password=secret1"
                + "&returnUrl=http://www.citycard.example/Wap/Member/BindCard", web.getStringExtra("web_url"));

        // A password with URL special characters reaches the login page as typed.
        user.setPassword("p&ss#1=x");
        PreferencesToolkits.setLocalUserInfo(main, user);
        // Item 4 returns to the card status query page. Uri.getQueryParameter decodes the value,
        // so the password comes back as typed only if &, # and = were encoded in the address.
        menu.performItemClick(menu.getChildAt(4), 4, 4);
        Uri login = Uri.parse(shadowOf(main).getNextStartedActivity().getStringExtra("web_url"));
        assertEquals("p&ss#1=x", login.getQueryParameter("Password"));
        assertEquals("http://www.citycard.example/Wap/Member/QueryCardStatus", login.getQueryParameter("returnUrl"));
    }

    /** What the stand-in serves at the path, as the app receives it. */
    private static String answer(String path) throws Exception {
        // Goes through the client OkHttpUtils was given, so this request is redirected the same
        // way as the app's.
        return OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url("http://www.citycard.example" + path).build()).execute().body().string();
    }
}
