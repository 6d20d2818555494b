/*
 * Buys lessons and chapters as the demo student and checks the balance, the orders and the buy
 * screen that follow. buyLesson opens a lesson's details, taps the buy view and waits for the
 * order text. paymentResult waits for the payment reply before taking the result screen. The demo
 * balance starts at 300. Paying for the 199 lesson from the balance leaves 101, lesson 4 is
 * refused for too little balance, and the Alipay and WeChat paths leave the balance untouched.
 */
package com.example.sendcar.lessons;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sendcar.R;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.PaymentResultActivity;
import com.example.sendcar.activity.RLBuyActivity;
import com.example.sendcar.activity.RLDetailsActivity;
import com.example.sendcar.activity.RLOrderActivity;
import com.example.sendcar.activity.RLSearchActivity;
import com.example.sendcar.activity.VoucherCenterActivity;
import com.example.sendcar.fragment.RLChapterFragment;

import org.junit.Test;

import backend.LessonApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LessonBuyTest extends LessonsTestBase {

    /** The buy screen of the whole lesson, its order initialised. */
    private static RLBuyActivity buyLesson(String lessonId) {
        RLDetailsActivity details = openLesson(lessonId);
        details.findViewById(R.id.lesson_buy_view).performClick();
        RLBuyActivity buy = next(details, RLBuyActivity.class);
        // pay_text stays empty until the order reply arrives; it then shows the balance, followed
        // by （余额不足） when the balance cannot cover the price.
        waitUntil(() -> !text(buy, R.id.pay_text).isEmpty());
        return buy;
    }

    private static PaymentResultActivity paymentResult(RLBuyActivity buy) {
        // Payment is answered asynchronously, so the result screen's intent is polled before it is
        // taken.
        waitUntil(() -> shadowOf(buy).peekNextStartedActivity() != null);
        return next(buy, PaymentResultActivity.class);
    }

    @Test
    public void aLessonBoughtFromTheBalanceIsListedInMyLessonOrders() {
        loginAsDemo();
        RLBuyActivity buy = buyLesson("1");
        assertEquals("300.0", text(buy, R.id.pay_text));
        buy.findViewById(R.id.payment_btn).performClick();
        assertEquals("支付成功", text(paymentResult(buy), R.id.title));
        // 300 less the 199 total shown in the order list leaves 101.
        assertEquals(101, LessonApi.balance(backend, "1001"), 0.001);

        RLOrderActivity orders = tapFunction(home(), "课程订单", RLOrderActivity.class);
        ListView list = orders.findViewById(R.id.list_view);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("钢琴入门三十讲", text(row(list, 0), R.id.item_title));
        assertEquals("课程总价 ¥199.00", text(row(list, 0), R.id.item_price));
    }

    @Test
    public void tooLittleBalanceIsRefused() {
        loginAsDemo();
        RLBuyActivity buy = buyLesson("4");
        assertEquals("300.0（余额不足）", text(buy, R.id.pay_text));
        buy.findViewById(R.id.payment_btn).performClick();
        assertEquals("当前余额不足", lastToast());
        // A refused payment starts no result screen and leaves the balance at 300.
        assertNull(shadowOf(buy).getNextStartedActivity());
        assertEquals(300, LessonApi.balance(backend, "1001"), 0.001);
    }

    @Test
    public void alipayAndWechatLeaveTheLessonUnpaid() {
        loginAsDemo();
        RLBuyActivity buy = buyLesson("1");
        buy.findViewById(R.id.ail_pay_layout).performClick();
        buy.findViewById(R.id.payment_btn).performClick();
        // The Alipay path reports 支付失败 on the result screen.
        assertEquals("支付失败", text(paymentResult(buy), R.id.title));
        buy.findViewById(R.id.wechat_pay_layout).performClick();
        buy.findViewById(R.id.payment_btn).performClick();
        // The WeChat path ends in a toast saying no WeChat client is installed.
        waitUntil(() -> "您还未安装微信客户端".equals(lastToast()));
        // Afterwards the backend holds two pay orders and one lesson order, and nothing has been
        // taken from the balance.
        assertEquals(2, backend.list("payOrders").size());
        assertEquals(1, backend.list("lessonOrders").size());
        assertEquals(300, LessonApi.balance(backend, "1001"), 0.001);
    }

    @Test
    public void aBoughtChapterIsTakenOffTheLessonPrice() {
        loginAsDemo();
        RLDetailsActivity details = openLesson("1");
        details.findViewById(R.id.radiobut1).performClick();
        GridView chapters = tab(details, RLChapterFragment.class).findViewById(R.id.chapter_grid_view);
        // Picking chapter 1 in the grid makes chapter_buy_view buy that chapter alone, priced at
        // 29.
        chapters.performItemClick(row(chapters, 1), 1, 1);
        details.findViewById(R.id.chapter_buy_view).performClick();
        RLBuyActivity buy = next(details, RLBuyActivity.class);
        waitUntil(() -> "29.0".equals(text(buy, R.id.buy_price)));
        buy.findViewById(R.id.payment_btn).performClick();
        assertEquals("支付成功", text(paymentResult(buy), R.id.title));

        RLBuyActivity lesson = buyLesson("1");
        // The whole lesson then costs 199 − 29 = 170, with one chapter counted as bought.
        assertEquals("170.0", text(lesson, R.id.buy_price));
        assertEquals("已购买章节数 1", text(lesson, R.id.have_num));
    }

    @Test
    public void aLessonsTabRowOpensTheBuyScreenWithTheLessonsValidity() {
        HomeActivity home = home();
        RecyclerView rows = lessonsTab(home).getView().findViewById(R.id.rv_waterfall);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // The first row's buy button opens the buy screen for that lesson directly, without
        // passing through the details screen.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_buy_btn).performClick();
        RLBuyActivity buy = next(home, RLBuyActivity.class);
        waitUntil(() -> !text(buy, R.id.pay_text).isEmpty());
        assertEquals("钢琴入门三十讲", text(buy, R.id.buy_content));
        assertEquals("有效期：365天", text(buy, R.id.valid_date));
    }

    @Test
    public void aSearchRowOpensTheBuyScreenWhoseRechargeShowsTheBalance() {
        RLSearchActivity search = lessonSearch(home());
        search(search, "入门");
        RecyclerView found = search.findViewById(R.id.rv_waterfall);
        waitUntil(() -> found.getAdapter().getItemCount() == 2 && found.findViewHolderForAdapterPosition(1) != null);
        // the results fill the screen below the search bar
        View results = search.findViewById(R.id.data_layout);
        // The results view ends at its parent's bottom and the refresh layout takes its full
        // height, so the results fill the space below the search bar.
        assertEquals(((View) results.getParent()).getHeight(), results.getBottom());
        assertEquals(results.getHeight(), search.findViewById(R.id.refreshlayout).getHeight());
        View piano = found.findViewHolderForAdapterPosition(0).itemView;
        View bought = found.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1280人次", text(piano, R.id.item_views));
        // The second match, held as bought, shows no buy button.
        assertEquals(View.GONE, bought.findViewById(R.id.item_buy_btn).getVisibility());

        piano.findViewById(R.id.item_buy_btn).performClick();
        RLBuyActivity buy = next(search, RLBuyActivity.class);
        waitUntil(() -> !text(buy, R.id.pay_text).isEmpty());
        assertEquals("购买整套课程", text(buy, R.id.title));
        assertEquals("钢琴入门三十讲", text(buy, R.id.buy_content));
        assertEquals("199", text(buy, R.id.chapter_num_pay));
        // the second group holds amounts, labelled as such
        assertEquals("总价", label(buy, R.id.chapter_num_pay));
        assertEquals("待付金额", label(buy, R.id.buy_num_pay));
        assertEquals("有效期：365天", text(buy, R.id.valid_date));
        buy.findViewById(R.id.recharge).performClick();
        // Recharge opens the voucher centre, which shows the balance with two decimals.
        assertEquals("300.00", text(next(buy, VoucherCenterActivity.class), R.id.balance_text));
    }

    /** The label in front of a value on the buy screen. */
    private static String label(RLBuyActivity buy, int id) {
        // The label is read as the first child of the value's parent, so this relies on the label
        // coming first in each group.
        return ((TextView) ((ViewGroup) buy.findViewById(id).getParent()).getChildAt(0)).getText().toString();
    }
}
