/*
 * Drives the recharge centre through the screens a student takes to reach it, then checks its pack
 * grid, the order a chosen pack creates, the refusal when no pack is chosen, and the paged balance
 * log. Each test starts with centre() and, where it reads packs, with packs(), which holds off
 * until the grid has its four entries. Order checks read the backend's payOrders list directly,
 * not the screen.
 */
package com.example.sendcar.lessons;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.R;
import com.example.sendcar.activity.BalanceDetailsActivity;
import com.example.sendcar.activity.RLBuyActivity;
import com.example.sendcar.activity.RLDetailsActivity;
import com.example.sendcar.activity.VoucherCenterActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tests share no fields; each builds its own chain of screens, so no test depends on another
 * having run.
 */
public class RechargeTest extends LessonsTestBase {

    /** The recharge centre as a student reaches it: a lesson, 购买, then 充值 on the buy screen. */
    private static VoucherCenterActivity centre() {
        // openLesson does not log in by itself, unlike home(), so the demo login has to come
        // before the lesson screen opens.
        loginAsDemo();
        RLDetailsActivity details = openLesson("1");
        details.findViewById(R.id.lesson_buy_view).performClick();
        // next() fails unless the screen the tap started is the expected class, so a wrong button
        // shows up here and not as a later null view.
        RLBuyActivity buy = next(details, RLBuyActivity.class);
        buy.findViewById(R.id.recharge).performClick();
        return next(buy, VoucherCenterActivity.class);
    }

    private static GridView packs(VoucherCenterActivity centre) {
        GridView packs = centre.findViewById(R.id.list_view);
        // The adapter may still be null when the screen first lays out, so that check comes before
        // the count; four is the number of packs the tests expect to be listed.
        waitUntil(() -> packs.getAdapter() != null && packs.getAdapter().getCount() == 4);
        return packs;
    }

    /** A finger drags the view from y=from to y=to and lets go. */
    private static void drag(View view, float from, float to) {
        // All events share one timestamp, used for both the down time and the event time.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 4; i++) {
            // The x coordinate stays at 100 and y moves in four equal steps; for from=400 and to=0
            // the moves go to 300, 200, 100 and 0.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
    }

    @Test
    public void theRechargeCentreListsItsPacksAndCreatesARechargeOrder() {
        VoucherCenterActivity centre = centre();
        GridView packs = packs(centre);
        // Row 1 is the second pack; its price text and the credited amount text differ, 200.0
        // against 210.0.
        assertEquals("200.0元", text(row(packs, 1), R.id.tv_price1));
        assertEquals("到账210.0元", text(row(packs, 1), R.id.tv_price2));
        // Tapping the pack's inner layout selects it; the pay button below then uses that
        // selection.
        row(packs, 1).findViewById(R.id.linear).performClick();
        centre.findViewById(R.id.wechatpay).performClick();
        // The pay attempt ends with the centre finishing, and the toast reports that the payment
        // client is not installed.
        waitUntil(centre::isFinishing);
        assertEquals("您还未安装微信客户端", lastToast());
        // The order is still recorded, unpaid: the second pack carries productId 2 in the backend
        // data.
        JSONObject order = backend.list("payOrders").getJSONObject(0);
        assertEquals("2", order.getString("productId"));
        assertEquals("NOTPAY", order.getString("status"));
    }

    @Test
    public void payingWithoutAPackIsRefused() {
        VoucherCenterActivity centre = centre();
        packs(centre);
        // No pack was tapped, so paying is refused with a toast and no order is written.
        centre.findViewById(R.id.alipay).performClick();
        assertEquals("请先选择要购买的套餐！", lastToast());
        assertTrue(backend.list("payOrders").isEmpty());
    }

    @Test
    public void theBalanceLogListsItsLinesAndPages() {
        VoucherCenterActivity centre = centre();
        centre.findViewById(R.id.balance_details_tv).performClick();
        BalanceDetailsActivity log = next(centre, BalanceDetailsActivity.class);
        ListView lines = log.findViewById(R.id.balance_details_list_view);
        // The first page of the balance log holds ten lines.
        waitUntil(() -> lines.getAdapter().getCount() == 10);
        assertEquals("-79.00", text(row(lines, 0), R.id.amount_tv));
        assertEquals("(实付金额200.00)", text(row(lines, 2), R.id.real_money));
        // Scrolling to the tenth line puts the list at its end, so the drag that follows is read
        // as a pull-up for more.
        lines.setSelection(9);
        waitUntil(() -> lines.getLastVisiblePosition() == 9);
        // Dragging from y=400 to y=0 is an upward pull; the list grows to 12, so the second page
        // brought two more lines.
        drag(log.findViewById(R.id.list_refresh_view), 400, 0);
        waitUntil(() -> lines.getAdapter().getCount() == 12);
        assertEquals("+200.00", text(row(lines, 11), R.id.amount_tv));
    }
}
