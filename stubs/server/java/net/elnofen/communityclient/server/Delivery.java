// Backend stand-in (stubs/server): part of the small replacement server for the app's backend, which cannot be had here.
package net.elnofen.communityclient.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static net.elnofen.communityclient.server.StubServer.Reply;
import static net.elnofen.communityclient.server.StubServer.Req;
import static net.elnofen.communityclient.server.StubServer.filter;
import static net.elnofen.communityclient.server.StubServer.find;
import static net.elnofen.communityclient.server.StubServer.money;
import static net.elnofen.communityclient.server.StubServer.num;
import static net.elnofen.communityclient.server.StubServer.round1;
import static net.elnofen.communityclient.server.StubServer.str;

/** Store search, store page, goods, reviews and collected stores. */
public class Delivery {

    static final String WEBSITE = "/sh/customer/";

    static void register(StubServer s) {
        s.route(WEBSITE + "homeStoreList", r -> storeList(s, r));
        s.route(WEBSITE + "storeInfo", r -> storeInfo(s, r));
        s.route(WEBSITE + "collectionStore", r -> collection(s, r));
        s.route(WEBSITE + "CommodityList", r -> goodsList(s, r, false));
        s.route(WEBSITE + "ProviderComm", r -> goodsList(s, r, true));
        s.route(WEBSITE + "CommodityDetails", r -> commodityDetails(s, r));
        s.route(WEBSITE + "CommodityAppraise", r -> commodityAppraise(s, r));
        s.route(WEBSITE + "ProviCommodityAppraise", r -> proviCommodityAppraise(s, r));
        s.route(WEBSITE + "storeAppraiseList", r -> storeAppraiseList(s, r));
        s.route(WEBSITE + "MyAppraiseList", r -> myAppraiseList(s, r));
    }

    // ---------------------------------------------------------------- computed figures

    public static JsonObject store(StubServer s, String id) {
        return find(s.array("stores"), "id", id);
    }

    static String storeIdParam(Req r) {
        String id = r.param("storeId");
        if (id == null) id = r.param("StoreId");
        if (id == null) id = r.param("id");
        return id;
    }

    public static List<JsonObject> storeReviews(StubServer s, String storeId) {
        return filter(s.array("reviews"), "storeId", storeId);
    }

    static double average(List<JsonObject> list, String key, double none) {
        if (list.isEmpty()) return none;
        double sum = 0;
        for (JsonObject o : list) sum += num(o, key);
        return round1(sum / list.size());
    }

    /** The store's score: the mean of its reviews' own stars. */
    public static double totalStar(StubServer s, String storeId) {
        return average(storeReviews(s, storeId), "customTotalStar", 5.0);
    }

    static boolean paidDelivery(JsonObject o) {
        int st = (int) num(o, "state");
        return st >= 2 && st <= 7;
    }

    static boolean paidHousekeeping(JsonObject o) {
        int st = (int) num(o, "state");
        return st >= 2 && st <= 8;
    }

    /** Base monthly orders of the seed plus the paid orders held now. */
    public static int monOrderNum(StubServer s, JsonObject store) {
        String id = str(store, "id");
        int n = (int) num(store, "mon_order_num");
        for (JsonObject o : filter(s.array("orders"), "storeId", id)) if (paidDelivery(o)) n++;
        for (JsonObject o : filter(s.array("hsOrders"), "storeId", id)) if (paidHousekeeping(o)) n++;
        return n;
    }

    /** Seed monthly sales plus the units in paid orders. */
    static int monthlySales(StubServer s, JsonObject g) {
        String id = str(g, "CommodityId");
        int n = (int) num(g, g.has("MonthlySales") ? "MonthlySales" : "monthly_sales");
        for (JsonElement e : s.array("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!paidDelivery(o) || !o.has("goodList")) continue;
            for (JsonElement it : goodList(o)) {
                if (id.equals(str(it.getAsJsonObject(), "productId"))) n += (int) num(it.getAsJsonObject(), "number");
            }
        }
        for (JsonObject o : filter(s.array("hsOrders"), "productId", id)) if (paidHousekeeping(o)) n++;
        return n;
    }

    /** An order's goodList, kept as an array or as the JSON text the app sends. */
    public static JsonArray goodList(JsonObject order) {
        JsonElement e = order.get("goodList");
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonArray()) return e.getAsJsonArray();
        return com.google.gson.JsonParser.parseString(e.getAsString()).getAsJsonArray();
    }

