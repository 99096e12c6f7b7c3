/*
 * Opens DealMethodActivity with a card number, amount and product id, clicks a payment row and
 * lets settle finish the order request. It then checks the server's order and what the screen did
 * next. The Before step logs in and empties MyApplication's static recharge fields, so values left
 * by another test cannot satisfy the assertions. The After step resets PayTask's answer switch,
 * which is static too. The WeChat row hands an OrderMessage to WXPayEntryActivity; the Alipay
 * row's outcome depends on whether PayTask answers paid.
 */
package com.cy.hd_card.activity.deal;

import android.app.AlertDialog;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.deal.nfc.NFC_TypeActivity;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.entity.OrderMessage;
import com.cy.hd_card.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DealMethodActivityTest extends AppTestSupport {
    static final String CARD = "3104951200000000001";

    @Before
    public void login() {
        loginAs("zhang", "secret1");
        MyApplication.rechargeOrderNo = MyApplication.rechargeCardNo = MyApplication.rechargeAmount = "";
    }

    @After
    public void unpaid() {
        PayTask.setAnswerPaid(false);
    }

    DealMethodActivity pay(int row) throws InterruptedException {
        Intent i = new Intent().putExtra("CardNo", CARD).putExtra("Amount", "50.00").putExtra("ProductID", "3");
        DealMethodActivity a = Robolectric.buildActivity(DealMethodActivity.class, i).setup().get();
        a.findViewById(row).performClick();
        // settle lets the order request and its callbacks run before the screen is inspected.
        settle();
        return a;
    }

    @Test
    public void wechatOrderReachesThePayScreen() throws Exception {
        DealMethodActivity a = pay(R.id.llayout_pay_method_wx);
        String orderNo = server.lastOrderNo();
        assertEquals("unpaid", server.orderState(orderNo));
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // The prepay id the server returns is the order number prefixed with "wx".
        assertEquals("wx" + orderNo, ((OrderMessage) wx.getSerializableExtra("orderMessage")).getPrepayid());
        assertEquals("recharge", wx.getStringExtra("Sender"));
        // The recharge fields already hold the order, card and amount while the order is still
        // unpaid.
        assertEquals(orderNo + "/" + CARD + "/50.00", MyApplication.rechargeOrderNo + "/" + MyApplication.rechargeCardNo + "/" + MyApplication.rechargeAmount);
    }

    @Test
    public void alipayUnpaidThenPaid() throws Exception {
        DealMethodActivity a = pay(R.id.llayout_pay_method_zfb);
        assertEquals("unpaid", server.orderState(server.lastOrderNo()));
        // When PayTask does not answer paid, the screen shows a toast and finishes, and the order
        // stays unpaid.
        assertEquals("未完成支付", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        PayTask.setAnswerPaid(true);
        a = pay(R.id.llayout_pay_method_zfb);
        String orderNo = server.lastOrderNo();
        assertTrue(server.markPaid(orderNo));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您已支付成功，是否现在进行写卡？", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(NFC_TypeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Pressing yes sets useMode to 1002 and stores the order, card and two-decimal amount for
        // the write screen.
        assertEquals(orderNo + "/" + CARD + "/50.00/1002", MyApplication.rechargeOrderNo + "/" + MyApplication.rechargeCardNo
                + "/" + MyApplication.rechargeAmount + "/" + MyApplication.useMode);
    }
}
