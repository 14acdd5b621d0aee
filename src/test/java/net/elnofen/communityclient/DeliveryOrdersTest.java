/*
 * Drives the delivery checkout, payment and the orders tab end to end in Robolectric against a
 * StubServer whose JSON state each test seeds and reads back directly. setUp gives every test a
 * fresh server, a blank MyInfo and cleared toasts, so each test begins logged out. Tests reach
 * screens by clicking through real activities, then assert on toasts, view text and the server's
 * orders, users and reviews arrays. ordersTab is the shared wait point for the delivery order
 * list. It optionally switches the state tab and blocks until the rows have settled and the list's
 * tap guard has passed.
 */
package net.elnofen.communityclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.elnofen.communityclient.TestSupport.follow;
import static net.elnofen.communityclient.TestSupport.settle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.activity.AddressListActivity;
import net.elnofen.communityclient.activity.CompleteActivity;
import net.elnofen.communityclient.activity.EvaluateActivity;
import net.elnofen.communityclient.activity.LoginActivity;
import net.elnofen.communityclient.activity.OrderDetailActivity;
import net.elnofen.communityclient.activity.PayFunctionActivity;
import net.elnofen.communityclient.activity.PreOrderActivity;
import net.elnofen.communityclient.activity.RefundActivity;
import net.elnofen.communityclient.activity.SearchResultActivity;
import net.elnofen.communityclient.activity.StoreActivity;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Delivery checkout, payment and the orders tab: addresses, place, pay, list, detail, cancel, refund, evaluate. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryOrdersTest {
    /**
     * Replaced in every setUp. Tests add orders and addresses to its state JSON and read that
     * state back to see what the app posted.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        // A blank MyInfo drops any login left by an earlier test. That is why the first checkout
        // in checkoutRefusesAnOrderWithoutAddressOrTime runs logged out, and why the orders tab
        // test first sees its login prompt.
        CommunityClientApplication.myInfo = new MyInfo();
        // Cleared so that getTextOfLatestToast only reports toasts raised by the current test.
        ShadowToast.reset();
    }

    /**
     * Linear scan of the server's orders array by orderId string. It returns the element held in
     * the state itself, so a later read sees the app's changes, and it returns null when no order
     * matches.
     */
    private JsonObject order(String orderId) {
        for (JsonElement e : server.state.getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("orderId").getAsString().equals(orderId)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Indexes users by id minus one, so it relies on the array holding users in id order from 1;
     * for example, id 2 reads element 1.
     */
    private JsonObject user(int id) {
        return server.state.getAsJsonArray("users").get(id - 1).getAsJsonObject();
    }

    /**
     * Blocks in TestSupport.waitFor until the most recent toast equals text exactly.
     */
    private static void toast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The orders tab's delivery list on the given state tab once its rows are laid out; then a second passes, as DsOrderFragment ignores taps within 500 ms. */
    private static RecyclerView ordersTab(MainActivity main, int tab, int rows) {
        // The delivery list lives in the dsOrder child fragment of the fragment tagged order. Both
        // fragment managers are walked on every call, so a view rebuilt by detach and attach is
        // picked up.
        View ds = main.getSupportFragmentManager().findFragmentByTag("order").getChildFragmentManager()
                .findFragmentByTag("dsOrder").getView();
        TabLayout tabs = ds.findViewById(R.id.tab_title);
        RecyclerView list = ds.findViewById(R.id.order_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Kept so the wait below can insist on a new adapter after a tab change, instead of
        // counting the rows of the previous tab.
        RecyclerView.Adapter<?> before = list.getAdapter();
        // Tab 0 is never selected here. With 0 the call leaves whichever tab is showing and just
        // waits for its rows. The last call in
        // orderDetailCancelsAnUnpaidOrderAndAsksARefundForAPaidOne uses this to watch tab 1 shrink
        // from 2 rows to 1.
        if (tab > 0) tabs.getTabAt(tab).select();
        // Both the adapter's item count and the laid-out child count must equal rows, so callers
        // can use getChildAt at once. A rows value of 0 waits for an emptied list.
        TestSupport.waitFor(() -> (tab == 0 || list.getAdapter() != before) && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        // Advances the main looper's clock by a second so that a tap made right after this call is
        // not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list;
    }

    /**
     * Checks only the direct children of the content frame, where a spinner shown over the
     * activity sits; a ProgressBar nested deeper is not seen.
     */
    private static boolean spinnerShown(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ProgressBar && content.getChildAt(i).getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    /**
     * Returns the drawable resource id that Robolectric recorded when the image was set, so
     * selected and unselected icons can be told apart.
     */
    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** MainActivity → 配送 search → 老街坊家常菜 → two of 红烧肉 and one 清蒸鲈鱼 → 去结算. */
    private static PreOrderActivity checkout() {
        // Starts from the home tab; the store is found by the keyword typed before the delivery
        // category is tapped.
        MainActivity main = TestSupport.openMainTab(0);
        ((EditText) main.findViewById(R.id.ed_search)).setText("老街坊");
        main.findViewById(R.id.tv_delivery).performClick();
        SearchResultActivity search = follow(main, SearchResultActivity.class);
        RecyclerView stores = search.findViewById(R.id.store_list);
        settle(() -> stores.getChildCount() == 1);
        stores.getChildAt(0).performClick();
        StoreActivity store = follow(search, StoreActivity.class);
        settle(() -> store.findViewById(R.id.goods_list) != null && ((RecyclerView) store.findViewById(R.id.goods_list)).getChildCount() > 1);
        RecyclerView goods = store.findViewById(R.id.goods_list);
        // The plus taps go through rows 0, 0 and 1. The settle above waited for more than one row,
        // so index 1 exists.
        for (int row : new int[]{0, 0, 1}) goods.getChildAt(row).findViewById(R.id.img_plus).performClick();
        store.findViewById(R.id.tv_done).performClick();
        return follow(store, PreOrderActivity.class);
    }

    @Test
    public void addressesAreListedAndAdded() {
        // Logged in as user 1, the address list starts with a single row before anything is added.
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        MainActivity main = TestSupport.openMainTab(2);
        main.findViewById(R.id.rl_address).performClick();
        AddressListActivity list = follow(main, AddressListActivity.class);
        LinearLayout rows = list.findViewById(R.id.ll_list);
        TestSupport.waitFor(() -> rows.getChildCount() == 1);

        ((EditText) list.findViewById(R.id.ed_name)).setText("张建国");
        ((EditText) list.findViewById(R.id.ed_phone)).setText("1380000");
        ((EditText) list.findViewById(R.id.ed_address)).setText("北京市海淀区中关村大街1号");
        // The seven-digit phone is refused before anything is added, so the list still has one row
        // when the corrected number is submitted.
        list.findViewById(R.id.btn_add).performClick();
        toast("请填写正确的手机号");
        ((EditText) list.findViewById(R.id.ed_phone)).setText("13800000001");
        list.findViewById(R.id.btn_add).performClick();
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // A row renders the address, a newline, then the name and phone separated by two spaces.
        assertTrue(TestSupport.screenText(rows).contains("北京市海淀区中关村大街1号\n张建国  13800000001"));
    }

    @Test
    public void checkoutRefusesAnOrderWithoutAddressOrTime() {
        // Still logged out from setUp, so no address is filled in and the done tap is refused with
        // the address toast.
        checkout().findViewById(R.id.tv_done).performClick();
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());

        TestSupport.logIn(new Intent(), "13800000000", "123456");
        PreOrderActivity pre = checkout();
        TextView fee = pre.findViewById(R.id.tv_send_price);
        // The 4.0 delivery fee appearing shows the page has loaded, so the next refusal is about
        // the missing time and not a half-built page.
        TestSupport.waitFor(() -> fee.getText().toString().equals("4.0"));
        pre.findViewById(R.id.tv_done).performClick();
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        // The order count is unchanged, which shows neither refused tap posted an order.
        assertEquals(10, server.state.getAsJsonArray("orders").size());
    }

    @Test
    public void checkoutToAChosenAddressPlacesTheOrderAndOpensPayment() {
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        // A second, non-default address for user 1 is appended to the server state, so the chooser
        // lists two rows and row 1 is this address.
        JsonObject second = new JsonObject();
        second.addProperty("id", 9);
        second.addProperty("userId", 1);
        second.addProperty("name", "张小明");
        second.addProperty("phone", "13800000002");
        second.addProperty("address", "北京市海淀区中关村大街1号");
        second.addProperty("isDefault", 0);
        server.state.getAsJsonArray("addresses").add(second);

        PreOrderActivity pre = checkout();
        TextView total = pre.findViewById(R.id.tv_total_price);
        // 98.00 is the total with the default address. Once the second address comes back it
        // becomes 100.00, and that 100.00 is what the payment intent and the stored actualPayPrice
        // carry.
        TestSupport.waitFor(() -> total.getText().toString().equals("98.00"));
        pre.findViewById(R.id.tv_address).performClick();
        AddressListActivity chooser = follow(pre, AddressListActivity.class);
        LinearLayout rows = chooser.findViewById(R.id.ll_list);
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();
        assertTrue(chooser.isFinishing());
        // Robolectric does not pass results between activities by itself. The chooser's result
        // code and intent are therefore handed to pre, against the intent it started for a result.
        shadowOf(pre).receiveResult(shadowOf(pre).getNextStartedActivityForResult().intent,
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        TestSupport.waitFor(() -> total.getText().toString().equals("100.00"));

        pre.findViewById(R.id.ll_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // android.R.id.button1 is the dialog's positive button, so this accepts the picker's
        // preset time.
        picker.findViewById(android.R.id.button1).performClick();
        ((EditText) pre.findViewById(R.id.tv_remark)).setText("少放盐");
        pre.findViewById(R.id.tv_done).performClick();
        // pre finishes only after the order is placed, so waiting on isFinishing waits for the
        // server's answer.
        TestSupport.waitFor(pre::isFinishing);

        Intent pay = shadowOf(pre).getNextStartedActivity();
        assertEquals(PayFunctionActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("100.00", pay.getStringExtra("TotalPrice"));
        assertEquals("老街坊家常菜", pay.getStringExtra("StoreName"));
        assertEquals("distribution", pay.getStringExtra("type"));
        // The orderId extra leads to the stored order. State 1 is unpaid, the two dishes make two
        // goodList entries, and the delivery name and address come from the chosen address, not
        // the default.
        JsonObject placed = order(pay.getStringExtra("orderId"));
        assertEquals(1, placed.get("state").getAsInt());
        assertEquals(2, placed.getAsJsonArray("goodList").size());
        assertEquals(100.0, placed.get("actualPayPrice").getAsDouble(), 0.001);
        assertEquals("张小明", placed.get("deliveryName").getAsString());
        assertEquals("北京市海淀区中关村大街1号", placed.get("receivingAddress").getAsString());
    }

    @Test
    public void payingFromTheOrdersTabByBalanceCompletesOrIsRefused() {
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        MainActivity main = TestSupport.openMainTab(1);
        // On tab 0, user 1 has exactly one order, 1001, whose row carries the pay button.
        RecyclerView list = ordersTab(main, 0, 1);
        list.getChildAt(0).findViewById(R.id.btn_submit).performClick();
        PayFunctionActivity pay = follow(main, PayFunctionActivity.class);
        assertTrue(TestSupport.screenText(pay.getWindow().getDecorView()).contains("老街坊家常菜"));

        ((CheckBox) pay.findViewById(R.id.cb_alipay)).setChecked(true);
        // With the cb_alipay box ticked, the tap is answered with the 未支付 toast and order 1001
        // stays at state 1.
        pay.findViewById(R.id.btn_pay).performClick();
        toast("未支付");
        assertEquals(1, order("1001").get("state").getAsInt());

        ((CheckBox) pay.findViewById(R.id.cb_balance)).setChecked(true);
        // Switching to balance pays from the wallet. The activity finishes and opens
        // CompleteActivity showing the 36.0 amount.
        pay.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(pay::isFinishing);
        CompleteActivity done = follow(pay, CompleteActivity.class);
        assertEquals("36.0元", ((TextView) done.findViewById(R.id.tv_price)).getText().toString());
        // Order 1001 moves to state 2, and user 1's wallet is expected at 64.0 after the 36.0
        // payment.
        assertEquals(2, order("1001").get("state").getAsInt());
        assertEquals(64.0, user(1).get("wallet").getAsDouble(), 0.001);
        done.findViewById(R.id.btn_check).performClick();
        assertEquals("1001", shadowOf(done).getNextStartedActivity().getStringExtra("orderId"));
        // Tab 0 is expected to empty now that 1001 is paid.
        ordersTab(main, 0, 0);

        // User 2 then opens PayFunctionActivity directly for order 1010, with the same extras the
        // checkout sends.
        TestSupport.logIn(new Intent(), "13900000000", "654321");
        Intent poor = new Intent(RuntimeEnvironment.getApplication(), PayFunctionActivity.class);
        poor.putExtra("orderId", "1010");
        poor.putExtra("TotalPrice", "26.0");
        poor.putExtra("StoreName", "福寿粥铺");
        poor.putExtra("type", "distribution");
        PayFunctionActivity refused = Robolectric.buildActivity(PayFunctionActivity.class, poor).setup().get();
        refused.findViewById(R.id.btn_pay).performClick();
        toast("余额不足");
        // The refusal leaves user 2's wallet at 5.5 and order 1010 unpaid at state 1.
        assertEquals(5.5, user(2).get("wallet").getAsDouble(), 0.001);
        assertEquals(1, order("1010").get("state").getAsInt());
    }

    @Test
    public void ordersTabListsEachStateAndAsksToLogInWhenLoggedOut() {
        // Opened before any login, the orders tab shows the login prompt, and its button starts
        // LoginActivity.
        MainActivity out = TestSupport.openMainTab(1);
        View unlogin = out.findViewById(R.id.ll_unlogin);
        assertEquals(View.VISIBLE, unlogin.getVisibility());
        out.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        TestSupport.logIn(new Intent(), "13800000000", "123456");
        MainActivity main = TestSupport.openMainTab(1);
        assertEquals(View.GONE, main.findViewById(R.id.ll_unlogin).getVisibility());
        RecyclerView list = ordersTab(main, 0, 1);
        // The expected row text lists store, state, order time, price and the pay action, each
        // ended by a newline.
        assertEquals("老街坊家常菜\n待付款\n下单时间:2025-05-20 10:32:15\n￥36.00\n付款\n", TestSupport.screenText(list.getChildAt(0)));
        // Tabs 1 to 4 each hold two rows for user 1. On tab 2 the second row offers 评价, and tab 4
        // mixes refunding and cancelled orders.
        list = ordersTab(main, 1, 2);
        assertTrue(TestSupport.screenText(list).contains("待配送"));
        list = ordersTab(main, 2, 2);
        assertEquals("评价", ((TextView) list.getChildAt(1).findViewById(R.id.btn_submit)).getText().toString());
        ordersTab(main, 3, 2);
        list = ordersTab(main, 4, 2);
        assertTrue(TestSupport.screenText(list).contains("退款中") && TestSupport.screenText(list).contains("已取消"));
    }

    @Test
    public void ordersTabShowsOnlyTheChosenTabAfterQuickChangesARecreatedViewAndAChangeWithoutAnswer() {
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        MainActivity main = TestSupport.openMainTab(1);
        RecyclerView list = ordersTab(main, 0, 1);
        FragmentManager fm = main.getSupportFragmentManager();
        ((TabLayout) fm.findFragmentByTag("order").getView().findViewById(R.id.tab_title)).getTabAt(1).select();
        // Tab 1 is selected just before tab 2 with no wait between the two. The list must end with
        // tab 2's two rows, not with a late answer for tab 1.
        list = ordersTab(main, 2, 2);
        assertEquals(2, list.getAdapter().getItemCount());

        Fragment order = fm.findFragmentByTag("order");
        // Detaching and attaching with commitNow rebuilds the fragment's view at once, and the new
        // list must show tab 0's single unpaid order.
        fm.beginTransaction().detach(order).commitNow();
        fm.beginTransaction().attach(order).commitNow();
        RecyclerView again = ordersTab(main, 0, 1);
        assertTrue(TestSupport.screenText(again).contains("待付款"));

        // With the server gone, a tab change gets no answer, and the list is still expected to
        // drop tab 0's rows.
        server.stop();
        ((TabLayout) order.getView().findViewById(R.id.tab_title)).getTabAt(1).select();
        settle(() -> again.getChildCount() == 0);
    }

    @Test
    public void loadingTheNextOrdersPageKeepsTheScrollPosition() {
        // Ten copies of order 1001, with ids 1900 to 1909, give user 1 eleven unpaid orders. The
        // first page shows 10 and the eleventh arrives on load more.
        for (int i = 0; i < 10; i++) {
            JsonObject copy = order("1001").deepCopy();
            copy.addProperty("orderId", "190" + i);
            server.state.getAsJsonArray("orders").add(copy);
        }
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        View ds = TestSupport.openMainTab(1).getSupportFragmentManager().findFragmentByTag("order")
                .getChildFragmentManager().findFragmentByTag("dsOrder").getView();
        RecyclerView list = ds.findViewById(R.id.order_list);
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        ((TwinklingRefreshLayout) ds.findViewById(R.id.refreshLayout)).startLoadMore();
        settle(() -> list.getAdapter().getItemCount() == 11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the eleventh order is appended and 100 ms pass, the first visible row must not be
        // 0, meaning the list was not reset to the top.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void orderDetailCancelsAnUnpaidOrderAndAsksARefundForAPaidOne() {
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        MainActivity main = TestSupport.openMainTab(1);
        // Tapping the row body, not its button, opens the detail of the unpaid order.
        ordersTab(main, 0, 1).getChildAt(0).performClick();
        OrderDetailActivity unpaid = follow(main, OrderDetailActivity.class);
        RecyclerView goods = unpaid.findViewById(R.id.goods_list);
        TestSupport.waitFor(() -> goods.getChildCount() == 2);
        // Each goods row reads the name, then x and the quantity, then the line price.
        assertTrue(TestSupport.screenText(goods).contains("东北大米饭\nx2\n￥4.00"));
        // An unpaid order offers cancel but no refund.
        assertEquals(View.GONE, unpaid.findViewById(R.id.btn_refund).getVisibility());
        unpaid.findViewById(R.id.btn_cancel).performClick();
        TextView state = unpaid.findViewById(R.id.tv_state);
        TestSupport.waitFor(() -> state.getText().toString().equals("已取消"));
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, unpaid.findViewById(R.id.btn_cancel).getVisibility());
        // Cancelling removes the order from tab 0, which is now empty.
        ordersTab(main, 0, 0);

        // Row 1 of tab 1 is a paid order, and its detail shows the refund button once loaded.
        RecyclerView undelivered = ordersTab(main, 1, 2);
        undelivered.getChildAt(1).performClick();
        OrderDetailActivity paid = follow(main, OrderDetailActivity.class);
        View refund = paid.findViewById(R.id.btn_refund);
        TestSupport.waitFor(() -> refund.getVisibility() == View.VISIBLE);
        refund.performClick();
        RefundActivity ask = follow(paid, RefundActivity.class);
        ask.findViewById(R.id.btn_submit).performClick();
        // An empty reason is refused before the real one is typed.
        toast("请填写退款原因");
        ((EditText) ask.findViewById(R.id.tv_content)).setText("不想要了");
        ask.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(ask::isFinishing);
        // Order 1003 ends in state 8 once the reason is sent.
        assertEquals(8, order("1003").get("state").getAsInt());
        ordersTab(main, 0, 1);
    }

    @Test
    public void evaluateRefusesEmptyTextAndStoresTheReviewWithAnImage() throws Exception {
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        MainActivity main = TestSupport.openMainTab(1);
        // The first row of tab 2 offers evaluation through its btn_submit.
        ordersTab(main, 2, 2).getChildAt(0).findViewById(R.id.btn_submit).performClick();
        EvaluateActivity evaluate = follow(main, EvaluateActivity.class);
        RecyclerView goods = evaluate.findViewById(R.id.goods_list);
        TestSupport.waitFor(() -> goods.getChildCount() == 2);
        // With no text yet, the submit is refused straight away.
        evaluate.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写评价信息", ShadowToast.getTextOfLatestToast());

        // A small file in the cache directory gives the picker result a real path on disk.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dish.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // Both permissions are granted first, so tapping the first upload slot starts the picker
        // for a result instead of asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        evaluate.findViewById(R.id.upload_img1).performClick();
        Intent picked = new Intent();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getAbsolutePath());
        picked.putStringArrayListExtra("selectItems", paths);
        // The picker's answer is delivered by hand, with the file path in the selectItems list.
        shadowOf(evaluate).receiveResult(shadowOf(evaluate).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);

        // Row 1 is marked bad; row 0 keeps its untouched state, which shows as good selected.
        goods.getChildAt(1).findViewById(R.id.img_bad).performClick();
        // the bad row's holder reused for the good row shows that row's own choice, and back
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) goods.getAdapter();
        RecyclerView.ViewHolder holder = goods.getChildViewHolder(goods.getChildAt(1));
        adapter.bindViewHolder(holder, 0);
        assertEquals(R.mipmap.good_select, image(holder.itemView.findViewById(R.id.img_good)));
        assertEquals(R.mipmap.bad, image(holder.itemView.findViewById(R.id.img_bad)));
        adapter.bindViewHolder(holder, 1);
        assertEquals(R.mipmap.bad_select, image(holder.itemView.findViewById(R.id.img_bad)));
        ((net.elnofen.communityclient.utils.RatingBar) evaluate.findViewById(R.id.rb_total)).setSelectedNumber(4);
        ((EditText) evaluate.findViewById(R.id.ed_message)).setText("鱼很新鲜");
        evaluate.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(evaluate::isFinishing);
        // The order moves to state 7 once the review is stored.
        assertEquals(7, order("1004").get("state").getAsInt());
        // The newest review is the last element of reviews. Its goods list records product 102 as
        // good and 103 as bad, matching rows 0 and 1.
        JsonObject review = server.state.getAsJsonArray("reviews").get(server.state.getAsJsonArray("reviews").size() - 1).getAsJsonObject();
        assertEquals("鱼很新鲜", review.get("content").getAsString());
        assertEquals(4, review.get("customTotalStar").getAsInt());
        assertTrue(review.has("image1Path"));
        assertEquals("[{\"productId\":102,\"good\":1},{\"productId\":103,\"good\":0}]", review.get("goods").toString());
    }

    @Test
    public void evaluateWithoutAnyAnswerSubmitsAndHidesTheSpinner() {
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        MainActivity main = TestSupport.openMainTab(1);
        ordersTab(main, 2, 2).getChildAt(0).findViewById(R.id.btn_submit).performClick();
        // The server is stopped after the tap but before the activity is built, so the screen
        // opens and submits with no server at all.
        server.stop();
        EvaluateActivity evaluate = follow(main, EvaluateActivity.class);
        ((EditText) evaluate.findViewById(R.id.ed_message)).setText("鱼很新鲜");
        evaluate.findViewById(R.id.btn_submit).performClick();
        // Both the network toast and a hidden spinner are required, and the activity must stay
        // open since nothing was stored.
        TestSupport.waitFor(() -> "网络不给力啊".equals(ShadowToast.getTextOfLatestToast()) && !spinnerShown(evaluate));
        assertFalse(evaluate.isFinishing());
    }
}
