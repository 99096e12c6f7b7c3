package com.cy.hd_card.activity.gesture;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.MainActivity;
import com.cy.hd_card.entity.UserEntity;
import com.cy.hd_card.utils.PreferencesToolkits;
import com.cy.hd_card.widget.gestureview.GestureDrawline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Set a gesture twice, verify it against the pay gateway's token check, forget it. */
public class GesturePasswordActivityTest extends AppTestSupport {

    private static GesturePasswordActivity open(int isSet, int status) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GesturePasswordActivity.class)
                .putExtra(GesturePasswordActivity.IS_SET, isSet)
                .putExtra(GesturePasswordActivity.IS_GESTURE_TOKEN, status);
        return Robolectric.buildActivity(GesturePasswordActivity.class, i).setup().get();
    }

    /** Draws through the given nodes (1..9, row by row) with one finger, touching each node's centre. */
    private static void draw(GesturePasswordActivity a, int... nodes) {
        ViewGroup input = a.findViewById(R.id.gesture_password_input);
        GestureDrawline line = null;
        for (int i = 0; i < input.getChildCount(); i++) {
            if (input.getChildAt(i) instanceof GestureDrawline) {
                line = (GestureDrawline) input.getChildAt(i);
            }
        }
        float block = line.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < nodes.length; k++) {
            float x = ((nodes[k] - 1) % 3 + 0.5f) * block, y = ((nodes[k] - 1) / 3 + 0.5f) * block;
            int action = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            line.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (k == nodes.length - 1) {
                line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static UserEntity user() {
        return PreferencesToolkits.getLocalUserInfo(RuntimeEnvironment.getApplication());
    }

    @Test
    public void setSavesOnlyTwoSameDrawings() {
        loginAs("zhou", "secret1");
        GesturePasswordActivity a = open(0, 3);
        assertEquals("设置手势密码", ((android.widget.TextView) a.findViewById(R.id.textView_gesture_title)).getText());
        draw(a, 1, 2, 3);
        assertEquals("至少连接5个点，请重新绘制", getTextOfLatestToast());
        draw(a, 1, 2, 3, 6, 9);
        assertEquals("请再次绘制手势密码", getTextOfLatestToast());
        draw(a, 1, 4, 7, 8, 9);
        assertEquals("两次绘制不一致，请重新绘制", getTextOfLatestToast());
        assertNull(user().getGesturePasswrod());
        assertFalse(a.isFinishing());
        draw(a, 1, 2, 3, 6, 9);
        draw(a, 1, 2, 3, 6, 9);
        assertEquals("手势密码设置成功", getTextOfLatestToast());
        assertEquals("12369", user().getGesturePasswrod());
        assertEquals("zhou", user().getClientName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void verifyChecksTokenThenOpensMainAndForgetClears() throws Exception {
        loginAs("wu", "secret1");
        UserEntity u = user();
        u.setMobileNo("13000000000");
        u.setGesturePasswrod("12369");
        PreferencesToolkits.updateLocalUserInfo(RuntimeEnvironment.getApplication(), u);
        GesturePasswordActivity a = open(1, GesturePasswordActivity.intoApp);
        draw(a, 1, 2, 3, 6, 9);
        settle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("重新登录"));
        assertNull("a rejected token logs out", user().getUserId());
        assertNull(shadowOf(a).getNextStartedActivity());

        u.setMobileNo("13800000001");
        PreferencesToolkits.updateLocalUserInfo(RuntimeEnvironment.getApplication(), u);
        a = open(1, GesturePasswordActivity.intoApp);
        draw(a, 1, 2, 3, 5, 7);
        assertEquals("手势密码错误，请重新绘制", getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        draw(a, 1, 2, 3, 6, 9);
        settle();
        assertEquals("验证成功", getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        a = open(1, GesturePasswordActivity.intoApp);
        a.findViewById(R.id.textView_forget_gestuePassword).performClick();
        assertNull(user().getGesturePasswrod());
        assertNull(user().getUserId());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
