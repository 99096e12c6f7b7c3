/*
 * Runs CardService.airRecharge against a SimCityCard reached through the IsoDep in a tapped
 * intent. It also runs CardService2.walletCheck, both on a bare Activity, and reads each outcome
 * from the next dialog through awaitDialog. Each recharge order is created and marked paid on the
 * server first. The same NFCCardOper and card are reused across three recharges, so balances
 * accumulate.
 */
package com.cy.hd_card.activity.card;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.brivavel.api.CardService2;
import com.cy.hd_card.AppTestSupport;
import com.cy.okhttputils.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import standin.card.SimCityCard;

import static com.cy.hd_card.activity.deal.nfc.NFC_inActivityTest.CARD;
import static com.cy.hd_card.activity.deal.nfc.NFC_inActivityTest.awaitDialog;
import static org.junit.Assert.assertEquals;

public class CardServiceTest extends AppTestSupport {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void airRechargeWritesThePendingAmount() throws Exception {
        String order = server.addOrder("1", CARD, "20");
        server.markPaid(order);
        SimCityCard card = new SimCityCard(CARD, 300);
        NFCCardOper oper = new NFCCardOper();
        oper.setService(IsoDep.get((Tag) tap(card).getParcelableExtra(NfcAdapter.EXTRA_TAG)));
        CardService.airRecharge(activity, CARD, order, oper);
        assertEquals("充值写卡成功", awaitDialog(server));
        // Balances are in cents: 300 plus 20 yuan (2000) gives 2300.
        assertEquals(2300, card.getBalance());
        assertEquals("written", server.orderState(order));

        String cents = server.addOrder("1", CARD, "19.80");
        server.markPaid(cents);
        CardService.airRecharge(activity, CARD, cents, oper);
        assertEquals("充值写卡成功", awaitDialog(server));
        // 19.80 becomes 1980 cents, so 2300 + 1980 = 4280, which shows the fractional amount is
        // not dropped.
        assertEquals(4280, card.getBalance());

        // A written card whose result does not reach the server is still told.
        OkHttpUtils.initClient(server.redirectingClient().newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("WalletConfirmN")) {
                throw new IOException("connection reset");
            }
            return chain.proceed(chain.request());
        }).build());
        String lost = server.addOrder("1", CARD, "20");
        server.markPaid(lost);
        CardService.airRecharge(activity, CARD, lost, oper);
        assertEquals("充值写卡成功，但结果上送失败：connection reset", awaitDialog(server));
        // The card is still credited: 4280 + 2000 = 6280.
        assertEquals(6280, card.getBalance());
    }

    @Test
    public void walletCheckShowsTheCardsLastOrder() throws Exception {
        server.addOrder("1", CARD, "10");
        String last = server.addOrder("1", CARD, "50");
        server.addOrder("1", "3104951200000000002", "20");
        CardService2.walletCheck(activity, CARD);
        // Of the two orders for CARD, the later one is shown, with two decimals; the other card's
        // order is ignored.
        assertEquals(last + " - 50.00", awaitDialog(server));
    }
}
