/*
 * Drives WXPayEntryActivity under Robolectric with a hand-built OrderMessage and a Sender extra,
 * then feeds it PayResp answers and checks the dialog, toasts, result code and the screen that
 * follows. open builds and sets up the screen. installWeChat registers a package named
 * com.tencent.mm and must run before open, or the screen closes at once with a not-installed
 * toast. payScreenAnswers is shared with other tests: it takes the pay request a page started,
 * replays it into a fresh entry screen, and passes the entry's result back to the page through
 * receiveResult.
 */
package com.cy.hd_card.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.deal.nfc.NFC_TypeActivity;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.entity.OrderMessage;
import com.cy.hd_card.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXPayEntryActivityTest extends AppTestSupport {
    @Test
    public void rechargePaidOffersToWriteTheCard() throws Exception {
        // useMode is static on MyApplication and survives between tests. After a paid recharge the
        // write screen must still show the tip that NFC_TypeActivityTest pairs with mode 1002, not
        // the one for 1001.
        MyApplication.useMode = 1001; // left from a balance query
        installWeChat();
        WXPayEntryActivity pay = open("recharge");
        // A default PayResp has errCode 0, which this test expects the screen to treat as paid.
        pay.onResp(new PayResp());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您已支付成功，是否现在进行写卡？", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        NFC_TypeActivity write = next(pay);
        assertEquals("请选择充值设备", ((TextView) write.findViewById(R.id.txt_nfc_type_tip)).getText().toString());
        // The pay screen finishes once it has handed off to the write flow.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void noWeChatClosesAndCancelReturnsMinusTwo() {
        WXPayEntryActivity missing = open("shopping");
        assertEquals("你还没有安装微信，不能进行支付!", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        installWeChat();
        WXPayEntryActivity pay = open("shopping");
        PayResp cancelled = new PayResp();
        // The screen echoes -2 as its own result code and puts the toast text in the result's
        // message extra.
        cancelled.errCode = -2;
        pay.onResp(cancelled);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertEquals(-2, shadowOf(pay).getResultCode());
        assertEquals("支付取消", shadowOf(pay).getResultIntent().getStringExtra("message"));
        assertTrue(pay.isFinishing());
    }

    private static WXPayEntryActivity open(String sender) {
        OrderMessage order = new OrderMessage();
        order.setSign("0");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra(WXPayEntryActivity.ORDER_KEY, order).putExtra("Sender", sender);
        return Robolectric.buildActivity(WXPayEntryActivity.class, in).setup().get();
    }

    /**
     * The pay screen a page's app.wxPay started from {@code page} answers (WeChat's response, or
     * none when it closes unanswered) and its result goes back to {@code page}.
     */
    static void payScreenAnswers(Activity page, PayResp resp) {
        ShadowActivity.IntentForResult pay = shadowOf(page).getNextStartedActivityForResult();
        // 101 is the request code the page uses for its pay screen; the page's result handling is
        // matched on it.
        assertEquals(101, pay.requestCode);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, pay.intent).setup().get();
        // A null resp stands for the screen closing without an answer from WeChat; the entry must
        // still finish so that a result exists to pass back.
        if (resp != null) {
            entry.onResp(resp);
        }
        assertTrue(entry.isFinishing());
        // The original request intent is passed so the page can match the result to its request
        // code.
        shadowOf(page).receiveResult(pay.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
    }

    /** A WeChat app on the phone (its certificate is not WeChat's, so the SDK's own checks fail quietly). */
    static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        // Without a package of this name, open shows the not-installed toast and finishes, as the
        // second test checks.
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}
