/*
 * Robolectric tests of the housekeeping flow against a fresh StubServer: finding a store through
 * the housekeeping search, booking a service, and acting on orders in the 家政订单 view of
 * MainActivity's 订单 tab. Each test drives real activities and checks both the screen and the
 * server's stored JSON, such as an order's state or a user's wallet. Activities started by the app
 * are not launched by Robolectric, so the tests build each next screen themselves with
 * TestSupport.follow or Robolectric.buildActivity. The helpers that open the order list wait for
 * the first tab's answer before switching tabs, because the list's adapter changing is the only
 * sign that a tab's load has arrived.
 */
package net.elnofen.communityclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.elnofen.communityclient.TestSupport.follow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.activity.AddressListActivity;
import net.elnofen.communityclient.activity.HsEvaluateActivity;
import net.elnofen.communityclient.activity.HsGoodDetailActivity;
import net.elnofen.communityclient.activity.HsOrderDetailActivity;
import net.elnofen.communityclient.activity.HsPreOrderActivity;
import net.elnofen.communityclient.activity.HsStoreActivity;
import net.elnofen.communityclient.activity.PayFunctionActivity;
import net.elnofen.communityclient.activity.SearchResultActivity;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.fragment.HsShopListFragment;
import net.elnofen.communityclient.server.StubServer;
import net.elnofen.communityclient.utils.RatingBar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Housekeeping stores, booking, and the housekeeping orders of 订单 → 家政订单. */
@RunWith(RobolectricTestRunner.class)
public class HousekeepingTest {
    /**
     * Replaced before every test, so a change made through route, stop or the stored arrays stays
     * within one test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // The static login state is cleared before logging in, so a user or token left by an
        // earlier test cannot carry over. The toasts are reset so that getTextOfLatestToast only
        // sees toasts from this test.
        server = TestSupport.freshServer();
        CommunityClientApplication.myInfo = new MyInfo();
        CommunityClientApplication.token = null;
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        ShadowToast.reset();
    }

    /**
     * The stored housekeeping order whose orderId matches, so a test can read its state after an
     * action.
     */
    private JsonObject hsOrder(String id) {
        return StubServer.find(server.array("hsOrders"), "orderId", id);
    }

