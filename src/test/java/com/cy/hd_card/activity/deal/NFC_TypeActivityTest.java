/*
 * For each of the modes 1001, 1002 and 1003, sets MyApplication.useMode, opens NFC_TypeActivity,
 * checks its tip, then tries both reader choices. In mode 1003 the in-phone reader is started for
 * a result with code 1011, and the type screen stays open to pass the card number back. In the
 * other modes the reader is started plainly and the type screen finishes. The out choice goes
 * through a confirmation dialog before starting NFC_outActivity under the same rule.
 */
package com.cy.hd_card.activity.deal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.deal.nfc.NFC_TypeActivity;
import com.cy.hd_card.activity.deal.nfc.NFC_inActivity;
import com.cy.hd_card.activity.deal.nfc.NFC_outActivity;
import com.cy.hd_card.base.MyApplication;
import com.cy.hd_card.widget.MyTitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NFC_TypeActivityTest extends AppTestSupport {
    @Test
    public void readerChoicePerMode() throws Exception {
        // Each row holds the mode, the expected tip and the expected title of NFC_inActivity.
        Object[][] modes = {{1001, "请选择读卡设备", "余额查询"}, {1002, "请选择充值设备", "市民卡充值"}, {1003, "请选择读卡设备", "读取卡号"}};
        for (Object[] m : modes) {
            MyApplication.useMode = (Integer) m[0];
            boolean returnsNumber = m[0].equals(1003);
            NFC_TypeActivity type = Robolectric.buildActivity(NFC_TypeActivity.class).setup().get();
            assertEquals(m[1], ((TextView) type.findViewById(R.id.txt_nfc_type_tip)).getText().toString());
            type.findViewById(R.id.llayhout_nfc_type_in).performClick();
            // peek, unlike get, leaves the entry in place for next(type) to use.
            ShadowActivity.IntentForResult started = shadowOf(type).peekNextStartedActivityForResult();
            // A plain startActivity is recorded with request code -1, so -1 means the reader was
            // not started for a result.
            assertEquals(returnsNumber ? 1011 : -1, started.requestCode);
            assertEquals(returnsNumber, !type.isFinishing());
            NFC_inActivity in = next(type);
            assertEquals(m[2], ((MyTitleBar) in.findViewById(R.id.title_nfc_deal_in)).getTitleBarTitle().getText().toString());
            if (returnsNumber) {
                shadowOf(type).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("cardNum", "3104951200000000001"));
                assertEquals(Activity.RESULT_OK, shadowOf(type).getResultCode());
                Intent back = shadowOf(type).getResultIntent();
                // The result carries the request code 1011 as an extra beside the card number.
                assertEquals("3104951200000000001/1011", back.getStringExtra("cardNum") + "/" + back.getIntExtra("requestCode", 0));
                assertEquals(true, type.isFinishing());
            }

            // A fresh screen is built because the first may have finished after the in choice.
            type = Robolectric.buildActivity(NFC_TypeActivity.class).setup().get();
            type.findViewById(R.id.llayhout_nfc_type_out).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            started = shadowOf(type).getNextStartedActivityForResult();
            assertEquals(NFC_outActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(returnsNumber ? 1011 : -1, started.requestCode);
            assertEquals(returnsNumber, !type.isFinishing());
        }
    }
}
