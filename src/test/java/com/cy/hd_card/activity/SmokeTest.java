package com.cy.hd_card.activity;

import android.widget.TextView;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.deal.nfc.NFC_inActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.card.SimCityCard;

import static org.junit.Assert.assertTrue;

public class SmokeTest extends AppTestSupport {
    @Test
    public void tapShowsCard() throws Exception {
        ActivityController<NFC_inActivity> c = Robolectric.buildActivity(NFC_inActivity.class).setup();
        c.newIntent(tap(new SimCityCard("3104951200000000001", 1234)));
        idle();
        String shown = ((TextView) c.get().findViewById(R.id.text_deal_card_number)).getText() + " / "
                + ((TextView) c.get().findViewById(R.id.text_deal_card_balance)).getText();
        System.out.println("SHOWN " + shown);
        assertTrue(shown, shown.contains("3104951200000000001") && shown.contains("12.34"));
    }
}