    /**
     * The condition also needs at least one child view, because an adapter can report the right
     * count before any row has been laid out.
     */
    private static void waitForRows(RecyclerView list, int count) {
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getChildCount() > 0);
    }

    /** The row view at that adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView only binds rows that are on screen, so the position is scrolled to first,
        // and the code waits until a holder exists before using it.
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position) {
        return TestSupport.screenText(row(list, position));
    }

    /** 订单 → 家政订单 of MainActivity's 订单 tab; its list shows the given tab (0 已预约 … 4 退款/售后). */
    private static RecyclerView hsOrders(MainActivity main, int tab) {
        // After this click the wait looks for a child fragment tagged hsOrder inside the fragment
        // tagged order, and for an adapter on its order_list.
        main.findViewById(R.id.tv_twitch).performClick();
        // The first tab's load must have answered before another tab is chosen, or both answers land in one list.
        TestSupport.waitFor(() -> hsOrderView(main) != null
                && ((RecyclerView) hsOrderView(main).findViewById(R.id.order_list)).getAdapter() != null);
        RecyclerView list = hsOrderView(main).findViewById(R.id.order_list);
        // A tab's load sets a new adapter when it answers. Keeping the current one lets the wait
        // tell when the chosen tab has answered. For tab 0 the condition is true at once, since
        // that tab is already loaded.
        RecyclerView.Adapter<?> before = list.getAdapter();
        if (tab != 0) selectTab(main, tab);
        TestSupport.waitFor(() -> tab == 0 || list.getAdapter() != before);
        return list;
    }

    /**
     * Returns null until both fragments exist and the inner one has a view, so it can be polled
     * inside a waitFor condition.
     */
    private static View hsOrderView(MainActivity main) {
        Fragment order = main.getSupportFragmentManager().findFragmentByTag("order");
        Fragment hs = order == null ? null : order.getChildFragmentManager().findFragmentByTag("hsOrder");
        return hs == null ? null : hs.getView();
    }

    private static void selectTab(MainActivity main, int tab) {
        ((TabLayout) hsOrderView(main).findViewById(R.id.tab_title)).getTabAt(tab).select();
    }

    /** The order list and detail taps ignore a tap within 500 ms of the previous one (Utils.isFastClick). */
    private static void tap(View view) {
        // Moves the main looper clock 550 ms forward so the click falls outside the 500 ms window
        // described above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
        view.performClick();
    }

    /** A list on one of the store's pager pages, once the pager has made that page's view. */
    private static RecyclerView pagedList(Activity store, int id) {
        // The pager creates its pages after the activity, so the id can be missing at first.
        TestSupport.waitFor(() -> store.findViewById(id) != null);
        return store.findViewById(id);
    }

    /**
     * Search → store → service → booking, then checks the new order in the list and on the server.
     */
    @Test
    public void bookAServiceFromTheHousekeepingSearchAndFindItUnderBooked() {
        MainActivity main = TestSupport.openMainTab(0);
        main.findViewById(R.id.tv_housekeep).performClick();
        SearchResultActivity search = follow(main, SearchResultActivity.class);
        RecyclerView stores = search.findViewById(R.id.store_list);
        // Two stores are expected from the stub data, and row 0 is the one named in the next line.
        waitForRows(stores, 2);
        assertTrue(rowText(stores, 0), rowText(stores, 0).contains("安心家政服务中心"));
        row(stores, 0).performClick();

        HsStoreActivity store = follow(search, HsStoreActivity.class);
        RecyclerView services = pagedList(store, R.id.goods_list);
        waitForRows(services, 2);
        RecyclerView reviews = pagedList(store, R.id.comment_list);
        waitForRows(reviews, 2);
        assertTrue(rowText(services, 0).contains("日常保洁"));
        assertTrue(rowText(services, 0).contains("￥45.00/小时"));
        row(services, 0).performClick();

        HsGoodDetailActivity detail = follow(store, HsGoodDetailActivity.class);
        RecyclerView serviceReviews = detail.findViewById(R.id.comment_list);
        waitForRows(serviceReviews, 1);
        assertTrue(rowText(serviceReviews, 0).contains("厨房油污都擦干净了"));
        detail.findViewById(R.id.btn_add).performClick();

        HsPreOrderActivity book = follow(detail, HsPreOrderActivity.class);
        TextView address = book.findViewById(R.id.tv_address);
        assertEquals("北京市朝阳区建国路88号华贸中心3号楼1201", address.getText().toString());
        address.performClick();
        // The address picker is started for a result. It is built here from that intent, and its
        // result is passed back by hand below.
        Intent pick = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra("index_sta", 0));
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        LinearLayout rows = addresses.findViewById(R.id.ll_list);
        TestSupport.waitFor(() -> rows.getChildCount() == 1);
        ((EditText) addresses.findViewById(R.id.ed_name)).setText("张小明");
        ((EditText) addresses.findViewById(R.id.ed_phone)).setText("13800000002");
        ((EditText) addresses.findViewById(R.id.ed_address)).setText("北京市东城区和平里东街5号");
        addresses.findViewById(R.id.btn_add).performClick();
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
        // The order of the two address rows is not assumed. Whichever row holds the newly added
        // street is clicked, and that click finishes the picker.
        for (int i = 0; i < 2; i++) {
            if (TestSupport.screenText(rows.getChildAt(i)).contains("和平里")) rows.getChildAt(i).performClick();
        }
        assertTrue(addresses.isFinishing());
        shadowOf(book).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("北京市东城区和平里东街5号", address.getText().toString());
        // Submitting before a time is picked must be refused with a toast.
        book.findViewById(R.id.tv_done).performClick();
        assertEquals("请选择服务时间", ShadowToast.getTextOfLatestToast());
        book.findViewById(R.id.ll_time).performClick();
        // button1 is the dialog's positive button. The time it sets must match the yyyy-MM-dd
        // HH:mm pattern checked below.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        String time = ((TextView) book.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        ((EditText) book.findViewById(R.id.ed_remark)).setText("带上吸尘器");
        book.findViewById(R.id.tv_done).performClick();
        TestSupport.waitFor(book::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());

        // Tab 0 now lists two orders, the new one plus one from the stub data, and the new one is
        // expected first.
        RecyclerView booked = hsOrders(TestSupport.openMainTab(1), 0);
        waitForRows(booked, 2);
        String row = rowText(booked, 0);
        assertTrue(row, row.contains("安心家政服务中心") && row.contains("已预约") && row.contains(time)
                && row.contains("单位价格45.00/小时") && row.contains("取消订单"));
        // Takes the last stored order as the booking just made. act_pay_price is asserted as
        // 45.00, the unit price of the service shown on the store page.
        JsonObject made = server.array("hsOrders").get(server.array("hsOrders").size() - 1).getAsJsonObject();
        assertEquals("带上吸尘器", made.get("remark").getAsString());
        assertEquals("北京市东城区和平里东街5号", made.get("receiving_address").getAsString());
        assertEquals("张小明", made.get("contactName").getAsString());
        assertEquals("45.00", made.get("act_pay_price").getAsString());
    }

    /**
     * Covers three things: store reviews open on their full list, a service list whose view is
     * rebuilt still shows each service once, and a failed review load leaves no list.
     */
    @Test
    public void storeReviewsOpenOnAllAndARecreatedServiceListShowsEachServiceOnce() {
        MainActivity main = TestSupport.openMainTab(0);
        main.findViewById(R.id.tv_housekeep).performClick();
        SearchResultActivity search = follow(main, SearchResultActivity.class);
        RecyclerView stores = search.findViewById(R.id.store_list);
        waitForRows(stores, 2);
        row(stores, 0).performClick();
        HsStoreActivity store = follow(search, HsStoreActivity.class);
        RecyclerView reviews = pagedList(store, R.id.comment_list);
        waitForRows(reviews, 2);
        assertTrue(rowText(reviews, 0).contains("JZ202505090008"));

        // Detaching and attaching the services fragment rebuilds its view. The count must stay 2
        // rather than grow, so a second load must not be appended to the first.
        Fragment services = null;
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof HsShopListFragment) services = f;
        }
        store.getSupportFragmentManager().beginTransaction().detach(services).commitNow();
        store.getSupportFragmentManager().beginTransaction().attach(services).commitNow();
        RecyclerView again = services.getView().findViewById(R.id.goods_list);
        TestSupport.waitFor(() -> again.getAdapter() != null);
        assertEquals(2, again.getAdapter().getItemCount());

        // From here, every request for store reviews fails, so the second store gets no reviews.
        server.route("/sh/customer/storeAppraiseList", r -> StubServer.Reply.fail(400, "系统繁忙"));
        row(stores, 1).performClick();
        HsStoreActivity other = follow(search, HsStoreActivity.class);
        TestSupport.waitFor(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        ((TwinklingRefreshLayout) other.findViewById(R.id.refreshLayout)).startLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(((RecyclerView) other.findViewById(R.id.comment_list)).getAdapter());
    }

    /**
     * Checks three cases: tabs switched quickly, an order fragment that is rebuilt, and a tab
     * switch after the server has stopped.
     */
    @Test
    public void ordersShowOnlyTheChosenTabAfterQuickChangesARecreatedViewAndAChangeWithoutAnswer() {
        MainActivity main = TestSupport.openMainTab(1);
        RecyclerView list = hsOrders(main, 0);
        waitForRows(list, 1);
        // Tab 1 holds four orders and tab 2 holds one. Switching straight on to tab 2 and waiting
        // 500 ms more checks that a late four-row answer from tab 1 never lands in the list.
        selectTab(main, 1);
        selectTab(main, 2);
        waitForRows(list, 1);
        TestSupport.runFor(500);
        assertEquals(1, list.getAdapter().getItemCount());

        FragmentManager fm = main.getSupportFragmentManager();
        Fragment order = fm.findFragmentByTag("order");
        // Rebuilding the order fragment gives a new list, which shows the 已预约 order of tab 0
        // again.
        fm.beginTransaction().detach(order).commitNow();
        fm.beginTransaction().attach(order).commitNow();
        RecyclerView again = hsOrderView(main).findViewById(R.id.order_list);
        waitForRows(again, 1);
        assertTrue(rowText(again, 0).contains("已预约"));

        // With the server stopped, tab 3 gets no answer. The list must empty instead of keeping
        // tab 0's row. The condition itself advances the clock 50 ms on each poll.
        server.stop();
        selectTab(main, 3);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return again.getChildCount() == 0;
        });
    }

    /**
     * MainActivity is built through a controller here so it can be destroyed while the cancel
     * request is still in flight.
     */
    @Test
    public void leavingTheOrdersWhileACancelIsAnsweredShowsNothing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationBar) controller.get().findViewById(R.id.nv_bottom)).selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = hsOrders(controller.get(), 0);
        waitForRows(list, 1);
        tap(row(list, 0).findViewById(R.id.btn_submit));
        // The request still reaches the server, since state becomes 9, but the destroyed screen
        // must show no toast, even 500 ms later.
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> hsOrder("2001").get("state").getAsInt() == 9);
        TestSupport.runFor(500);
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Order 2001 is cancelled from tab 0 and order 2002 from its detail page. Tab 4 then counts 3
     * rows: the two just cancelled plus one already there.
     */
    @Test
    public void cancelFromTheListAndFromTheDetail() {
        MainActivity main = TestSupport.openMainTab(1);
        RecyclerView list = hsOrders(main, 0);
        waitForRows(list, 1);
        // The cancel button of the only row in tab 0. Afterwards the order's state is 9 and the
        // tab empties.
        tap(row(list, 0).findViewById(R.id.btn_submit));
        TestSupport.waitFor(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(9, hsOrder("2001").get("state").getAsInt());
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);

        // Tab 1 starts with four rows. Cancelling 2002 from its detail page leaves 3.
        selectTab(main, 1);
        waitForRows(list, 4);
        assertTrue(rowText(list, 0).contains("商家已确认"));
        tap(row(list, 0));
        HsOrderDetailActivity detail = follow(main, HsOrderDetailActivity.class);
        assertEquals("待派工", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        // Cancelling from the detail page shows a confirmation popup first. The detail closes only
        // after btn_confirm is pressed.
        detail.findViewById(R.id.cancel).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(9, hsOrder("2002").get("state").getAsInt());
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);

        selectTab(main, 4);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3
                && rowText(list, 0).startsWith("安心家政服务中心\n取消订单\n"));
    }

    /**
     * Row 2 of tab 1 is order 2004, whose button confirms the price. Afterwards tab 1 drops from 4
     * rows to 3, and tab 2 grows from its one row to 2.
     */
    @Test
    public void confirmThePriceOfAPricedOrderMovesItToPay() {
        MainActivity main = TestSupport.openMainTab(1);
        RecyclerView list = hsOrders(main, 1);
        waitForRows(list, 4);
        View row = row(list, 2);
        assertTrue(TestSupport.screenText(row), TestSupport.screenText(row).contains("确认定价"));
        tap(row.findViewById(R.id.btn_submit));
        TestSupport.waitFor(() -> "订单确认成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, hsOrder("2004").get("state").getAsInt());
        waitForRows(list, 3);

        selectTab(main, 2);
        waitForRows(list, 2);
        assertTrue(rowText(list, 0), rowText(list, 0).contains("去付款"));
    }

    /**
     * Needs a rating before it will submit. The chosen photo's path must end up in the stored
     * review.
     */
    @Test
    public void evaluateADoneServiceWithAPhoto() throws Exception {
        MainActivity main = TestSupport.openMainTab(1);
        RecyclerView list = hsOrders(main, 3);
        waitForRows(list, 2);
        assertTrue(rowText(list, 0).contains("去评价"));
        tap(row(list, 0).findViewById(R.id.btn_submit));
        HsEvaluateActivity evaluate = follow(main, HsEvaluateActivity.class);
        assertEquals("康乐居家护理站", ((TextView) evaluate.findViewById(R.id.tv_name)).getText().toString());

        // Submitting with no rating must be refused with a toast.
        evaluate.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(() -> "请给商家打分".equals(ShadowToast.getTextOfLatestToast()));

        // A temporary file whose name contains visit. The last assertion finds that name in the
        // stored review JSON.
        File photo = File.createTempFile("visit", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        evaluate.findViewById(R.id.upload_img1).performClick();
        Intent picker = shadowOf(evaluate).getNextStartedActivityForResult().intent;
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getAbsolutePath());
        // Feeds the picker's result back as a selectItems list with one path. Choosing the first
        // photo reveals the second upload slot.
        shadowOf(evaluate).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectItems", chosen));
        assertEquals(View.VISIBLE, evaluate.findViewById(R.id.upload_img2).getVisibility());

        ((RatingBar) evaluate.findViewById(R.id.rb_total)).setSelectedNumber(4);
        ((RatingBar) evaluate.findViewById(R.id.rb_taste)).setSelectedNumber(5);
        ((EditText) evaluate.findViewById(R.id.ed_message)).setText("陪诊很细心");
        evaluate.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(evaluate::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(8, hsOrder("2007").get("state").getAsInt());
        JsonObject review = server.array("reviews").get(server.array("reviews").size() - 1).getAsJsonObject();
        assertEquals("陪诊很细心", review.get("content").getAsString());
        assertEquals(4, review.get("customTotalStar").getAsInt());
        assertTrue(review.toString(), review.toString().contains("visit"));
    }

    /**
     * Stopping the server after the form opens makes the submit go unanswered.
     */
    @Test
    public void evaluateWithoutAnAnswerHidesTheSpinnerAndSaysSo() {
        MainActivity main = TestSupport.openMainTab(1);
        RecyclerView list = hsOrders(main, 3);
        waitForRows(list, 2);
        tap(row(list, 0).findViewById(R.id.btn_submit));
        HsEvaluateActivity evaluate = follow(main, HsEvaluateActivity.class);
        server.stop();
        ((RatingBar) evaluate.findViewById(R.id.rb_total)).setSelectedNumber(4);
        ((EditText) evaluate.findViewById(R.id.ed_message)).setText("陪诊很细心");
        evaluate.findViewById(R.id.btn_submit).performClick();
        ViewGroup content = evaluate.findViewById(android.R.id.content);
        // The spinner is taken as the last child of the content view, read right after submit
        // while it is showing. It must be hidden again once the failure toast appears, and the
        // form must stay open.
        View spinner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        TestSupport.waitFor(() -> "网络不给力啊".equals(ShadowToast.getTextOfLatestToast()) && spinner.getVisibility() == View.GONE);
        assertFalse(evaluate.isFinishing());
    }

    /**
     * The wallet is set to 200.0 and order 2006 costs ￥120.00, so after paying the wallet must
     * read 200.0 - 120.00 = 80.0 and the order's state 7.
     */
    @Test
    public void payAPricedOrderFromTheWalletReturnsToTheHousekeepingOrders() {
        StubServer.find(server.array("users"), "id", "1").addProperty("wallet", 200.0);
        MainActivity main = TestSupport.openMainTab(1);
        RecyclerView list = hsOrders(main, 2);
        waitForRows(list, 1);
        tap(row(list, 0).findViewById(R.id.btn_submit));
        PayFunctionActivity pay = follow(main, PayFunctionActivity.class);
        assertEquals("housekeep", pay.getIntent().getStringExtra("type"));
        assertEquals("￥120.00", ((TextView) pay.findViewById(R.id.tv_price)).getText().toString());
        pay.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(pay::isFinishing);
        assertReturnsToMain(pay);
        assertEquals(7, hsOrder("2006").get("state").getAsInt());
        assertEquals(80.0, StubServer.find(server.array("users"), "id", "1").get("wallet").getAsDouble(), 0.001);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * Paying finishes by starting MainActivity with exactly CLEAR_TOP and SINGLE_TOP, no other
     * flags, and a success toast.
     */
    private static void assertReturnsToMain(Activity pay) {
        Intent back = shadowOf(pay).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Order 2004 is past price confirmation, so the plain cancel button is hidden. Cancelling goes
     * through order_cancel, a popup quoting a 20.00 fee, and a payment of type damage.
     */
    @Test
    public void cancelAPricedOrderByPayingTheDamageFee() {
        MainActivity main = TestSupport.openMainTab(1);
        RecyclerView list = hsOrders(main, 1);
        waitForRows(list, 4);
        tap(row(list, 2));
        HsOrderDetailActivity detail = follow(main, HsOrderDetailActivity.class);
        assertEquals("确认定价", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("180.00", ((TextView) detail.findViewById(R.id.tv_total_price)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.cancel).getVisibility());

        detail.findViewById(R.id.order_cancel).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("继续取消订单将支付违约金20.00元,确认继续吗?",
                ((TextView) popup.getContentView().findViewById(R.id.tv_message)).getText().toString());
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
        PayFunctionActivity pay = follow(detail, PayFunctionActivity.class);
        assertEquals("damage", pay.getIntent().getStringExtra("type"));
        assertEquals("￥20.00", ((TextView) pay.findViewById(R.id.tv_price)).getText().toString());
        pay.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(pay::isFinishing);
        assertReturnsToMain(pay);
        // After the fee is paid, order 2004 has state 10. Tab 1 then drops from 4 rows to 3, and
        // tab 4 holds 2 rows: this order plus the one already there.
        assertEquals(10, hsOrder("2004").get("state").getAsInt());
        assertEquals(80.0, StubServer.find(server.array("users"), "id", "1").get("wallet").getAsDouble(), 0.001);

        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        selectTab(main, 4);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2
                && rowText(list, 0).startsWith("安心家政服务中心\n取消订单\n"));
    }
}
