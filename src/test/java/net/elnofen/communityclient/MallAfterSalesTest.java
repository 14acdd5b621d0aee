/*
 * Robolectric tests of the mall's review and after-sales pages, each reached from the 我的 tab of
 * ShopMainActivity or opened directly with an order or goods id. Each test runs against a fresh
 * StubServer, writes a review or an after-sales application through a form activity, and then
 * reloads the list by pausing and resuming it or by switching tabs. Rows are found by their text,
 * not their position, through a depth-first search that returns the innermost RecyclerView row, so
 * goods rows nested inside order rows can be told apart. Some tests also change the server's
 * stored applications directly to reach states that no client screen can produce.
 */
package net.elnofen.communityclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.elnofen.communityclient.server.StubServer;
import net.elnofen.communityclient.shop.AddExEvaluateActivity;
import net.elnofen.communityclient.shop.AfterSalesActivity;
import net.elnofen.communityclient.shop.ApplyAfterSaleActivity;
import net.elnofen.communityclient.shop.EvaluateDetailActivity;
import net.elnofen.communityclient.shop.GoodEvaluatesActivity;
import net.elnofen.communityclient.shop.ShopMainActivity;
import net.elnofen.communityclient.shop.ShopEvaluateActivity;
import net.elnofen.communityclient.shop.ShopOrderDetailActivity;
import net.elnofen.communityclient.shop.fragment.ShopDetailActivity;
import net.elnofen.communityclient.utils.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall's reviews (to review / reviewed) and after-sales, from ShopMainActivity's 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class MallAfterSalesTest {
    private StubServer server;

    @Before
    public void setUp() {
        // A fresh server per test, so applications and reviews added by one test are not seen by
        // the next.
        server = TestSupport.freshServer();
        TestSupport.logIn(new Intent(), "13800000000", "123456");
    }

    /** MainActivity 首页 → 商城 → 我的 → the entry; returns the intent that entry started. */
    private static Intent openFromShopMine(int entryId) {
        // Each call builds a new MainActivity and ShopMainActivity. Idling after the bottom tab is
        // selected lets the 我的 page attach before its entry is clicked.
        MainActivity main = TestSupport.openMainTab(0);
        main.findViewById(R.id.tv_shop).performClick();
        ShopMainActivity shop = Robolectric.buildActivity(ShopMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((BottomNavigationBar) shop.findViewById(R.id.nv_bottom)).selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        shop.findViewById(entryId).performClick();
        return shadowOf(shop).getNextStartedActivity();
    }

    /** The innermost list row that shows the text, or null. */
    private static View row(View root, String text) {
        // Children are searched before the view itself, so a nested row wins over the outer row
        // that contains it. A view counts as a row only if its direct parent is a RecyclerView.
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = row(group.getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return root.getParent() instanceof RecyclerView && TestSupport.screenText(root).contains(text) ? root : null;
    }

    /**
     * Returns null while the row is not yet shown, which makes it usable inside a waitFor
     * condition.
     */
    private static View inRow(View root, String text, int id) {
        View row = row(root, text);
        return row == null ? null : row.findViewById(id);
    }

    /** An application in progress for this item of order 5004, as the server keeps one. */
    private void addApplication(String id, String itemId, String refundImg) {
        // Adds an application straight to the server's mallRefunds array with status 1 and an
        // empty timeline. The id is appended to serverNo and createTime so that two applications
        // differ.
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("serverNo", "AS2025051000" + id);
        a.addProperty("userId", 1);
        a.addProperty("orderId", "5004");
        a.addProperty("orderItemId", itemId);
        a.addProperty("type", "2");
        a.addProperty("typeName", "换货");
        a.addProperty("reason", "罐子压坏了");
        a.addProperty("refundImg", refundImg);
        a.addProperty("status", 1);
        a.addProperty("createTime", "2025-05-10 10:00:0" + id);
        a.add("timeline", new JsonArray());
        server.array("mallRefunds").add(a);
    }

    private static void selectTab(AfterSalesActivity sales, int position) {
        ((TabLayout) sales.findViewById(R.id.tabLayout)).getTabAt(position).select();
    }

    /**
     * Reviewing item 50044 moves it from the to-review tab to the reviewed tab. Its text then
     * appears on the goods page's reviews.
     */
    @Test
    public void aReviewedItemMovesToTheReviewedTabAndShowsInTheGoodsReviews() {
        ActivityController<ShopEvaluateActivity> controller = Robolectric.buildActivity(ShopEvaluateActivity.class, openFromShopMine(R.id.ll_evaluate)).setup();
        ShopEvaluateActivity page = controller.get();
        View pager = page.findViewById(R.id.view_pager);
        TestSupport.waitFor(() -> inRow(pager, "无糖黑芝麻糊", R.id.btn_eva) != null);
        assertTrue(TestSupport.screenText(pager).contains("有机高钙燕麦片"));
        inRow(pager, "无糖黑芝麻糊", R.id.btn_eva).performClick();
        Intent write = shadowOf(page).getNextStartedActivity();
        assertEquals("50044", write.getStringExtra("id"));
        AddExEvaluateActivity form = Robolectric.buildActivity(AddExEvaluateActivity.class, write).setup().get();
        ((RatingBar) form.findViewById(R.id.rb_score)).setSelectedNumber(4);
        ((EditText) form.findViewById(R.id.ed_content)).setText("芝麻糊很细腻");
        form.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(form::isFinishing);

        // Pausing and resuming makes the page reload. Afterwards the to-review tab must still show
        // the oatmeal row but no longer the sesame one.
        controller.pause().resume();
        TestSupport.waitFor(() -> inRow(pager, "有机高钙燕麦片", R.id.btn_eva) != null && !TestSupport.screenText(pager).contains("无糖黑芝麻糊"));
        ((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(1).select();
        TestSupport.waitFor(() -> inRow(pager, "无糖黑芝麻糊", R.id.btn_eva) != null);
        String reviewed = TestSupport.screenText(pager);
        // The reviewed tab shows the 4-star rating and a follow-up button. The oatmeal item, not
        // yet reviewed, must be absent from it.
        assertTrue(reviewed, reviewed.contains("无糖黑芝麻糊\n4星\n追加评价") && !reviewed.contains("有机高钙燕麦片"));
        row(pager, "无糖黑芝麻糊").performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(EvaluateDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The follow-up button must carry the same review id as the detail page, with first set to
        // false.
        inRow(pager, "无糖黑芝麻糊", R.id.btn_eva).performClick();
        Intent followUp = shadowOf(page).getNextStartedActivity();
        assertEquals(detail.getStringExtra("id"), followUp.getStringExtra("id"));
        assertFalse(followUp.getBooleanExtra("first", false));

        Intent goodsIntent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("goods_id", "2");
        ShopDetailActivity goods = Robolectric.buildActivity(ShopDetailActivity.class, goodsIntent).setup().get();
        // Waits for the click listener and also requires that nothing has been started yet, so the
        // review list intent taken next is the one this click starts.
        TestSupport.waitFor(() -> goods.findViewById(R.id.ll_evaluate).hasOnClickListeners() && shadowOf(goods).peekNextStartedActivity() == null);
        goods.findViewById(R.id.ll_evaluate).performClick();
        GoodEvaluatesActivity reviews = Robolectric.buildActivity(GoodEvaluatesActivity.class, shadowOf(goods).getNextStartedActivity()).setup().get();
        View list = reviews.findViewById(R.id.evaluate_list);
        TestSupport.waitFor(() -> TestSupport.screenText(list).contains("芝麻糊很细腻"));
    }

    /**
     * An exchange application for item 50044 hides that item's apply button and shows up in the
     * in-progress tab. Once the server marks it status 3, it leaves that tab and shows as finished
     * in tab 2.
     */
    @Test
    public void applyingForAReceivedItemMovesItToInProgressAndRecords() {
        Intent next = openFromShopMine(R.id.ll_after_sales);
        ActivityController<AfterSalesActivity> controller = Robolectric.buildActivity(AfterSalesActivity.class, next).setup();
        AfterSalesActivity sales = controller.get();
        RecyclerView list = sales.findViewById(R.id.after_list);
        TestSupport.waitFor(() -> inRow(list, "无糖黑芝麻糊", R.id.btn_apply) != null);
        assertTrue(TestSupport.screenText(list).contains("颐康优选旗舰店"));
        inRow(list, "无糖黑芝麻糊", R.id.btn_apply).performClick();
        Intent applyIntent = shadowOf(sales).getNextStartedActivity();
        assertEquals("50044", applyIntent.getStringExtra("item_id"));

        ApplyAfterSaleActivity form = Robolectric.buildActivity(ApplyAfterSaleActivity.class, applyIntent).setup().get();
        ((EditText) form.findViewById(R.id.ed_reason)).setText("罐子压坏了");
        // Reset so the wait below sees only the toast from this first submit, which has no service
        // type chosen.
        ShadowToast.reset();
        form.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
        ((RadioButton) form.findViewById(R.id.rb_exchange)).setChecked(true);
        form.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(form::isFinishing);

        // Reloads the list. Only the item that has an application loses its apply button.
        controller.pause().resume();
        TestSupport.waitFor(() -> inRow(list, "无糖黑芝麻糊", R.id.btn_apply) != null);
        assertEquals(View.GONE, inRow(list, "无糖黑芝麻糊", R.id.btn_apply).getVisibility());
        assertEquals(View.VISIBLE, inRow(list, "有机高钙燕麦片", R.id.btn_apply).getVisibility());

        selectTab(sales, 1);
        TestSupport.waitFor(() -> TestSupport.screenText(list).contains("服务类别: 换货"));
        assertTrue(TestSupport.screenText(list).contains("SC202505020004\n待审核"));
        selectTab(sales, 2);
        TestSupport.waitFor(() -> TestSupport.screenText(list).contains("无糖黑芝麻糊"));

        // No merchant side exists here: the application is closed in the server's state.
        JsonObject application = server.state.getAsJsonArray("mallRefunds").get(0).getAsJsonObject();
        // The mallRefunds array was empty before this test's application, so index 0 is that
        // application.
        application.addProperty("status", 3);
        selectTab(sales, 1);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 0);
        selectTab(sales, 2);
        TestSupport.waitFor(() -> TestSupport.screenText(list).contains("服务进度:已完成"));
    }

    /**
     * Applies for the oatmeal item of order 5004 from the order detail page, then opens its
     * progress dialog from the in-progress tab.
     */
    @Test
    public void anApplicationFromTheOrderDetailShowsItsTimeline() {
        // The order list opens the detail of order 5004 (已完成) this way.
        Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), ShopOrderDetailActivity.class).putExtra("order_id", "5004");
        ShopOrderDetailActivity detail = Robolectric.buildActivity(ShopOrderDetailActivity.class, detailIntent).setup().get();
        TestSupport.waitFor(() -> inRow(detail.getWindow().getDecorView(), "有机高钙燕麦片", R.id.btn_after_sales) != null);
        inRow(detail.getWindow().getDecorView(), "有机高钙燕麦片", R.id.btn_after_sales).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
        // The order detail starts the form for a result with request code 1002.
        assertEquals(1002, forResult.requestCode);
        ApplyAfterSaleActivity form = Robolectric.buildActivity(ApplyAfterSaleActivity.class, forResult.intent).setup().get();
        ((RadioButton) form.findViewById(R.id.rb_return)).setChecked(true);
        ((EditText) form.findViewById(R.id.ed_reason)).setText("包装漏气");
        form.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(form::isFinishing);

        AfterSalesActivity sales = Robolectric.buildActivity(AfterSalesActivity.class, openFromShopMine(R.id.ll_after_sales)).setup().get();
        RecyclerView list = sales.findViewById(R.id.after_list);
        selectTab(sales, 1);
        TestSupport.waitFor(() -> inRow(list, "有机高钙燕麦片", R.id.btn_check_schedule) != null);
        inRow(list, "有机高钙燕麦片", R.id.btn_check_schedule).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idles once more so the dialog's content is laid out before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        String timeline = TestSupport.screenText(dialog.getWindow().getDecorView());
        assertTrue(timeline, timeline.contains("服务进度\n提交申请"));
        assertTrue(timeline, timeline.contains("您的退货退款申请已提交,原因:包装漏气,等待商家审核"));
    }

    /**
     * With an application already stored for item 50044, reused rows must show the buttons and
     * photos of the item they are bound to. This is checked in the goods list, the order detail
     * and the in-progress list.
     */
    @Test
    public void reusedRowsShowTheirOwnApplyButtonAfterSalesButtonAndPhotos() {
        addApplication("1", "50044", "mall_fb_1.png");
        AfterSalesActivity sales = Robolectric.buildActivity(AfterSalesActivity.class, openFromShopMine(R.id.ll_after_sales)).setup().get();
        RecyclerView list = sales.findViewById(R.id.after_list);
        TestSupport.waitFor(() -> inRow(list, "无糖黑芝麻糊", R.id.btn_apply) != null);
        // The goods list is the RecyclerView holding the sesame row. With its two rows, 1 -
        // applied is the other row's position.
        RecyclerView goods = (RecyclerView) row(list, "无糖黑芝麻糊").getParent();
        int applied = goods.getChildAdapterPosition(row(goods, "无糖黑芝麻糊"));
        assertEquals(View.GONE, TestSupport.rebound(goods, 1 - applied, applied).findViewById(R.id.btn_apply).getVisibility());

        Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), ShopOrderDetailActivity.class).putExtra("order_id", "5004");
        ShopOrderDetailActivity detail = Robolectric.buildActivity(ShopOrderDetailActivity.class, detailIntent).setup().get();
        RecyclerView items = detail.findViewById(R.id.good_list);
        TestSupport.waitFor(() -> items.getChildCount() == 2);
        // In the order detail the refunded item's after-sales button is hidden, and the view that
        // TestSupport.rebound returns for the other item must have it shown.
        int refunded = items.getChildAdapterPosition(row(items, "无糖黑芝麻糊"));
        assertEquals(View.GONE, inRow(items, "无糖黑芝麻糊", R.id.btn_after_sales).getVisibility());
        assertEquals(View.VISIBLE, TestSupport.rebound(items, refunded, 1 - refunded).findViewById(R.id.btn_after_sales).getVisibility());

        // A second application for item 50043, with no photo, so both items appear in tab 1.
        addApplication("2", "50043", "");
        selectTab(sales, 1);
        TestSupport.waitFor(() -> inRow(list, "有机高钙燕麦片", R.id.btn_check_schedule) != null && inRow(list, "无糖黑芝麻糊", R.id.btn_check_schedule) != null);
        // The first application stored one image name, so its image list has 1 item. The view
        // rebound to the photo-less item must show 0, counting a missing adapter as 0.
        assertEquals(1, ((RecyclerView) inRow(list, "无糖黑芝麻糊", R.id.img_list)).getAdapter().getItemCount());
        int photos = list.getChildAdapterPosition(row(list, "无糖黑芝麻糊"));
        RecyclerView images = TestSupport.rebound(list, photos, 1 - photos).findViewById(R.id.img_list);
        assertEquals(0, images.getAdapter() == null ? 0 : images.getAdapter().getItemCount());
    }
}
