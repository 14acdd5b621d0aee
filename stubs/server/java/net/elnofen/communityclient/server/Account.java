// Backend stand-in (stubs/server): part of the small replacement server for the app's backend, which cannot be had here.
package net.elnofen.communityclient.server;

import com.google.gson.JsonObject;

import static net.elnofen.communityclient.server.StubServer.Reply;
import static net.elnofen.communityclient.server.StubServer.Req;
import static net.elnofen.communityclient.server.StubServer.find;
import static net.elnofen.communityclient.server.StubServer.money;
import static net.elnofen.communityclient.server.StubServer.num;
import static net.elnofen.communityclient.server.StubServer.str;

/** Log in, quick re-login, profile, log out, change password. */
public class Account {

    static final String WEBSITE = "/sh/customer/";

    static void register(StubServer s) {
        s.route(WEBSITE + "login", r -> login(s, r));
        s.route(WEBSITE + "quickLogin", r -> quickLogin(s, r));
        s.route(WEBSITE + "customerInfo", r -> customerInfo(s, r));
        s.route(WEBSITE + "logout", r -> logout(s, r));
        s.route(WEBSITE + "changePassword", r -> changePassword(s, r));
    }

    /** The user object the app parses as MyInfo (login, quickLogin, customerInfo). */
    public static JsonObject userInfo(StubServer s, JsonObject u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("elderlyId", str(u, "id"));
        o.addProperty("telephone", str(u, "telephone"));
        o.addProperty("secretKey", str(u, "secretKey"));
        o.addProperty("token", token);
        o.addProperty("elderly_name", str(u, "elderly_name"));
        o.addProperty("sex", (int) num(u, "sex"));
        o.addProperty("headImgPath", str(u, "headImgPath"));
        o.addProperty("wallet", money(num(u, "wallet")));
        o.addProperty("points", (int) num(u, "points"));
        JsonObject def = defaultAddress(s, u);
        if (def != null) {
            o.addProperty("address", str(def, "address"));
            o.addProperty("defaultName", str(def, "name"));
            o.addProperty("defaultPhone", str(def, "phone"));
        } else {
            o.addProperty("address", str(u, "address"));
            o.addProperty("defaultName", str(u, "defaultName"));
            o.addProperty("defaultPhone", str(u, "defaultPhone"));
        }
        return o;
    }

    /** The user's default delivery address from "addresses", or null. */
    public static JsonObject defaultAddress(StubServer s, JsonObject u) {
        JsonObject first = null;
        for (JsonObject a : StubServer.filter(s.array("addresses"), "userId", str(u, "id"))) {
            if (num(a, "isDefault") == 1) return a;
            if (first == null) first = a;
        }
        return first;
    }

    private static Reply loggedIn(StubServer s, JsonObject u, String message) {
        String token = s.newSession(u);
        return Reply.ok(message, userInfo(s, u, token)).cookie("SESSION=" + token + "; Path=/; HttpOnly");
    }

    static Reply login(StubServer s, Req r) {
        String phone = r.param("telephone", "").trim();
        String password = r.param("password", "");
        if (phone.isEmpty()) return Reply.fail(400, "请输入手机号");
        if (password.isEmpty()) return Reply.fail(400, "请输入密码");
        JsonObject u = find(s.array("users"), "telephone", phone);
        if (u == null || !password.equals(str(u, "password"))) return Reply.fail(400, "手机号或密码错误");
        if (r.param("deviceToken") != null) u.addProperty("deviceToken", r.param("deviceToken"));
        return loggedIn(s, u, "登录成功");
    }

    static Reply quickLogin(StubServer s, Req r) {
        String phone = r.param("telephone", "").trim();
        String key = r.param("secretKey", "");
        JsonObject u = find(s.array("users"), "telephone", phone);
        if (u == null || key.isEmpty() || !key.equals(str(u, "secretKey"))) return Reply.fail(400, "登录已过期,请重新登录");
        if (r.param("deviceToken") != null) u.addProperty("deviceToken", r.param("deviceToken"));
        return loggedIn(s, u, "登录成功");
    }

    static Reply customerInfo(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        return Reply.ok(userInfo(s, r.user, s.token(r)));
    }

    static Reply logout(StubServer s, Req r) {
        s.endSession(s.token(r));
        return Reply.ok("已退出登录", null).cookie("SESSION=; Path=/; Max-Age=0");
    }

    static Reply changePassword(StubServer s, Req r) {
        if (r.user == null) return Reply.needLogin();
        String oldPassword = r.param("oldPassword", "");
        String newPassword = r.param("newPassword", "");
        if (oldPassword.isEmpty()) return Reply.fail(400, "请输入原密码");
        if (!oldPassword.equals(str(r.user, "password"))) return Reply.fail(400, "原密码错误");
        if (newPassword.length() < 6) return Reply.fail(400, "新密码至少6位");
        if (newPassword.equals(oldPassword)) return Reply.fail(400, "新密码不能与原密码相同");
        r.user.addProperty("password", newPassword);
        return Reply.ok("密码修改成功", null);
    }
}
