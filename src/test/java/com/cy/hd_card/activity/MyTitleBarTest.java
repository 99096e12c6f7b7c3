/*
 * Checks that MyTitleBar follows its layout attributes on two screens. On recharge it shows the 充值
 * title and a 帮助 right button that opens RechargeHelpActivity. On messages it shows only the 消息
 * title, hides the right button, and finishes the screen from the left one.
 */
package com.cy.hd_card.activity;

import android.view.View;
import android.widget.TextView;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.deal.RechargeHelpActivity;
import com.cy.hd_card.activity.deal.RechargeSelectActivity;
import com.cy.hd_card.activity.message.MessageActivity;
import com.cy.hd_card.widget.MyTitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyTitleBarTest extends AppTestSupport {
    @Test
    public void titleBarFollowsItsLayoutAttributes() throws Exception {
        RechargeSelectActivity recharge = Robolectric.buildActivity(RechargeSelectActivity.class).setup().get();
        // Lets the recharge screen's startup requests finish before the bar is inspected.
        settle();
        MyTitleBar bar = recharge.findViewById(R.id.title);
        assertEquals("充值", bar.getTitleBarTitle().getText().toString());
        assertEquals(View.VISIBLE, bar.getTitleBarRight().getVisibility());
        assertEquals("帮助", bar.getRightTextView().getText().toString());
        bar.getTitleBarRight().performClick();
        assertEquals(RechargeHelpActivity.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());

        // Messages: title only; no right button, the left one goes back.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Reads the title through the bar's child view ids, so those ids are checked as well.
        assertEquals("消息", ((TextView) messages.findViewById(R.id.title_bar_title)).getText().toString());
        assertEquals(View.GONE, messages.findViewById(R.id.rlayout_bar_right).getVisibility());
        messages.findViewById(R.id.rlayout_bar_left).performClick();
        // isFinishing shows that the left button called finish.
        assertTrue(messages.isFinishing());
    }
}
