/*
 * Drives the mall screens under Robolectric against a StubServer whose JSON state the tests edit
 * before opening screens and read back afterwards. Each test starts from setUp's fresh server with
 * user 13800000000 logged in. It then walks the app as a user would: MainActivity's 首页 to
 * ShopMainActivity, and from its cart or 我的 tab on to settlement, payment, the order lists and
 * order detail. Each started Intent is taken from the shadow of the screen that started it and
 * built into the next activity, and results are passed back by hand with receiveResult.
 * Asynchronous loads are awaited with TestSupport.waitFor or by idling the main looper before the
 * test checks views, toasts and server state.
 */
package net.elnofen.communityclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.elnofen.communityclient.TestSupport.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.android.material.tabs.TabLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.server.StubServer;
import net.elnofen.communityclient.shop.AllOrderActivity;
import net.elnofen.communityclient.shop.ApplyAfterSaleActivity;
import net.elnofen.communityclient.shop.ChooseAddressActivity;
import net.elnofen.communityclient.shop.LogisticsActivity;
import net.elnofen.communityclient.shop.NewShopAddressActivity;
import net.elnofen.communityclient.shop.PrePayActivity;
import net.elnofen.communityclient.shop.SettlementActivity;
import net.elnofen.communityclient.shop.ShopAddressActivity;
import net.elnofen.communityclient.shop.ShopMainActivity;
import net.elnofen.communityclient.shop.ShopOrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The mall's cart, settlement, addresses, payment, orders, order detail and logistics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MallOrdersTest {
    /**
     * The stub backend for the current test; tests change its state arrays directly to set up
     * cases and check what the screens sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // A fresh server per test keeps one test's carts, orders and wallet changes out of the
        // next, and the profile is replaced before logging in as user 1.
        server = TestSupport.freshServer();
        CommunityClientApplication.myInfo = new MyInfo();
        TestSupport.logIn(new Intent(), "13800000000", "123456");
    }

    /** MainActivity 首页 → 商城 → ShopMainActivity with the given bottom tab (1 购物车, 2 我的). */
    private ShopMainActivity openShop(int tab) {
        // Tab 0 of MainActivity holds the tv_shop entry; the click only records the start intent,
        // so the shop is built from that intent by hand.
        MainActivity main = TestSupport.openMainTab(0);
        main.findViewById(R.id.tv_shop).performClick();
        ShopMainActivity shop = Robolectric.buildActivity(ShopMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((BottomNavigationBar) shop.findViewById(R.id.nv_bottom)).selectTab(tab);
        // Running queued main-looper work lets the bottom-tab switch and the fragment it shows
        // take effect before the caller looks for views.
        shadowOf(Looper.getMainLooper()).idle();
        return shop;
    }

    /**
     * Appends a raw cart row to the server state, so the cart screen loads it on its next fetch;
     * it must be called before the cart tab is opened.
     */
    private void addCartRow(String id, int userId, int goodsId, String skuId, int count) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("userId", userId);
        row.addProperty("goodsId", goodsId);
        row.addProperty("skuId", skuId);
        row.addProperty("count", count);
        server.state.getAsJsonArray("carts").add(row);
    }

    private JsonArray carts() {
        return server.state.getAsJsonArray("carts");
    }

    private static View row(RecyclerView list, int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    @Test
    public void aReusedCartRowKeepsTheOtherRowsChoiceAndShowsItsOwnSaleState() {
        // Marks mall goods 2 as off sale, so one of the two rows in this store is shown as 商品下架.
        StubServer.find(server.state.getAsJsonArray("mallGoods"), "id", "2").addProperty("isOnSale", 0);
        addCartRow("22", 1, 1, "1011", 1);
        ShopMainActivity shop = openShop(1);
        RecyclerView stores = shop.findViewById(R.id.cart_list);
        TestSupport.waitFor(() -> stores.getChildCount() == 1);
        RecyclerView goods = (RecyclerView) row(stores, 0, R.id.good_list);
        TestSupport.waitFor(() -> goods.getChildCount() == 2);
        // Row order is not fixed, so the off-sale row is found by its 商品下架 text and on becomes the
        // index of the other row. If row 0 shows 商品下架, on is 1; otherwise it is 0.
        int on = text(goods.getChildAt(0), R.id.tv_count).equals("商品下架") ? 1 : 0;
        TextView onPrice = goods.getChildAt(on).findViewById(R.id.tv_price);
        row(goods, on, R.id.cb_good_check).performClick();
        // Checking only the on-sale row gives a store total of 39.9, the price of one unit of that
        // row.
        TestSupport.waitFor(() -> text(stores.getChildAt(0), R.id.tv_total_price).equals("39.9"));

        // The row view handed back for the on-sale position, after the holders are bound across
        // positions. It must show that position's own on-sale look, and the store's checked total
        // must stay 39.9.
        View reused = TestSupport.rebound(goods, on, 1 - on, on);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("39.9", text(stores.getChildAt(0), R.id.tv_total_price));
        assertEquals(1f, reused.findViewById(R.id.rl_goods).getAlpha(), 0f);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.img_plus).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.img_minus).getVisibility());
        TextView price = reused.findViewById(R.id.tv_price);
        // The reused row's price must match the on-sale row's size and colour as first drawn, not
        // the off-sale style it showed for the other position.
        assertEquals(onPrice.getTextSize(), price.getTextSize(), 0f);
        assertEquals(onPrice.getCurrentTextColor(), price.getCurrentTextColor());
    }

    @Test
    public void cartOfTwoStoresChecksCountsDeletesAndSettlesOneStore() {
        // Row 21 belongs to one store and row 22 to another, giving two store sections in the cart
        // list.
        addCartRow("21", 1, 3, "3001", 1);
        addCartRow("22", 1, 1, "1011", 1);
        ShopMainActivity shop = openShop(1);
        RecyclerView stores = shop.findViewById(R.id.cart_list);
        TestSupport.waitFor(() -> stores.getChildCount() == 2);
        assertEquals("颐康优选旗舰店", text(stores.getChildAt(0), R.id.tv_store_name));
        assertEquals("安护康复器械店", text(stores.getChildAt(1), R.id.tv_store_name));

        RecyclerView second = (RecyclerView) row(stores, 1, R.id.good_list);
        row(second, 0, R.id.cb_good_check).performClick();
        // Checking the second store's only row makes that store's total 199.
        TestSupport.waitFor(() -> text(stores.getChildAt(1), R.id.tv_total_price).equals("199"));
        // Deleting removes the checked row 21, so its store section disappears and one store is
        // left.
        shop.findViewById(R.id.tv_delete).performClick();
        TestSupport.waitFor(() -> stores.getChildCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        RecyclerView goods = (RecyclerView) row(stores, 0, R.id.good_list);
        row(goods, 0, R.id.cb_good_check).performClick();
        TestSupport.waitFor(() -> text(stores.getChildAt(0), R.id.tv_total_price).equals("39.9"));
        row(goods, 0, R.id.img_plus).performClick();
        // The plus button raises the count to 2, so the total doubles from 39.9 to 79.8.
        TestSupport.waitFor(() -> text(stores.getChildAt(0), R.id.tv_total_price).equals("79.8"));
        row(stores, 0, R.id.cb_shop).performClick();
        // Tapping the store's check box with one row checked clears every row in the store, so the
        // total drops to 0.
        TestSupport.waitFor(() -> text(stores.getChildAt(0), R.id.tv_total_price).equals("0"));
        row(stores, 0, R.id.cb_allin).performClick();
        // Checking every row in the store gives 109.6: 79.8 for row 22 plus 29.8 for the seeded
        // cart row with id 1.
        TestSupport.waitFor(() -> text(stores.getChildAt(0), R.id.tv_total_price).equals("109.6"));
        row(stores, 0, R.id.btn_confirm).performClick();
        Intent settle = shadowOf(shop).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), settle.getComponent().getClassName());
        // id_list carries the checked cart row ids as a JSON array, storeId the store, and
        // total_goods the checked total as text.
        assertEquals("[22,1]", settle.getStringExtra("id_list"));
        assertEquals("11", settle.getStringExtra("storeId"));
        assertEquals("109.6", settle.getStringExtra("total_goods"));
        // The server row now holds count 2, so the plus click was saved, and row 21 is gone from
        // the server, not only from the list.
        assertEquals(2, (int) StubServer.num(StubServer.find(carts(), "id", "22"), "count"));
        assertEquals(null, StubServer.find(carts(), "id", "21"));
    }

    /** The cart tab, 全选 and 结算 on the first store: the SettlementActivity it starts. */
    private SettlementActivity settleFirstStore() {
        ShopMainActivity shop = openShop(1);
        RecyclerView stores = shop.findViewById(R.id.cart_list);
        // Waits for at least one store section, because the cart list loads after the tab is
        // shown.
        TestSupport.waitFor(() -> stores.getChildCount() > 0);
        row(stores, 0, R.id.cb_allin).performClick();
        // The checkbox change must be applied before 结算, or the settlement could start with an
        // empty selection.
        shadowOf(Looper.getMainLooper()).idle();
        row(stores, 0, R.id.btn_confirm).performClick();
        // The intent is consumed from the shop's shadow here, so a caller cannot read it again.
        return Robolectric.buildActivity(SettlementActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
    }

    @Test
    public void settlementQuotesChangesTheAddressAndPlacesTheOrder() {
        SettlementActivity settle = settleFirstStore();
        // Both the default address and the quoted price arrive from the server; 37.8 is the seeded
        // goods total of 29.8 plus the 8.0 shipping shown below.
        TestSupport.waitFor(() -> text(settle, R.id.tv_name_phone).equals("张建国(13800000000)")
                && text(settle, R.id.tv_final_price).equals("￥37.8"));
        assertEquals("北京市 北京市 朝阳区", text(settle, R.id.tv_area));
        assertEquals("8.0", text(settle, R.id.tv_shippingAmount));

        settle.findViewById(R.id.rl_address).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(settle).getNextStartedActivityForResult();
        // The address list is opened for result with type 1, which makes a tapped row return to
        // settlement instead of opening the editor.
        assertEquals(1, choose.intent.getIntExtra("type", 0));
        ShopAddressActivity addresses = Robolectric.buildActivity(ShopAddressActivity.class, choose.intent).setup().get();
        RecyclerView list = addresses.findViewById(R.id.address_list);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        // Tapping the second address finishes the picker; its result is then passed back to
        // settlement by hand, since Robolectric does not deliver it.
        assertTrue(addresses.isFinishing());
        shadowOf(settle).receiveResult(choose.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("张小雨(13811113333)", text(settle, R.id.tv_name_phone));

        ((EditText) settle.findViewById(R.id.ed_extra)).setText("放门口");
        settle.findViewById(R.id.btn_apply).performClick();
        // Placing the order finishes settlement and starts PrePayActivity with the new order's id,
        // number and amount.
        TestSupport.waitFor(settle::isFinishing);
        Intent pay = shadowOf(settle).getNextStartedActivity();
        assertEquals(PrePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("37.8", pay.getStringExtra("tradeAmount"));
        // The order is looked up in server state by the id the pay intent carries, proving the
        // consignee and message were sent with it.
        JsonObject order = StubServer.find(server.state.getAsJsonArray("mallOrders"), "id", pay.getStringExtra("id"));
        assertEquals(pay.getStringExtra("order_sn"), StubServer.str(order, "orderSn"));
        assertEquals("张小雨", StubServer.str(order, "consignee"));
        assertEquals("放门口", StubServer.str(order, "message"));
        // Placing the order also empties the server cart.
        assertEquals(0, carts().size());

        // User 2 is logged in with a fresh cart row but no shop address, so settlement cannot pick
        // a default address.
        TestSupport.logIn(new Intent(), "13900000000", "654321");
        addCartRow("31", 2, 3, "3001", 1);
        SettlementActivity noAddress = settleFirstStore();
        // The price 199.0 matches the single 199 row, which shows the quote loaded before 提交 is
        // tried.
        TestSupport.waitFor(() -> text(noAddress, R.id.tv_final_price).equals("￥199.0"));
        noAddress.findViewById(R.id.btn_apply).performClick();
        assertEquals("收货地址错误", ShadowToast.getTextOfLatestToast());
        // The count is still 5 after the refused attempt, so the 收货地址错误 check stops it before any
        // order is created.
        assertEquals(5, server.state.getAsJsonArray("mallOrders").size());
    }

    /** ShopMainActivity's 我的 tab: the screen its entry with this id starts. */
    private Intent fromShopMine(int id) {
        // Tab 2 of the shop is 我的, where the address and order entries live.
        ShopMainActivity shop = openShop(2);
        shop.findViewById(id).performClick();
        return shadowOf(shop).getNextStartedActivity();
    }

    /** Picks the option at this index in the latest picker dialog and confirms. */
    private static void pick(int index) {
        // Takes the most recent dialog, so it must be called only after the click that opens the
        // picker has shown its dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = findPicker(dialog.getWindow().getDecorView());
        picker.setValue(index);
        // button1 is the dialog's positive button, which confirms the chosen value.
        dialog.findViewById(android.R.id.button1).performClick();
    }

    /**
     * Depth-first search of the view tree: returns the first NumberPicker found, or null if the
     * tree holds none.
     */
    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void chooseRegion(ChooseAddressActivity region, int id, int index) {
        // The previous latest dialog is kept, so the wait below ends only when the click has shown
        // a new one. Without it, pick could set the picker of the earlier level.
        Dialog before = ShadowDialog.getLatestDialog();
        region.findViewById(id).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        pick(index);
    }

    @Test
    public void addressesAreAddedWithARegionAndEdited() {
        Intent open = fromShopMine(R.id.ll_shop_address);
        ActivityController<ShopAddressActivity> controller = Robolectric.buildActivity(ShopAddressActivity.class, open).setup();
        ShopAddressActivity addresses = controller.get();
        RecyclerView list = addresses.findViewById(R.id.address_list);
        TestSupport.waitFor(() -> list.getChildCount() == 2);

        addresses.findViewById(R.id.rl_add).performClick();
        NewShopAddressActivity add = Robolectric.buildActivity(NewShopAddressActivity.class, shadowOf(addresses).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.ed_name)).setText("李秀兰");
        ((EditText) add.findViewById(R.id.ed_phone)).setText("13712345678");
        add.findViewById(R.id.rl_area).performClick();
        ShadowActivity.IntentForResult area = shadowOf(add).getNextStartedActivityForResult();
        ChooseAddressActivity region = Robolectric.buildActivity(ChooseAddressActivity.class, area.intent).setup().get();
        // Each level fills the next one's choices, so province, city, district and street must be
        // picked in this order. The indices give 河北省, 石家庄市, 长安区 and 建北街道.
        chooseRegion(region, R.id.rl_province, 1);
        chooseRegion(region, R.id.rl_city, 0);
        chooseRegion(region, R.id.rl_local, 0);
        chooseRegion(region, R.id.rl_street, 0);
        region.findViewById(R.id.btn_confirm).performClick();
        shadowOf(add).receiveResult(area.intent, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        assertEquals("河北省石家庄市长安区建北街道", text(add, R.id.tv_address));
        ((EditText) add.findViewById(R.id.ed_address_detail)).setText("中华北大街1号");
        ((SwitchCompat) add.findViewById(R.id.default_switch)).setChecked(true);
        add.findViewById(R.id.btn_add).performClick();
        TestSupport.waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // Cycling the list screen through pause to resume, as when the editor closes, makes it
        // reload. The new address then appears as a third row.
        controller.pause().stop().restart().start().resume();
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        // The new default address is listed first.
        assertEquals("李秀兰  13712345678", text(list.getChildAt(0), R.id.tv_name));
        list.getChildAt(0).performClick();
        NewShopAddressActivity edit = Robolectric.buildActivity(NewShopAddressActivity.class, shadowOf(addresses).getNextStartedActivity()).setup().get();
        assertEquals("河北省 石家庄市 长安区", text(edit, R.id.tv_address));
        assertTrue(((SwitchCompat) edit.findViewById(R.id.default_switch)).isChecked());
        ((EditText) edit.findViewById(R.id.ed_address_detail)).setText("中华北大街9号");
        ((EditText) edit.findViewById(R.id.ed_phone)).setText("1371234");
        edit.findViewById(R.id.btn_add).performClick();
        TestSupport.waitFor(() -> "请填写正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) edit.findViewById(R.id.ed_phone)).setText("13712340000");
        edit.findViewById(R.id.btn_add).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());

        controller.pause().stop().restart().start().resume();
        TestSupport.waitFor(() -> text(list.getChildAt(0), R.id.tv_address).equals("中华北大街9号"));
        JsonObject saved = StubServer.find(server.state.getAsJsonArray("shopAddresses"), "mobile", "13712340000");
        assertEquals("河北省", StubServer.str(saved, "province"));
        assertEquals("长安区", StubServer.str(saved, "county"));
        // Saving the new address as default also clears isDefault on address 1, so only one
        // address stays default.
        assertEquals(1, (int) StubServer.num(saved, "isDefault"));
        assertEquals(0, (int) StubServer.num(StubServer.find(server.state.getAsJsonArray("shopAddresses"), "id", "1"), "isDefault"));
    }

    /** The order list of AllOrderActivity's shown tab, after checking that it is the given tab. */
    private RecyclerView orderTab(AllOrderActivity orders, int position) {
        TabLayout tabs = orders.findViewById(R.id.tabLayout);
        ViewPager2 pager = orders.findViewById(R.id.view_pager);
        // The tab and the pager page must both match the entry that opened the list.
        assertEquals(position, tabs.getSelectedTabPosition());
        assertEquals(position, pager.getCurrentItem());
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which
        // here is the position. The fragment is created asynchronously, so the wait also requires
        // it to be resumed before its view is read.
        TestSupport.waitFor(() -> orders.getSupportFragmentManager().findFragmentByTag("f" + position) != null
                && orders.getSupportFragmentManager().findFragmentByTag("f" + position).isResumed());
        RecyclerView list = orders.getSupportFragmentManager().findFragmentByTag("f" + position).getView().findViewById(R.id.order_list);
        // The list gets its adapter only after the fragment has set up, so the rows are waited for
        // after this.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** 我的 → the order entry with this id: the AllOrderActivity it opens. */
    private AllOrderActivity openOrders(int id) {
        return Robolectric.buildActivity(AllOrderActivity.class, fromShopMine(id)).setup().get();
    }

    @Test
    public void payByBalanceAfterAnUnpaidAlipayAndARefusedBalance() {
        JsonObject user = StubServer.find(server.state.getAsJsonArray("users"), "id", "1");
        // With 50.0 in the wallet the 87.8 order cannot be paid from balance, which is the first
        // refusal this test expects.
        user.addProperty("wallet", 50.0);
        AllOrderActivity orders = openOrders(R.id.ll_unpay);
        RecyclerView list = orderTab(orders, 1);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        // The unpaid tab shows order 5001 with a total of 87.8.
        assertEquals("合计:87.8", text(list.getChildAt(0), R.id.tv_total));
        row(list, 0, R.id.btn_right).performClick();
        PrePayActivity pay = Robolectric.buildActivity(PrePayActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> pay.findViewById(R.id.rl_balance).getVisibility() == View.VISIBLE
                && pay.findViewById(R.id.rl_alipay).getVisibility() == View.VISIBLE);
        assertEquals("SC202505200001", text(pay, R.id.order_id));
        assertEquals("￥87.8", text(pay, R.id.tv_price));

        ((CompoundButton) pay.findViewById(R.id.cb_alipay)).setChecked(true);
        pay.findViewById(R.id.btn_pay).performClick();
        // The Alipay path ends in 支付失败 in this test, and the screen stays open for another try.
        TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        ((CompoundButton) pay.findViewById(R.id.cb_balance)).setChecked(true);
        pay.findViewById(R.id.btn_pay).performClick();
        // Both amounts are shown to two decimals, and the screen stays open.
        TestSupport.waitFor(() -> "余额不足,当前余额￥50.00,需支付￥87.80".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        user.addProperty("wallet", 100.0);
        pay.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // After raising the wallet to 100.0, paying deducts 87.8, leaving 12.2, and the order
        // moves to status 2, the status the 待发货 tab lists.
        assertEquals(12.2, StubServer.num(user, "wallet"), 0.001);
        assertEquals(2, (int) StubServer.num(StubServer.find(server.state.getAsJsonArray("mallOrders"), "id", "5001"), "status"));
    }

    private int status(String orderId) {
        return (int) StubServer.num(StubServer.find(server.state.getAsJsonArray("mallOrders"), "id", orderId), "status");
    }

    @Test
    public void orderTabsOpenOnTheirTypeAndCancelRefundAndConfirm() {
        RecyclerView unpaid = orderTab(openOrders(R.id.ll_unpay), 1);
        TestSupport.waitFor(() -> unpaid.getChildCount() == 1);
        assertEquals("取消订单", text(unpaid.getChildAt(0), R.id.btn_left));
        row(unpaid, 0, R.id.btn_left).performClick();
        TestSupport.waitFor(() -> unpaid.getChildCount() == 0);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // Cancelling the unpaid order removes it from the tab and sets status 6.
        assertEquals(6, status("5001"));

        AllOrderActivity toSend = openOrders(R.id.ll_unsend);
        RecyclerView paid = orderTab(toSend, 2);
        TestSupport.waitFor(() -> paid.getChildCount() == 1);
        assertEquals("SC202505180002", text(paid.getChildAt(0), R.id.tv_order_id));
        assertEquals(View.VISIBLE, row(paid, 0, R.id.btn_right).getVisibility());
        assertEquals("查看物流", text(paid.getChildAt(0), R.id.btn_right));
        row(paid, 0, R.id.btn_right).performClick();
        Intent logistics = shadowOf(toSend).getNextStartedActivity();
        assertEquals(LogisticsActivity.class.getName(), logistics.getComponent().getClassName());
        LogisticsActivity track = Robolectric.buildActivity(LogisticsActivity.class, logistics).setup().get();
        // The logistics screen lists seven entries for this order.
        TestSupport.waitFor(() -> ((RecyclerView) track.findViewById(R.id.logistics_list)).getChildCount() == 7);
        row(paid, 0, R.id.btn_left).performClick();
        TestSupport.waitFor(() -> paid.getChildCount() == 0);
        assertEquals(7, status("5002"));
        // Cancelling the paid order sets status 7 and refunds its 37.8 to the wallet: 100 + 37.8 =
        // 137.8.
        assertEquals(137.8, StubServer.num(StubServer.find(server.state.getAsJsonArray("users"), "id", "1"), "wallet"), 0.001);

        RecyclerView shipped = orderTab(openOrders(R.id.ll_send), 3);
        TestSupport.waitFor(() -> shipped.getChildCount() == 1);
        assertEquals(View.GONE, row(shipped, 0, R.id.btn_left).getVisibility());
        assertEquals("确认收货", text(shipped.getChildAt(0), R.id.btn_right));
        row(shipped, 0, R.id.btn_right).performClick();
        TestSupport.waitFor(() -> "已确认收货".equals(ShadowToast.getTextOfLatestToast()) && shipped.getChildCount() == 0);
        // Confirming receipt moves order 5003 to status 4, which the completed tab lists, so that
        // tab now shows two rows.
        assertEquals(4, status("5003"));

        RecyclerView done = orderTab(openOrders(R.id.ll_complete), 4);
        TestSupport.waitFor(() -> done.getChildCount() == 2);
        assertEquals(View.GONE, row(done, 0, R.id.btn_right).getVisibility());

        RecyclerView all = orderTab(openOrders(R.id.ll_all_order), 0);
        // The 全部 tab lists all four orders, newest first, and a cancelled order has no left
        // button.
        TestSupport.waitFor(() -> all.getChildCount() == 4);
        assertEquals("已取消", text(all.getChildAt(0), R.id.tv_state));
        assertEquals(View.GONE, row(all, 0, R.id.btn_left).getVisibility());
    }

    @Test
    public void orderDetailCancelsAPaidOrderAndOpensAfterSalesOfADoneOne() {
        AllOrderActivity orders = openOrders(R.id.ll_unsend);
        RecyclerView paid = orderTab(orders, 2);
        TestSupport.waitFor(() -> paid.getChildCount() == 1);
        paid.getChildAt(0).performClick();
        ShopOrderDetailActivity detail = Robolectric.buildActivity(ShopOrderDetailActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> text(detail, R.id.tv_state).equals("待发货"));
        assertEquals("北京市 北京市 朝阳区 建外街道", text(detail, R.id.tv_area));
        assertEquals("张建国(13800000000)", text(detail, R.id.tv_name_phone));
        assertEquals("请尽快发货", text(detail, R.id.tv_extra));
        assertEquals("合计￥37.8", text(detail, R.id.tv_amount));
        assertEquals("余额支付", text(detail, R.id.tv_pay_type));
        RecyclerView goods = detail.findViewById(R.id.good_list);
        TestSupport.waitFor(() -> goods.getChildCount() == 1);
        // Paid orders not yet done show no after-sales button on their goods row.
        assertEquals(View.GONE, row(goods, 0, R.id.btn_after_sales).getVisibility());
        assertEquals("取消订单", text(detail, R.id.btn_right));
        detail.findViewById(R.id.btn_right).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(7, status("5002"));
        // The order just cancelled now shows 已退款 in its detail, still with no after-sales button.
        ShopOrderDetailActivity refunded = detail("SC202505180002");
        TestSupport.waitFor(() -> text(refunded, R.id.tv_state).equals("已退款"));
        assertEquals(View.GONE, afterSales(refunded));

        AllOrderActivity finished = openOrders(R.id.ll_complete);
        RecyclerView done = orderTab(finished, 4);
        // The first test's status changes are not carried over, so the completed tab holds only
        // the seeded done order.
        TestSupport.waitFor(() -> done.getChildCount() == 1);
        done.getChildAt(0).performClick();
        ShopOrderDetailActivity doneDetail = Robolectric.buildActivity(ShopOrderDetailActivity.class, shadowOf(finished).getNextStartedActivity()).setup().get();
        RecyclerView items = doneDetail.findViewById(R.id.good_list);
        TestSupport.waitFor(() -> items.getChildCount() == 2);
        assertEquals(View.GONE, doneDetail.findViewById(R.id.btn_right).getVisibility());
        row(items, 1, R.id.btn_after_sales).performClick();
        ShadowActivity.IntentForResult apply = shadowOf(doneDetail).getNextStartedActivityForResult();
        assertEquals(ApplyAfterSaleActivity.class.getName(), apply.intent.getComponent().getClassName());
        assertEquals("50044", apply.intent.getStringExtra("item_id"));
        // Each goods row of a done order opens after-sales for result, with its own item id and
        // request code 1002.
        assertEquals(1002, apply.requestCode);
    }

    /** MainActivity → 商城 → 我的 → 全部订单 → the row of this order number: its detail screen. */
    private ShopOrderDetailActivity detail(String orderSn) {
        AllOrderActivity orders = openOrders(R.id.ll_all_order);
        RecyclerView all = orderTab(orders, 0);
        TestSupport.waitFor(() -> all.getChildCount() > 0);
        for (int i = 0; i < all.getChildCount(); i++) {
            // Clicks every row whose number matches; the started intent read below belongs to the
            // last matching click.
            if (text(all.getChildAt(i), R.id.tv_order_id).equals(orderSn)) all.getChildAt(i).performClick();
        }
        return Robolectric.buildActivity(ShopOrderDetailActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
    }

    /** The 申请售后 button's visibility on the detail's only goods row, once the row is shown. */
    private static int afterSales(ShopOrderDetailActivity detail) {
        RecyclerView goods = detail.findViewById(R.id.good_list);
        // Waits for the goods row first, because the detail loads its items after opening.
        TestSupport.waitFor(() -> goods.getChildCount() == 1);
        return row(goods, 0, R.id.btn_after_sales).getVisibility();
    }

    @Test
    public void orderDetailButtonsCancelAndPayAnUnpaidOrderAndConfirmAShippedOne() {
        // Cancelling a copy of 5001 leaves 5001 unpaid for the pay step below.
        JsonObject second = StubServer.find(server.state.getAsJsonArray("mallOrders"), "id", "5001").deepCopy();
        second.addProperty("id", "5005");
        second.addProperty("orderSn", "SC202505210005");
        server.state.getAsJsonArray("mallOrders").add(second);
        ShopOrderDetailActivity cancel = detail("SC202505210005");
        TestSupport.waitFor(() -> text(cancel, R.id.tv_state).equals("待付款"));
        assertEquals("取消订单", text(cancel, R.id.btn_left));
        cancel.findViewById(R.id.btn_left).performClick();
        TestSupport.waitFor(cancel::isFinishing);
        assertEquals(6, status("5005"));

        ShopOrderDetailActivity unpaid = detail("SC202505200001");
        assertEquals(View.GONE, afterSales(unpaid));
        assertEquals("去支付", text(unpaid, R.id.btn_right));
        unpaid.findViewById(R.id.btn_right).performClick();
        ShadowActivity.IntentForResult payFor = shadowOf(unpaid).getNextStartedActivityForResult();
        PrePayActivity pay = Robolectric.buildActivity(PrePayActivity.class, payFor.intent).setup().get();
        TestSupport.waitFor(() -> pay.findViewById(R.id.rl_balance).getVisibility() == View.VISIBLE);
        assertEquals("SC202505200001", text(pay, R.id.order_id));
        ((CompoundButton) pay.findViewById(R.id.cb_balance)).setChecked(true);
        pay.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(pay::isFinishing);
        // The detail reloads to 待发货 even though the result is passed as RESULT_CANCELED, so the
        // pay screen's result code does not drive the refresh.
        shadowOf(unpaid).receiveResult(payFor.intent, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> text(unpaid, R.id.tv_state).equals("待发货"));
        assertEquals("取消订单", text(unpaid, R.id.btn_right));
        // Once paid, the only button is 取消订单 on the right and the left one is hidden.
        assertEquals(View.GONE, unpaid.findViewById(R.id.btn_left).getVisibility());

        ShopOrderDetailActivity shipped = detail("SC202505150003");
        assertEquals(View.GONE, afterSales(shipped));
        assertEquals("确认收货", text(shipped, R.id.btn_right));
        shipped.findViewById(R.id.btn_right).performClick();
        TestSupport.waitFor(() -> text(shipped, R.id.tv_state).equals("已完成"));
        assertEquals(4, status("5003"));
        assertEquals(View.GONE, shipped.findViewById(R.id.btn_right).getVisibility());
        // After receipt is confirmed the right button is hidden and the goods row gains its
        // after-sales button.
        assertEquals(View.VISIBLE, afterSales(shipped));
    }

    @Test
    public void cartDeleteWithNoCartLoadedAsksForGoods() {
        // The extra fresh server leaves the cart tab showing its rl_unlogin panel, so no cart is
        // loaded when 删除 is tapped.
        TestSupport.freshServer();
        ShopMainActivity shop = openShop(1);
        TestSupport.waitFor(() -> shop.findViewById(R.id.rl_unlogin).getVisibility() == View.VISIBLE);
        shop.findViewById(R.id.tv_delete).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payWithTheCheckedMethodUncheckedIsRefused() {
        AllOrderActivity orders = openOrders(R.id.ll_unpay);
        RecyclerView list = orderTab(orders, 1);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        row(list, 0, R.id.btn_right).performClick();
        PrePayActivity pay = Robolectric.buildActivity(PrePayActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> pay.findViewById(R.id.rl_balance).getVisibility() == View.VISIBLE);
        ((CompoundButton) pay.findViewById(R.id.cb_balance)).setChecked(true);
        ((CompoundButton) pay.findViewById(R.id.cb_balance)).setChecked(false);
        pay.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(() -> "请选择支付方式".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(1, status("5001"));
    }

    /** 15 more orders like this one: the tab loads its second page, then a pull shows what changed. */
    private void pagesAndRefreshes(int entry, int tab, String like) {
        JsonArray all = server.state.getAsJsonArray("mallOrders");
        // Fifteen copies plus the original give 16 orders in the tab. The first page shows 15
        // rows, and loading more brings the total to 16.
        for (int i = 1; i <= 15; i++) {
            JsonObject o = StubServer.find(all, "id", like).deepCopy();
            o.addProperty("id", like + i);
            all.add(o);
        }
        AllOrderActivity orders = openOrders(entry);
        RecyclerView list = orderTab(orders, tab);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15);
        TwinklingRefreshLayout pull = orders.getSupportFragmentManager().findFragmentByTag("f" + tab).getView().findViewById(R.id.refreshLayout);
        pull.startLoadMore();
        // The refresh layout finishes its load-more after an animation delay, so the looper is
        // advanced by a second before waiting for the extra row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 16);
        for (JsonElement o : all) {
            // tab 1 lists status 1 and tab 2 status 2: these orders all move on to 已完成
            if (StubServer.num(o.getAsJsonObject(), "status") == tab) o.getAsJsonObject().addProperty("status", 4);
        }
        pull.startRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void unpaidAndPaidTabsLoadMoreAndRefresh() {
        // Both tabs are checked in one test; each call adds its own copies and opens a new
        // AllOrderActivity.
        pagesAndRefreshes(R.id.ll_unpay, 1, "5001");
        pagesAndRefreshes(R.id.ll_unsend, 2, "5002");
    }
}
