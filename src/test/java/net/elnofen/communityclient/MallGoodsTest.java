/*
 * Robolectric tests drive the mall's goods grid and search, goods detail and spec popup,
 * favourites screen and goods reviews against a StubServer whose JSON state each test seeds before
 * opening screens and inspects afterwards. setUp runs before each test: it takes a server from
 * TestSupport.freshServer, resets the static user info and clears recorded toasts. Helpers open
 * the mall from the home tab, wait on adapter counts, submit searches through the editor action
 * and find views by exact text. Tests step from screen to screen by following started intents, and
 * some point Urls.IP at an unreachable loopback port to make requests fail, then restore it.
 */
package net.elnofen.communityclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.elnofen.communityclient.TestSupport.follow;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.flyjingfish.openimagelib.OpenImageActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.server.StubServer;
import net.elnofen.communityclient.shop.AddExEvaluateActivity;
import net.elnofen.communityclient.shop.EvaluateDetailActivity;
import net.elnofen.communityclient.shop.FavoriteGoodsActivity;
import net.elnofen.communityclient.shop.GoodEvaluatesActivity;
import net.elnofen.communityclient.shop.ShopMainActivity;
import net.elnofen.communityclient.shop.fragment.ShopDetailActivity;
import net.elnofen.communityclient.utils.Urls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The mall's goods grid and search, goods detail with specs, favourites, goods reviews. */
@RunWith(RobolectricTestRunner.class)
public class MallGoodsTest {
    /**
     * Holds the seeded state whose arrays (mallGoods, favorites, carts, mallFeedbacks) the tests
     * edit before a screen loads and read back to check what requests wrote.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        // Static user info is reset so that a login made by an earlier test in the same run is not
        // seen by this one.
        CommunityClientApplication.myInfo = new MyInfo();
        // Cleared so getTextOfLatestToast only reports toasts raised during this test.
        ShadowToast.reset();
    }

    /** MainActivity home → 商城. */
    private static ShopMainActivity openMall() {
        // The started intent is checked to target ShopMainActivity before it is built with
        // setup(), which takes the mall through create, start and resume.
        MainActivity main = TestSupport.openMainTab(0);
        main.findViewById(R.id.tv_shop).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ShopMainActivity.class, next).setup().get();
    }

    private static void waitForRows(RecyclerView list, int rows) {
        // Counts items held by the adapter, not laid-out children, so rows beyond the screen count
        // too; a missing adapter counts as not ready yet.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
    }

    private static void search(EditText box, String text) {
        box.setText(text);
        // The search is submitted through the send editor action, as the keyboard's send key
        // would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** The first visible view under root showing exactly this text. */
    private static TextView findText(View root, String text) {
        // Depth-first and pre-order: a view is tested before its children, children in index
        // order, and the first exact whole-text match wins; null when nothing matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Mall home → the goods at this grid position → its detail, loaded. */
    private static ShopDetailActivity openGoods(ShopMainActivity mall, int position, String name) {
        RecyclerView grid = mall.findViewById(R.id.good_list);
        // getChildAt only sees laid-out children, so the grid must first hold more than position
        // of them.
        TestSupport.waitFor(() -> grid.getChildCount() > position);
        grid.getChildAt(position).performClick();
        ShopDetailActivity detail = follow(mall, ShopDetailActivity.class);
        TextView title = detail.findViewById(R.id.tv_name);
        // The title matching the expected name marks the end of the detail load; callers rely on
        // that before tapping anything.
        TestSupport.waitFor(() -> title.getText().toString().equals(name));
        return detail;
    }

    private int favouritesOfUser1() {
        int n = 0;
        // Counts favourites rows whose userId is 1, across the whole state.
        for (JsonElement e : server.state.getAsJsonArray("favorites")) {
            if (e.getAsJsonObject().get("userId").getAsInt() == 1) n++;
        }
        return n;
    }

    @Test
    public void goodsGridPagesAndSearchesNameAndDescription() {
        // Nine copies of goods index 2 get ids 101 to 109 and names 护理床垫1 to 护理床垫9; with the
        // seeded goods this makes 12, so page one shows 10 and page two adds 2.
        for (int i = 1; i <= 9; i++) {
            JsonObject g = server.state.getAsJsonArray("mallGoods").get(2).getAsJsonObject().deepCopy();
            g.addProperty("id", 100 + i);
            g.addProperty("name", "护理床垫" + i);
            server.state.getAsJsonArray("mallGoods").add(g);
        }
        ShopMainActivity mall = openMall();
        RecyclerView grid = mall.findViewById(R.id.good_list);
        EditText box = mall.findViewById(R.id.ed_search);
        waitForRows(grid, 10);
        assertEquals("有机高钙燕麦片", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("￥39.9", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_price)).getText().toString());

        // A query matching nothing empties the grid rather than keeping the old rows.
        search(box, "没有这种商品");
        waitForRows(grid, 0);
        search(box, "木糖醇");
        waitForRows(grid, 1);
        // The only match's name does not contain 木糖醇, so the match comes from another field of
        // that goods.
        assertEquals("无糖黑芝麻糊", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // An empty query brings back the unfiltered first page of 10.
        search(box, "");
        waitForRows(grid, 10);
        grid.scrollToPosition(9);
        // Scrolling to the last row loads the next page: 10 + 2 = 12.
        waitForRows(grid, 12);
        // a search after paging asks for page 1 again
        search(box, "护理床垫");
        // Exactly 9, the renamed copies, and not 12 + 9: the search replaced the paged list and
        // started again from page 1.
        waitForRows(grid, 9);
    }

    @Test
    public void detailChoosesTwoSpecRowsAddsToCartAndOpensTheCartTab() {
        // Logs in before opening the mall so the add-to-cart request later writes a carts row.
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        ShopMainActivity mall = openMall();
        ShopDetailActivity detail = openGoods(mall, 0, "有机高钙燕麦片");
        assertEquals("￥39.9", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
        // The count in brackets is expected to be 2, the number of seeded reviews of this goods.
        assertEquals("商品评价 (2)", ((TextView) detail.findViewById(R.id.tv_comment)).getText().toString());

        detail.findViewById(R.id.btn_add_to_cart).performClick();
        // The spec popup is fetched as the application's latest popup window; its values load
        // after it opens, hence the wait for 红枣味.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = pop.getContentView();
        TestSupport.waitFor(() -> findText(content, "红枣味") != null);
        findText(content, "1000g").performClick();
        // Only the weight row is chosen, so adding is refused with 请选择规格: both spec rows need a
        // choice.
        content.findViewById(R.id.btn_add).performClick();
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
        // Idling lets the posted UI updates that enable or disable spec values run before their
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 1000g 红枣味 is out of stock: that value can't be chosen with 1000g
        assertFalse(findText(content, "红枣味").isEnabled());
        findText(content, "原味").performClick();
        // 1000g with 原味 prices at ￥69.9, not the grid's ￥39.9.
        assertEquals("￥69.9", ((TextView) content.findViewById(R.id.tv_good_price)).getText().toString());
        // One plus tap takes the quantity from 1 to 2, the count checked on the cart row.
        content.findViewById(R.id.img_plus).performClick();
        content.findViewById(R.id.btn_add).performClick();
        TestSupport.waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pop.isShowing());
        // Searches carts for skuId 1013, the SKU expected for 1000g 原味; the loop keeps the last
        // match.
        JsonObject row = null;
        for (JsonElement e : server.state.getAsJsonArray("carts")) {
            if ("1013".equals(e.getAsJsonObject().get("skuId").getAsString())) row = e.getAsJsonObject();
        }
        assertNotNull(row);
        assertEquals(2, row.get("count").getAsInt());

        // The cart button starts ShopMainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the
        // detail; the checks that follow read the mall instance opened earlier, which must now
        // show bottom tab 1 and the "cart" fragment.
        detail.findViewById(R.id.ll_cart).performClick();
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(detail.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((BottomNavigationBar) mall.findViewById(R.id.nv_bottom)).getCurrentSelectedPosition());
        assertTrue(mall.getSupportFragmentManager().findFragmentByTag("cart").isVisible());
    }

    @Test
    public void favouriteOnAndOffThenTheFavouritesScreenOpensAndDeletesThem() {
        // Goods index 2 is taken off sale so the favourites list later shows an off-sale row.
        server.state.getAsJsonArray("mallGoods").get(2).getAsJsonObject().addProperty("isOnSale", 0);
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        ShopMainActivity mall = openMall();
        ShopDetailActivity detail = openGoods(mall, 0, "有机高钙燕麦片");
        View heart = detail.findViewById(R.id.ll_favorite);
        heart.performClick();
        TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // User 1 starts with one favourite: on gives 2, off gives 1, on again gives 2.
        assertEquals(2, favouritesOfUser1());
        heart.performClick();
        TestSupport.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, favouritesOfUser1());
        heart.performClick();
        // Waits on server state, not the toast, because the latest toast would already read 收藏成功
        // from the first tap.
        TestSupport.waitFor(() -> favouritesOfUser1() == 2);

        ((BottomNavigationBar) mall.findViewById(R.id.nv_bottom)).selectTab(2);
        // Idling lets the tab switch show the fragment that holds shop_favorite.
        shadowOf(Looper.getMainLooper()).idle();
        mall.findViewById(R.id.shop_favorite).performClick();
        FavoriteGoodsActivity favourites = follow(mall, FavoriteGoodsActivity.class);
        RecyclerView list = favourites.findViewById(R.id.favorite_list);
        waitForRows(list, 2);
        // The adapter count alone does not mean rows are laid out; getChildAt needs laid-out
        // children.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        String offSale = TestSupport.screenText(list.getChildAt(1));
        // Row 1 is the off-sale goods, showing both 暂不支持购买 and 商品下架.
        assertTrue(offSale, offSale.contains("暂不支持购买") && offSale.contains("商品下架"));
        list.getChildAt(1).performClick();
        // Tapping the off-sale row starts nothing, while the on-sale row opens goods "1".
        assertNull(shadowOf(favourites).getNextStartedActivity());
        list.getChildAt(0).performClick();
        assertEquals("1", shadowOf(favourites).getNextStartedActivity().getStringExtra("goods_id"));

        // Manage mode, select all, then delete: the list empties and the server keeps no
        // favourites for user 1.
        favourites.findViewById(R.id.tv_manage).performClick();
        favourites.findViewById(R.id.cb_all).performClick();
        favourites.findViewById(R.id.btn_delete).performClick();
        waitForRows(list, 0);
        assertEquals(0, favouritesOfUser1());
    }

    @Test
    public void reviewsOpenTheDetailWithItsPhotoAndTakeOneFollowUpFromTheAuthorOnly() {
        // A second account is logged in; only its own review takes a follow-up.
        TestSupport.logIn(new Intent(), "13700000000", "111111");
        JsonArray feedbacks = server.state.getAsJsonArray("mallFeedbacks");
        // Fourteen copies of review index 1 get ids 3 to 16 and older createTime values, giving 16
        // reviews: 15 on page one and 1 loaded after.
        for (int id = 3; id <= 16; id++) {
            JsonObject older = feedbacks.get(1).getAsJsonObject().deepCopy();
            older.addProperty("id", id);
            older.addProperty("createTime", "2025-04-" + (10 + id) + " 08:00:00");
            feedbacks.add(older);
        }
        ShopMainActivity mall = openMall();
        ShopDetailActivity detail = openGoods(mall, 0, "有机高钙燕麦片");
        detail.findViewById(R.id.ll_evaluate).performClick();
        GoodEvaluatesActivity reviews = follow(detail, GoodEvaluatesActivity.class);
        RecyclerView list = reviews.findViewById(R.id.evaluate_list);
        waitForRows(list, 15);
        ((TwinklingRefreshLayout) reviews.findViewById(R.id.refreshLayout)).startLoadMore();
        // The refresh layout's load-more callbacks are run by idling the looper a full second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitForRows(list, 16);
        TestSupport.waitFor(() -> list.getChildCount() >= 2);
        // The second row carries the store reply text.
        assertTrue(TestSupport.screenText(list.getChildAt(1)).contains("商家回复:感谢支持!"));

        // someone else's review: the follow-up is refused
        list.getChildAt(0).performClick();
        EvaluateDetailActivity other = follow(reviews, EvaluateDetailActivity.class);
        TestSupport.waitFor(() -> other.findViewById(R.id.btn_eva).getVisibility() == View.VISIBLE);
        other.findViewById(R.id.btn_eva).performClick();
        AddExEvaluateActivity refused = follow(other, AddExEvaluateActivity.class);
        ((EditText) refused.findViewById(R.id.ed_content)).setText("我也觉得甜");
        refused.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(() -> "评价不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal toast the follow-up screen stays open.
        assertFalse(refused.isFinishing());

        list.getChildAt(1).performClick();
        EvaluateDetailActivity mine = follow(reviews, EvaluateDetailActivity.class);
        TextView content = mine.findViewById(R.id.tv_evaluate_content);
        // Row 1 opens the logged-in user's review; its content loading marks the detail as ready.
        TestSupport.waitFor(() -> content.getText().toString().equals("燕麦片很香,老人早上冲一碗正好。"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_store_reply).getVisibility());
        RecyclerView photos = mine.findViewById(R.id.image_list);
        TestSupport.waitFor(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).findViewById(R.id.img_content).performClick();
        // The single photo opens the image viewer with a URL ending in /mall_fb_1.png.
        assertTrue(follow(mine, OpenImageActivity.class).getIntent().getStringExtra(OpenImageActivity.EXTRA_URL).endsWith("/mall_fb_1.png"));

        mine.findViewById(R.id.btn_eva).performClick();
        Intent toFollowUp = shadowOf(mine).getNextStartedActivity();
        assertEquals("1", toFollowUp.getStringExtra("id"));
        // Built from the captured intent rather than through follow, so that same intent can be
        // passed to receiveResult below.
        AddExEvaluateActivity followUp = Robolectric.buildActivity(AddExEvaluateActivity.class, toFollowUp).setup().get();
        followUp.findViewById(R.id.btn_submit).performClick();
        // Submitting with empty content is refused with 请填写追评内容.
        TestSupport.waitFor(() -> "请填写追评内容".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) followUp.findViewById(R.id.ed_content)).setText("吃了一个月,血糖也平稳");
        followUp.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(followUp::isFinishing);
        // Result code 102 is handed back to the detail, which must hide the follow-up button and
        // show the new text, while the server stores it as addContent on review index 0.
        assertEquals(102, shadowOf(followUp).getResultCode());
        shadowOf(mine).receiveResult(toFollowUp, 102, shadowOf(followUp).getResultIntent());
        assertEquals(View.GONE, mine.findViewById(R.id.btn_eva).getVisibility());
        assertEquals("吃了一个月,血糖也平稳", ((TextView) mine.findViewById(R.id.tv_ex_reply)).getText().toString());
        assertEquals("吃了一个月,血糖也平稳", server.state.getAsJsonArray("mallFeedbacks").get(0).getAsJsonObject().get("addContent").getAsString());
    }

    @Test
    public void mallHomeSurvivesARecreateAndAsksAgainForAPageThatFailed() {
        // The same nine copies as in the grid test, unrenamed, again giving 12 goods over two
        // pages.
        for (int i = 1; i <= 9; i++) {
            JsonObject g = server.state.getAsJsonArray("mallGoods").get(2).getAsJsonObject().deepCopy();
            g.addProperty("id", 100 + i);
            server.state.getAsJsonArray("mallGoods").add(g);
        }
        MainActivity main = TestSupport.openMainTab(0);
        main.findViewById(R.id.tv_shop).performClick();
        ShopMainActivity mall = Robolectric.buildActivity(ShopMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().recreate().get();
        RecyclerView grid = mall.findViewById(R.id.good_list);
        waitForRows(grid, 10);
        ViewGroup content = mall.findViewById(android.R.id.content);
        // The last child of the content frame is taken as the loading overlay; it must hide after
        // the failed page request.
        View spinner = content.getChildAt(content.getChildCount() - 1);
        String ip = Urls.IP;
        // Loopback port 1 makes the page-two request fail; the address is restored right after.
        Urls.IP = "http://127.0.0.1:1";
        grid.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor(() -> spinner.getVisibility() == View.GONE);
        Urls.IP = ip;
        grid.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling away and back to the end asks again for the page that failed, so the grid
        // reaches 12.
        grid.scrollToPosition(9);
        waitForRows(grid, 12);
    }

    @Test
    public void detailTapsWaitForTheDetailsAndASpecValueIsLockedByTheOtherChoice() {
        ShopMainActivity mall = openMall();
        RecyclerView grid = mall.findViewById(R.id.good_list);
        TestSupport.waitFor(() -> grid.getChildCount() > 0);
        String ip = Urls.IP;
        // With the server unreachable the detail never loads, and taps on favourite and reviews
        // start nothing.
        Urls.IP = "http://127.0.0.1:1";
        grid.getChildAt(0).performClick();
        ShopDetailActivity failed = follow(mall, ShopDetailActivity.class);
        failed.findViewById(R.id.ll_favorite).performClick();
        failed.findViewById(R.id.ll_evaluate).performClick();
        assertNull(shadowOf(failed).getNextStartedActivity());
        Urls.IP = ip;

        ShopDetailActivity detail = openGoods(mall, 0, "有机高钙燕麦片");
        detail.findViewById(R.id.btn_add_to_cart).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TestSupport.waitFor(() -> findText(content, "红枣味") != null);
        findText(content, "500g").performClick();
        findText(content, "红枣味").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 1000g 红枣味 is out of stock, so 1000g can't go with 红枣味
        assertFalse(findText(content, "1000g").isEnabled());
        assertTrue(findText(content, "原味").isEnabled());
    }

    @Test
    public void favouritesManageWaitsForTheList() {
        ShopMainActivity mall = openMall();
        ((BottomNavigationBar) mall.findViewById(R.id.nv_bottom)).selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        mall.findViewById(R.id.shop_favorite).performClick();
        FavoriteGoodsActivity favourites = follow(mall, FavoriteGoodsActivity.class);
        // Manage is tapped before the list has loaded, so the manage bar stays hidden.
        favourites.findViewById(R.id.tv_manage).performClick();
        assertEquals(View.GONE, favourites.findViewById(R.id.ll_manage).getVisibility());
    }

    @Test
    public void aReusedFavouriteRowShowsItsOwnSaleState() {
        server.state.getAsJsonArray("mallGoods").get(2).getAsJsonObject().addProperty("isOnSale", 0);
        // Adds a favourite of goods 1 for user 1; with goods index 2 off sale the list shows one
        // off-sale row and one on-sale row.
        JsonObject favourite = new JsonObject();
        favourite.addProperty("userId", 1);
        favourite.addProperty("goodsId", 1);
        server.state.getAsJsonArray("favorites").add(favourite);
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        ShopMainActivity mall = openMall();
        ((BottomNavigationBar) mall.findViewById(R.id.nv_bottom)).selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        mall.findViewById(R.id.shop_favorite).performClick();
        RecyclerView list = follow(mall, FavoriteGoodsActivity.class).findViewById(R.id.favorite_list);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // off is the index of the off-sale row; it is rebound with the other row's position, and
        // the reused view must show the on-sale price and an empty tv_count.
        int off = TestSupport.screenText(list.getChildAt(0)).contains("商品下架") ? 0 : 1;
        View reused = TestSupport.rebound(list, off, 1 - off);
        assertEquals("￥39.9", ((TextView) reused.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("", ((TextView) reused.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void aReusedReviewRowShowsTheReplyFollowUpAndPhotosOfItsReview() {
        // Review index 0 gets a follow-up text so it shows a reply, a follow-up and photos.
        server.state.getAsJsonArray("mallFeedbacks").get(0).getAsJsonObject().addProperty("addContent", "还会再买");
        ShopMainActivity mall = openMall();
        ShopDetailActivity detail = openGoods(mall, 0, "有机高钙燕麦片");
        detail.findViewById(R.id.ll_evaluate).performClick();
        RecyclerView list = follow(detail, GoodEvaluatesActivity.class).findViewById(R.id.evaluate_list);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // plain is the index of the row without a store reply; rebinding it with the other
        // position must make reply, follow-up and photo list visible, the follow-up prefixed with
        // 用户追评:.
        int plain = TestSupport.screenText(list.getChildAt(0)).contains("商家回复") ? 1 : 0;
        View reused = TestSupport.rebound(list, plain, 1 - plain);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_store_reply).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_extra).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.img_list).getVisibility());
        assertEquals("用户追评:还会再买", ((TextView) reused.findViewById(R.id.tv_extra)).getText().toString());
    }
}
