// Test-side stand-in for the app's server (a "backend replacement"), not the real server:
// verification codes, registration, login/logout, password reset and change.
package backend;

import static backend.BackendServer.arr;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Store.Code;
import backend.Store.User;
import com.google.gson.JsonObject;

final class AccountApi {
    static void register(BackendServer s) {
        Store db = s.db;

        s.on("request_code", false, r -> {
            String phone = phone(r);
            if (db.byPhone(phone) != null) throw new Fail("phone already registered");
            db.sendCode("register", phone);
            return ok("code sent", arr(obj("phone", phone, "message", "code sent")));
        });
        s.on("validate_code", false, r -> validate(db, "register", r));

        s.on("register", false, r -> {
            String phone = r.need("username"), code = r.need("code"), pw = r.need("password"),
                    name = r.need("showName");
            if (db.byPhone(phone) != null) throw new Fail("phone already registered");
            Code c = db.codes.get("register:" + phone);
            if (c == null || !c.validated || !c.code.equals(code)) throw new Fail("phone not verified");
            db.codes.remove("register:" + phone);
            User u = db.newUser(phone, pw, name);
            return ok("\u6ce8\u518c\u6210\u529f", obj("uid", u.id, "username", u.username, "showName", u.showName,
                    "avatar", db.url(u.avatar), "chat_username", u.chatUsername));
        });

        s.on("login", false, r -> {
            User u = db.byPhone(r.get("username").trim());
            if (u == null || !u.password.equals(r.get("password"))) throw new Fail("wrong phone or password");
            String token = Store.token();
            db.tokens.put(token, u.id);
            return ok(obj("token", token, "uid", u.id, "username", u.username, "showName", u.showName,
                    "avatar", db.url(u.avatar), "chat_username", u.chatUsername, "user_type", u.userType));
        });

        s.on("logout", true, r -> {
            db.tokens.remove(r.get("token"));
            return ok(new JsonObject());
        });

        s.on("forgot_request_code", false, r -> {
            String phone = phone(r);
            if (db.byPhone(phone) == null) throw new Fail("phone not registered");
            db.sendCode("forgot", phone);
            return ok("code sent", arr(obj("phone", phone)));
        });
        s.on("forgot_validate_code", false, r -> validate(db, "forgot", r));

        s.on("forgot_confirm", false, r -> {
            String phone = r.need("username"), code = r.need("code"), pw = r.need("password");
            User u = db.byPhone(phone);
            Code c = db.codes.get("forgot:" + phone);
            if (u == null || c == null || !c.validated || !c.code.equals(code)) throw new Fail("phone not verified");
            db.codes.remove("forgot:" + phone);
            u.password = pw;
            return ok("password changed", new JsonObject());
        });

        s.on("change_password", true, r -> {
            r.user.password = r.need("new_password");
            return ok("password changed", new JsonObject());
        });
    }

    private static String phone(Req r) {
        String phone = r.need("username");
        if (!phone.matches("\\d{11}")) throw new Fail("invalid phone number");
        return phone;
    }

    private static JsonObject validate(Store db, String purpose, Req r) {
        String phone = r.need("username"), code = r.need("code");
        Code c = db.codes.get(purpose + ":" + phone);
        if (c == null || !c.code.equals(code)) throw new Fail("wrong code");
        c.validated = true;
        return ok(obj("phone", phone));
    }
}
