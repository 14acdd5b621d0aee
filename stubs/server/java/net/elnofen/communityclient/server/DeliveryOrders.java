// Backend stand-in (stubs/server): part of the small replacement server for the app's backend, which cannot be had here.
package net.elnofen.communityclient.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static net.elnofen.communityclient.server.StubServer.Reply;
import static net.elnofen.communityclient.server.StubServer.Req;
import static net.elnofen.communityclient.server.StubServer.filter;
import static net.elnofen.communityclient.server.StubServer.find;
import static net.elnofen.communityclient.server.StubServer.money;
import static net.elnofen.communityclient.server.StubServer.num;
import static net.elnofen.communityclient.server.StubServer.str;

/**
 * Delivery addresses, checkout, wallet payment and delivery orders: list, detail, cancel, refund,
 * evaluate. Order states: 1 待付款, 2 待接单, 3 已接单, 4 待配送, 5 配送中, 11 待自取,
 * 6 待评价, 7 已完成, 8 退款中, 9 已退款, 10 已取消.
 */
public class DeliveryOrders {

    static final String WEBSITE = "/sh/customer/";

    static void register(StubServer s) {
        s.route(WEBSITE + "address", r -> address(s, r));
        s.route("/sh/user/deliveryPrice", r -> deliveryPrice(s, r));
        s.route(WEBSITE + "orderPlace", r -> orderPlace(s, r));
        s.route(WEBSITE + "pay", r -> pay(s, r));
        s.route(WEBSITE + "Payment", r -> payment(s, r));
        s.route(WEBSITE + "CheckPayment", r -> checkPayment(s, r));
        s.route(WEBSITE + "OrderList", r -> orderList(s, r));
        s.route(WEBSITE + "orderDetails", r -> orderDetails(s, r));
        s.route(WEBSITE + "orderCancel", r -> orderCancel(s, r));
        s.route(WEBSITE + "refund", r -> refund(s, r));
        s.prefix(WEBSITE + "appraiseInfo/", r -> appraiseInfo(s, r));
        s.route(WEBSITE + "OrderAppraise", r -> orderAppraise(s, r));
    }

