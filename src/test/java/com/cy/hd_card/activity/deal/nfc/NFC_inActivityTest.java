/*
 * Exercises NFC_inActivity, the screen that reads a tapped card and writes a paid recharge onto
 * it, using SimCityCard objects delivered through tap intents. The helpers hand an order over by
 * setting MyApplication's static recharge fields and useMode 1002. They then press start and
 * confirm, and wait with awaitDialog for the outcome, because the card work runs off the main
 * thread. oddCard changes one command's reply to force failures on the card side. The tests cover
 * NFC state messages, a full write from the card list, refusals that leave every balance
 * unchanged, and the text shown for card status words.
 */
package com.cy.hd_card.activity.deal.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.CardActivity;
import com.cy.hd_card.base.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.card.SimCityCard;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NFC_inActivityTest extends AppTestSupport {
    /**
     * Public so that CardServiceTest uses the same card number.
     */
    public static final String CARD = "3104951200000000001";

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        // String.valueOf turns a null message into "null" instead of throwing, so a missing
        // message fails as a plain mismatch.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Lets the app work until a new dialog shows (the card work runs on its own thread); its message. */
    public static String awaitDialog(StandInServer server) throws InterruptedException {
        // The current dialog is remembered so that the loop waits for a different one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The loop runs at most 60 rounds of server.settle. If no new dialog shows, the old
        // dialog's message is returned and the caller's assertion fails.
        for (int i = 0; i < 60 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            server.settle();
        }
        return dialogMessage();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The card tapped on the recharge screen, 开始充值 and 确认 pressed; the dialog's message. */
    private String start(ActivityController<NFC_inActivity> c, SimCityCard card) throws InterruptedException {
        // newIntent delivers the tap to the already running screen.
        c.newIntent(tap(card));
        c.get().findViewById(R.id.btn_nfc_in_start).performClick();
        confirm();
        return awaitDialog(server);
    }

    /** The recharge screen with an order handed over as the write flows hand it. */
    private String recharge(SimCityCard card, String orderNo, String amount) throws InterruptedException {
        // Sets the statics the hand-off screens set, so the screen opens already holding the
        // order.
        MyApplication.useMode = 1002;
        MyApplication.rechargeOrderNo = orderNo;
        MyApplication.rechargeCardNo = CARD;
        MyApplication.rechargeAmount = amount;
        return start(Robolectric.buildActivity(NFC_inActivity.class).setup(), card);
    }

    /** A card answering initialize for load with the given word, or, for null, loading one cent more than asked. */
    static SimCityCard oddCard(final String initWord) {
        return new SimCityCard(CARD, 500) {
            @Override
            public synchronized byte[] transceive(byte[] apdu) {
                // Only commands longer than 9 bytes with 0x50 as byte 1 are changed; all others
                // pass through unchanged.
                if (apdu.length > 9 && apdu[1] == 0x50) {
                    if (initWord != null) {
                        // The four hex digits become two status bytes, for example "6A82" becomes
                        // 0x6A, 0x82, returned in place of the card's reply.
                        return new byte[]{(byte) Integer.parseInt(initWord.substring(0, 2), 16),
                                (byte) Integer.parseInt(initWord.substring(2), 16)};
                    }
                    // Byte 9 is changed in place before the card handles the command, so the card
                    // answers for an amount the app did not send; the test below expects this to
                    // end as a MAC mismatch.
                    apdu[9]++;
                }
                return super.transceive(apdu);
            }
        };
    }

    @Test
    public void showsNfcStateAndTappedCard() {
        MyApplication.useMode = 1001;
        // The NFC feature is present but the adapter is not yet enabled, so the screen asks for
        // NFC to be turned on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        assertEquals("NFC未开启，请在设置中打开NFC", text(Robolectric.buildActivity(NFC_inActivity.class).setup().get(), R.id.nfc_deal_state_message));
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        ActivityController<NFC_inActivity> c = Robolectric.buildActivity(NFC_inActivity.class).setup();
        assertEquals("请贴卡", text(c.get(), R.id.nfc_deal_state_message));
        c.newIntent(tap(new SimCityCard(CARD, 1234)));
        // 600 ms of main-looper time lets the delayed display of the read card run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("检测到卡片", text(c.get(), R.id.nfc_deal_state_message));
        assertEquals("卡号:  " + CARD, text(c.get(), R.id.text_deal_card_number));
        // A balance of 1234 cents is shown as 12.34.
        assertEquals("余额:  12.34", text(c.get(), R.id.text_deal_card_balance));
        // A tap with no card shows the unknown-card tip, and no dialog is left open.
        c.newIntent(tap(null));
        assertEquals(c.get().getString(R.string.tip_card_unknown), text(c.get(), R.id.nfc_deal_state_message));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void paidOrderFromCardListIsWrittenOntoTheCard() throws Exception {
        String order = server.addOrder(loginAs("zhang", "123456"), CARD, "10");
        server.markPaid(order);
        CardActivity cards = Robolectric.buildActivity(CardActivity.class).setup().get();
        settle();
        ListView list = cards.findViewById(R.id.list_fm_deal_record);
        // Row 0 is the member's only order; its load button asks whether to write.
        list.getAdapter().getView(0, null, list).findViewById(R.id.load).performClick();
        assertEquals("您确定要写卡吗？", dialogMessage());
        confirm();
        idle();
        NFC_TypeActivity type = next(cards);
        type.findViewById(R.id.llayhout_nfc_type_in).performClick();
        // The write screen is built from the intent the type screen started, so it gets exactly
        // what the card list passed on.
        Intent in = shadowOf(type).getNextStartedActivity();
        SimCityCard card = new SimCityCard(CARD, 500);
        assertEquals("充值写卡成功", start(Robolectric.buildActivity(NFC_inActivity.class, in).setup(), card));
        // 500 + 1000 cents for 10 yuan = 1500.
        assertEquals(1500, card.getBalance());
        assertEquals("written", server.orderState(order));
        // A freshly built row 0 now shows the recharged state.
        assertEquals("已充值", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.deal_account_state)).getText());

        String cents = server.addOrder("1", CARD, "19.80");
        server.markPaid(cents);
        assertEquals("充值写卡成功", recharge(card, cents, "19.80"));
        // 1500 + 1980 = 3480.
        assertEquals(3480, card.getBalance());
    }

    @Test
    public void wrongCardMac1MismatchAndServerRefusalCreditNothing() throws Exception {
        String order = server.addOrder("1", CARD, "10");
        server.markPaid(order);
        SimCityCard other = new SimCityCard("3104951200000000002", 500);
        // A card whose number differs from the order's card is refused before anything is written.
        assertEquals("读取的卡号和充值卡号不一致", recharge(other, order, "10"));
        SimCityCard odd = oddCard(null);
        assertEquals("MAC校验不匹配", recharge(odd, order, "10"));
        SimCityCard card = new SimCityCard(CARD, 500);
        // A newly added order that was never marked paid is refused with the order-unpaid message.
        assertEquals("订单未支付", recharge(card, server.addOrder("1", CARD, "20"), "20"));
        // Each of the three cards started at 500, so a total of 1500 shows that none was credited.
        assertEquals(500 * 3, other.getBalance() + odd.getBalance() + card.getBalance());
        // The order used in the first two attempts stays paid, not written.
        assertEquals("paid", server.orderState(order));
    }

    @Test
    public void cardErrorWordsAreExplained() throws Exception {
        // Each pair holds a status word returned to initialize for load and the explanation the
        // message must end with. For 63C2 the remaining tries come from the last digit, as ISO
        // 7816 defines 63Cx, and an unlisted word gets the unknown-error text.
        String[][] cases = {{"6C10", "长度错误"}, {"63C2", "验证失败，还剩下2次尝试机会！"}, {"6A82", "未找到文件"},
                {"9401", "金额不足"}, {"6FFF", "未知错误"}};
        for (String[] c : cases) {
            String message = recharge(oddCard(c[0]), "20240101000000001", "10");
            assertTrue(message, message.startsWith("写卡初始化失败") && message.endsWith("错误说明：" + c[1]));
        }
    }
}
