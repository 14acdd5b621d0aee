/*
 * Exercises the delivery store flow in Robolectric against a fresh StubServer per test. It covers
 * searching from the home tab, the store page, goods in the local CartDao cart, the reviews tab
 * and the store info tab. search and openStore build each next activity from the intent the
 * previous one started, then settle until lists and the three store fragments exist. Tests seed or
 * replace server data before opening screens, then check view text, started intents,
 * SharedPreferences, the cart table and the server's JSON state.
 */
package net.elnofen.communityclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.elnofen.communityclient.TestSupport.settle;
import static net.elnofen.communityclient.TestSupport.text;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import net.elnofen.communityclient.Bean.CartBean;
import net.elnofen.communityclient.Bean.CartDao;
import net.elnofen.communityclient.activity.EnterPriseActivity;
import net.elnofen.communityclient.activity.GoodsDetailActivity;
import net.elnofen.communityclient.activity.HsStoreActivity;
import net.elnofen.communityclient.activity.PreOrderActivity;
import net.elnofen.communityclient.activity.SearchResultActivity;
import net.elnofen.communityclient.activity.StoreActivity;
import net.elnofen.communityclient.fragment.CommentFragment;
import net.elnofen.communityclient.fragment.ShopFragment;
import net.elnofen.communityclient.fragment.ShopListFragment;
import net.elnofen.communityclient.server.StubServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Delivery stores from the home tab's search: store page, goods and local cart, reviews, store info. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryStoresTest {

    /**
     * Replaced per test; reviewsLoadMoreAfterARefusedFirstPageAndAFilterTapDropsTheShownRows also
     * swaps it for a fresh one midway.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        ShadowToast.reset();
    }

    /** Home tab → the search field and a category → SearchResultActivity, its list loaded. */
    static SearchResultActivity search(String keywords, int categoryButton) {
        MainActivity main = TestSupport.openMainTab(0);
        ((EditText) main.findViewById(R.id.ed_search)).setText(keywords);
        main.findViewById(categoryButton).performClick();
        // A click only records the started intent, so it is checked and then built by hand into
        // the next activity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        RecyclerView list = result.findViewById(R.id.store_list);
        // Only the adapter is awaited, not rows, so callers that need children wait for them
        // themselves.
        settle(() -> list.getAdapter() != null);
        return result;
    }

    /** Searches delivery stores, taps the first result and opens the store page with its three tabs built. */
    static StoreActivity openStore(String keywords) {
        SearchResultActivity result = search(keywords, R.id.tv_delivery);
        ((RecyclerView) result.findViewById(R.id.store_list)).getChildAt(0).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, next).setup().get();
        // Waits for all three tab fragments to have views, since fragment treats a fragment
        // without a view as absent.
        settle(() -> fragment(store, ShopListFragment.class) != null && fragment(store, CommentFragment.class) != null
                && fragment(store, ShopFragment.class) != null);
        return store;
    }

    /**
     * Returns the first fragment of cls whose view exists, or null, which also lets it serve as a
     * readiness check.
     */
    static <T extends Fragment> T fragment(StoreActivity store, Class<T> cls) {
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /**
     * Scans the whole local cart for a commodity id and returns null once that good is no longer
     * in the cart.
     */
    static CartBean cartRow(long id) {
        for (CartBean c : CartDao.queryAll()) {
            if (c.getCommodityId() == id) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void searchFiltersByCategoryAndKeywordAndATapOpensTheStoreWithAnEmptyCart() {
        // A cart row with store id 1 is seeded before store 2 is opened, and opening the store is
        // expected to leave the cart empty.
        CartDao.insert(new CartBean(101L, "1", "红烧肉", 28f, 2, "goods_101.png", null));
        SearchResultActivity result = search("粥", R.id.tv_delivery);
        RecyclerView list = result.findViewById(R.id.store_list);
        settle(() -> list.getChildCount() == 1);
        // The 粥 keyword leaves one delivery store. Its row shows name, score, monthly sales and
        // address.
        assertEquals("福寿粥铺\n3.3分\n月售515\n北京市朝阳区光华路7号\n", TestSupport.screenText(list));

        list.getChildAt(0).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(515, next.getIntExtra("mon_order_num", 0));
        assertTrue(CartDao.queryAll().isEmpty());
        // The tapped store's id and name are saved in the sp preferences.
        assertEquals("2", result.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("storeID", ""));
        assertEquals("福寿粥铺", result.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("storeName", ""));

        // A keyword that matches nothing gives an empty adapter and shows the empty view.
        SearchResultActivity none = search("火锅", R.id.tv_delivery);
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.store_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_empty).getVisibility());

        // An empty keyword under housekeeping lists both housekeeping stores, and a row opens
        // HsStoreActivity rather than StoreActivity.
        SearchResultActivity housekeeping = search("", R.id.tv_housekeep);
        RecyclerView hsList = housekeeping.findViewById(R.id.store_list);
        settle(() -> hsList.getChildCount() == 2);
        assertTrue(TestSupport.screenText(hsList).contains("安心家政服务中心"));
        assertEquals(View.GONE, housekeeping.findViewById(R.id.rl_empty).getVisibility());
        hsList.getChildAt(0).performClick();
        assertEquals(HsStoreActivity.class.getName(), shadowOf(housekeeping).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeSearchReadsTheLocationOnlyWithThePermission() {
        // A GPS fix is simulated before any permission is granted.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.46);
        here.setLatitude(39.92);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        MainActivity main = TestSupport.openMainTab(0);
        main.findViewById(R.id.tv_delivery).performClick();
        // Without the permission, the intent carries 0.0 for both coordinates, not the -1
        // defaults, so they were put as zero; the app also asks for ACCESS_FINE_LOCATION.
        Intent denied = shadowOf(main).getNextStartedActivity();
        assertEquals(0.0, denied.getDoubleExtra("lon", -1), 0);
        assertEquals(0.0, denied.getDoubleExtra("lat", -1), 0);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Once granted, the next search, here housekeeping with category 2, carries the simulated
        // longitude and latitude.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.tv_housekeep).performClick();
        Intent granted = shadowOf(main).getNextStartedActivity();
        assertEquals(2, granted.getIntExtra("category", 0));
        assertEquals(116.46, granted.getDoubleExtra("lon", 0), 0.0001);
        assertEquals(39.92, granted.getDoubleExtra("lat", 0), 0.0001);
    }

    @Test
    public void storePageShowsItsTabsAndTheCollectToggleNeedsALogin() {
        StoreActivity store = openStore("粥");
        TabLayout tabs = store.findViewById(R.id.tab_layout);
        assertEquals("商品", tabs.getTabAt(0).getText());
        assertEquals("评价", tabs.getTabAt(1).getText());
        assertEquals("商家", tabs.getTabAt(2).getText());
        assertEquals("福寿粥铺", text(store, R.id.tv_title));
        // The score line joins the score and monthly sales with four spaces.
        assertEquals("评分 3.3    月售 515", text(store, R.id.tv_score));

        TextView collect = store.findViewById(R.id.tv_collect);
        // Logged out, the tap raises a login toast and the label stays 收藏.
        collect.performClick();
        settle(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("收藏", collect.getText().toString());

        TestSupport.logIn(new Intent(), "13800000000", "123456");
        collect.performClick();
        // Logged in as user 1, the tap adds store 2 to that user's collections, and a second tap
        // removes it again.
        settle(() -> collect.getText().toString().equals("已收藏"));
        JsonArray collections = server.state.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("collections");
        assertTrue(collections.toString().contains("2"));
        collect.performClick();
        settle(() -> collect.getText().toString().equals("收藏"));
        assertFalse(server.state.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("collections").toString().contains("2"));
    }

    @Test
    public void cartCountsAndTotalFollowTheListAndTheDetailScreen() {
        StoreActivity store = openStore("粥");
        View shop = fragment(store, ShopListFragment.class).getView();
        RecyclerView goods = shop.findViewById(R.id.goods_list);
        settle(() -> goods.getChildCount() > 1);
        // Two plus taps on row 0 and one on row 1. Row 0 sells at 8.00 and row 1 at 12.00, so 2 ×
        // 8.00 + 12.00 gives ￥28.00.
        goods.getChildAt(0).findViewById(R.id.img_plus).performClick();
        goods.getChildAt(0).findViewById(R.id.img_plus).performClick();
        goods.getChildAt(1).findViewById(R.id.img_plus).performClick();
        assertEquals("2", text(goods.getChildAt(0), R.id.tv_count));
        // The total sits beside the done button, so it is looked up through tv_done's parent.
        TextView total = ((View) shop.findViewById(R.id.tv_done).getParent()).findViewById(R.id.tv_price);
        assertEquals("￥28.00", total.getText().toString());

        // Tapping the total opens the cart popup, with one row per distinct good.
        total.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView rows = popup.getContentView().findViewById(R.id.bottom_list);
        settle(() -> rows.getChildCount() == 2);
        assertTrue(TestSupport.screenText(rows).contains("小米南瓜粥\nx2\n￥16.00\n"));
        popup.dismiss();

        goods.getChildAt(0).performClick();
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, next).setup().get();
        RecyclerView reviews = detail.findViewById(R.id.comment_list);
        // The detail of good 201 shows two reviews, both good, a cart count of 2 and the whole
        // cart's total.
        settle(() -> reviews.getAdapter() != null && text(detail, R.id.tv_good).length() > 0);
        assertEquals(2, reviews.getAdapter().getItemCount());
        assertEquals("2", text(detail, R.id.tv_good));
        assertEquals("0", text(detail, R.id.tv_bad));
        assertEquals("2", text(detail, R.id.tv_count));
        assertEquals("￥28.00元", text(detail, R.id.tv_totalprice));

        // A plus on the detail screen updates the same cart, giving 3 × 8.00 + 12.00 = 36.00. The
        // list row and CartDao follow, and the list total now carries the 元 suffix.
        detail.findViewById(R.id.img_plus).performClick();
        settle(() -> total.getText().toString().equals("￥36.00元"));
        assertEquals("3", text(detail, R.id.tv_count));
        assertEquals("￥36.00元", text(detail, R.id.tv_totalprice));
        assertEquals("3", text(goods.getChildAt(0), R.id.tv_count));
        assertEquals(3, cartRow(201).getCount());
        assertEquals("goods_201.png", cartRow(201).getHeadImage());

        // Checkout from the detail passes the cart total as a float, along with the store's
        // address, name and id.
        detail.findViewById(R.id.tv_done).performClick();
        Intent checkout = shadowOf(detail).getNextStartedActivity();
        assertEquals(PreOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(36f, checkout.getFloatExtra("total_price", 0), 0.001);
        assertEquals("北京市朝阳区光华路7号", checkout.getStringExtra("store_address"));
        assertEquals("福寿粥铺", checkout.getStringExtra("storeName"));
        assertEquals("2", checkout.getStringExtra("storeId"));

        // Three minus taps take good 201 from 3 to 0. Its cart row is deleted, the list row hides
        // its count and the total drops to 12.00.
        for (int i = 0; i < 3; i++) {
            detail.findViewById(R.id.img_minus).performClick();
        }
        settle(() -> goods.getChildAt(0).findViewById(R.id.tv_count).getVisibility() == View.INVISIBLE);
        assertNull(cartRow(201));
        assertEquals("￥12.00元", total.getText().toString());
        // Checkout from the list bar sends the same store data with the smaller total.
        shop.findViewById(R.id.tv_done).performClick();
        Intent fromList = shadowOf(store).getNextStartedActivity();
        assertEquals(PreOrderActivity.class.getName(), fromList.getComponent().getClassName());
        assertEquals(12f, fromList.getFloatExtra("total_price", 0), 0.001);
        assertEquals("北京市朝阳区光华路7号", fromList.getStringExtra("store_address"));
    }

    /**
     * Builds a review for store 2 with equal total, taste and product stars. For example, id 901
     * gives order number PS2025052901, and a later day argument makes a newer feedTime.
     */
    static JsonObject review(int id, int stars, String day) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", 1);
        o.addProperty("storeId", 2);
        o.addProperty("userId", 2);
        o.addProperty("orderNo", "PS2025052" + id);
        o.addProperty("customTotalStar", stars);
        o.addProperty("tasteStar", stars);
        o.addProperty("productStar", stars);
        o.addProperty("content", "测试评价" + id);
        o.addProperty("feedTime", "2025-05-" + day + " 12:00:00");
        o.add("goods", new JsonArray());
        return o;
    }

    @Test
    public void reviewFiltersReloadFromTheFirstPageAndLoadMoreAppends() {
        // With these three added the store has six reviews: the first page shows five, and load
        // more appends the sixth.
        JsonArray reviews = server.state.getAsJsonArray("reviews");
        reviews.add(review(901, 2, "20"));
        reviews.add(review(902, 5, "21"));
        reviews.add(review(903, 3, "22"));
        StoreActivity store = openStore("粥");
        View comments = fragment(store, CommentFragment.class).getView();
        RecyclerView list = comments.findViewById(R.id.comment_list);
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertEquals("3.3", text(comments, R.id.tv_store_score));

        ((TwinklingRefreshLayout) comments.findViewById(R.id.refreshLayout)).startLoadMore();
        settle(() -> list.getAdapter().getItemCount() == 6);

        TextView bad = comments.findViewById(R.id.tv_comment_bad);
        // The bad filter reloads from page one with the two reviews it matches, 901 first, and
        // colours its own tab blue.
        bad.performClick();
        settle(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        assertEquals("订单编号PS2025052901", text(list.getChildAt(0), R.id.tv_orderId));
        assertEquals(store.getColor(R.color.blue), ((ColorDrawable) bad.getBackground()).getColor());

        // The good filter gives three reviews led by 902 and turns the bad tab back to the tag
        // colour.
        comments.findViewById(R.id.tv_comment_good).performClick();
        settle(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        assertEquals("订单编号PS2025052902", text(list.getChildAt(0), R.id.tv_orderId));
        assertEquals(store.getColor(R.color.tag), ((ColorDrawable) bad.getBackground()).getColor());

        // The newest filter reloads a first page of five, dropping the sixth row loaded earlier,
        // with 903, the latest, first.
        comments.findViewById(R.id.tv_new).performClick();
        settle(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
        assertEquals("订单编号PS2025052903", text(list.getChildAt(0), R.id.tv_orderId));
    }

    @Test
    public void reusedReviewRowsShowOnlyTheirOwnStarsAndPictures() {
        // Review 901 gets two pictures and a goods entry marking product 201 good, so it also
        // appears under that good's detail.
        JsonObject two = review(901, 2, "20");
        two.addProperty("image1Path", "review_901_1.png");
        two.addProperty("image2Path", "review_901_2.png");
        JsonObject good = new JsonObject();
        good.addProperty("productId", 201);
        good.addProperty("good", 1);
        two.getAsJsonArray("goods").add(good);
        server.state.getAsJsonArray("reviews").add(two);
        StoreActivity store = openStore("粥");
        RecyclerView reviews = fragment(store, CommentFragment.class).getView().findViewById(R.id.comment_list);
        settle(() -> reviews.getAdapter() != null && reviews.getAdapter().getItemCount() == 4);
        // A reused row must show only the stars and pictures of the review it is bound to, with
        // nothing left over from the row it showed before.
        View row = TestSupport.rebound(reviews, 0, 1);
        assertEquals(1, TestSupport.stars(row));
        assertEquals(View.GONE, row.findViewById(R.id.rl_img).getVisibility());
        row = TestSupport.rebound(reviews, 0, 3);
        assertEquals(2, TestSupport.stars(row));
        assertEquals(View.GONE, row.findViewById(R.id.img2).getVisibility());

        RecyclerView goods = fragment(store, ShopListFragment.class).getView().findViewById(R.id.goods_list);
        settle(() -> goods.getChildCount() > 0);
        goods.getChildAt(0).performClick();
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        RecyclerView goodReviews = detail.findViewById(R.id.comment_list);
        // Good 201 now has three reviews: the two seen before plus 901.
        settle(() -> goodReviews.getAdapter() != null && goodReviews.getAdapter().getItemCount() == 3);
        row = TestSupport.rebound(goodReviews, 2, 0);
        assertEquals(2, TestSupport.stars(row));
        assertEquals(View.GONE, row.findViewById(R.id.img2).getVisibility());
        assertEquals(View.GONE, TestSupport.rebound(goodReviews, 2, 1).findViewById(R.id.rl_img).getVisibility());
    }

    @Test
    public void reviewsLoadMoreAfterARefusedFirstPageAndAFilterTapDropsTheShownRows() {
        // The review list route is answered with a 400 failure, and its message is shown as a
        // toast.
        server.route("/sh/customer/storeAppraiseList", r -> StubServer.Reply.fail(400, "系统繁忙"));
        StoreActivity store = openStore("粥");
        settle(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        View comments = fragment(store, CommentFragment.class).getView();
        RecyclerView list = comments.findViewById(R.id.comment_list);
        ((TwinklingRefreshLayout) comments.findViewById(R.id.refreshLayout)).startLoadMore();
        // Loading more after the refused first page must not build an adapter, and two idle
        // seconds give any reply time to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(list.getAdapter());

        // A fresh server restores the routes, and the all filter loads three reviews.
        server = TestSupport.freshServer();
        comments.findViewById(R.id.tv_all).performClick();
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        // With the server stopped again, tapping newest must clear the shown rows even though no
        // answer comes.
        server.stop();
        comments.findViewById(R.id.tv_new).performClick();
        list.scrollBy(0, 3000);
        settle(() -> list.getChildCount() == 0);
    }

    @Test
    public void aRecreatedGoodsListShowsEachGoodOnce() {
        StoreActivity store = openStore("粥");
        ShopListFragment shop = fragment(store, ShopListFragment.class);
        RecyclerView goods = shop.getView().findViewById(R.id.goods_list);
        settle(() -> goods.getAdapter() != null);
        int count = goods.getAdapter().getItemCount();
        // Detach and attach rebuild the fragment's view; the goods count must stay the same, so
        // the reload does not add a second copy of each good.
        store.getSupportFragmentManager().beginTransaction().detach(shop).commitNow();
        store.getSupportFragmentManager().beginTransaction().attach(shop).commitNow();
        RecyclerView again = shop.getView().findViewById(R.id.goods_list);
        settle(() -> again.getAdapter() != null);
        assertEquals(count, again.getAdapter().getItemCount());
    }

    @Test
    public void storeInfoDialsTheOrderPhoneAndShowsTheLicences() {
        StoreActivity store = openStore("粥");
        View info = fragment(store, ShopFragment.class).getView();
        assertEquals("福寿粥铺", text(info, R.id.tv_name));
        assertEquals("北京市朝阳区光华路7号", text(info, R.id.tv_address));
        assertEquals("06:30-20:00", text(info, R.id.tv_time));

        // The phone row opens the dialer with the store's number rather than placing a call.
        info.findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13611110002", dial.getDataString());

        // The licence row passes the licence image name to EnterPriseActivity, whose three images
        // must each receive a drawable.
        info.findViewById(R.id.rl_enterprise).performClick();
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(EnterPriseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("store_2_license.png", next.getStringExtra("BusinessLicense"));
        EnterPriseActivity licences = Robolectric.buildActivity(EnterPriseActivity.class, next).setup().get();
        ImageView front = licences.findViewById(R.id.img_enterprise1);
        ImageView licence = licences.findViewById(R.id.img_enterprise2);
        ImageView health = licences.findViewById(R.id.img_enterprise3);
        settle(() -> front.getDrawable() != null && licence.getDrawable() != null && health.getDrawable() != null);
    }
}
