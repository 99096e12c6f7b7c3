/*
 * Tests the message list. It opens with 10 messages, the first titled 消息:1. A downward drag shows
 * the refresh header, which is gone after 3 s of main-looper time, still with 10 messages.
 * Clicking a row opens ContentActivity.
 */
package com.cy.hd_card.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.message.ContentActivity;
import com.cy.hd_card.activity.message.MessageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageActivityTest extends AppTestSupport {
    @Test
    public void listsMessagesRefreshesOnPullAndOpensOne() throws Exception {
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PullToRefreshListView pull = messages.findViewById(R.id.pRefreshView_message_main);
        ListView list = pull.getRefreshableView();
        assertEquals(10, list.getCount());
        assertEquals("消息:1", ((TextView) list.getChildAt(0).findViewById(R.id.txt_item_message_title)).getText().toString());

        long t = SystemClock.uptimeMillis();
        // Down at y=100, then move and up at y=400 within 100 ms: a 300-pixel pull from the top of
        // the list.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(pull.isHeaderShown());
        // Advances the main looper's clock by 3 s, running the delayed work due in that time,
        // instead of really waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(pull.isHeaderShown());
        assertEquals(10, list.getCount());

        // Clicks row 2 through the shadow, which invokes the list's item click listener.
        shadowOf(list).performItemClick(2);
        assertEquals(ContentActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }
}