    // ---------------------------------------------------------------- shared with Housekeeping

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String today() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    }

    /** One numbering for delivery and housekeeping orders, so an orderId names one order. */
    static long nextOrderId(StubServer s) {
        long max = 1000;
        for (String key : new String[]{"orders", "hsOrders"}) {
            for (JsonElement e : s.array(key)) max = Math.max(max, (long) num(e.getAsJsonObject(), "orderId"));
        }
        return max + 1;
    }

    static int nextId(StubServer s, String key) {
        int max = 0;
        for (JsonElement e : s.array(key)) max = Math.max(max, (int) num(e.getAsJsonObject(), "id"));
        return max + 1;
    }

    static String format2(double v) {
        return String.format("%.2f", money(v));
    }

    /** Takes the amount from the user's wallet; false when the balance is too small. */
    static boolean charge(JsonObject user, double amount) {
        double wallet = money(num(user, "wallet"));
        if (wallet + 1e-9 < money(amount)) return false;
        user.addProperty("wallet", money(wallet - amount));
        return true;
    }

    /** Newest first: createTime, then orderId. */
    static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject o) -> str(o, "createTime"))
            .thenComparingDouble(o -> num(o, "orderId")).reversed();

    static Set<Integer> states(Req r) {
        Set<Integer> out = new LinkedHashSet<>();
        for (String p : r.param("state", "").split(",")) {
            try {
                out.add(Integer.parseInt(p.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    /** The path id of a prefix route, else the named parameter. */
    static String pathOrParam(Req r, String name) {
        String id = r.rest.replaceAll("^/+|/+$", "");
        return id.isEmpty() ? r.param(name) : id;
    }

    /** Keeps the uploaded image1..3 as image1Path.. in the order given. */
    static void putImages(Req r, JsonObject review) {
        int n = 0;
        for (int i = 1; i <= 3; i++) {
            String f = r.files.get("image" + i);
            if (f != null) review.addProperty("image" + (++n) + "Path", f);
        }
    }

    static int star(Req r, String key) {
        return Math.max(0, Math.min(5, r.intParam(key, 0)));
    }

    // ---------------------------------------------------------------- addresses

    static JsonObject addressJson(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", (int) num(a, "id"));
        o.addProperty("name", str(a, "name"));
        o.addProperty("phone", str(a, "phone"));
        o.addProperty("address", str(a, "address"));
        o.addProperty("isDefault", (int) num(a, "isDefault"));
        return o;
    }

    /** GET: the user's addresses, the default first. POST: name, phone, address, isDefault (0/1). */
    static Reply address(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        List<JsonObject> mine = filter(s.array("addresses"), "userId", str(r.user, "id"));
        if (!"POST".equals(r.method)) {
            mine.sort(Comparator.comparingDouble((JsonObject a) -> -num(a, "isDefault")));
            JsonArray list = new JsonArray();
            for (JsonObject a : mine) list.add(addressJson(a));
            return Reply.ok(list);
        }
        String name = r.param("name", "").trim();
        String phone = r.param("phone", "").trim();
        String address = r.param("address", "").trim();
        if (name.isEmpty()) return Reply.fail(400, "请填写收货人");
        if (!phone.matches("1\\d{10}")) return Reply.fail(400, "请填写正确的手机号");
        if (address.isEmpty()) return Reply.fail(400, "请填写详细地址");
        String d = r.param("isDefault", "0").trim();
        boolean isDefault = mine.isEmpty() || "1".equals(d) || "true".equalsIgnoreCase(d);
        if (isDefault) for (JsonObject a : mine) a.addProperty("isDefault", 0);
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId(s, "addresses"));
        a.addProperty("userId", (int) num(r.user, "id"));
        a.addProperty("name", name);
        a.addProperty("phone", phone);
        a.addProperty("address", address);
        a.addProperty("isDefault", isDefault ? 1 : 0);
        s.array("addresses").add(a);
        return Reply.ok("添加成功", addressJson(a));
    }

    // ---------------------------------------------------------------- delivery fee

    private static final Pattern DISTRICT = Pattern.compile("(?:^|[省市])([^省市区县]{1,6}?[区县])");

    static String district(String address) {
        if (address == null) return null;
        Matcher m = DISTRICT.matcher(address);
        return m.find() ? m.group(1) : null;
    }

    /** The store's base fee, plus 1 within its district, plus 3 to another district. */
    static double fee(JsonObject store, String addressTo) {
        String from = district(str(store, "address"));
        String to = district(addressTo);
        double extra = from != null && from.equals(to) ? 1.0 : 3.0;
        return money(num(store, "delivery_price") + extra);
    }

    static Reply deliveryPrice(StubServer s, Req r) {
        JsonObject store = Delivery.store(s, r.param("storeId"));
        if (store == null) return Reply.fail(400, "店铺不存在");
        String to = r.param("addressTo", "").trim();
        if (to.isEmpty()) return Reply.fail(400, "请选择收货地址");
        return Reply.ok(new com.google.gson.JsonPrimitive(fee(store, to)));
    }

    // ---------------------------------------------------------------- place and pay

    /** PreOrderActivity's body; goods priced from the seed, fee from the address, state 1. */
    static Reply orderPlace(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject b = r.body();
        JsonObject store = Delivery.store(s, str(b, "storeId"));
        if (store == null) return Reply.fail(400, "店铺不存在");
        JsonElement gl = b.get("goodList");
        JsonArray items;
        try {
            items = gl == null || gl.isJsonNull() ? new JsonArray()
                    : gl.isJsonArray() ? gl.getAsJsonArray() : JsonParser.parseString(gl.getAsString()).getAsJsonArray();
        } catch (Exception e) {
            return Reply.fail(400, "商品信息有误");
        }
        if (items.size() == 0) return Reply.fail(400, "请选择商品");
        String appoint = str(b, "appointTime");
        if (appoint == null || appoint.trim().isEmpty()) return Reply.fail(400, "请选择预约时间");
        try {
            LocalDateTime.parse(appoint.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]"));
        } catch (Exception e) {
            return Reply.fail(400, "预约时间格式有误");
        }
        boolean self = num(b, "only") == 1;
        String address = str(b, "receivingAddress");
        if (address == null || address.trim().isEmpty()) return Reply.fail(400, "请选择地址");

        JsonArray goods = new JsonArray();
        double goodsPrice = 0;
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            JsonObject g = find(s.array("goods"), "CommodityId", str(it, "productId"));
            if (g == null || !g.has("Price") || !str(g, "StoreId").equals(str(store, "id"))) {
                return Reply.fail(400, "商品不存在: " + str(it, "productId"));
            }
            int n = (int) num(it, "number");
            if (n < 1) return Reply.fail(400, "商品数量有误");
            JsonObject o = new JsonObject();
            o.addProperty("productId", (long) num(g, "CommodityId"));
            o.addProperty("name", str(g, "Name"));
            o.addProperty("imageUrl", str(g, "HeadImage"));
            o.addProperty("number", n);
            o.addProperty("price", num(g, "Price"));
            goods.add(o);
            goodsPrice += n * num(g, "Price");
        }
        double deliveryPrice = self ? 0 : fee(store, address);
        double total = money(goodsPrice + deliveryPrice);

        long id = nextOrderId(s);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", String.valueOf(id));
        o.addProperty("orderNo", "PS" + today() + String.format("%04d", id % 10000));
        o.addProperty("userId", (int) num(r.user, "id"));
        o.addProperty("storeId", (int) num(store, "id"));
        o.addProperty("state", 1);
        o.addProperty("only", self ? 1 : 0);
        o.add("goodList", goods);
        o.addProperty("goodsPrice", money(goodsPrice));
        o.addProperty("deliveryPrice", deliveryPrice);
        o.addProperty("totalPrice", total);
        o.addProperty("actualPayPrice", total);
        o.addProperty("appointTime", appoint.trim());
        o.addProperty("createTime", now());
        String name = str(b, "deliveryName");
        o.addProperty("deliveryName", name == null ? str(r.user, "elderly_name") : name);
        String phone = str(b, "deliveryPhone");
        o.addProperty("deliveryPhone", phone == null ? str(r.user, "telephone") : phone);
        o.addProperty("receivingAddress", address.trim());
        o.addProperty("remark", str(b, "remark") == null ? "" : str(b, "remark"));
        s.array("orders").add(o);

        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(id));
        data.addProperty("orderId", String.valueOf(id));
        data.addProperty("orderNo", str(o, "orderNo"));
        data.addProperty("storeName", str(store, "store_name"));
        data.addProperty("goodsPrice", format2(goodsPrice));
        data.addProperty("deliveryPrice", format2(deliveryPrice));
        data.addProperty("totalPrice", format2(total));
        data.addProperty("actualPayPrice", format2(total));
        return Reply.ok("下单成功", data);
    }

    static JsonObject myOrder(StubServer s, Req r, String orderId) {
        JsonObject o = find(s.array("orders"), "orderId", orderId);
        return o != null && str(o, "userId").equals(str(r.user, "id")) ? o : null;
    }

    /** Wallet payment of an unpaid delivery order: orderId. */
    static Reply pay(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = myOrder(s, r, r.param("orderId"));
        if (o == null) return Reply.fail(400, "订单不存在");
        if (num(o, "state") != 1) return Reply.fail(400, "订单已支付或已取消");
        double amount = num(o, "actualPayPrice");
        if (!charge(r.user, amount)) return Reply.fail(400, "余额不足");
        o.addProperty("state", 2);
        o.addProperty("payTime", now());
        o.addProperty("payType", "balance");
        return Reply.ok("支付成功", payResult(o, amount, r.user));
    }

    static JsonObject payResult(JsonObject o, double amount, JsonObject user) {
        JsonObject d = new JsonObject();
        d.addProperty("orderId", str(o, "orderId"));
        d.addProperty("payPrice", format2(amount));
        d.addProperty("wallet", money(num(user, "wallet")));
        d.addProperty("state", (int) num(o, "state"));
        return d;
    }

    /** orderId, type distribution | housekeep | damage → the Alipay order string of the unpaid amount. */
    static Reply payment(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        String type = r.param("type", "distribution");
        boolean hs = "housekeep".equals(type) || "damage".equals(type);
        JsonObject o = hs ? Housekeeping.myOrder(s, r, r.param("orderId")) : myOrder(s, r, r.param("orderId"));
        if (o == null) return Reply.fail(400, "订单不存在");
        int unpaid = "damage".equals(type) ? 4 : hs ? 6 : 1;
        if (num(o, "state") != unpaid) return Reply.fail(400, "该订单当前不可支付");
        double amount = num(o, "damage".equals(type) ? "damage_price" : hs ? "act_pay_price" : "actualPayPrice");
        return Reply.ok(alipayOrder(str(o, "orderId"), amount, type));
    }

    /** The order string the app hands to Alipay's PayTask. */
    static JsonPrimitive alipayOrder(String tradeNo, double amount, String subject) {
        // The string carries out_trade_no, total_amount and subject as plain top-level fields and
        // has no sign or sign_type, unlike a real Alipay app-pay order string, which puts those
        // business fields inside a biz_content JSON parameter and carries a signature with its
        // sign_type.
        return new JsonPrimitive("app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8"
                + "&out_trade_no=" + tradeNo + "&total_amount=" + format2(amount) + "&subject=" + subject);
    }

    /** orderId, optional type distribution | housekeep | damage → {orderId, paid, state}. */
    static Reply checkPayment(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        String id = r.param("orderId");
        String type = r.param("type", "");
        JsonObject o = "housekeep".equals(type) || "damage".equals(type) ? null : myOrder(s, r, id);
        boolean paid;
        if (o != null) {
            paid = o.has("payTime");
        } else {
            o = Housekeeping.myOrder(s, r, id);
            if (o == null) return Reply.fail(400, "订单不存在");
            paid = "damage".equals(type) ? o.has("damagePayTime") : o.has("payTime");
        }
        JsonObject d = new JsonObject();
        d.addProperty("orderId", id);
        d.addProperty("paid", paid);
        d.addProperty("state", (int) num(o, "state"));
        return Reply.ok(paid ? "已支付" : "未支付", d);
    }

    // ---------------------------------------------------------------- orders

    static JsonObject listRow(StubServer s, JsonObject o) {
        JsonObject st = Delivery.store(s, str(o, "storeId"));
        JsonObject d = new JsonObject();
        d.addProperty("orderId", str(o, "orderId"));
        d.addProperty("orderNo", str(o, "orderNo"));
        d.addProperty("storeId", str(o, "storeId"));
        d.addProperty("store_name", st == null ? "" : str(st, "store_name"));
        d.addProperty("store_font_path", st == null ? "" : str(st, "store_font_path"));
        d.addProperty("only", (int) num(o, "only"));
        d.addProperty("state", (int) num(o, "state"));
        d.addProperty("actual_pay_price", money(num(o, "actualPayPrice")));
        d.addProperty("total_price", money(num(o, "totalPrice")));
        d.addProperty("delivery_price", money(num(o, "deliveryPrice")));
        d.addProperty("create_time", str(o, "createTime"));
        d.addProperty("appoint_time", str(o, "appointTime"));
        return d;
    }

    /** state: comma list (empty = all), pageNum, pageSize → {list, hasNextPage}, newest first. */
    static Reply orderList(StubServer s, Req r) {
        return ordersPage(s, r, "orders", o -> listRow(s, o));
    }

    /** The user's orders of that array in the states asked for, newest first, one page of rows. */
    static Reply ordersPage(StubServer s, Req r, String array, java.util.function.Function<JsonObject, JsonObject> row) {
        if (r.user == null) return Reply.needLogin();
        Set<Integer> states = states(r);
        List<JsonObject> mine = filter(s.array(array), "userId", str(r.user, "id"));
        mine.sort(NEWEST);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : mine) {
            if (states.isEmpty() || states.contains((int) num(o, "state"))) rows.add(row.apply(o));
        }
        return Reply.ok(StubServer.page(rows, r.intParam("pageNum", 1), r.intParam("pageSize", 10)));
    }

    static Reply orderDetails(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = myOrder(s, r, r.param("orderId"));
        if (o == null) return Reply.fail(400, "订单不存在");
        JsonObject st = Delivery.store(s, str(o, "storeId"));
        JsonObject d = listRow(s, o);
        JsonArray goods = Delivery.goodList(o);
        double goodsPrice = 0;
        for (JsonElement e : goods) goodsPrice += num(e.getAsJsonObject(), "number") * num(e.getAsJsonObject(), "price");
        d.add("goodList", goods);
        d.addProperty("goodsPrice", money(goodsPrice));
        d.addProperty("deliveryPrice", money(num(o, "deliveryPrice")));
        d.addProperty("totalPrice", money(num(o, "totalPrice")));
        d.addProperty("actualPayPrice", money(num(o, "actualPayPrice")));
        d.addProperty("store_address", st == null ? "" : str(st, "address"));
        d.addProperty("store_phone", st == null ? "" : str(st, "phone"));
        d.addProperty("order_phone", st == null ? "" : str(st, "order_phone"));
        for (String k : new String[]{"deliveryName", "deliveryPhone", "receivingAddress", "remark", "appointTime",
                "createTime", "payTime", "riderName", "riderPhone", "riderEndTime", "refundReason"}) {
            d.addProperty(k, str(o, k) == null ? "" : str(o, k));
        }
        return Reply.ok(d);
    }

    /** Unpaid (state 1) → 10 已取消: orderId. */
    static Reply orderCancel(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = myOrder(s, r, r.param("orderId"));
        if (o == null) return Reply.fail(400, "订单不存在");
        if (num(o, "state") != 1) return Reply.fail(400, "订单已支付,请申请退款");
        o.addProperty("state", 10);
        o.addProperty("cancelTime", now());
        return Reply.ok("订单已取消", listRow(s, o));
    }

    /** RefundActivity's body {content, psOrderId}: a paid order (2–6, 11) → 8 退款中. */
    static Reply refund(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = myOrder(s, r, r.param("psOrderId", r.param("orderId")));
        if (o == null) return Reply.fail(400, "订单不存在");
        String content = r.param("content", "").trim();
        int state = (int) num(o, "state");
        if (state == 8) return Reply.fail(400, "已申请退款,请等待商家审核");
        if (state == 1) return Reply.fail(400, "订单未支付,可直接取消");
        if (!(state >= 2 && state <= 6) && state != 11) return Reply.fail(400, "当前订单状态不可申请退款");
        if (content.isEmpty()) return Reply.fail(400, "请填写退款原因");
        o.addProperty("state", 8);
        o.addProperty("refundReason", content);
        o.addProperty("refundTime", now());
        return Reply.ok("退款申请成功", listRow(s, o));
    }

    // ---------------------------------------------------------------- evaluate

    /** "/"+orderId → {riderName, riderEndTime, good_list (JSON text of [{productId, name, imageUrl}])}. */
    static Reply appraiseInfo(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = myOrder(s, r, pathOrParam(r, "orderId"));
        if (o == null) return Reply.fail(400, "订单不存在");
        JsonObject st = Delivery.store(s, str(o, "storeId"));
        JsonArray list = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement e : Delivery.goodList(o)) {
            JsonObject g = e.getAsJsonObject();
            if (!seen.add(str(g, "productId"))) continue;
            JsonObject it = new JsonObject();
            it.addProperty("productId", (long) num(g, "productId"));
            it.addProperty("name", str(g, "name"));
            it.addProperty("imageUrl", str(g, "imageUrl"));
            list.add(it);
        }
        JsonObject d = new JsonObject();
        d.addProperty("orderId", str(o, "orderId"));
        d.addProperty("state", (int) num(o, "state"));
        d.addProperty("only", (int) num(o, "only"));
        d.addProperty("store_name", st == null ? "" : str(st, "store_name"));
        d.addProperty("store_font_path", st == null ? "" : str(st, "store_font_path"));
        if (num(o, "only") != 1) {
            d.addProperty("riderName", str(o, "riderName") == null ? "配送员" : str(o, "riderName"));
            d.addProperty("riderEndTime", str(o, "riderEndTime") == null ? "" : str(o, "riderEndTime"));
        }
        d.addProperty("good_list", list.toString());
        return Reply.ok(d);
    }

    /** EvaluateActivity's multipart: a state-6 order → a review of the store, order → 7. */
    static Reply orderAppraise(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = myOrder(s, r, r.param("psOrderId"));
        if (o == null) return Reply.fail(400, "订单不存在");
        if (num(o, "state") != 6) return Reply.fail(400, "该订单当前不可评价");
        String content = r.param("content", "").trim();
        if (content.isEmpty()) return Reply.fail(400, "请填写评价信息");
        int total = star(r, "totalStar");
        if (total < 1) return Reply.fail(400, "请给商家打分");
        List<String> ids = split(r.param("goodListId", ""));
        List<String> stars = split(r.param("goodStarList", ""));
        Set<String> inOrder = new LinkedHashSet<>();
        for (JsonElement e : Delivery.goodList(o)) inOrder.add(str(e.getAsJsonObject(), "productId"));
        JsonArray goods = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            if (!inOrder.contains(ids.get(i))) return Reply.fail(400, "商品不在订单中: " + ids.get(i));
            JsonObject g = new JsonObject();
            g.addProperty("productId", Long.parseLong(ids.get(i)));
            g.addProperty("good", i < stars.size() && "0".equals(stars.get(i)) ? 0 : 1);
            goods.add(g);
        }
        JsonObject rv = new JsonObject();
        rv.addProperty("id", nextId(s, "reviews"));
        rv.addProperty("type", 1);
        rv.addProperty("storeId", (int) num(o, "storeId"));
        rv.addProperty("userId", (int) num(r.user, "id"));
        rv.addProperty("orderId", str(o, "orderId"));
        rv.addProperty("orderNo", str(o, "orderNo"));
        rv.addProperty("customTotalStar", total);
        rv.addProperty("tasteStar", star(r, "tasteStar"));
        rv.addProperty("productStar", star(r, "productStar"));
        rv.addProperty("riderStar", star(r, "riderStar"));
        rv.addProperty("riderContent", r.param("riderContent", "").trim());
        rv.addProperty("content", content);
        putImages(r, rv);
        rv.addProperty("feedTime", now());
        rv.add("goods", goods);
        s.array("reviews").add(rv);
        o.addProperty("state", 7);
        o.addProperty("appraiseTime", str(rv, "feedTime"));
        JsonObject d = new JsonObject();
        d.addProperty("id", (int) num(rv, "id"));
        d.addProperty("orderId", str(o, "orderId"));
        return Reply.ok("评价成功", d);
    }

    static List<String> split(String text) {
        List<String> out = new ArrayList<>();
        for (String p : Arrays.asList(text.split(","))) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }
}
