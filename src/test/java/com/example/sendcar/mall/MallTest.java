/*
 * Tests the points mall and the cash shop: filtering by type tab, sorting by price, keyword
 * search, paging, item detail, exchanging an item for points with an address picked from the
 * address list, and the three order-status tabs. start, text, rows and returnResult are
 * package-visible and reused by AddressTest. Each child screen is built from the intent its parent
 * started, and results travel back up the chain with returnResult. tab and mallItems measure and
 * lay out at fixed sizes so fragment pages and grid children exist before they are read.
 */
package com.example.sendcar.mall;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.AddressListActivity;
import com.example.sendcar.activity.CommitShopDetailActivity;
import com.example.sendcar.activity.HomeActivity;
import com.example.sendcar.activity.MallActivity;
import com.example.sendcar.activity.MoneyShopDetailActivity;
import com.example.sendcar.activity.MoneyShopListActivity;
import com.example.sendcar.activity.MyOrderDetailActivity;
import com.example.sendcar.activity.MyOrderListActivity;
import com.example.sendcar.fragment.AlreadyReceiveSendGoodsFragment;
import com.example.sendcar.fragment.AlreadySendGoodsFragment;
import com.example.sendcar.fragment.IntegralMallFragment;
import com.example.sendcar.fragment.WaitSendGoodsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MallTest extends AppTest {

    /**
     * setup() runs the activity through create, start, resume and visible before it is returned.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of one view of every row of a list or grid. */
    static List<String> rows(AdapterView<?> list, int id) {
        // Rows come from the adapter, not from laid-out children, so rows off screen are included.
        List<String> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(text(adapter.getView(i, null, list), id));
        }
        return out;
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    static void returnResult(Activity child, Activity parent) {
        // Passing the child's own starting intent lets Robolectric match it to the request code
        // the parent used.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static Intent openFromHome(String text) {
        // Does not log in; each caller logs in first.
        HomeActivity home = start(HomeActivity.class, new Intent());
        GridView grid = home.findViewById(R.id.home_function_grid);
        // The position is found from the grid's titles; the clicked view is null and the id 0.
        grid.performItemClick(null, rows(grid, R.id.title_tv).indexOf(text), 0);
        return shadowOf(home).getNextStartedActivity();
    }

    private static <F extends Fragment> View tab(FragmentActivity host, Class<F> type) {
        View root = host.getWindow().getDecorView();
        // Laying out the whole window at a phone-sized 1080 by 1920 and then idling lets the pager
        // create its fragment views before they are searched.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Throws instead of returning null, so a missing page fails at once with its type name.
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The titles the mall grid shows, in order. */
    private static List<String> mallItems(RecyclerView grid) {
        // A height of 10000 is meant to give every item a child view, since a RecyclerView only
        // creates children during layout.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 10000);
        String[] titles = new String[grid.getChildCount()];
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            // Titles are stored by adapter position, so the list follows adapter order whatever
            // order the children are in.
            titles[grid.getChildAdapterPosition(row)] = text(row, R.id.tv_title);
        }
        return Arrays.asList(titles);
    }

    @Test
    public void mallFiltersByTypeSortAndKeyword() {
        loginAsDemo();
        MallActivity mall = start(MallActivity.class, openFromHome("积分商城"));
        View page = tab(mall, IntegralMallFragment.class);
        RecyclerView grid = page.findViewById(R.id.rv_waterfall);
        waitUntil(() -> mallItems(grid).size() == 5);
        ((LinearLayout) page.findViewById(R.id.titleLayout)).getChildAt(1).performClick();
        waitUntil(() -> mallItems(grid).equals(Arrays.asList("入门尤克里里", "口琴（C调）")));
        page.findViewById(R.id.sort_price).performClick();
        // Sorting by price swaps the two filtered items.
        waitUntil(() -> mallItems(grid).equals(Arrays.asList("口琴（C调）", "入门尤克里里")));
        ((TextView) page.findViewById(R.id.search_text)).setText("尤克");
        page.findViewById(R.id.search_btn).performClick();
        // The keyword search keeps the filtered type and leaves one item.
        waitUntil(() -> mallItems(grid).equals(Arrays.asList("入门尤克里里")));
    }

    @Test
    public void shopListFiltersByTypeSortAndKeyword() {
        loginAsDemo();
        MoneyShopListActivity shop = start(MoneyShopListActivity.class, openFromHome("商城"));
        GridView grid = shop.findViewById(R.id.grid_view);
        waitUntil(() -> grid.getCount() == 5);
        ((LinearLayout) shop.findViewById(R.id.titleLayout)).getChildAt(1).performClick();
        waitUntil(() -> rows(grid, R.id.shop_name).equals(Arrays.asList("电子节拍器", "钢琴防尘罩")));
        shop.findViewById(R.id.sort_price).performClick();
        waitUntil(() -> rows(grid, R.id.shop_name).equals(Arrays.asList("钢琴防尘罩", "电子节拍器")));
        ((TextView) shop.findViewById(R.id.search_text)).setText("节拍");
        shop.findViewById(R.id.search_img).performClick();
        waitUntil(() -> rows(grid, R.id.shop_name).equals(Arrays.asList("电子节拍器")));
    }

    @Test
    public void shopListLoadsTheNextPageAtTheEndAndATabStartsAgain() {
        // Clones item 4 twenty times with new ids and names, giving 25 items against a page of 20.
        JSONObject book = backend.list("commodities").getJSONObject(4);
        for (int i = 0; i < 20; i++) {
            backend.list("commodities").add(((JSONObject) book.clone())
                    .fluentPut("commodityId", "40" + i).fluentPut("commodityName", "练习曲集" + i));
        }
        loginAsDemo();
        MoneyShopListActivity shop = start(MoneyShopListActivity.class, openFromHome("商城"));
        GridView grid = shop.findViewById(R.id.grid_view);
        waitUntil(() -> grid.getCount() == 20);
        // A 100000-pixel height shows all twenty rows, so the last visible position is 19.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 100000);
        assertEquals(19, grid.getLastVisiblePosition());
        // The grid's scroll listener is read by reflection and told the scroll went idle at the
        // end, which loads the next five items.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> grid.getCount() == 25);
        ((LinearLayout) shop.findViewById(R.id.titleLayout)).getChildAt(1).performClick();
        waitUntil(() -> rows(grid, R.id.shop_name).equals(Arrays.asList("电子节拍器", "钢琴防尘罩")));
    }

    @Test
    public void shopListFiltersByTheFirstTypeTab() {
        loginAsDemo();
        MoneyShopListActivity shop = start(MoneyShopListActivity.class, new Intent());
        GridView grid = shop.findViewById(R.id.grid_view);
        waitUntil(() -> grid.getCount() == 5);
        // the first tab is the stand-in's first type (T1, 乐器): two of the five items
        LinearLayout tabs = shop.findViewById(R.id.titleLayout);
        // The first tab's label is the first type's name.
        assertEquals("乐器", ((TextView) tabs.getChildAt(0)).getText().toString());
        tabs.getChildAt(0).performClick();
        waitUntil(() -> rows(grid, R.id.shop_name).equals(Arrays.asList("入门尤克里里", "口琴（C调）")));
    }

    @Test
    public void itemDetailShowsTheItem() {
        loginAsDemo();
        MallActivity mall = start(MallActivity.class, new Intent());
        RecyclerView grid = tab(mall, IntegralMallFragment.class).findViewById(R.id.rv_waterfall);
        waitUntil(() -> mallItems(grid).size() == 5);
        grid.getChildAt(0).performClick();
        MoneyShopDetailActivity detail = start(MoneyShopDetailActivity.class, shadowOf(mall).getNextStartedActivity());
        waitUntil(() -> "入门尤克里里".equals(text(detail.getWindow().getDecorView(), R.id.shop_name)));
        View page = detail.getWindow().getDecorView();
        // The detail screen shows the points price, stock and parameters of the chosen item.
        assertEquals("1800积分", text(page, R.id.shop_price));
        assertEquals("库存5", text(page, R.id.shop_num));
        assertEquals("23寸 椴木面板", text(page, R.id.shop_param));
    }

    @Test
    public void exchangeWithAnAddressFromTheList() {
        loginAsDemo();
        MoneyShopListActivity shop = start(MoneyShopListActivity.class, new Intent());
        GridView grid = shop.findViewById(R.id.grid_view);
        waitUntil(() -> grid.getCount() == 5);
        // The item is chosen by name, since its position depends on the list order.
        grid.performItemClick(null, rows(grid, R.id.shop_name).indexOf("电子节拍器"), 0);
        MoneyShopDetailActivity detail = start(MoneyShopDetailActivity.class, shadowOf(shop).getNextStartedActivity());
        waitUntil(() -> "电子节拍器".equals(text(detail.getWindow().getDecorView(), R.id.shop_name)));
        detail.findViewById(R.id.btn_submit).performClick();
        CommitShopDetailActivity commit = start(CommitShopDetailActivity.class, shadowOf(detail).getNextStartedActivity());
        commit.findViewById(R.id.address_layout).performClick();
        AddressListActivity addresses = start(AddressListActivity.class, shadowOf(commit).getNextStartedActivity());
        ListView list = addresses.findViewById(R.id.list_view);
        waitUntil(() -> list.getCount() == 2);
        // Picking row 1 in the address list chooses the second address and finishes that screen
        // with it as the result.
        list.performItemClick(null, 1, 1);
        returnResult(addresses, commit);
        assertEquals("上海上海市徐汇区漕溪北路88号", text(commit.getWindow().getDecorView(), R.id.address_text));
        // Starting from a count of 1, two taps make 3; the order costs 600 points, so the demo
        // student's 2000 points drop to 1400.
        commit.findViewById(R.id.add_img).performClick();
        commit.findViewById(R.id.add_img).performClick();
        commit.findViewById(R.id.btn_submit).performClick();
        waitUntil(commit::isFinishing);
        // Results are handed back one screen at a time so the shop list can reload and show the
        // lower stock.
        returnResult(commit, detail);
        returnResult(detail, shop);
        waitUntil(() -> rows(grid, R.id.shop_num).contains("(库存1)"));

        assertEquals(1400, backend.data().getJSONObject("studentPoints").getIntValue("1001"));
        // The newest shop order is the last in the list.
        JSONObject order = backend.list("shopOrders").getJSONObject(backend.list("shopOrders").size() - 1);
        assertEquals("电子节拍器 D 王妈妈 600", order.getString("commodityName") + " " + order.getString("orderSts")
                + " " + order.getString("receiveName") + " " + order.getString("payIntegralCount"));
    }

    @Test
    public void exchangeRefusesMoreThanThePointsPay() {
        loginAsDemo();
        MoneyShopDetailActivity detail = start(MoneyShopDetailActivity.class,
                new Intent(context(), MoneyShopDetailActivity.class).putExtra("commodityId", "301"));
        waitUntil(() -> "入门尤克里里".equals(text(detail.getWindow().getDecorView(), R.id.shop_name)));
        detail.findViewById(R.id.btn_submit).performClick();
        CommitShopDetailActivity commit = start(CommitShopDetailActivity.class, shadowOf(detail).getNextStartedActivity());
        // The commit screen shows the student's current balance of 2000 points.
        assertEquals("2000", text(commit.getWindow().getDecorView(), R.id.shop_integralNum));
        // The item costs 1800 points, so a count of 2 would need 3600, more than 2000; each tap is
        // refused and the count stays at 1.
        commit.findViewById(R.id.add_img).performClick();
        commit.findViewById(R.id.add_img).performClick();
        assertEquals("您当前积分不够，请减少商品件数！", lastToast());
        assertEquals("1", text(commit.getWindow().getDecorView(), R.id.final_num));
    }

    @Test
    public void ordersShowInTheirThreeTabsAndOpenTheirDetail() {
        loginAsDemo();
        MallActivity mall = start(MallActivity.class, new Intent());
        // The purchased button opens the order list with its three status tabs.
        mall.findViewById(R.id.purchased).performClick();
        MyOrderListActivity orders = start(MyOrderListActivity.class, shadowOf(mall).getNextStartedActivity());
        ListView waiting = tab(orders, WaitSendGoodsFragment.class).findViewById(R.id.list_view);
        waitUntil(() -> rows(waiting, R.id.shop_orderno).equals(Arrays.asList("JF20240410153000")));
        // Each tab switch is followed by tab(), which lays out and idles so the newly shown
        // fragment has a view.
        orders.findViewById(R.id.text2).performClick();
        ListView shipped = tab(orders, AlreadySendGoodsFragment.class).findViewById(R.id.list_view);
        waitUntil(() -> rows(shipped, R.id.shop_orderno).equals(Arrays.asList("JF20240301100001")));
        orders.findViewById(R.id.text3).performClick();
        ListView signed = tab(orders, AlreadyReceiveSendGoodsFragment.class).findViewById(R.id.list_view);
        waitUntil(() -> rows(signed, R.id.shop_orderno).equals(Arrays.asList("JF20240115093000")));

        // Clicking the order in the signed-for tab opens its detail, started from the order list.
        signed.performItemClick(null, 0, 0);
        MyOrderDetailActivity detail = start(MyOrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
        View page = detail.getWindow().getDecorView();
        waitUntil(() -> "JF20240115093000".equals(text(page, R.id.shop_orderno)));
        assertEquals("王妈妈", text(page, R.id.address_name));
        assertEquals("600", text(page, R.id.shop_total_money));
        // A signed-for order shows the finished image and hides the state text.
        assertEquals(View.VISIBLE, page.findViewById(R.id.order_finsh_img).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.shop_state).getVisibility());
    }
}
