/*
 * Types amounts into DealActivity's field and presses next. Each refused amount must give the same
 * toast and start nothing; the add-card row must open AddSmkActivity; a valid amount must open
 * DealMethodActivity and finish the screen.
 */
package com.cy.hd_card.activity.deal;

import android.content.Intent;
import android.widget.EditText;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** DealActivity's amount checks, then the pay screen with the amount. */
public class DealActivityTest extends AppTestSupport {

    @Test
    public void amountCheckedThenPayScreen() {
        DealActivity a = Robolectric.buildActivity(DealActivity.class).setup().get();
        EditText amount = a.findViewById(R.id.edit_input_account);
        // The refused inputs are empty, zero, a decimal and an eleven-digit number; each assertion
        // message names the input that failed.
        for (String bad : new String[]{"", "0", "12.5", "99999999999"}) {
            amount.setText(bad);
            a.findViewById(R.id.btn_deal_next).performClick();
            assertEquals(bad, "请输入正确的金额", getTextOfLatestToast());
            // getNextStartedActivity also removes the entry, so later checks see only newer
            // starts.
            assertNull(bad, shadowOf(a).getNextStartedActivity());
        }
        assertFalse(a.isFinishing());
        a.findViewById(R.id.llayout_deal_add_card).performClick();
        assertEquals(AddSmkActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Spaces around the amount are trimmed: " 50 " arrives as "50" under DealActivity.MONEY.
        amount.setText(" 50 ");
        a.findViewById(R.id.btn_deal_next).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(DealMethodActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("50", pay.getStringExtra(DealActivity.MONEY));
        assertTrue(a.isFinishing());
    }
}
