// Backend stand-in (stubs/server): part of the small replacement server for the app's backend, which cannot be had here.
package net.elnofen.communityclient.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

import static net.elnofen.communityclient.server.StubServer.Reply;
import static net.elnofen.communityclient.server.StubServer.Req;
import static net.elnofen.communityclient.server.StubServer.filter;
import static net.elnofen.communityclient.server.StubServer.find;
import static net.elnofen.communityclient.server.StubServer.money;
import static net.elnofen.communityclient.server.StubServer.num;
import static net.elnofen.communityclient.server.StubServer.str;

/**
 * 我的: profile and its region / organ pickers, recharge, points, the nutrition organ
 * with its meals, and the users who share meals with the user.
 */
public class Mine {

    static final String WEBSITE = "/sh/customer/";

    static void register(StubServer s) {
        s.route(WEBSITE + "usersInfo", r -> usersInfo(s, r));
        s.route(WEBSITE + "updateInfo", r -> updateInfo(s, r));
        s.route("/sysDict/getProvince", r -> provinces(s));
        s.route("/sysDict/getCity", r -> cities(s, r));
        s.route("/sysDict/getCounty", r -> counties(s, r));
        s.route("/sysDict/getTown", r -> towns(s, r));
        s.route("/sh/user/organ", r -> organs(s, r));
        s.route(WEBSITE + "Recharge", r -> recharge(s, r));
        s.route("/jk/healthAngel/integral", r -> integral(r));
        s.route("/jk/healthAngel/organ/info", r -> organInfo(s, r));
        s.route("/data/sh/user/customer/app/meal/has/list", r -> partners(s, r));
        s.route("/data/sh/user/customer/app/user", r -> addPartner(s, r));
    }

    // ---------------------------------------------------------------- regions

