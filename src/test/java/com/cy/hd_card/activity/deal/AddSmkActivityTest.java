/*
 * Clicks the get-code button and moves the main looper's clock forward, following the button's
 * text and enabled state through sending, the countdown and back.
 */
package com.cy.hd_card.activity.deal;

import android.os.Looper;
import android.widget.Button;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AddSmkActivity's get-code button waits, then counts down 60 s and comes back. */
public class AddSmkActivityTest extends AppTestSupport {

    private static void pass(int millis) {
        // idleFor advances the looper's clock and runs whatever falls due, so timed posts fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void getCodeStartsCountdown() {
        AddSmkActivity a = Robolectric.buildActivity(AddSmkActivity.class).setup().get();
        Button code = a.findViewById(R.id.btn_smk_code);
        code.performClick();
        assertEquals("正在发送…", code.getText().toString());
        assertFalse(code.isEnabled());
        // The mobile number field is disabled together with the button.
        assertFalse(a.findViewById(R.id.edit_bind_mobileNo).isEnabled());
        // Worked timing: 3000 ms brings the first tick showing 60, 1000 ms more gives 59, and
        // 59000 ms more (63 s in all) takes the count past its end and restores the button.
        pass(3000);
        assertEquals("60秒", code.getText().toString());
        pass(1000);
        assertEquals("59秒", code.getText().toString());
        pass(59000);
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isEnabled());
        assertTrue(a.findViewById(R.id.edit_bind_mobileNo).isEnabled());
    }
}
