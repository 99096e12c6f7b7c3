/*
 * Robolectric tests of the card screen. They cover paging and refunding the logged-in member's
 * orders through the test server, recharge gated by login, a single order-list fragment after
 * recreation, status text derived from Status and PayStatus, and load/refund buttons shown only
 * for Status 1. open() and pull() both call settle(), so server replies are applied before
 * anything is asserted.
 */
package com.cy.hd_card.activity;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.hd_card.AppTestSupport;
import com.cy.hd_card.R;
import com.cy.hd_card.activity.deal.RechargeSelectActivity;
import com.cy.hd_card.adapter.RechargeAdapter;
import com.cy.hd_card.entity.RechargeRecord;
import com.cy.okhttputils.OkHttpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CardActivityTest extends AppTestSupport {
    CardActivity open() throws InterruptedException {
        CardActivity a = Robolectric.buildActivity(CardActivity.class).setup().get();
        settle();
        return a;
    }

    /** A finger drag on the list: positive dy pulls down at the top, negative pulls up at the bottom. */
    void pull(CardActivity a, float dy) throws InterruptedException {
        PullToRefreshScrollView v = a.findViewById(R.id.sv_card_fm_refresh);
        // Scrolls to the top for a pull-down, or to the bottom for a pull-up (ScrollView clamps
        // MAX_VALUE to the real end), so the drag starts at the edge it pulls from.
        v.getRefreshableView().scrollTo(0, dy > 0 ? 0 : Integer.MAX_VALUE);
        long t = SystemClock.uptimeMillis();
        // Down at y=300, then move and up at y=300+dy; for example, dy=-200 ends at y=100, an
        // upward drag.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            v.onTouchEvent(MotionEvent.obtain(t, t, e[0], 100, 300 + e[1] * dy, 0));
        }
        settle();
    }

    static ListView list(CardActivity a) {
        return a.findViewById(R.id.list_fm_deal_record);
    }

    static View row(ListView list, int i) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so it shows the
        // adapter's current data.
        return list.getAdapter().getView(i, null, list);
    }

    static String state(View row) {
        return ((TextView) row.findViewById(R.id.deal_account_state)).getText().toString();
    }

    @Test
    public void ordersPageAndRefund() throws Exception {
        String member = loginAs("zhang", "secret1");
        // Eleven orders: the first page shows 10, and one pull-up loads the eleventh.
        for (int i = 0; i < 11; i++) {
            server.addOrder(member, "3104951200000000001", "10");
        }
        // The last order added is marked paid; the asserts below expect it at row 0.
        String paid = server.lastOrderNo();
        server.markPaid(paid);
        CardActivity a = open();
        ListView list = list(a);
        assertEquals(10, list.getAdapter().getCount());
        pull(a, -200);
        assertEquals(11, list.getAdapter().getCount());
        // A second pull-up finds nothing left and only shows a toast.
        pull(a, -200);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        // Pulling down reloads from the first page, back to 10 rows.
        pull(a, 200);
        assertEquals(10, list.getAdapter().getCount());

        assertEquals("已付款", state(row(list, 0)));
        row(list, 0).findViewById(R.id.refund).performClick();
        // Confirms the refund dialog; both the server state and the row text are checked after
        // settle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("refunded", server.orderState(paid));
        assertEquals("已退款", state(row(list, 0)));

        a.findViewById(R.id.btn_cfm_deal).performClick();
        assertEquals(RechargeSelectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rechargeNeedsLogin() throws Exception {
        // No login here, so recharge only shows a toast and starts no activity.
        CardActivity a = open();
        a.findViewById(R.id.btn_cfm_deal).performClick();
        assertEquals("您还没有登录，不能进行充值", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void recreatedScreenKeepsOneOrderList() throws Exception {
        // The activity is set up and then recreated; the assert requires the restored fragment to
        // be reused, not joined by a second one.
        ActivityController<CardActivity> c = Robolectric.buildActivity(CardActivity.class).setup();
        settle();
        CardActivity a = c.recreate().get();
        settle();
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void statusTextFromStatusAndPayStatus() throws Exception {
        loginAs("zhang", "secret1");
        // Pairs of {Status, PayStatus}. At Status 0, PayStatus 0/1/2 should show
        // unpaid/paid/refunded; {9, 1} should show recharged; {9, 2}, which has no text of its
        // own, should show "(9002)".
        int[][] codes = {{0, 0}, {0, 1}, {0, 2}, {9, 1}, {9, 2}};
        StringBuilder rows = new StringBuilder();
        for (int[] c : codes) {
            rows.append(rows.length() == 0 ? "" : ",").append("{\"OrderNo\":\"1\",\"CardNo\":\"3104951200000000001\",\"Amount\":\"10.00\",\"Status\":")
                    .append(c[0]).append(",\"PayStatus\":").append(c[1]).append('}');
        }
        // With two codes this would read {"results":2,"rows":[{...},{...}]}.
        String reply = "{\"results\":" + codes.length + ",\"rows\":[" + rows + "]}";
        // An interceptor answers every request with this reply without calling chain.proceed. It
        // is added to a copy made by newBuilder, so the shared client's settings are otherwise
        // kept.
        OkHttpUtils.initClient(server.redirectingClient().newBuilder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(reply, MediaType.get("application/json"))).build()).build());
        ListView list = list(open());
        String[] shown = {"未付款", "已付款", "已退款", "已充值", "(9002)"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], state(row(list, i)));
        }
    }

    @Test
    public void buttonsOnlyForPaidOrders() {
        List<RechargeRecord> records = new ArrayList<>();
        // Statuses on both sides of 1; only status 1 should show the load and refund buttons.
        int[] statuses = {0, 1, 3, 4, 7, 8, 5};
        for (int s : statuses) {
            RechargeRecord r = new RechargeRecord();
            r.Status = s;
            records.add(r);
        }
        // The activity only supplies a context for inflating rows.
        CardActivity a = Robolectric.buildActivity(CardActivity.class).setup().get();
        ListView list = new ListView(a);
        ListAdapter adapter = new RechargeAdapter(a, R.layout.item_account, records);
        for (int i = 0; i < statuses.length; i++) {
            View row = adapter.getView(i, null, list);
            int shown = statuses[i] == 1 ? View.VISIBLE : View.GONE;
            assertEquals("status " + statuses[i], shown, row.findViewById(R.id.load).getVisibility());
            assertEquals("status " + statuses[i], shown, row.findViewById(R.id.refund).getVisibility());
        }
    }
}
