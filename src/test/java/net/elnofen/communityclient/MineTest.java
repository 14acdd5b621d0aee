/*
 * Opens each row of MainActivity's 我的 tab under Robolectric, with user 13800000000 logged in
 * against a fresh StubServer and the wallet shown as ￥100.00 before any test starts. The open
 * helper clicks a row, checks which activity it would start and builds that activity from the
 * intent. The screens' results are then checked in three places: toasts, views and the server's
 * JSON state, such as the users, reviews and stores arrays. Some tests change server state first,
 * or stop the server, to drive a branch such as a refused save or a pull with no answer.
 */
package net.elnofen.communityclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.elnofen.communityclient.TestSupport.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import net.elnofen.communityclient.Bean.MyInfo;
import net.elnofen.communityclient.activity.BalanceActivity;
import net.elnofen.communityclient.activity.BonusActivity;
import net.elnofen.communityclient.activity.CollectActivity;
import net.elnofen.communityclient.activity.CommentListActivity;
import net.elnofen.communityclient.activity.HealthManageActivity;
import net.elnofen.communityclient.activity.HsOrderDetailActivity;
import net.elnofen.communityclient.activity.HsStoreActivity;
import net.elnofen.communityclient.activity.MealActivity;
import net.elnofen.communityclient.activity.MyInfoActivity;
import net.elnofen.communityclient.activity.MyServiceActivity;
import net.elnofen.communityclient.activity.StoreActivity;
import net.elnofen.communityclient.activity.WebActivity;
import net.elnofen.communityclient.app.CommunityClientApplication;
import net.elnofen.communityclient.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The rows of the 我的 tab, each opened from MainActivity with user 1 logged in. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestSupport.freshServer();
        CommunityClientApplication.myInfo = new MyInfo();
        TestSupport.logIn(new Intent(), "13800000000", "123456");
        main = TestSupport.openMainTab(2);
        TextView balance = main.findViewById(R.id.tv_balance);
        // The balance text appears only after the tab's profile load, so each test starts with the
        // user's data shown.
        TestSupport.waitFor(() -> balance.getText().toString().equals("余额￥100.00"));
    }

    /** Clicks a row of the 我的 tab and opens the screen it starts. */
    private <T extends Activity> T open(int rowId, Class<T> cls) {
        main.findViewById(rowId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails at once if the row starts a screen other than the one expected, before that screen
        // is built.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static JsonObject user(StubServer server, int id) {
        // Indexes the users array by id minus one, so it relies on the seeded users being stored
        // in id order from 1.
        return server.array("users").get(id - 1).getAsJsonObject();
    }

    private static String sp(String key) {
        // Reads the app's "sp" preferences, returning "" for a key that was never written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp", Context.MODE_PRIVATE).getString(key, "");
    }

    /** Clicks the view, waits for the option picker it shows, picks the option at index and confirms. */
    private static void pick(View row, int index) {
        // The number of dialogs shown so far is recorded, so the wait below ends only once the
        // click has opened a new picker.
        int shown = ShadowDialog.getShownDialogs().size();
        row.performClick();
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        picker.setValue(index);
        dialog.findViewById(android.R.id.button1).performClick();
    }

    private static <V> V find(View view, Class<V> type) {
        // Depth-first search returning the first view of the given type, or null when none is
        // found.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first child of a part (content or right menu) of a SwipeRecyclerView row. */
    private static View swipePart(View row, int partId) {
        // Index 0 is the first child of that part, the view whose click is handled.
        return ((ViewGroup) row.findViewById(partId)).getChildAt(0);
    }

    @Test
    public void collectedStoresToggleEditOpenAStoreAndSwipeOneAway() {
        CollectActivity collect = open(R.id.rl_collect, CollectActivity.class);
        RecyclerView list = collect.findViewById(R.id.colletc_list);
        // The user starts with two collected stores.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        String rows = TestSupport.screenText(list);
        assertTrue(rows, rows.contains("老街坊家常菜") && rows.contains("安心家政服务中心"));

        TextView done = collect.findViewById(R.id.tv_done);
        done.performClick();
        assertEquals("完成", done.getText().toString());
        TestSupport.waitFor(() -> list.getChildAt(0).findViewById(R.id.cb_cancel).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, collect.findViewById(R.id.btn_cancel).getVisibility());
        done.performClick();
        assertEquals("编辑", done.getText().toString());
        TestSupport.waitFor(() -> list.getChildAt(0).findViewById(R.id.cb_cancel).getVisibility() == View.GONE);

        swipePart(list.getChildAt(1), com.yanzhenjie.recyclerview.x.R.id.swipe_content).performClick();
        assertEquals(HsStoreActivity.class.getName(), shadowOf(collect).getNextStartedActivity().getComponent().getClassName());
        // Opening a collected store saves its id as storeID in preferences before HsStoreActivity
        // starts.
        assertEquals("4", sp("storeID"));

        swipePart(list.getChildAt(0), com.yanzhenjie.recyclerview.x.R.id.swipe_right).performClick();
        // Swiping the first row's menu removes store 1 on the server and in the list, leaving only
        // store 4.
        TestSupport.waitFor(() -> "已取消收藏".equals(toast()) && list.getChildCount() == 1);
        assertTrue(TestSupport.screenText(list).contains("安心家政服务中心"));
        assertEquals("[4]", user(server, 1).get("collections").toString());
    }

    @Test
    public void collectedStoresTickedWhileEditingAreRemovedTogether() {
        CollectActivity collect = open(R.id.rl_collect, CollectActivity.class);
        RecyclerView list = collect.findViewById(R.id.colletc_list);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        collect.findViewById(R.id.tv_done).performClick();
        TestSupport.waitFor(() -> list.getChildAt(1).findViewById(R.id.cb_cancel).getVisibility() == View.VISIBLE);
        collect.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // With nothing ticked, 取消收藏 changes nothing; the wait gives any request time to reach the
        // server.
        assertEquals("[1,4]", user(server, 1).get("collections").toString());

        list.getChildAt(0).findViewById(R.id.cb_cancel).performClick();
        list.getChildAt(1).findViewById(R.id.cb_cancel).performClick();
        collect.findViewById(R.id.btn_cancel).performClick();
        // Ticking both rows removes both collections in one action, emptying the list.
        TestSupport.waitFor(() -> "[]".equals(user(server, 1).get("collections").toString())
                && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void myReviewsRefreshAndOpenTheStore() {
        CommentListActivity comments = open(R.id.rl_comment, CommentListActivity.class);
        RecyclerView list = comments.findViewById(R.id.comment_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        JsonArray reviews = server.array("reviews");
        for (int i = 0; i < reviews.size(); i++) {
            // Removes only the first review by user 1, so the refreshed list shrinks from three to
            // two.
            if (reviews.get(i).getAsJsonObject().get("userId").getAsInt() == 1) {
                reviews.remove(i);
                break;
            }
        }
        ((TwinklingRefreshLayout) comments.findViewById(R.id.refreshLayout)).startRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);

        TestSupport.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        String store = ((TextView) row.findViewById(R.id.tv_store_name)).getText().toString();
        row.findViewById(R.id.rl_store).performClick();
        Intent next = shadowOf(comments).getNextStartedActivity();
        String storeId = sp("storeID");
        // The stores array is indexed by id minus one. The screen opened depends on
        // server_type_id: 1 gives StoreActivity and any other value HsStoreActivity.
        JsonObject st = server.array("stores").get(Integer.parseInt(storeId) - 1).getAsJsonObject();
        assertEquals(st.get("store_name").getAsString(), store);
        Class<?> expected = st.get("server_type_id").getAsInt() == 1 ? StoreActivity.class : HsStoreActivity.class;
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("total_star") && next.hasExtra("mon_order_num"));
    }

    @Test
    public void myInfoSavesAChangedOrganAndAddressAndLoadsThemBack() {
        MyInfoActivity info = open(R.id.rl_my_info, MyInfoActivity.class);
        TestSupport.waitFor(() -> text(info, R.id.tv_organ).equals("朝阳区颐养营养服务中心"));
        assertEquals("张建国", text(info, R.id.ed_name));
        assertEquals("建外街道", text(info, R.id.tv_town_s));

        pick(info.findViewById(R.id.rl_sex), 1);
        pick(info.findViewById(R.id.rl_local), 1);
        // Choosing another district clears the organ, which then has to be picked again from that
        // district's list.
        assertEquals("", text(info, R.id.tv_organ));
        pick(info.findViewById(R.id.rl_organ), 0);
        assertEquals("海淀区银龄膳食服务站", text(info, R.id.tv_organ));
        pick(info.findViewById(R.id.rl_province_s), 1);
        pick(info.findViewById(R.id.rl_city_s), 0);
        // Province, city, district and town are picked in order, because each list depends on the
        // one before it.
        pick(info.findViewById(R.id.rl_local_s), 1);
        pick(info.findViewById(R.id.rl_town_s), 1);
        ((EditText) info.findViewById(R.id.ed_address)).setText("中山西路1号");
        info.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(info::isFinishing);
        assertEquals("保存成功", toast());

        MyInfoActivity again = open(R.id.rl_my_info, MyInfoActivity.class);
        TestSupport.waitFor(() -> text(again, R.id.tv_organ).equals("海淀区银龄膳食服务站"));
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("海淀区", text(again, R.id.tv_local));
        assertEquals("河北省 石家庄市 桥西区 中山路街道 中山西路1号", text(again, R.id.tv_province_s) + " " + text(again, R.id.tv_city_s)
                + " " + text(again, R.id.tv_local_s) + " " + text(again, R.id.tv_town_s) + " " + text(again, R.id.ed_address));
        // The user's area_id follows the new district, going from 110105 to 110108 on the server.
        assertEquals("110108", user(server, 1).get("area_id").getAsString());
    }

    @Test
    public void myInfoShowsTheServersRefusals() {
        MyInfoActivity info = open(R.id.rl_my_info, MyInfoActivity.class);
        TestSupport.waitFor(() -> text(info, R.id.tv_town_s).equals("建外街道"));
        pick(info.findViewById(R.id.rl_province_s), 2);
        // A new province clears the town, and the district picker then refuses to open until a
        // city is chosen.
        assertEquals("", text(info, R.id.tv_town_s));
        info.findViewById(R.id.rl_local_s).performClick();
        TestSupport.waitFor(() -> "请先选择城市".equals(toast()));

        ((EditText) info.findViewById(R.id.ed_number)).setText("12345");
        info.findViewById(R.id.btn_pay).performClick();
        // A five-digit ID number is refused, the screen stays open, and area_id keeps its old
        // value.
        TestSupport.waitFor(() -> "身份证号格式不正确".equals(toast()));
        assertFalse(info.isFinishing());
        assertEquals("110105", user(server, 1).get("area_id").getAsString());
    }

    @Test
    public void collectedStoresEditTapBeforeAnyListIsIgnored() {
        // With the server stopped the list never loads, so the 编辑 tap must leave the label and
        // hide the delete button.
        server.stop();
        CollectActivity collect = open(R.id.rl_collect, CollectActivity.class);
        TextView done = collect.findViewById(R.id.tv_done);
        done.performClick();
        assertEquals("编辑", done.getText().toString());
        assertEquals(View.GONE, collect.findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void myReviewsPullsWithoutAnAnswerLeaveNoStaleRowsAndDoNotCrash() {
        CommentListActivity comments = open(R.id.rl_comment, CommentListActivity.class);
        RecyclerView list = comments.findViewById(R.id.comment_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        server.stop();
        ((TwinklingRefreshLayout) comments.findViewById(R.id.refreshLayout)).startRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Twenty more 50 ms steps let any delayed callbacks run, so a late answer could not
        // restore rows before the check.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(0, list.getChildCount());

        CommentListActivity offline = open(R.id.rl_comment, CommentListActivity.class);
        ((TwinklingRefreshLayout) offline.findViewById(R.id.refreshLayout)).startLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ((RecyclerView) offline.findViewById(R.id.comment_list)).getChildCount());
    }

    @Test
    public void myReviewsReusedRowShowsOnlyItsOwnStarsPicturesAndReply() {
        JsonObject plain = StubServer.find(server.array("reviews"), "id", "4");
        JsonObject rich = StubServer.find(server.array("reviews"), "id", "6");
        // Review 4 gets 2 stars and review 6 a reply. A copy of review 6 without its third image
        // or reply is added, giving four reviews with different stars, images and replies.
        plain.addProperty("customTotalStar", 2);
        rich.addProperty("reply", "谢谢惠顾");
        JsonObject two = rich.deepCopy();
        two.addProperty("id", 906);
        two.remove("image3Path");
        two.remove("reply");
        two.addProperty("feedTime", "2025-05-01 08:00:00");
        server.array("reviews").add(two);
        CommentListActivity comments = open(R.id.rl_comment, CommentListActivity.class);
        RecyclerView list = comments.findViewById(R.id.comment_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);

        // Views reused across positions must show only the bound review's stars, pictures and
        // reply, not those of the review shown before.
        View row = TestSupport.rebound(list, 2, 0);
        assertEquals(2, TestSupport.stars(row));
        assertEquals(View.GONE, row.findViewById(R.id.rl_img).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_reply).getVisibility());
        row = TestSupport.rebound(list, 2, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_main).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ll_images).getVisibility());
        assertEquals(View.GONE, TestSupport.rebound(list, 2, 3).findViewById(R.id.img2).getVisibility());
    }

    @Test
    public void myInfoOfAUserWithoutAnOrganShowsSexIdNumberAndAddress() {
        // Organ id 0 means no organ; the other profile fields must still load.
        user(server, 1).addProperty("organ_id", 0);
        MyInfoActivity info = open(R.id.rl_my_info, MyInfoActivity.class);
        TestSupport.waitFor(() -> text(info, R.id.ed_number).equals("110105195203150012"));
        assertEquals("建外街道", text(info, R.id.tv_town_s));
        assertEquals("男", text(info, R.id.tv_sex));
        assertEquals("", text(info, R.id.tv_organ));
    }

    @Test
    public void aRechargeGoesThroughAlipayAndStaysUnpaid() {
        BalanceActivity balance = open(R.id.rl_balance, BalanceActivity.class);
        assertEquals("￥100.00", text(balance, R.id.tv_balance));
        EditText amount = balance.findViewById(R.id.ed_amount);
        balance.findViewById(R.id.btn_recharge).performClick();
        // Recharging with an empty amount is refused before any payment starts.
        TestSupport.waitFor(() -> "请输入正确的充值金额".equals(toast()));
        user(server, 1).addProperty("wallet", 120.0);
        amount.setText("50.5");
        balance.findViewById(R.id.btn_recharge).performClick();
        // A recharge of 50.5 ends unpaid, and the balance is re-read from the server, where it was
        // set to 120.0, so the amount was not added.
        TestSupport.waitFor(() -> "充值未支付".equals(toast()) && text(balance, R.id.tv_balance).equals("￥120.00"));
        assertEquals(120.0, user(server, 1).get("wallet").getAsDouble(), 0.001);
    }

    @Test
    public void pointsShowTheUsersPointsAndGold() {
        BonusActivity bonus = open(R.id.rl_bonus, BonusActivity.class);
        TestSupport.waitFor(() -> text(bonus, R.id.tv_points).equals("320"));
        assertEquals("12", text(bonus, R.id.tv_gold));
    }

    @Test
    public void healthManagementShowsTheOrganAndAddsAMealPartner() {
        HealthManageActivity health = open(R.id.rl_health_manage, HealthManageActivity.class);
        ViewGroup users = health.findViewById(R.id.ll_users);
        TestSupport.waitFor(() -> text(health, R.id.tv_organ_name).equals("朝阳区颐养营养服务中心") && users.getChildCount() == 1);
        assertEquals("010-65001234", text(health, R.id.tv_organ_phone));
        assertTrue(TestSupport.screenText(users).contains("张建华"));

        EditText name = health.findViewById(R.id.ed_name);
        EditText phone = health.findViewById(R.id.ed_phone);
        name.setText("王桂芳");
        phone.setText("13900000000");
        health.findViewById(R.id.btn_add).performClick();
        // A partner is added only when the name matches the phone's account; 王桂芳 does not match
        // 13900000000 and 李秀兰 does.
        TestSupport.waitFor(() -> "姓名与手机号不符".equals(toast()));
        name.setText("李秀兰");
        health.findViewById(R.id.btn_add).performClick();
        TestSupport.waitFor(() -> users.getChildCount() == 2);
        assertEquals("添加成功", toast());
        assertTrue(TestSupport.screenText(users).contains("李秀兰    13900000000"));
    }

    @Test
    public void mealsListTheOrgansMeals() {
        MealActivity meals = open(R.id.rl_meal, MealActivity.class);
        RecyclerView list = meals.findViewById(R.id.meal_list);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        String rows = TestSupport.screenText(list);
        assertTrue(rows, rows.contains("低盐营养午餐") && rows.contains("月售68") && rows.contains("¥22.00") && rows.contains("控糖晚餐"));
    }

    @Test
    public void myServiceListsTheHousekeepingOrdersAndOpensOne() throws Exception {
        MyServiceActivity service = open(R.id.rl_service, MyServiceActivity.class);
        RecyclerView list = service.findViewById(R.id.service_list);
        // The service list holds nine housekeeping orders, and rows are laid out only after the
        // adapter is filled.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(service).getNextStartedActivity();
        assertEquals(HsOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives its order as a JSON string extra named Object.
        assertEquals("2001", new JSONObject(next.getStringExtra("Object")).getString("orderId"));
    }

    @Test
    public void webPagesShowTheTitleAndTheUrl() {
        TextView icp = main.findViewById(R.id.tv_icp);
        ((Spanned) icp.getText()).getSpans(0, icp.length(), ClickableSpan.class)[0].onClick(icp);
        Intent next = shadowOf(main).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals("ICP/IP地址/域名信息备案管理系统", text(web, R.id.tv_title));
        assertEquals("https://beian.miit.gov.cn", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        TextView agreements = main.findViewById(R.id.tv_text);
        ((Spanned) agreements.getText()).getSpans(0, 10, ClickableSpan.class)[0].onClick(agreements);
        WebActivity protocol = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf((WebView) protocol.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/user/protocol.html"));
    }
}