    /** Reviews that judged the product: {good, bad}. */
    static int[] goodBad(StubServer s, String productId) {
        int[] gb = new int[2];
        for (JsonObject rv : productReviews(s, productId, null)) {
            for (JsonElement e : rv.getAsJsonArray("goods")) {
                JsonObject g = e.getAsJsonObject();
                if (productId.equals(str(g, "productId"))) gb[num(g, "good") == 1 ? 0 : 1]++;
            }
        }
        return gb;
    }

    static List<JsonObject> productReviews(StubServer s, String productId, String storeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.array("reviews")) {
            JsonObject rv = e.getAsJsonObject();
            if (storeId != null && !storeId.isEmpty() && !storeId.equals(str(rv, "storeId"))) continue;
            if (!rv.has("goods")) continue;
            for (JsonElement g : rv.getAsJsonArray("goods")) {
                if (productId.equals(str(g.getAsJsonObject(), "productId"))) {
                    out.add(rv);
                    break;
                }
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "feedTime")).reversed());
        return out;
    }

    static boolean collected(JsonObject user, String storeId) {
        if (user == null || !user.has("collections")) return false;
        for (JsonElement e : user.getAsJsonArray("collections")) if (e.getAsString().equals(storeId)) return true;
        return false;
    }

    static double distanceKm(double lon1, double lat1, double lon2, double lat2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    static String mask(String phone) {
        return phone == null || phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    // ---------------------------------------------------------------- replies

    /** A store as StoreBean / STOREINFO: the seed fields plus computed score, orders, favourite, distance. */
    public static JsonObject storeJson(StubServer s, JsonObject st, JsonObject user, double lon, double lat) {
        JsonObject o = new JsonObject();
        String id = str(st, "id");
        o.addProperty("id", id);
        for (String k : new String[]{"store_name", "address", "phone", "order_phone", "start_time", "end_time",
                "store_font_path", "license_path", "food_health_path", "regist_path", "notice"}) {
            o.addProperty(k, str(st, k));
        }
        o.addProperty("server_type_id", (int) num(st, "server_type_id"));
        o.addProperty("delivery_price", money(num(st, "delivery_price")));
        o.addProperty("total_star", totalStar(s, id));
        o.addProperty("mon_order_num", monOrderNum(s, st));
        o.addProperty("isCollection", collected(user, id));
        if (lon != 0 || lat != 0) o.addProperty("distance", money(distanceKm(lon, lat, num(st, "lon"), num(st, "lat"))));
        return o;
    }

    static Reply storeList(StubServer s, Req r) {
        int category = r.intParam("category", 0);
        String content = r.param("content", "").trim();
        double lon = r.doubleParam("lon", 0), lat = r.doubleParam("lat", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.array("stores")) {
            JsonObject st = e.getAsJsonObject();
            if (category != 0 && num(st, "server_type_id") != category) continue;
            if (!content.isEmpty() && !str(st, "store_name").contains(content)) continue;
            out.add(storeJson(s, st, r.user, lon, lat));
        }
        if (lon != 0 || lat != 0) out.sort(Comparator.comparingDouble(o -> num(o, "distance")));
        return Reply.ok(StubServer.page(out, r.intParam("pageNum", 1), r.intParam("pageSize", 10)));
    }

    static Reply storeInfo(StubServer s, Req r) {
        JsonObject st = store(s, storeIdParam(r));
        if (st == null) return Reply.fail(400, "店铺不存在");
        return Reply.ok(storeJson(s, st, r.user, r.doubleParam("lon", 0), r.doubleParam("lat", 0)));
    }

    /** GET: the user's collected stores. POST: storeId, isCollection; answered as a quoted JSON string. */
    static Reply collection(StubServer s, Req r) {
        if (!"POST".equals(r.method)) {
            if (r.user == null) return Reply.needLogin();
            JsonArray list = new JsonArray();
            if (!r.user.has("collections")) r.user.add("collections", new JsonArray());
            for (JsonElement e : r.user.getAsJsonArray("collections")) {
                JsonObject st = store(s, e.getAsString());
                if (st == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("storeId", str(st, "id"));
                o.addProperty("storeName", str(st, "store_name"));
                o.addProperty("storeFontPath", str(st, "store_font_path"));
                o.addProperty("regist_path", str(st, "regist_path"));
                o.addProperty("address", str(st, "address"));
                o.addProperty("monOrderNum", monOrderNum(s, st));
                o.addProperty("totalStar", totalStar(s, str(st, "id")));
                o.addProperty("server_type_id", (int) num(st, "server_type_id"));
                list.add(o);
            }
            return Reply.ok(list);
        }
        if (r.user == null) return quoted(505, "请先登录");
        String storeId = storeIdParam(r);
        JsonObject st = store(s, storeId);
        if (st == null) return quoted(400, "店铺不存在");
        boolean on = "true".equalsIgnoreCase(r.param("isCollection", "").trim()) || "1".equals(r.param("isCollection"));
        if (!r.user.has("collections")) r.user.add("collections", new JsonArray());
        JsonArray cols = r.user.getAsJsonArray("collections");
        for (int i = cols.size() - 1; i >= 0; i--) if (cols.get(i).getAsString().equals(storeId)) cols.remove(i);
        if (on) cols.add(st.get("id"));
        return quoted(200, on ? "收藏成功" : "已取消收藏");
    }

    static Reply quoted(int code, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("ResultCode", code);
        o.addProperty("ResultValue", value);
        return Reply.json(new JsonPrimitive(o.toString()));
    }

    /** A store's goods (CommodityList: Price, MonthlySales) or services (ProviderComm: UnitPrice, unit, monthly_sales). */
    static Reply goodsList(StubServer s, Req r, boolean services) {
        JsonObject st = store(s, storeIdParam(r));
        if (st == null) return Reply.fail(400, "店铺不存在");
        JsonArray list = new JsonArray();
        for (JsonObject g : filter(s.array("goods"), "StoreId", str(st, "id"))) {
            if (!g.has(services ? "UnitPrice" : "Price")) continue;
            int[] gb = goodBad(s, str(g, "CommodityId"));
            JsonObject o = new JsonObject();
            o.addProperty("CommodityId", (long) num(g, "CommodityId"));
            o.addProperty("StoreId", str(g, "StoreId"));
            o.addProperty("Name", str(g, "Name"));
            o.addProperty("remark", str(g, "remark"));
            if (services) {
                o.addProperty("UnitPrice", str(g, "UnitPrice"));
                o.addProperty("unit", str(g, "unit"));
                o.addProperty("monthly_sales", monthlySales(s, g));
            } else {
                o.addProperty("Price", num(g, "Price"));
                o.addProperty("MonthlySales", monthlySales(s, g));
            }
            o.addProperty("HeadImage", str(g, "HeadImage"));
            o.addProperty("good_num", gb[0]);
            o.addProperty("bad_num", gb[1]);
            list.add(o);
        }
        return Reply.ok(list);
    }

    static Reply commodityDetails(StubServer s, Req r) {
        String id = r.param("productId", "");
        JsonObject g = find(s.array("goods"), "CommodityId", id);
        if (g == null) return Reply.fail(400, "商品不存在");
        int[] gb = goodBad(s, id);
        JsonObject o = new JsonObject();
        o.addProperty("CommodityId", (long) num(g, "CommodityId"));
        o.addProperty("Name", str(g, "Name"));
        o.addProperty("remark", str(g, "remark"));
        o.addProperty("HeadImage", str(g, "HeadImage"));
        o.addProperty("MonthlySales", monthlySales(s, g));
        o.addProperty("goodNum", gb[0]);
        o.addProperty("badNum", gb[1]);
        return Reply.ok(o);
    }

    /** A review as DetailCommentBean (goods detail screens). */
    static JsonObject detailComment(StubServer s, JsonObject rv) {
        JsonObject u = find(s.array("users"), "id", str(rv, "userId"));
        JsonObject o = new JsonObject();
        o.addProperty("total_star", num(rv, "customTotalStar"));
        o.addProperty("content", str(rv, "content"));
        o.addProperty("feed_time", str(rv, "feedTime"));
        o.addProperty("storeId", str(rv, "storeId"));
        o.addProperty("orderId", str(rv, "orderId"));
        o.addProperty("orderNo", rv.has("orderNo") ? str(rv, "orderNo") : str(rv, "workOrderNo"));
        o.addProperty("head_img_path", u == null ? null : str(u, "headImgPath"));
        List<String> ids = new ArrayList<>();
        for (JsonElement e : rv.getAsJsonArray("goods")) ids.add(str(e.getAsJsonObject(), "productId"));
        o.addProperty("productIdList", String.join(",", ids));
        for (int i = 1; i <= 3; i++) if (rv.has("image" + i + "Path")) o.addProperty("image" + i + "_path", str(rv, "image" + i + "Path"));
        return o;
    }

    static Reply commodityAppraise(StubServer s, Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject rv : productReviews(s, r.param("productId", ""), r.param("storeId"))) list.add(detailComment(s, rv));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", list.size());
        return Reply.ok(data);
    }

    static Reply proviCommodityAppraise(StubServer s, Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject rv : productReviews(s, r.param("productId", ""), r.param("storeId"))) list.add(detailComment(s, rv));
        return Reply.ok(list);
    }

    /** state 0 all, 1 newest first, 2 good (4 stars up), 3 bad (2 stars down). */
    static Reply storeAppraiseList(StubServer s, Req r) {
        String storeId = storeIdParam(r);
        if (store(s, storeId) == null) return Reply.fail(400, "店铺不存在");
        int state = r.intParam("state", 0);
        List<JsonObject> all = storeReviews(s, storeId);
        double total = average(all, "customTotalStar", 5.0);
        double taste = average(all, "tasteStar", 5.0);
        double product = average(all, "productStar", 5.0);
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject rv : all) {
            double star = num(rv, "customTotalStar");
            if (state == 2 && star < 4) continue;
            if (state == 3 && star > 2) continue;
            picked.add(rv);
        }
        if (state != 0) picked.sort(Comparator.comparing((JsonObject o) -> str(o, "feedTime")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rv : picked) {
            JsonObject u = find(s.array("users"), "id", str(rv, "userId"));
            JsonObject o = new JsonObject();
            o.addProperty("id", (int) num(rv, "id"));
            o.addProperty("customTotalStar", num(rv, "customTotalStar"));
            o.addProperty("totalStar", total);
            o.addProperty("tasteStar", taste);
            o.addProperty("productStar", product);
            o.addProperty("content", str(rv, "content"));
            o.addProperty("feedTime", str(rv, "feedTime"));
            o.addProperty("orderNo", str(rv, "orderNo"));
            o.addProperty("workOrderNo", str(rv, "workOrderNo"));
            o.addProperty("reply", str(rv, "reply"));
            o.addProperty("elderlyImgPath", u == null ? null : str(u, "headImgPath"));
            o.addProperty("telephone", u == null ? null : mask(str(u, "telephone")));
            for (int i = 1; i <= 3; i++) if (rv.has("image" + i + "Path")) o.addProperty("image" + i + "Path", str(rv, "image" + i + "Path"));
            rows.add(o);
        }
        return Reply.ok(StubServer.page(rows, r.intParam("pageNum", 1), r.intParam("pageSize", 5)));
    }

    static Reply myAppraiseList(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        List<JsonObject> mine = filter(s.array("reviews"), "userId", str(r.user, "id"));
        mine.sort(Comparator.comparing((JsonObject o) -> str(o, "feedTime")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject rv : mine) {
            JsonObject st = store(s, str(rv, "storeId"));
            String no = rv.has("orderNo") ? str(rv, "orderNo") : str(rv, "workOrderNo");
            JsonObject o = new JsonObject();
            o.addProperty("elderly_id", str(r.user, "id"));
            o.addProperty("storeId", str(rv, "storeId"));
            o.addProperty("store_name", st == null ? null : str(st, "store_name"));
            o.addProperty("regist_path", st == null ? null : str(st, "regist_path"));
            o.addProperty("server_type_id", st == null ? 1 : (int) num(st, "server_type_id"));
            o.addProperty("storeStar", totalStar(s, str(rv, "storeId")));
            o.addProperty("mon_order_num", st == null ? 0 : monOrderNum(s, st));
            o.addProperty("userStar", num(rv, "customTotalStar"));
            o.addProperty("content", str(rv, "content"));
            o.addProperty("feed_time", str(rv, "feedTime"));
            o.addProperty("orderNo", no);
            o.addProperty("workOrderNo", no);
            o.addProperty("reply", str(rv, "reply"));
            for (int i = 1; i <= 3; i++) if (rv.has("image" + i + "Path")) o.addProperty("image" + i + "_path", str(rv, "image" + i + "Path"));
            list.add(o);
        }
        return Reply.ok(list);
    }
}
