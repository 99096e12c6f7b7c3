/*
 * Checks RechargeSelectActivity: the amount list and card-number checks that lead to
 * DealMethodActivity, and the prompt it shows on opening when the logged-in member has paid orders
 * not yet written. The Before step logs in, keeps the member id for addOrder, and clears
 * MyApplication's static recharge fields and useMode, which assertHandedOn reads. With one pending
 * order the prompt's yes goes straight to NFC_TypeActivity; with two it opens
 * RechargeCheckActivity, where a row is picked. open settles so the pending-order lookup has
 * answered before anything is checked.
 */
package com.cy.hd_card.activity.deal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.deal.nfc.NFC_TypeActivity;
import com.cy.hd_card.base.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RechargeSelectActivityTest extends AppTestSupport {
    static final String CARD = "3104951200000000001";
    String member;

    @Before
    public void login() {
        member = loginAs("zhang", "secret1");
        MyApplication.rechargeOrderNo = MyApplication.rechargeCardNo = MyApplication.rechargeAmount = "";
        MyApplication.useMode = 0;
    }

    RechargeSelectActivity open() throws InterruptedException {
        RechargeSelectActivity a = Robolectric.buildActivity(RechargeSelectActivity.class).setup().get();
        settle();
        return a;
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // idle runs the main-looper work the click posted, such as starting the next screen.
        idle();
    }

    /** A pending order's card, amount and number reach NFC_TypeActivity in mode 1002. */
    static void assertHandedOn(Activity from, String orderNo, String card, String amount) {
        assertEquals(NFC_TypeActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // The amount is expected with two decimals: an order added as "20" is handed on as
        // "20.00".
        assertEquals(orderNo + "/" + card + "/" + amount + "/1002", MyApplication.rechargeOrderNo + "/"
                + MyApplication.rechargeCardNo + "/" + MyApplication.rechargeAmount + "/" + MyApplication.useMode);
    }

    @Test
    public void amountsAndCardChecks() throws Exception {
        RechargeSelectActivity a = open();
        // A null latest dialog means no prompt was raised.
        assertNull("no pending order, no prompt", ShadowAlertDialog.getLatestAlertDialog());
        ListView amounts = a.findViewById(R.id.listView);
        // Row 1 of the four shows 20.00元 and later sends ProductID 2.
        assertEquals(4, amounts.getAdapter().getCount());
        EditText card = a.findViewById(R.id.edit_card_num);
        // A twelve-digit number counts as not entered; the second number differs from CARD only in
        // its second digit and is refused as invalid.
        String[][] refused = {{"310495120000", "请先输入要充值的卡号"}, {"3204951200000000001", "输入的卡号不是有效卡号"}};
        for (String[] r : refused) {
            card.setText(r[0]);
            // Clicking the row view the adapter builds stands for tapping that amount; a fresh row
            // is built on each call.
            amounts.getAdapter().getView(1, null, amounts).performClick();
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        card.setText(CARD);
        android.view.View row = amounts.getAdapter().getView(1, null, amounts);
        assertEquals("20.00元", ((TextView) row.findViewById(R.id.txt_recharge_select_price)).getText().toString());
        row.performClick();
        // The confirmation message repeats the card number.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(CARD));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(DealMethodActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(CARD + "/20.00/2", pay.getStringExtra("CardNo") + "/" + pay.getStringExtra("Amount") + "/" + pay.getStringExtra("ProductID"));
    }

    @Test
    public void pendingOrdersOfferTheWrite() throws Exception {
        String one = server.addOrder(member, CARD, "20");
        server.markPaid(one);
        RechargeSelectActivity a = open();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("卡号：" + CARD));
        press(AlertDialog.BUTTON_POSITIVE);
        assertHandedOn(a, one, CARD, "20.00");
        assertTrue(a.isFinishing());

        String two = server.addOrder(member, "3104951200000000002", "50");
        server.markPaid(two);
        // useMode is reset because the first hand-off set it to 1002.
        MyApplication.useMode = 0;
        a = open();
        // Handing order one on did not write it, so both paid orders still count as pending.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("您有2笔"));
        press(AlertDialog.BUTTON_POSITIVE);
        RechargeCheckActivity check = next(a);
        ListView rows = check.findViewById(R.id.listView);
        // Position 1 picks the second row, which the assertion shows belongs to order two.
        rows.performItemClick(null, 1, 1);
        assertHandedOn(check, two, "3104951200000000002", "50.00");
    }
}
