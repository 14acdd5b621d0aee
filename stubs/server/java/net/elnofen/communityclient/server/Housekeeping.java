// Backend stand-in (stubs/server): part of the small replacement server for the app's backend, which cannot be had here.
package net.elnofen.communityclient.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static net.elnofen.communityclient.server.StubServer.Reply;
import static net.elnofen.communityclient.server.StubServer.Req;
import static net.elnofen.communityclient.server.StubServer.filter;
import static net.elnofen.communityclient.server.StubServer.find;
import static net.elnofen.communityclient.server.StubServer.num;
import static net.elnofen.communityclient.server.StubServer.str;

/**
 * Housekeeping bookings and orders. States: 1 已预约, 2 商家已确认, 3 已派工, 4 确认定价,
 * 5 服务中, 6 待付款, 7 待评价, 8 已完成, 9 已取消, 10 已取消 (damage fee paid).
 */
public class Housekeeping {

    static final String WEBSITE = "/sh/customer/";

    static void register(StubServer s) {
        s.route("/sh/homeSys/order", r -> order(s, r));
        s.route(WEBSITE + "orderList", r -> orderList(s, r));
        s.prefix(WEBSITE + "JZorderCancel/", r -> cancel(s, r));
        s.prefix(WEBSITE + "QrPrice/", r -> qrPrice(s, r));
        s.route(WEBSITE + "Jpay", r -> jpay(s, r));
        s.route(WEBSITE + "damagePay", r -> damagePay(s, r));
        s.route(WEBSITE + "JZOrderAppraise", r -> appraise(s, r));
    }

    static JsonObject myOrder(StubServer s, Req r, String orderId) {
        JsonObject o = find(s.array("hsOrders"), "orderId", orderId);
        return o != null && str(o, "userId").equals(str(r.user, "id")) ? o : null;
    }

    static String orEmpty(String v) {
        return v == null ? "" : v;
    }

    /** A row as HsOrderListAdapter, HsOrderFragment and HsOrderDetailActivity read it (no nulls). */
    static JsonObject row(StubServer s, JsonObject o) {
        JsonObject st = Delivery.store(s, str(o, "storeId"));
        JsonObject g = find(s.array("goods"), "CommodityId", str(o, "productId"));
        JsonObject d = new JsonObject();
        d.addProperty("orderId", str(o, "orderId"));
        d.addProperty("workOrderNo", orEmpty(str(o, "workOrderNo")));
        d.addProperty("storeId", str(o, "storeId"));
        d.addProperty("store_name", st == null ? "" : orEmpty(str(st, "store_name")));
        d.addProperty("regist_path", st == null ? "" : orEmpty(str(st, "regist_path")));
        d.addProperty("order_phone", st == null ? "" : orEmpty(str(st, "order_phone")));
        d.addProperty("state", (int) num(o, "state"));
        d.addProperty("productId", (long) num(o, "productId"));
        d.addProperty("productName", g == null ? "" : orEmpty(str(g, "Name")));
        d.addProperty("img_path", g == null ? "" : orEmpty(str(g, "HeadImage")));
        for (String k : new String[]{"start_time", "around", "unit_price", "unit", "act_pay_price", "damage_price",
                "receiving_address", "remark", "worker"}) {
            d.addProperty(k, orEmpty(str(o, k)));
        }
        d.addProperty("create_time", orEmpty(str(o, "createTime")));
        return d;
    }

    /** Booking: productId, address, time (yyyy-MM-dd HH:mm), remark; optional around (default 1), name, phone. */
    static Reply order(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject g = find(s.array("goods"), "CommodityId", r.param("productId"));
        if (g == null || !g.has("UnitPrice")) return Reply.fail(400, "服务不存在");
        JsonObject st = Delivery.store(s, str(g, "StoreId"));
        String address = r.param("address", "").trim();
        if (address.isEmpty()) return Reply.fail(400, "请选择服务地址");
        String time = r.param("time", "").trim();
        if (time.isEmpty()) return Reply.fail(400, "请选择服务时间");
        try {
            if (time.length() > 16) time = time.substring(0, 16);
            LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        } catch (Exception e) {
            return Reply.fail(400, "服务时间格式有误");
        }
        int around = r.intParam("around", 1);
        if (around < 1) return Reply.fail(400, "服务数量有误");
        double unitPrice = num(g, "UnitPrice");

        long id = DeliveryOrders.nextOrderId(s);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", String.valueOf(id));
        o.addProperty("workOrderNo", "JZ" + DeliveryOrders.today() + String.format("%04d", id % 10000));
        o.addProperty("userId", (int) num(r.user, "id"));
        o.addProperty("storeId", (int) num(st, "id"));
        o.addProperty("productId", (long) num(g, "CommodityId"));
        o.addProperty("state", 1);
        o.addProperty("start_time", time);
        o.addProperty("around", String.valueOf(around));
        o.addProperty("unit_price", DeliveryOrders.format2(unitPrice));
        o.addProperty("unit", str(g, "unit"));
        o.addProperty("act_pay_price", DeliveryOrders.format2(unitPrice * around));
        o.addProperty("damage_price", "0.00");
        o.addProperty("receiving_address", address);
        o.addProperty("contactName", r.param("name", str(r.user, "elderly_name")));
        o.addProperty("contactPhone", r.param("phone", str(r.user, "telephone")));
        o.addProperty("remark", r.param("remark", "").trim());
        o.addProperty("createTime", DeliveryOrders.now());
        s.array("hsOrders").add(o);
        return Reply.ok("预约成功", row(s, o));
    }

