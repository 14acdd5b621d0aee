// Backend stand-in (stubs/server): part of the small replacement server for the app's backend, which cannot be had here.
package net.elnofen.communityclient.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static net.elnofen.communityclient.server.StubServer.Reply;
import static net.elnofen.communityclient.server.StubServer.Req;
import static net.elnofen.communityclient.server.StubServer.filter;
import static net.elnofen.communityclient.server.StubServer.find;
import static net.elnofen.communityclient.server.StubServer.num;
import static net.elnofen.communityclient.server.StubServer.str;

/**
 * The mall (/sh/shop/...): goods, specs, favourites, cart, addresses, checkout, payment, orders,
 * goods reviews and after-sales. State: mallStores, mallGoods, mallFeedbacks,
 * mallOrders, shopAddresses, carts, favorites, mallRefunds; the wallet is users[].wallet.
 */
public class Mall {

    static final String SHOP = "/sh/shop/";
    static final String ORDER = SHOP + "app/order/";

    /** Shipping: a flat fee, free from this goods amount, more outside the store's province. */
    static final BigDecimal SHIPPING_FEE = new BigDecimal("8.00");
    static final BigDecimal FREE_SHIPPING_FROM = new BigDecimal("99.00");
    static final BigDecimal REMOTE_SURCHARGE = new BigDecimal("5.00");
    static final String DEFAULT_STORE_PROVINCE = "北京市";

    static void register(StubServer s) {
        initSequences(s);
        s.route(SHOP + "app/goods/list", r -> goodsList(s, r));
        s.prefix(SHOP + "app/goods/detail/", r -> goodsDetail(s, r));
        s.route(SHOP + "app/goods/feedback", r -> goodsFeedback(s, r));
        s.prefix(SHOP + "favorite/add/", r -> favoriteAdd(s, r));
        s.prefix(SHOP + "favorite/disLike/", r -> favoriteRemove(s, r));
        s.route(SHOP + "favorite/List", r -> favoriteList(s, r));
        s.route(SHOP + "cart/add", r -> cartAdd(s, r));
        s.route(SHOP + "cart/List", r -> cartList(s, r));
        s.prefix(SHOP + "cart/update/", r -> cartUpdate(s, r));
        s.route(SHOP + "cart/delete", r -> cartDelete(s, r));
        s.route(SHOP + "address/default", r -> addressDefault(s, r));
        s.route(SHOP + "address/list", r -> addressList(s, r));
        s.route(SHOP + "address/add", r -> addressSave(s, r, false));
        s.route(SHOP + "address/update", r -> addressSave(s, r, true));
        s.route(ORDER + "prepareCheckout", r -> prepareCheckout(s, r));
        s.route(ORDER + "place", r -> orderPlace(s, r));
        s.prefix(ORDER + "payType/", r -> payType(s, r));
        s.route(ORDER + "pay", r -> orderPay(s, r));
        s.route(ORDER + "check", r -> orderCheck(s, r));
        s.route(ORDER + "list", r -> orderList(s, r));
        s.prefix(ORDER + "cancel/", r -> orderCancel(s, r));
        s.prefix(ORDER + "refund/", r -> orderRefund(s, r));
        s.prefix(ORDER + "confirm/", r -> orderConfirm(s, r));
        s.prefix(ORDER + "details/", r -> orderDetail(s, r));
        s.route(ORDER + "feedback/list", r -> feedbackList(s, r));
        s.route(ORDER + "feedback/add", r -> feedbackAdd(s, r));
        s.route(ORDER + "feedback/add2", r -> feedbackAdd2(s, r));
        s.prefix(ORDER + "feedback/detail/", r -> feedbackDetail(s, r));
        s.route(ORDER + "refund/todo", r -> refundTodo(s, r));
        s.route(ORDER + "refund/add", r -> refundAdd(s, r));
        s.route(ORDER + "refund/list", r -> refundList(s, r));
        s.prefix(ORDER + "refund/more/", r -> refundMore(s, r));
    }