    /** Region lists answer their error text in ResultValue as well as in message. */
    static Reply regionFail(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 400);
        o.addProperty("message", text);
        o.addProperty("ResultValue", text);
        o.add("data", null);
        return Reply.json(o);
    }

    static JsonArray children(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static JsonObject province(StubServer s, String id) {
        return find(s.array("regions"), "id", id);
    }

    /** {province, city} holding the city, or null. */
    static JsonObject[] city(StubServer s, String id) {
        for (JsonElement p : s.array("regions")) {
            JsonObject c = find(children(p.getAsJsonObject(), "cities"), "id", id);
            if (c != null) return new JsonObject[]{p.getAsJsonObject(), c};
        }
        return null;
    }

    /** {province, city, county} holding the county, or null. */
    static JsonObject[] county(StubServer s, String id) {
        for (JsonElement p : s.array("regions")) {
            for (JsonElement c : children(p.getAsJsonObject(), "cities")) {
                JsonObject k = find(children(c.getAsJsonObject(), "counties"), "id", id);
                if (k != null) return new JsonObject[]{p.getAsJsonObject(), c.getAsJsonObject(), k};
            }
        }
        return null;
    }

    static JsonArray idNames(JsonArray items, String nameKey) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e.getAsJsonObject(), "id"));
            o.addProperty(nameKey, str(e.getAsJsonObject(), "name"));
            out.add(o);
        }
        return out;
    }

    static Reply provinces(StubServer s) {
        return Reply.ok(idNames(s.array("regions"), "name"));
    }

    static Reply cities(StubServer s, Req r) {
        String id = r.param("id", "").trim();
        if (id.isEmpty()) return regionFail("请先选择省份");
        JsonObject p = province(s, id);
        if (p == null) return regionFail("未找到该省份: " + id);
        return Reply.ok(idNames(children(p, "cities"), "name"));
    }

    static Reply counties(StubServer s, Req r) {
        String id = r.param("id", "").trim();
        if (id.isEmpty()) return regionFail("请先选择城市");
        JsonObject[] c = city(s, id);
        if (c == null) return regionFail("未找到该城市: " + id);
        return Reply.ok(idNames(children(c[1], "counties"), "name"));
    }

    static Reply towns(StubServer s, Req r) {
        String id = r.param("id", "").trim();
        if (id.isEmpty()) return regionFail("请先选择区县");
        JsonObject[] k = county(s, id);
        if (k == null) return regionFail("未找到该区县: " + id);
        return Reply.ok(idNames(children(k[2], "towns"), "town"));
    }

    static Reply organs(StubServer s, Req r) {
        String areaId = r.param("areaId", "").trim();
        if (areaId.isEmpty()) return regionFail("请先选择地区");
        if (county(s, areaId) == null) return regionFail("未找到该地区: " + areaId);
        JsonArray out = new JsonArray();
        for (JsonObject o : filter(s.array("organs"), "areaId", areaId)) {
            JsonObject b = new JsonObject();
            b.addProperty("id", (int) num(o, "id"));
            b.addProperty("organName", str(o, "organName"));
            out.add(b);
        }
        return Reply.ok(out);
    }

    // ---------------------------------------------------------------- profile

    static JsonObject organ(StubServer s, JsonObject u) {
        int id = (int) num(u, "organ_id");
        return id == 0 ? null : find(s.array("organs"), "id", String.valueOf(id));
    }

    static JsonObject profile(StubServer s, JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("elderly_name", str(u, "elderly_name"));
        o.addProperty("telephone", str(u, "telephone"));
        o.addProperty("sex", (int) num(u, "sex"));
        o.addProperty("id_number", str(u, "id_number"));
        o.addProperty("province_id", str(u, "province_id"));
        o.addProperty("city_id", str(u, "city_id"));
        o.addProperty("area_id", str(u, "area_id"));
        JsonObject organ = organ(s, u);
        if (organ != null) o.addProperty("organ_id", (int) num(organ, "id"));
        if (organ != null) {
            o.addProperty("organ_name", str(organ, "organName"));
            JsonObject at = new JsonObject();
            at.addProperty("province", str(organ, "province"));
            at.addProperty("city", str(organ, "city"));
            at.addProperty("area", str(organ, "area"));
            o.add("organ_address", at);
            o.addProperty("province", str(organ, "province"));
            o.addProperty("city", str(organ, "city"));
            o.addProperty("area", str(organ, "area"));
        }
        JsonElement a = u.get("address_json");
        if (a != null && !a.isJsonNull()) o.addProperty("address_json", a.isJsonObject() ? a.toString() : a.getAsString());
        return o;
    }

    static Reply usersInfo(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        return Reply.ok(profile(s, r.user));
    }

    static String text(JsonObject o, String key) {
        String v = str(o, key);
        return v == null ? "" : v.trim();
    }

    static Reply updateInfo(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject b = r.body();
        String name = text(b, "name");
        if (name.isEmpty()) return Reply.fail(400, "请输入姓名");
        String idNumber = text(b, "idNumber");
        if (!idNumber.isEmpty() && !idNumber.matches("\\d{17}[\\dXx]|\\d{15}")) return Reply.fail(400, "身份证号格式不正确");
        int sex = (int) num(b, "sex");
        if (sex != 0 && sex != 1) return Reply.fail(400, "性别不正确");

        String areaId = text(b, "areaId");
        String cityId = text(b, "cityId");
        int organId = (int) num(b, "organId");
        JsonObject organ = null;
        if (organId != 0) {
            organ = find(s.array("organs"), "id", String.valueOf(organId));
            if (organ == null) return Reply.fail(400, "营养机构不存在");
            if (!areaId.isEmpty() && !areaId.equals(str(organ, "areaId"))) return Reply.fail(400, "所选机构不在该地区");
            areaId = str(organ, "areaId");
        }
        String provinceId = "";
        if (!areaId.isEmpty()) {
            JsonObject[] k = county(s, areaId);
            if (k == null) return Reply.fail(400, "地区不存在");
            if (!cityId.isEmpty() && !cityId.equals(str(k[1], "id"))) return Reply.fail(400, "地区与城市不符");
            cityId = str(k[1], "id");
            provinceId = str(k[0], "id");
        } else if (!cityId.isEmpty()) {
            JsonObject[] c = city(s, cityId);
            if (c == null) return Reply.fail(400, "城市不存在");
            provinceId = str(c[0], "id");
        }

        JsonObject address = null;
        JsonElement a = b.get("address");
        if (a != null && !a.isJsonNull()) {
            JsonElement parsed = a.isJsonObject() ? a : JsonParser.parseString(a.getAsString());
            if (!parsed.isJsonObject()) return Reply.fail(400, "地址格式不正确");
            JsonObject in = parsed.getAsJsonObject();
            String townId = text(in, "townId");
            String countyId = text(in, "countyId");
            if (!townId.isEmpty()) {
                JsonObject[] k = county(s, countyId);
                if (k == null || find(children(k[2], "towns"), "id", townId) == null) return Reply.fail(400, "街道与区县不符");
            }
            address = new JsonObject();
            for (String key : new String[]{"province", "city", "county", "town", "provinceId", "cityId", "countyId", "townId", "address"}) {
                address.addProperty(key, text(in, key));
            }
        }

        JsonObject u = r.user;
        u.addProperty("elderly_name", name);
        u.addProperty("id_number", idNumber);
        u.addProperty("sex", sex);
        u.addProperty("organ_id", organ == null ? 0 : (int) num(organ, "id"));
        u.addProperty("area_id", areaId);
        u.addProperty("city_id", cityId);
        u.addProperty("province_id", provinceId);
        if (address != null) u.add("address_json", address);
        return Reply.ok("保存成功", profile(s, u));
    }

    // ---------------------------------------------------------------- wallet and points

    /** amount → the Alipay order string of the recharge; the wallet is credited by nothing here. */
    static Reply recharge(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        double amount = r.doubleParam("amount", 0);
        if (!(amount > 0) || Double.isInfinite(amount)) return Reply.fail(400, "请输入正确的充值金额");
        if (money(amount) != amount) return Reply.fail(400, "充值金额最多两位小数");
        return Reply.ok(DeliveryOrders.alipayOrder("R" + str(r.user, "id") + System.currentTimeMillis(), amount, "recharge"));
    }

    static Reply integral(Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject o = new JsonObject();
        o.addProperty("points", (int) num(r.user, "points"));
        o.addProperty("gold", (int) num(r.user, "gold"));
        return Reply.ok(o);
    }

    // ---------------------------------------------------------------- nutrition organ

    static Reply organInfo(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonObject organ = organ(s, r.user);
        if (organ == null) return Reply.fail(400, "请先在个人信息中选择营养机构");
        JsonObject o = new JsonObject();
        o.addProperty("id", (int) num(organ, "id"));
        for (String key : new String[]{"organName", "province", "city", "area", "address", "phone", "intro", "img"}) {
            o.addProperty(key, str(organ, key));
        }
        JsonArray meals = new JsonArray();
        for (JsonObject m : filter(s.array("meals"), "organId", str(organ, "id"))) {
            JsonObject b = new JsonObject();
            b.addProperty("id", (int) num(m, "id"));
            b.addProperty("productName", str(m, "productName"));
            b.addProperty("productImg", str(m, "productImg"));
            b.addProperty("remark", str(m, "remark"));
            b.addProperty("monthlySales", (int) num(m, "monthlySales"));
            b.addProperty("productPrice", String.format(Locale.ROOT, "%.2f", num(m, "productPrice")));
            meals.add(b);
        }
        o.add("meals", meals);
        return Reply.ok(o);
    }

    static JsonObject partnerRow(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", (int) num(p, "id"));
        o.addProperty("name", str(p, "name"));
        o.addProperty("telephone", str(p, "telephone"));
        return o;
    }

    static Reply partners(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        JsonArray out = new JsonArray();
        for (JsonObject p : filter(s.array("mealPartners"), "userId", str(r.user, "id"))) out.add(partnerRow(p));
        return Reply.ok(out);
    }

    static Reply addPartner(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        String phone = r.param("telephone", "").trim();
        String name = r.param("name", "").trim();
        if (phone.isEmpty()) return Reply.fail(400, "请输入手机号");
        JsonObject other = find(s.array("users"), "telephone", phone);
        if (other == null) return Reply.fail(400, "该手机号未注册");
        if (other == r.user) return Reply.fail(400, "不能添加自己");
        if (!name.isEmpty() && !name.equals(str(other, "elderly_name"))) return Reply.fail(400, "姓名与手机号不符");
        JsonArray all = s.array("mealPartners");
        int next = 1;
        for (JsonElement e : all) {
            JsonObject p = e.getAsJsonObject();
            next = Math.max(next, (int) num(p, "id") + 1);
            if (str(r.user, "id").equals(str(p, "userId")) && phone.equals(str(p, "telephone"))) {
                return Reply.fail(400, "该用户已添加");
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", next);
        p.addProperty("userId", (int) num(r.user, "id"));
        p.addProperty("partnerId", (int) num(other, "id"));
        p.addProperty("name", str(other, "elderly_name"));
        p.addProperty("telephone", phone);
        all.add(p);
        return Reply.ok("添加成功", partnerRow(p));
    }
}