    /** state: comma list (empty = all), pageNum, pageSize → {list, hasNextPage}, newest first. */
    static Reply orderList(StubServer s, Req r) {
        return DeliveryOrders.ordersPage(s, r, "hsOrders", o -> row(s, o));
    }

    /** + id: states 1–3 → 9; state 4 has to pay the damage fee (damagePay). */
    static Reply cancel(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = myOrder(s, r, DeliveryOrders.pathOrParam(r, "orderId"));
        if (o == null) return Reply.fail(400, "订单不存在");
        int state = (int) num(o, "state");
        if (state == 4) return Reply.fail(400, "服务已定价,取消需支付违约金" + str(o, "damage_price") + "元");
        if (state < 1 || state > 3) return Reply.fail(400, "当前订单状态不可取消");
        o.addProperty("state", 9);
        o.addProperty("cancelTime", DeliveryOrders.now());
        return Reply.ok("订单已取消", row(s, o));
    }

    /** + id: the price confirmed, state 4 → 6 待付款. */
    static Reply qrPrice(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = myOrder(s, r, DeliveryOrders.pathOrParam(r, "orderId"));
        if (o == null) return Reply.fail(400, "订单不存在");
        if (num(o, "state") != 4) return Reply.fail(400, "该订单当前无需确认价格");
        o.addProperty("state", 6);
        o.addProperty("confirmTime", DeliveryOrders.now());
        return Reply.ok("订单确认成功", row(s, o));
    }

    /** Wallet payment of a state-6 order: orderId → 7 待评价. */
    static Reply jpay(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = myOrder(s, r, r.param("orderId"));
        if (o == null) return Reply.fail(400, "订单不存在");
        if (num(o, "state") != 6) return Reply.fail(400, "该订单当前不可支付");
        double amount = num(o, "act_pay_price");
        if (!DeliveryOrders.charge(r.user, amount)) return Reply.fail(400, "余额不足");
        o.addProperty("state", 7);
        o.addProperty("payTime", DeliveryOrders.now());
        return Reply.ok("支付成功", DeliveryOrders.payResult(o, amount, r.user));
    }

    /** Damage fee for cancelling a state-4 order: orderId → wallet minus damage_price, state 10. */
    static Reply damagePay(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = myOrder(s, r, r.param("orderId"));
        if (o == null) return Reply.fail(400, "订单不存在");
        if (num(o, "state") != 4) return Reply.fail(400, "该订单当前无需支付违约金");
        double amount = num(o, "damage_price");
        if (!DeliveryOrders.charge(r.user, amount)) return Reply.fail(400, "余额不足");
        o.addProperty("state", 10);
        o.addProperty("damagePayTime", DeliveryOrders.now());
        o.addProperty("cancelTime", DeliveryOrders.now());
        return Reply.ok("支付成功,订单已取消", DeliveryOrders.payResult(o, amount, r.user));
    }

    /** HsEvaluateActivity's multipart: a state-7 order → a review of the store and service, order → 8. */
    static Reply appraise(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = myOrder(s, r, r.param("proviOrderId"));
        if (o == null) return Reply.fail(400, "订单不存在");
        if (num(o, "state") != 7) return Reply.fail(400, "该订单当前不可评价");
        int total = DeliveryOrders.star(r, "totalStar");
        if (total < 1) return Reply.fail(400, "请给商家打分");
        JsonObject good = new JsonObject();
        good.addProperty("productId", (long) num(o, "productId"));
        good.addProperty("good", total >= 3 ? 1 : 0);
        JsonArray goods = new JsonArray();
        goods.add(good);
        JsonObject rv = new JsonObject();
        rv.addProperty("id", DeliveryOrders.nextId(s, "reviews"));
        rv.addProperty("type", 2);
        rv.addProperty("storeId", (int) num(o, "storeId"));
        rv.addProperty("userId", (int) num(r.user, "id"));
        rv.addProperty("orderId", str(o, "orderId"));
        rv.addProperty("workOrderNo", str(o, "workOrderNo"));
        rv.addProperty("customTotalStar", total);
        rv.addProperty("tasteStar", DeliveryOrders.star(r, "tasteStar"));
        rv.addProperty("productStar", DeliveryOrders.star(r, "productStar"));
        rv.addProperty("content", r.param("content", "").trim());
        DeliveryOrders.putImages(r, rv);
        rv.addProperty("feedTime", DeliveryOrders.now());
        rv.add("goods", goods);
        s.array("reviews").add(rv);
        o.addProperty("state", 8);
        o.addProperty("appraiseTime", str(rv, "feedTime"));
        JsonObject d = new JsonObject();
        d.addProperty("id", (int) num(rv, "id"));
        d.addProperty("orderId", str(o, "orderId"));
        return Reply.ok("评价成功", d);
    }
}