    // ---------------------------------------------------------------- small helpers

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static BigDecimal dec(JsonObject o, String key) {
        String v = str(o, key);
        try {
            return v == null ? BigDecimal.ZERO : new BigDecimal(v);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static JsonPrimitive amount(BigDecimal v) {
        return new JsonPrimitive(v.setScale(2, RoundingMode.HALF_UP));
    }

    static String blankToNull(String v) {
        return v == null || v.trim().isEmpty() ? null : v;
    }

    /** Newest createTime first; the higher id first within one second. */
    static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "createTime")))
            .thenComparingLong(o -> {
                try {
                    return Long.parseLong(str(o, "id"));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }).reversed();

    static final String[] SEQUENCES = {"carts", "shopAddresses", "mallOrders", "mallFeedbacks", "mallRefunds"};

    /** Notes the highest id of each table at start, so that ids of removed rows are not given again. */
    static void initSequences(StubServer s) {
        JsonObject seq = new JsonObject();
        for (String name : SEQUENCES) {
            int max = 0;
            for (JsonElement e : s.array(name)) {
                try {
                    max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
                } catch (NumberFormatException ignored) {
                }
            }
            seq.addProperty(name, max);
        }
        s.state.add("mallSeq", seq);
    }

    static int nextId(StubServer s, String name) {
        JsonObject seq = s.state.getAsJsonObject("mallSeq");
        int id = (int) num(seq, name) + 1;
        seq.addProperty(name, id);
        return id;
    }

    /** The id after a prefix route ("5001"), else the id / orderId parameter. */
    static String idOf(Req r) {
        String rest = r.rest == null ? "" : r.rest.replaceAll("^/+|/+$", "");
        if (!rest.isEmpty()) return rest;
        String id = r.param("id");
        return id != null ? id : r.param("orderId");
    }

    /** A list of ids: the JSON body itself, a JSON array field, or "[7,9]" / "7,9" text. */
    static List<String> ids(Req r, String key) {
        JsonElement e = null;
        if (r.json != null && r.json.isJsonArray()) e = r.json;
        else if (r.body().has(key)) e = r.body().get(key);
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) {
            String text = r.param(key);
            if (text == null) return out;
            text = text.trim();
            if (text.startsWith("[")) e = JsonParser.parseString(text);
            else {
                for (String p : text.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
                return out;
            }
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                JsonObject w = new JsonObject();
                w.add("v", x);
                out.add(str(w, "v"));
            }
        } else if (e.isJsonPrimitive()) {
            out.add(e.getAsString());
        }
        return out;
    }

    static Reply failRV(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("ResultValue", message);
        o.add("data", JsonNull.INSTANCE);
        return Reply.json(o);
    }

    // ---------------------------------------------------------------- goods, stores, skus

    static JsonObject goods(StubServer s, String id) {
        return find(s.array("mallGoods"), "id", id);
    }

    static JsonObject store(StubServer s, String storeId) {
        return find(s.array("mallStores"), "storeId", storeId);
    }

    static JsonObject storeJson(StubServer s, String storeId) {
        JsonObject st = store(s, storeId);
        JsonObject o = new JsonObject();
        o.addProperty("storeId", storeId);
        o.addProperty("storeName", st == null ? null : str(st, "storeName"));
        o.addProperty("storeImg", st == null ? null : str(st, "storeImg"));
        return o;
    }

    static boolean onSale(JsonObject g) {
        return g != null && num(g, "isOnSale") == 1;
    }

    static JsonArray tree(JsonObject g) {
        JsonObject sku = g.has("sku") ? g.getAsJsonObject("sku") : new JsonObject();
        return sku.has("tree") ? sku.getAsJsonArray("tree") : new JsonArray();
    }

    static JsonArray skuList(JsonObject g) {
        JsonObject sku = g.has("sku") ? g.getAsJsonObject("sku") : new JsonObject();
        return sku.has("list") ? sku.getAsJsonArray("list") : new JsonArray();
    }

    /** The sku by id; an empty id names the only sku of goods without a spec tree. */
    static JsonObject sku(JsonObject g, String skuId) {
        if (skuId == null || skuId.isEmpty()) {
            JsonArray list = skuList(g);
            return tree(g).size() == 0 && list.size() == 1 ? list.get(0).getAsJsonObject() : null;
        }
        return find(skuList(g), "id", skuId);
    }

    static BigDecimal skuPrice(JsonObject g, JsonObject sku) {
        return sku != null && sku.has("price") ? dec(sku, "price") : dec(g, "price");
    }

    static int stock(JsonObject sku) {
        return sku == null ? 0 : (int) num(sku, "stock_num");
    }

    /** "name spec1 spec2", the spec names looked up in the tree. */
    static String title(JsonObject g, JsonObject sku) {
        StringBuilder sb = new StringBuilder(str(g, "name"));
        if (sku == null) return sb.toString();
        for (JsonElement t : tree(g)) {
            JsonObject te = t.getAsJsonObject();
            JsonObject v = find(te.getAsJsonArray("v"), "id", str(sku, str(te, "k_s")));
            if (v != null) sb.append(' ').append(str(v, "name"));
        }
        return sb.toString();
    }

    static JsonObject goodsBrief(JsonObject g, String goodsId) {
        JsonObject o = new JsonObject();
        if (g == null) {
            o.addProperty("id", goodsId);
            o.addProperty("isOnSale", 0);
            return o;
        }
        o.addProperty("id", (int) num(g, "id"));
        o.addProperty("name", str(g, "name"));
        o.addProperty("pic", str(g, "pic"));
        o.addProperty("descript", str(g, "descript"));
        o.add("price", amount(dec(g, "price")));
        o.addProperty("isOnSale", (int) num(g, "isOnSale"));
        return o;
    }

    static List<JsonObject> goodsFeedbacks(StubServer s, String goodsId) {
        List<JsonObject> out = filter(s.array("mallFeedbacks"), "goodsId", goodsId);
        out.sort(NEWEST);
        return out;
    }

    static Reply goodsList(StubServer s, Req r) {
        String content = r.param("content", "").trim();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.array("mallGoods")) {
            JsonObject g = e.getAsJsonObject();
            if (!onSale(g)) continue;
            String name = str(g, "name"), descript = str(g, "descript");
            if (!content.isEmpty() && !(name != null && name.contains(content))
                    && !(descript != null && descript.contains(content))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(g, "id"));
            o.addProperty("name", name);
            o.addProperty("descript", descript);
            o.addProperty("pic", str(g, "pic"));
            o.add("price", amount(dec(g, "price")));
            o.addProperty("storeId", str(g, "storeId"));
            out.add(o);
        }
        return Reply.ok(StubServer.page(out, r.intParam("pageNum", 1), r.intParam("pageSize", 10)));
    }

    static Reply goodsDetail(StubServer s, Req r) {
        String id = idOf(r);
        JsonObject g = goods(s, id);
        if (g == null) return Reply.fail(400, "商品不存在");
        JsonObject data = new JsonObject();
        JsonObject gj = goodsBrief(g, id);
        for (String k : new String[]{"gallery", "detailImg", "detail"}) gj.addProperty(k, str(g, k));
        if (g.has("category")) gj.add("category", g.get("category"));
        data.add("goods", gj);
        data.add("store", storeJson(s, str(g, "storeId")));
        List<JsonObject> fbs = goodsFeedbacks(s, id);
        double sum = 0;
        for (JsonObject f : fbs) sum += num(f, "star");
        JsonObject fb = new JsonObject();
        fb.addProperty("star", fbs.isEmpty() ? 5.0 : StubServer.round1(sum / fbs.size()));
        fb.addProperty("counts", fbs.size());
        data.add("feedback", fb);
        data.addProperty("favorite", r.user != null && favorite(s, r.user, id) != null);
        JsonArray list = new JsonArray();
        for (JsonElement e : skuList(g)) if (stock(e.getAsJsonObject()) > 0) list.add(e.getAsJsonObject().deepCopy());
        JsonArray tree = new JsonArray();
        for (JsonElement t : tree(g)) {
            JsonObject te = t.getAsJsonObject().deepCopy();
            String ks = str(te, "k_s");
            for (JsonElement v : te.getAsJsonArray("v")) {
                JsonObject vo = v.getAsJsonObject();
                vo.addProperty("plain", !filter(list, ks, str(vo, "id")).isEmpty());
            }
            tree.add(te);
        }
        JsonObject sku = new JsonObject();
        sku.add("tree", tree);
        sku.add("list", list);
        data.add("sku", sku);
        return Reply.ok(data);
    }

    // ---------------------------------------------------------------- favourites

    static JsonObject favorite(StubServer s, JsonObject user, String goodsId) {
        for (JsonObject f : filter(s.array("favorites"), "userId", str(user, "id"))) {
            if (goodsId.equals(str(f, "goodsId"))) return f;
        }
        return null;
    }

    static Reply favoriteAdd(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject g = goods(s, idOf(r));
        if (g == null) return Reply.fail(400, "商品不存在");
        if (favorite(s, r.user, str(g, "id")) == null) {
            JsonObject f = new JsonObject();
            f.add("userId", r.user.get("id"));
            f.add("goodsId", g.get("id"));
            f.addProperty("createTime", now());
            s.array("favorites").add(f);
        }
        JsonObject data = new JsonObject();
        data.addProperty("goodsId", str(g, "id"));
        data.addProperty("favorite", true);
        return Reply.ok("收藏成功", data);
    }

    static Reply favoriteRemove(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        String id = idOf(r);
        JsonObject f = favorite(s, r.user, id == null ? "" : id);
        if (f == null) return Reply.fail(400, "未收藏该商品");
        s.array("favorites").remove(f);
        JsonObject data = new JsonObject();
        data.addProperty("goodsId", id);
        data.addProperty("favorite", false);
        return Reply.ok("已取消收藏", data);
    }

    static Reply favoriteList(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        List<JsonObject> mine = filter(s.array("favorites"), "userId", str(r.user, "id"));
        JsonArray list = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) {
            String goodsId = str(mine.get(i), "goodsId");
            JsonObject g = goods(s, goodsId);
            JsonObject o = goodsBrief(g, goodsId);
            o.addProperty("id", goodsId);
            if (g != null && g.has("category")) o.add("category", g.get("category"));
            else o.add("category", new JsonObject());
            list.add(o);
        }
        return Reply.ok(list);
    }

    // ---------------------------------------------------------------- cart

    static List<JsonObject> myCarts(StubServer s, JsonObject user) {
        return filter(s.array("carts"), "userId", str(user, "id"));
    }

    static JsonObject myCart(StubServer s, JsonObject user, String id) {
        for (JsonObject c : myCarts(s, user)) if (str(c, "id").equals(id)) return c;
        return null;
    }

    static JsonObject cartJson(StubServer s, JsonObject c) {
        JsonObject g = goods(s, str(c, "goodsId"));
        JsonObject sku = g == null ? null : sku(g, str(c, "skuId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.addProperty("goodsId", str(c, "goodsId"));
        o.addProperty("skuId", str(c, "skuId"));
        o.addProperty("title", g == null ? "商品已删除" : title(g, sku));
        o.add("price", amount(g == null ? BigDecimal.ZERO : skuPrice(g, sku)));
        o.addProperty("count", (int) num(c, "count"));
        o.addProperty("stock", stock(sku));
        JsonObject gj = goodsBrief(g, str(c, "goodsId"));
        if (g != null && sku == null) gj.addProperty("isOnSale", 0);
        if (g != null) gj.add("price", amount(skuPrice(g, sku)));
        o.add("goods", gj);
        return o;
    }

    static Reply cartAdd(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject g = goods(s, r.param("goodsId"));
        if (g == null) return Reply.fail(400, "商品不存在");
        if (!onSale(g)) return Reply.fail(400, "商品已下架");
        JsonObject sku = sku(g, r.param("skuId", ""));
        if (sku == null) return Reply.fail(400, "请选择规格");
        int count = r.intParam("count", 1);
        if (count < 1) return Reply.fail(400, "数量至少为1");
        JsonObject row = null;
        for (JsonObject c : myCarts(s, r.user)) {
            if (str(g, "id").equals(str(c, "goodsId")) && str(sku, "id").equals(str(c, "skuId"))) row = c;
        }
        int total = count + (row == null ? 0 : (int) num(row, "count"));
        if (total > stock(sku)) return Reply.fail(400, "库存不足,仅剩" + stock(sku) + "件");
        if (row == null) {
            row = new JsonObject();
            row.addProperty("id", String.valueOf(nextId(s, "carts")));
            row.add("userId", r.user.get("id"));
            row.add("goodsId", g.get("id"));
            row.addProperty("skuId", str(sku, "id"));
            s.array("carts").add(row);
        }
        row.addProperty("count", total);
        return Reply.ok("加入购物车成功", cartJson(s, row));
    }

    static Reply cartList(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        Map<String, JsonObject> byStore = new LinkedHashMap<>();
        List<JsonObject> rows = myCarts(s, r.user);
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject c = rows.get(i);
            JsonObject g = goods(s, str(c, "goodsId"));
            String storeId = g == null ? "" : str(g, "storeId");
            JsonObject group = byStore.get(storeId);
            if (group == null) {
                group = storeJson(s, storeId);
                group.add("carts", new JsonArray());
                byStore.put(storeId, group);
            }
            group.getAsJsonArray("carts").add(cartJson(s, c));
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : byStore.values()) list.add(o);
        return Reply.ok(list);
    }

    static Reply cartUpdate(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        String path = idOf(r);
        if (path == null) return Reply.fail(400, "购物车中没有该商品");
        String[] parts = path.split("/");
        JsonObject c = myCart(s, r.user, parts[0]);
        if (c == null) return Reply.fail(400, "购物车中没有该商品");
        int count;
        try {
            count = Integer.parseInt(parts.length > 1 ? parts[1] : r.param("count", ""));
        } catch (NumberFormatException e) {
            return Reply.fail(400, "数量不正确");
        }
        if (count < 1) return Reply.fail(400, "数量至少为1");
        JsonObject g = goods(s, str(c, "goodsId"));
        JsonObject sku = g == null ? null : sku(g, str(c, "skuId"));
        if (!onSale(g) || sku == null) return Reply.fail(400, "商品已下架");
        if (count > stock(sku)) return Reply.fail(400, "库存不足,仅剩" + stock(sku) + "件");
        c.addProperty("count", count);
        return Reply.ok(cartJson(s, c));
    }

    static Reply cartDelete(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        List<String> ids = ids(r, "ids");
        if (ids.isEmpty()) return Reply.fail(400, "请选择商品");
        int n = 0;
        for (String id : ids) {
            JsonObject c = myCart(s, r.user, id);
            if (c != null && s.array("carts").remove(c)) n++;
        }
        if (n == 0) return Reply.fail(400, "购物车中没有这些商品");
        JsonObject data = new JsonObject();
        data.addProperty("deleted", n);
        return Reply.ok("删除成功", data);
    }

    // ---------------------------------------------------------------- addresses

    static List<JsonObject> myAddresses(StubServer s, JsonObject user) {
        return filter(s.array("shopAddresses"), "userId", str(user, "id"));
    }

    static JsonObject myAddress(StubServer s, JsonObject user, String id) {
        for (JsonObject a : myAddresses(s, user)) if (str(a, "id").equals(id)) return a;
        return null;
    }

    static JsonObject defaultAddress(StubServer s, JsonObject user) {
        List<JsonObject> all = myAddresses(s, user);
        for (JsonObject a : all) if (num(a, "isDefault") == 1) return a;
        return all.isEmpty() ? null : all.get(0);
    }

    /** ShopAddressBean: {address:{id, contactName, phoneNumber, isDefault}, addressVo:{province, city, county, town, address}}. */
    static JsonObject addressJson(JsonObject a) {
        JsonObject ad = new JsonObject();
        ad.addProperty("id", str(a, "id"));
        ad.addProperty("contactName", str(a, "consignee"));
        ad.addProperty("phoneNumber", str(a, "mobile"));
        ad.addProperty("isDefault", (int) num(a, "isDefault"));
        ad.addProperty("elderlyId", str(a, "userId"));
        JsonObject vo = new JsonObject();
        for (String k : new String[]{"province", "city", "county", "town"}) vo.addProperty(k, str(a, k) == null ? "" : str(a, k));
        vo.addProperty("address", str(a, "detail"));
        JsonObject o = new JsonObject();
        o.add("address", ad);
        o.add("addressVo", vo);
        return o;
    }

    static Reply addressDefault(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject a = defaultAddress(s, r.user);
        if (a == null) return Reply.fail(400, "请先添加收货地址");
        return Reply.ok(addressJson(a));
    }

    static Reply addressList(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonArray list = new JsonArray();
        List<JsonObject> all = myAddresses(s, r.user);
        for (JsonObject a : all) if (num(a, "isDefault") == 1) list.add(addressJson(a));
        for (JsonObject a : all) if (num(a, "isDefault") != 1) list.add(addressJson(a));
        return Reply.ok(list);
    }

    static String prefixName(String text, String name) {
        if (name == null || name.isEmpty()) return null;
        String t = text.replaceAll("^\\s+", "");
        return t.startsWith(name) ? t.substring(name.length()) : null;
    }

    /**
     * Splits "北京市北京市朝阳区建外街道建国路88号" (or with spaces between the parts) into
     * province, city, county, town and detail, by the seed's regions, else by the usual suffixes.
     */
    static String[] splitAddress(StubServer s, String text) {
        String[] out = new String[5];
        String rest = text.trim();
        for (JsonElement pe : s.array("regions")) {
            JsonObject p = pe.getAsJsonObject();
            String afterP = prefixName(rest, str(p, "name"));
            if (afterP == null) continue;
            out[0] = str(p, "name");
            rest = afterP;
            JsonArray cities = p.has("cities") ? p.getAsJsonArray("cities") : new JsonArray();
            for (JsonElement ce : cities) {
                JsonObject c = ce.getAsJsonObject();
                String afterC = prefixName(rest, str(c, "name"));
                JsonArray counties = c.has("counties") ? c.getAsJsonArray("counties") : new JsonArray();
                if (afterC == null && !(cities.size() == 1 && str(c, "name").equals(out[0]))) continue;
                out[1] = str(c, "name");
                if (afterC != null) rest = afterC;
                for (JsonElement ke : counties) {
                    JsonObject k = ke.getAsJsonObject();
                    String afterK = prefixName(rest, str(k, "name"));
                    if (afterK == null) continue;
                    out[2] = str(k, "name");
                    rest = afterK;
                    JsonArray towns = k.has("towns") ? k.getAsJsonArray("towns") : new JsonArray();
                    for (JsonElement te : towns) {
                        String afterT = prefixName(rest, str(te.getAsJsonObject(), "name"));
                        if (afterT == null) continue;
                        out[3] = str(te.getAsJsonObject(), "name");
                        rest = afterT;
                        break;
                    }
                    break;
                }
                break;
            }
            out[4] = rest.trim();
            return out;
        }
        Matcher m = Pattern.compile("^(.+?(?:省|自治区|特别行政区|市))?\\s*(.+?(?:市|自治州|地区|盟))?\\s*(.+?(?:区|县|旗))?\\s*(.+?(?:街道|镇|乡))?\\s*(.*)$").matcher(rest);
        if (m.matches()) for (int i = 0; i < 5; i++) out[i] = m.group(i + 1) == null ? "" : m.group(i + 1).trim();
        else out[4] = rest;
        if (out[1].isEmpty() && out[0].endsWith("市")) out[1] = out[0];
        return out;
    }

    static Reply addressSave(StubServer s, Req r, boolean update) {
        if (r.user == null) return Reply.needLogin();
        JsonObject a;
        if (update) {
            a = myAddress(s, r.user, r.param("id", ""));
            if (a == null) return Reply.fail(400, "地址不存在");
        } else {
            a = new JsonObject();
        }
        String name = r.param("contactName", "").trim();
        String phone = r.param("phoneNumber", "").trim();
        String text = r.param("address", "").trim();
        if (name.isEmpty()) return Reply.fail(400, "请填写收货人");
        if (!phone.matches("1\\d{10}")) return Reply.fail(400, "请填写正确的手机号");
        String[] parts = splitAddress(s, text);
        if (parts[0] == null || parts[0].isEmpty()) return Reply.fail(400, "请选择所在地区");
        if (parts[4] == null || parts[4].trim().isEmpty()) return Reply.fail(400, "请填写详细地址");
        boolean makeDefault = r.intParam("isDefault", 0) == 1 || myAddresses(s, r.user).isEmpty();
        if (makeDefault) for (JsonObject o : myAddresses(s, r.user)) o.addProperty("isDefault", 0);
        if (!update) {
            a.addProperty("id", String.valueOf(nextId(s, "shopAddresses")));
            a.add("userId", r.user.get("id"));
            s.array("shopAddresses").add(a);
        }
        a.addProperty("consignee", name);
        a.addProperty("mobile", phone);
        String[] keys = {"province", "city", "county", "town", "detail"};
        for (int i = 0; i < 5; i++) a.addProperty(keys[i], parts[i] == null ? "" : parts[i].trim());
        a.addProperty("isDefault", makeDefault ? 1 : 0);
        return Reply.ok(update ? "修改成功" : "添加成功", addressJson(a));
    }

    // ---------------------------------------------------------------- checkout and orders

    static BigDecimal shipping(StubServer s, String storeId, BigDecimal goodsAmount, String province) {
        if (goodsAmount.compareTo(FREE_SHIPPING_FROM) >= 0) return BigDecimal.ZERO;
        JsonObject st = store(s, storeId);
        String home = st != null && st.has("province") ? str(st, "province") : DEFAULT_STORE_PROVINCE;
        if (province != null && !province.isEmpty() && !province.equals(home)) return SHIPPING_FEE.add(REMOTE_SURCHARGE);
        return SHIPPING_FEE;
    }

    /** The user's cart rows for a checkout, all of one store and buyable; else the reason. */
    static Object checkoutRows(StubServer s, Req r, List<String> ids, String storeId) {
        if (ids.isEmpty()) return "请选择商品";
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ids) {
            JsonObject c = myCart(s, r.user, id);
            if (c == null) return "购物车中没有该商品";
            JsonObject g = goods(s, str(c, "goodsId"));
            JsonObject sku = g == null ? null : sku(g, str(c, "skuId"));
            if (!onSale(g) || sku == null) return (g == null ? "商品" : str(g, "name")) + "已下架";
            if (storeId != null && !storeId.isEmpty() && !storeId.equals(str(g, "storeId"))) return "只能结算同一店铺的商品";
            if (num(c, "count") > stock(sku)) return title(g, sku) + "库存不足";
            rows.add(c);
        }
        return rows;
    }

    static BigDecimal rowsAmount(StubServer s, List<JsonObject> rows) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject c : rows) {
            JsonObject g = goods(s, str(c, "goodsId"));
            sum = sum.add(skuPrice(g, sku(g, str(c, "skuId"))).multiply(BigDecimal.valueOf((long) num(c, "count"))));
        }
        return sum;
    }

    static String rowsStore(StubServer s, List<JsonObject> rows, String storeId) {
        if (storeId != null && !storeId.isEmpty()) return storeId;
        return str(goods(s, str(rows.get(0), "goodsId")), "storeId");
    }

    @SuppressWarnings("unchecked")
    static Reply prepareCheckout(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        String storeId = r.param("storeId");
        Object got = checkoutRows(s, r, ids(r, "cartIds"), storeId);
        if (got instanceof String) return Reply.fail(400, (String) got);
        List<JsonObject> rows = (List<JsonObject>) got;
        storeId = rowsStore(s, rows, storeId);
        JsonObject addr = myAddress(s, r.user, r.param("addressId", ""));
        if (addr == null) addr = defaultAddress(s, r.user);
        BigDecimal goodsAmount = rowsAmount(s, rows);
        BigDecimal ship = shipping(s, storeId, goodsAmount, addr == null ? null : str(addr, "province"));
        JsonObject cartInfo = storeJson(s, storeId);
        JsonArray carts = new JsonArray();
        for (JsonObject c : rows) carts.add(cartJson(s, c));
        cartInfo.add("carts", carts);
        JsonObject data = new JsonObject();
        data.add("cartInfo", cartInfo);
        data.add("goodsAmount", amount(goodsAmount));
        data.add("shippingAmount", amount(ship));
        data.add("totalAmount", amount(goodsAmount.add(ship)));
        data.add("address", addr == null ? JsonNull.INSTANCE : addressJson(addr));
        return Reply.ok(data);
    }

    @SuppressWarnings("unchecked")
    static Reply orderPlace(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject addr = myAddress(s, r.user, r.param("addressId", ""));
        if (addr == null) return Reply.fail(400, "收货地址错误");
        String storeId = r.param("storeId");
        List<String> ids = ids(r, "cartIds");
        Object got = checkoutRows(s, r, ids, storeId);
        if (got instanceof String) return Reply.fail(400, (String) got);
        List<JsonObject> rows = (List<JsonObject>) got;
        storeId = rowsStore(s, rows, storeId);
        BigDecimal goodsAmount = rowsAmount(s, rows);
        BigDecimal ship = shipping(s, storeId, goodsAmount, str(addr, "province"));
        JsonArray orders = s.array("mallOrders");
        int id = nextId(s, "mallOrders");
        String time = now();
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("orderSn", "SC" + time.substring(0, 10).replace("-", "") + String.format("%04d", orders.size() + 1));
        o.add("userId", r.user.get("id"));
        o.addProperty("storeId", storeId);
        o.addProperty("status", 1);
        o.addProperty("consignee", str(addr, "consignee"));
        o.addProperty("mobile", str(addr, "mobile"));
        o.addProperty("message", r.param("message", ""));
        JsonObject address = new JsonObject();
        for (String k : new String[]{"province", "city", "county", "town", "detail"}) address.addProperty(k, str(addr, k));
        o.add("address", address);
        o.addProperty("createTime", time);
        JsonArray items = new JsonArray();
        int n = 0;
        for (JsonObject c : rows) {
            JsonObject g = goods(s, str(c, "goodsId"));
            JsonObject sku = sku(g, str(c, "skuId"));
            int count = (int) num(c, "count");
            JsonObject it = new JsonObject();
            it.addProperty("id", id + "" + (++n));
            it.add("goodsId", g.get("id"));
            it.addProperty("skuId", str(sku, "id"));
            it.addProperty("title", title(g, sku));
            it.add("price", amount(skuPrice(g, sku)));
            it.addProperty("count", count);
            it.addProperty("refundTypeName", "");
            items.add(it);
            sku.addProperty("stock_num", stock(sku) - count);
            s.array("carts").remove(c);
        }
        o.add("items", items);
        o.add("goodsAmount", amount(goodsAmount));
        o.add("shippingAmount", amount(ship));
        o.add("tradeAmount", amount(goodsAmount.add(ship)));
        orders.add(o);
        JsonObject data = new JsonObject();
        data.addProperty("id", str(o, "id"));
        data.addProperty("orderSn", str(o, "orderSn"));
        data.add("tradeAmount", o.get("tradeAmount"));
        return Reply.ok("下单成功", data);
    }

    static JsonObject myOrder(StubServer s, JsonObject user, String id) {
        JsonObject o = find(s.array("mallOrders"), "id", id);
        return o != null && str(o, "userId").equals(str(user, "id")) ? o : null;
    }

    static String statusName(int status) {
        switch (status) {
            case 1: return "待付款";
            case 2: return "待发货";
            case 3: return "已发货";
            case 4: return "已完成";
            case 6: return "已取消";
            case 7: return "已退款";
            default: return "未知";
        }
    }

    /** The latest after-sales application for an order item, or null. */
    static JsonObject refundOf(StubServer s, String itemId) {
        JsonObject last = null;
        for (JsonObject a : filter(s.array("mallRefunds"), "orderItemId", itemId)) last = a;
        return last;
    }

    static JsonObject itemJson(StubServer s, JsonObject it) {
        JsonObject g = goods(s, str(it, "goodsId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", str(it, "id"));
        o.addProperty("goodsId", str(it, "goodsId"));
        o.addProperty("skuId", str(it, "skuId"));
        o.addProperty("title", str(it, "title"));
        o.add("price", amount(dec(it, "price")));
        o.addProperty("count", (int) num(it, "count"));
        o.add("totalPrice", amount(dec(it, "price").multiply(BigDecimal.valueOf((long) num(it, "count")))));
        JsonObject ref = refundOf(s, str(it, "id"));
        o.addProperty("refundTypeName", ref != null ? str(ref, "typeName") : str(it, "refundTypeName"));
        o.addProperty("refundServerNo", ref != null ? str(ref, "serverNo") : null);
        o.add("goods", goodsBrief(g, str(it, "goodsId")));
        return o;
    }

    static JsonObject orderJson(StubServer s, JsonObject o, boolean full) {
        int status = (int) num(o, "status");
        JsonObject j = new JsonObject();
        j.addProperty("id", str(o, "id"));
        j.addProperty("orderSn", str(o, "orderSn"));
        j.addProperty("status", status);
        j.addProperty("statusName", statusName(status));
        j.add("goodsAmount", amount(dec(o, "goodsAmount")));
        j.add("shippingAmount", amount(dec(o, "shippingAmount")));
        j.add("tradeAmount", amount(dec(o, "tradeAmount")));
        j.addProperty("createTime", str(o, "createTime"));
        j.addProperty("payTime", str(o, "payTime"));
        int payType = (int) num(o, "payType");
        j.addProperty("payType", payType);
        j.addProperty("payTypeName", payType == 1 ? "余额支付" : payType == 2 ? "支付宝" : null);
        j.add("store", storeJson(s, str(o, "storeId")));
        JsonArray items = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("items")) items.add(itemJson(s, e.getAsJsonObject()));
        j.add("items", items);
        if (full) {
            j.addProperty("message", blankToNull(str(o, "message")));
            j.addProperty("consignee", str(o, "consignee"));
            j.addProperty("mobile", str(o, "mobile"));
            JsonObject a = o.getAsJsonObject("address");
            JsonObject vo = new JsonObject();
            StringBuilder whole = new StringBuilder();
            for (String k : new String[]{"province", "city", "county", "town"}) {
                String v = str(a, k) == null ? "" : str(a, k);
                vo.addProperty(k, v);
                whole.append(v);
            }
            vo.addProperty("address", str(a, "detail"));
            j.add("addressVo", vo);
            j.addProperty("consigneeAddress", whole + (str(a, "detail") == null ? "" : str(a, "detail")));
            j.addProperty("confirmTime", str(o, "confirmTime"));
            j.addProperty("cancelTime", str(o, "cancelTime"));
        }
        return j;
    }

    static JsonObject orderParam(StubServer s, Req r) {
        return myOrder(s, r.user, idOf(r) == null ? "" : idOf(r));
    }

    static Reply payType(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = orderParam(s, r);
        if (o == null) return Reply.fail(400, "订单不存在");
        if (num(o, "status") != 1) return Reply.fail(400, "订单" + statusName((int) num(o, "status")) + ",无需支付");
        BigDecimal amount = dec(o, "tradeAmount");
        JsonObject data = new JsonObject();
        data.addProperty("supportBalance", true);
        data.addProperty("supportAlipay", amount.signum() > 0);
        return Reply.ok(data);
    }

    static String alipayOrderString(JsonObject o, BigDecimal amount) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", str(o, "orderSn"));
        biz.addProperty("total_amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        biz.addProperty("subject", "商城订单" + str(o, "orderSn"));
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> p = new LinkedHashMap<>();
        p.put("app_id", "2021000000000000");
        p.put("biz_content", biz.toString());
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("sign_type", "RSA2");
        p.put("timestamp", now());
        p.put("version", "1.0");
        StringBuilder raw = new StringBuilder();
        StringBuilder enc = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (raw.length() > 0) {
                raw.append('&');
                enc.append('&');
            }
            raw.append(e.getKey()).append('=').append(e.getValue());
            enc.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        String sign;
        try {
            // Alipay's RSA2 sign_type stands for an SHA256withRSA signature made with the
            // merchant's private key; this stub instead puts a keyless SHA-256 digest,
            // Base64-encoded, of the same unencoded key=value string in the sign field.
            sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(raw.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            sign = "";
        }
        return enc + "&sign=" + URLEncoder.encode(sign, StandardCharsets.UTF_8);
    }

    static Reply orderPay(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = myOrder(s, r.user, r.param("orderId", ""));
        if (o == null) return Reply.fail(400, "订单不存在");
        if (num(o, "status") != 1) return Reply.fail(400, "订单" + statusName((int) num(o, "status")) + ",无需支付");
        BigDecimal amount = dec(o, "tradeAmount");
        String price = r.param("price");
        if (price != null && !price.trim().isEmpty()) {
            try {
                if (new BigDecimal(price.trim()).compareTo(amount) != 0) return Reply.fail(400, "支付金额与订单金额不符");
            } catch (NumberFormatException e) {
                return Reply.fail(400, "支付金额不正确");
            }
        }
        int type = r.intParam("payType", 0);
        if (type == 1) {
            BigDecimal wallet = BigDecimal.valueOf(num(r.user, "wallet"));
            if (wallet.compareTo(amount) < 0) {
                return Reply.fail(400, "余额不足,当前余额￥" + wallet.setScale(2, RoundingMode.HALF_UP) + ",需支付￥" + amount.setScale(2, RoundingMode.HALF_UP));
            }
            r.user.addProperty("wallet", wallet.subtract(amount).setScale(2, RoundingMode.HALF_UP).doubleValue());
            o.addProperty("status", 2);
            o.addProperty("payType", 1);
            o.addProperty("payTime", now());
            JsonObject data = new JsonObject();
            data.addProperty("orderId", str(o, "id"));
            data.addProperty("status", 2);
            data.add("wallet", amount(BigDecimal.valueOf(num(r.user, "wallet"))));
            return Reply.ok("支付成功", data);
        }
        if (type == 2) {
            return Reply.ok(new JsonPrimitive(alipayOrderString(o, amount)));
        }
        return Reply.fail(400, "请选择支付方式");
    }

    static Reply orderCheck(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = myOrder(s, r.user, r.param("orderId", ""));
        if (o == null) return Reply.fail(400, "订单不存在");
        int status = (int) num(o, "status");
        JsonObject data = new JsonObject();
        data.addProperty("orderId", str(o, "id"));
        data.addProperty("status", status);
        data.addProperty("statusName", statusName(status));
        data.addProperty("paid", status != 1 && status != 6);
        return Reply.ok(status == 1 ? "订单未支付" : "订单已支付", data);
    }

    static Reply orderList(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        int status = r.intParam("status", 0);
        List<JsonObject> mine = filter(s.array("mallOrders"), "userId", str(r.user, "id"));
        mine.sort(NEWEST);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : mine) if (status == 0 || num(o, "status") == status) out.add(orderJson(s, o, false));
        return Reply.ok(StubServer.page(out, r.intParam("pageNum", 1), r.intParam("pageSize", 10)));
    }

    static void restock(StubServer s, JsonObject o) {
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject g = goods(s, str(it, "goodsId"));
            JsonObject sku = g == null ? null : sku(g, str(it, "skuId"));
            if (sku != null) sku.addProperty("stock_num", stock(sku) + (int) num(it, "count"));
        }
    }

    static Reply orderCancel(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = orderParam(s, r);
        if (o == null) return Reply.fail(400, "订单不存在");
        if (num(o, "status") != 1) return Reply.fail(400, "订单" + statusName((int) num(o, "status")) + ",不能取消");
        o.addProperty("status", 6);
        o.addProperty("cancelTime", now());
        restock(s, o);
        return Reply.ok("订单已取消", orderJson(s, o, false));
    }

    /** Cancels a paid order not yet shipped: the money goes back to the wallet. */
    static Reply orderRefund(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = orderParam(s, r);
        if (o == null) return Reply.fail(400, "订单不存在");
        if (num(o, "status") != 2) return Reply.fail(400, "订单" + statusName((int) num(o, "status")) + ",不能取消");
        BigDecimal amount = dec(o, "tradeAmount");
        r.user.addProperty("wallet", BigDecimal.valueOf(num(r.user, "wallet")).add(amount).setScale(2, RoundingMode.HALF_UP).doubleValue());
        o.addProperty("status", 7);
        o.addProperty("cancelTime", now());
        restock(s, o);
        JsonObject data = orderJson(s, o, false);
        data.add("refundAmount", amount(amount));
        data.add("wallet", amount(BigDecimal.valueOf(num(r.user, "wallet"))));
        return Reply.ok("订单已取消,￥" + amount.setScale(2, RoundingMode.HALF_UP) + "已退回余额", data);
    }

    static Reply orderConfirm(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = orderParam(s, r);
        if (o == null) return Reply.fail(400, "订单不存在");
        if (num(o, "status") != 3) return Reply.fail(400, "订单" + statusName((int) num(o, "status")) + ",不能确认收货");
        o.addProperty("status", 4);
        o.addProperty("confirmTime", now());
        return Reply.ok("已确认收货", orderJson(s, o, false));
    }

    static Reply orderDetail(StubServer s, Req r) {
        if (r.user == null) return failRV(505, "请先登录");
        JsonObject o = orderParam(s, r);
        if (o == null) return failRV(400, "订单不存在");
        return Reply.ok(orderJson(s, o, true));
    }

    // ---------------------------------------------------------------- goods reviews

    /** The order item and its order, looked up by item id. */
    static JsonObject[] item(StubServer s, String itemId) {
        for (JsonElement e : s.array("mallOrders")) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement it : o.getAsJsonArray("items")) {
                if (str(it.getAsJsonObject(), "id").equals(itemId)) return new JsonObject[]{it.getAsJsonObject(), o};
            }
        }
        return null;
    }

    static JsonObject orderItemJson(StubServer s, String itemId, String goodsId) {
        JsonObject[] io = itemId == null ? null : item(s, itemId);
        JsonObject g = goods(s, io == null ? goodsId : str(io[0], "goodsId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", itemId);
        o.addProperty("orderId", io == null ? null : str(io[1], "id"));
        o.addProperty("title", io == null ? (g == null ? null : str(g, "name")) : str(io[0], "title"));
        o.addProperty("count", io == null ? 1 : (int) num(io[0], "count"));
        o.add("goods", goodsBrief(g, io == null ? goodsId : str(io[0], "goodsId")));
        return o;
    }

    /** A review as the goods review list, its detail and EvaluateBean read it. */
    static JsonObject feedbackJson(StubServer s, JsonObject f) {
        JsonObject g = goods(s, str(f, "goodsId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", str(f, "id"));
        o.addProperty("goodsId", str(f, "goodsId"));
        o.addProperty("star", (int) num(f, "star"));
        o.addProperty("content", blankToNull(str(f, "content")));
        o.addProperty("addContent", blankToNull(str(f, "addContent")));
        o.addProperty("replyContent", blankToNull(str(f, "replyContent")));
        o.addProperty("feedbackImg", blankToNull(str(f, "feedbackImg")));
        o.addProperty("createTime", str(f, "createTime"));
        o.addProperty("addTime", str(f, "addTime"));
        o.add("shopStore", storeJson(s, g == null ? "" : str(g, "storeId")));
        o.add("orderItem", orderItemJson(s, str(f, "orderItemId"), str(f, "goodsId")));
        return o;
    }

    static Reply goodsFeedback(StubServer s, Req r) {
        String goodsId = r.param("goodsId", "");
        if (goods(s, goodsId) == null) return Reply.fail(400, "商品不存在");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : goodsFeedbacks(s, goodsId)) out.add(feedbackJson(s, f));
        return Reply.ok(StubServer.page(out, r.intParam("pageNum", 1), r.intParam("pageSize", 10)));
    }

    static Reply feedbackDetail(StubServer s, Req r) {
        JsonObject f = find(s.array("mallFeedbacks"), "id", idOf(r));
        if (f == null) return Reply.fail(400, "评价不存在");
        return Reply.ok(feedbackJson(s, f));
    }

    static JsonObject feedbackOfItem(StubServer s, String itemId) {
        return find(s.array("mallFeedbacks"), "orderItemId", itemId);
    }

    /** type 1 (default): received goods (orders 已完成) without a review; type 2: the user's reviews. */
    static Reply feedbackList(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        List<JsonObject> out = new ArrayList<>();
        if (r.intParam("type", 1) == 2) {
            List<JsonObject> mine = filter(s.array("mallFeedbacks"), "userId", str(r.user, "id"));
            mine.sort(NEWEST);
            for (JsonObject f : mine) out.add(feedbackJson(s, f));
        } else {
            List<JsonObject> orders = filter(s.array("mallOrders"), "userId", str(r.user, "id"));
            orders.sort(NEWEST);
            for (JsonObject o : orders) {
                if (num(o, "status") != 4) continue;
                for (JsonElement e : o.getAsJsonArray("items")) {
                    JsonObject it = e.getAsJsonObject();
                    if (feedbackOfItem(s, str(it, "id")) != null) continue;
                    JsonObject g = goods(s, str(it, "goodsId"));
                    JsonObject j = new JsonObject();
                    j.addProperty("id", str(it, "id"));
                    j.addProperty("goodsId", str(it, "goodsId"));
                    j.addProperty("star", 0);
                    j.add("addContent", JsonNull.INSTANCE);
                    j.addProperty("createTime", str(o, "confirmTime") != null ? str(o, "confirmTime") : str(o, "createTime"));
                    j.add("shopStore", storeJson(s, g == null ? str(o, "storeId") : str(g, "storeId")));
                    j.add("orderItem", orderItemJson(s, str(it, "id"), str(it, "goodsId")));
                    out.add(j);
                }
            }
        }
        return Reply.ok(StubServer.page(out, r.intParam("pageNum", 1), r.intParam("pageSize", 20)));
    }

    /** First review of a received item: id (order item id), star 1–5, content; photos as multipart files or feedbackImg. */
    static Reply feedbackAdd(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        String itemId = r.param("id", r.param("orderItemId", r.param("itemId", "")));
        JsonObject[] io = item(s, itemId);
        if (io == null || !str(io[1], "userId").equals(str(r.user, "id"))) return Reply.fail(400, "订单商品不存在");
        if (num(io[1], "status") != 4) return Reply.fail(400, "确认收货后才能评价");
        if (feedbackOfItem(s, itemId) != null) return Reply.fail(400, "该商品已评价");
        int star = r.intParam("star", 0);
        if (star < 1 || star > 5) return Reply.fail(400, "请选择1到5星评分");
        String content = r.param("content", "").trim();
        if (content.length() > 500) return Reply.fail(400, "评价内容不能超过500字");
        List<String> imgs = new ArrayList<>(r.files.values());
        if (imgs.isEmpty() && blankToNull(r.param("feedbackImg")) != null) imgs.add(r.param("feedbackImg"));
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId(s, "mallFeedbacks"));
        f.add("goodsId", io[0].get("goodsId"));
        f.add("userId", r.user.get("id"));
        f.addProperty("orderItemId", itemId);
        f.addProperty("star", star);
        f.addProperty("content", content);
        f.addProperty("addContent", "");
        f.addProperty("replyContent", "");
        f.addProperty("feedbackImg", String.join(",", imgs));
        f.addProperty("createTime", now());
        s.array("mallFeedbacks").add(f);
        return Reply.ok("评价成功", feedbackJson(s, f));
    }

    /** Follow-up review: id (review id), content. */
    static Reply feedbackAdd2(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject f = find(s.array("mallFeedbacks"), "id", r.param("id", ""));
        if (f == null || !str(f, "userId").equals(str(r.user, "id"))) return Reply.fail(400, "评价不存在");
        if (blankToNull(str(f, "addContent")) != null) return Reply.fail(400, "已经追评过了");
        String content = r.param("content", "").trim();
        if (content.isEmpty()) return Reply.fail(400, "请填写追评内容");
        if (content.length() > 500) return Reply.fail(400, "追评内容不能超过500字");
        f.addProperty("addContent", content);
        f.addProperty("addTime", now());
        return Reply.ok("追评成功", feedbackJson(s, f));
    }

    // ---------------------------------------------------------------- after-sales

    static String refundStatusName(int status) {
        switch (status) {
            case 1: return "待审核";
            case 2: return "处理中";
            case 3: return "已完成";
            case 4: return "已关闭";
            default: return "未知";
        }
    }

    static String refundTypeName(String type) {
        switch (type) {
            case "1": return "退货退款";
            case "2": return "换货";
            case "3": return "维修";
            default: return type;
        }
    }

    /** Orders 已完成 grouped as AsBean: {orderId, orderSn, store, items:[{id, count, refundServerNo, refundTypeName, goods}]}. */
    static Reply refundTodo(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        List<JsonObject> orders = filter(s.array("mallOrders"), "userId", str(r.user, "id"));
        orders.sort(NEWEST);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders) {
            if (num(o, "status") != 4) continue;
            JsonObject j = new JsonObject();
            j.addProperty("orderId", str(o, "id"));
            j.addProperty("orderSn", str(o, "orderSn"));
            j.addProperty("createTime", str(o, "createTime"));
            j.add("store", storeJson(s, str(o, "storeId")));
            JsonArray items = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("items")) items.add(itemJson(s, e.getAsJsonObject()));
            j.add("items", items);
            out.add(j);
        }
        return Reply.ok(StubServer.page(out, r.intParam("pageNum", 1), r.intParam("pageSize", 20)));
    }

    /** item_id, type (1 退货退款 / 2 换货 / 3 维修, or a name), reason; photos as multipart files or refundImg. */
    static Reply refundAdd(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        String itemId = r.param("item_id", r.param("itemId", ""));
        JsonObject[] io = item(s, itemId);
        if (io == null || !str(io[1], "userId").equals(str(r.user, "id"))) return Reply.fail(400, "订单商品不存在");
        if (num(io[1], "status") != 4) return Reply.fail(400, "订单完成后才能申请售后");
        JsonObject open = refundOf(s, itemId);
        if (open != null) return Reply.fail(400, "该商品已申请售后,服务单号" + str(open, "serverNo"));
        String type = r.param("type", "").trim();
        if (type.isEmpty()) return Reply.fail(400, "请选择服务类型");
        String reason = r.param("reason", "").trim();
        if (reason.isEmpty()) return Reply.fail(400, "请填写申请原因");
        List<String> imgs = new ArrayList<>(r.files.values());
        if (imgs.isEmpty() && blankToNull(r.param("refundImg")) != null) imgs.add(r.param("refundImg"));
        JsonArray all = s.array("mallRefunds");
        int id = nextId(s, "mallRefunds");
        String time = now();
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(id));
        a.addProperty("serverNo", "AS" + time.substring(0, 10).replace("-", "") + String.format("%04d", id));
        a.add("userId", r.user.get("id"));
        a.addProperty("orderId", str(io[1], "id"));
        a.addProperty("orderItemId", itemId);
        a.addProperty("type", type);
        a.addProperty("typeName", refundTypeName(type));
        a.addProperty("reason", reason);
        a.addProperty("refundImg", String.join(",", imgs));
        a.addProperty("status", 1);
        a.addProperty("createTime", time);
        JsonArray timeline = new JsonArray();
        JsonObject step = new JsonObject();
        step.addProperty("createTime", time);
        step.addProperty("statusName", "提交申请");
        step.addProperty("results", "您的" + refundTypeName(type) + "申请已提交,原因:" + reason + ",等待商家审核");
        timeline.add(step);
        a.add("timeline", timeline);
        all.add(a);
        io[0].addProperty("refundServerNo", str(a, "serverNo"));
        io[0].addProperty("refundTypeName", str(a, "typeName"));
        return Reply.ok("申请已提交", refundJson(s, a));
    }

    /** ApplyingBean: {id, refundServerNo, orderSn, status, statusName, refundTypeName, reason, refundImg, createTime, orderItem}. */
    static JsonObject refundJson(StubServer s, JsonObject a) {
        JsonObject o = new JsonObject();
        JsonObject order = find(s.array("mallOrders"), "id", str(a, "orderId"));
        o.addProperty("id", str(a, "id"));
        o.addProperty("refundServerNo", str(a, "serverNo"));
        o.addProperty("orderId", str(a, "orderId"));
        o.addProperty("orderSn", order == null ? null : str(order, "orderSn"));
        o.addProperty("status", (int) num(a, "status"));
        o.addProperty("statusName", refundStatusName((int) num(a, "status")));
        o.addProperty("refundTypeName", str(a, "typeName"));
        o.addProperty("reason", str(a, "reason"));
        o.addProperty("refundImg", blankToNull(str(a, "refundImg")));
        o.addProperty("createTime", str(a, "createTime"));
        o.add("orderItem", orderItemJson(s, str(a, "orderItemId"), null));
        return o;
    }

    /** type 1 (default): applications in progress; type 2: every application (records). Newest first. */
    static Reply refundList(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        int type = r.intParam("type", 1);
        List<JsonObject> mine = filter(s.array("mallRefunds"), "userId", str(r.user, "id"));
        mine.sort(NEWEST);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : mine) {
            int st = (int) num(a, "status");
            if (type != 2 && st != 1 && st != 2) continue;
            out.add(refundJson(s, a));
        }
        return Reply.ok(StubServer.page(out, r.intParam("pageNum", 1), r.intParam("pageSize", 20)));
    }

    /** The application's timeline, newest first: [{createTime, statusName, results}]; id = application id or service number. */
    static Reply refundMore(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        String id = idOf(r);
        JsonObject a = find(s.array("mallRefunds"), "id", id);
        if (a == null) a = find(s.array("mallRefunds"), "serverNo", id);
        if (a == null || !str(a, "userId").equals(str(r.user, "id"))) return Reply.fail(400, "服务单不存在");
        JsonArray steps = a.getAsJsonArray("timeline");
        JsonArray out = new JsonArray();
        for (int i = steps.size() - 1; i >= 0; i--) out.add(steps.get(i));
        return Reply.ok(out);
    }
}
