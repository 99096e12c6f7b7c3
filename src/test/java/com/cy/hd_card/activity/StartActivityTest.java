/*
 * Walks through the launch flow. The splash finishes into MainActivity after about 2 s. On a first
 * run, an agreement dialog appears that back cannot dismiss; confirming it clears the stored
 * first-run flag, and an update check then reports the latest version. A later MainActivity shows
 * no agreement, and the first back press only warns.
 */
package com.cy.hd_card.activity;

import android.app.Dialog;
import android.os.Looper;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.hello.StartActivity;
import com.cy.hd_card.utils.PreferencesToolkits;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTestSupport {
    @Test
    public void fadesIntoMainWhereFirstRunAgreementChecksUpdate() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // 2.1 s of looper time is enough to pass the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(start.isFinishing());
        MainActivity main = next(start);

        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        // Back neither agrees nor exits: the agreement stays up.
        agreement.onBackPressed();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.confirm).performClick();
        assertFalse(agreement.isShowing());
        // firstRun is read back from stored preferences, not from the activity.
        assertFalse(PreferencesToolkits.getServiceInfo(main).firstRun);
        settle();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        // Not a first run any more: no second agreement.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // First back only warns; a second one within 2 s would exit (System.exit), so wait the window out.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // isExit is static, so get(null) reads it. The loop uses real sleeps and polls up to 30 ×
        // 100 ms = 3 s for the flag to clear.
        Field armed = MainActivity.class.getDeclaredField("isExit");
        armed.setAccessible(true);
        for (int i = 0; i < 30 && (Boolean) armed.get(null); i++) {
            Thread.sleep(100);
        }
        assertFalse((Boolean) armed.get(null));
    }
}
