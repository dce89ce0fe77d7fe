// Part of the app server stand-in (see AppServer): accounts, sign-in, data sync and the signed-in services.
// A request names its user by uid; where it also carries acctk, that must be a live sign-in of the user.
package appserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class AccountHandler implements AppServer.Handler {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger NEXT_UID = new AtomicInteger(100001);
    /** Verification codes by phone (no SMS here: printed to stdout). */
    private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
    /** Live sign-ins: acctk to uid. */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();
    /** The profile fields of each account that the user-info reply carries, by uid. */
    static final Map<String, JSONObject> PROFILES = new ConcurrentHashMap<String, JSONObject>();
    /** What a user may set through user info (vip and expert states stay the server's). */
    private static final String[] PROFILE_KEYS = {"nk_name", "email", "sex", "avatar", "birth", "is_normal",
            "birth_time", "address", "birth_address", "real_name", "company", "is_subscribe", "profession"};

    static void register() {
        AppServer.route("/api/", new AccountHandler());
        AppServer.route("/api/v2/auth/", new SyncHandler());
        AppServer.route("/api/auth/ugc_stats", new SyncHandler());
        CreditHandler credits = new CreditHandler();
        for (String prefix : new String[] {"/lizhi/api/checkin", "/lizhi/api/upTask", "/lizhi/api/credit/", "/lizhi/api/credit_mall/"}) {
            AppServer.route(prefix, credits);
        }
        ServiceHandler.register(new ServiceHandler());
    }

    /** Whether acctk is a live sign-in of uid (AppServer.Request.user() asks). */
    static boolean signedIn(String uid, String acctk) {
        return uid.equals(SESSIONS.get(acctk));
    }

    @Override
    public AppServer.Reply handle(AppServer.Request r) throws Exception {
        switch (r.path) {
            case "/api/verify_code":
                return verifyCode(r);
            case "/api/verify_code/register":
                return register(r);
            case "/api/login":
                return login(r);
            case "/api/oauth_login":
                // third-party sign-in: its SDK stand-in gives no account, so none is known here
                return reply(1005, "no-user", null);
            case "/api/auth/userinfo":
                return userInfo(r);
            case "/api/auth/logout":
                if (r.user() != null) {
                    SESSIONS.remove(r.param("acctk"));
                }
                return reply(1000, "OK", null);
            case "/api/resetpwd_request":
                return resetRequest(r);
            case "/api/resetpwd":
                return reset(r);
            case "/api/auth/password/modify":
            case "/api/auth/password/set":
                return setPassword(r);
            case "/api/auth/bind/phone":
                return bindPhone(r);
            case "/api/auth/oauth/bind":
            case "/api/auth/oauth/replace":
                // the sign-in services' SDK stand-ins give no account to bind
                return reply(signedIn(r) == null ? 1004 : 1005, "oauth", null);
            default:
                return null;
        }
    }

    /** The request's user when it carries a live sign-in (uid and acctk), else null. */
    private static AppServer.User signedIn(AppServer.Request r) {
        return r.param("acctk").isEmpty() ? null : r.user();
    }

    /** A reset code sent to the account's phone; by email there is no mail here. */
    private AppServer.Reply resetRequest(AppServer.Request r) {
        String phone = r.param("phone");
        if (phone.isEmpty()) {
            boolean known = false;
            for (AppServer.User u : AppServer.USERS.values()) {
                known |= !u.email.isEmpty() && u.email.equalsIgnoreCase(r.param("email"));
            }
            return reply(known ? 1006 : 1005, known ? "no mail" : "no-user", null);
        }
        if (!isPhone(phone)) {
            return reply(1002, "phone", null);
        }
        if (byPhone(phone) == null) {
            return reply(1005, "no-user", null);
        }
        sendCode(phone);
        return reply(1000, "OK", null);
    }

    private AppServer.Reply reset(AppServer.Request r) {
        String phone = r.param("phone");
        AppServer.User user = byPhone(phone);
        if (user == null || r.param("key").isEmpty() || !r.param("key").equals(CODES.get(phone))) {
            return reply(1005, "code", null);
        }
        String password = decode(r.param("pwd"));
        if (password.length() < 6) {
            return reply(1003, "password", null);
        }
        CODES.remove(phone);
        user.password = password;
        return reply(1000, "OK", null);
    }

    /** Change (oldpassword, newpassword) or, for an account without one, set (password). */
    private AppServer.Reply setPassword(AppServer.Request r) {
        AppServer.User user = signedIn(r);
        if (user == null) {
            return reply(1004, "relogin", null);
        }
        boolean change = r.path.endsWith("modify");
        if (change && !user.password.equals(r.param("oldpassword"))) {
            return reply(1002, "old password", null);
        }
        String password = r.param(change ? "newpassword" : "password");
        if (password.length() < 6) {
            return reply(1003, "password", null);
        }
        user.password = password;
        return reply(1000, "OK", null);
    }

    /** Binds (or replaces) the account's phone with a code sent to it; pwd, when given, becomes its password. */
    private AppServer.Reply bindPhone(AppServer.Request r) {
        AppServer.User user = signedIn(r);
        String phone = plain(r.param("phone"));
        if (user == null) {
            return reply(1004, "relogin", null);
        }
        if (!isPhone(phone)) {
            return reply(1002, "phone", null);
        }
        AppServer.User owner = byPhone(phone);
        if (owner != null && owner != user) {
            return reply(1015, "bound", null);
        }
        if (r.param("key").isEmpty() || !r.param("key").equals(CODES.get(phone))) {
            return reply(1005, "code", null);
        }
        CODES.remove(phone);
        user.phone = phone;
        if (!r.param("pwd").isEmpty()) {
            user.password = decode(r.param("pwd"));
        }
        return reply(1000, "OK", null);
    }

    /** Sends a code (usr, type) or, with key, checks one. */
    private AppServer.Reply verifyCode(AppServer.Request r) {
        String phone = plain(r.param("usr"));
        if (!isPhone(phone)) {
            return reply(1002, "phone", null);
        }
        if (!r.param("key").isEmpty()) {
            return r.param("key").equals(CODES.get(phone)) ? reply(1000, "OK", null) : reply(1005, "code", null);
        }
        if (byPhone(phone) != null) {
            return reply(1005, "registered", null);
        }
        sendCode(phone);
        return reply(1000, "OK", null);
    }

    private AppServer.Reply register(AppServer.Request r) throws Exception {
        String phone = plain(r.param("usr"));
        String password = decode(r.param("pwd"));
        if (!isPhone(phone)) {
            return reply(1002, "phone", null);
        }
        if (byPhone(phone) != null) {
            return reply(1006, "registered", null);
        }
        if (r.param("code").isEmpty() || !r.param("code").equals(CODES.get(phone))) {
            return reply(1005, "code", null);
        }
        if (password.length() < 6) {
            return reply(1003, "password", null);
        }
        CODES.remove(phone);
        AppServer.User user = new AppServer.User(String.valueOf(NEXT_UID.getAndIncrement()));
        user.phone = phone;
        user.password = password;
        user.nick = phone.substring(0, 3) + "****" + phone.substring(7);
        JSONObject profile = new JSONObject();
        profile.put("nk_name", user.nick);
        PROFILES.put(user.uid, profile);
        AppServer.USERS.put(user.uid, user);
        return signIn(user);
    }

    /** Password sign-in by phone (or email); an unknown account and a wrong password get the same refusal. */
    private AppServer.Reply login(AppServer.Request r) throws Exception {
        String name = plain(r.param("usr"));
        AppServer.User user = byPhone(name);
        if (user == null) {
            for (AppServer.User u : AppServer.USERS.values()) {
                if (!u.email.isEmpty() && u.email.equalsIgnoreCase(name)) {
                    user = u;
                }
            }
        }
        if (user == null || !user.password.equals(decode(r.param("pwd")))) {
            return reply(1005, "usr or pwd", null);
        }
        return signIn(user);
    }

    private AppServer.Reply signIn(AppServer.User user) throws Exception {
        user.acctk = token();
        SESSIONS.put(user.acctk, user.uid);
        JSONObject data = new JSONObject();
        data.put("uid", user.uid);
        data.put("acctk", user.acctk);
        data.put("is_ssy_binding", "1");
        data.put("openId", "");
        return reply(1000, "OK", data);
    }

    /** With info_json: updates the profile; without: the user's profile. */
    private AppServer.Reply userInfo(AppServer.Request r) throws Exception {
        AppServer.User user = signedIn(r);
        if (user == null) {
            return reply(1004, "relogin", null);
        }
        JSONObject profile = PROFILES.get(user.uid);
        if (!r.param("info_json").isEmpty()) {
            JSONObject info = new JSONObject(r.param("info_json"));
            String email = info.optString("email");
            for (AppServer.User u : AppServer.USERS.values()) {
                if (u != user && !email.isEmpty() && email.equalsIgnoreCase(u.email)) {
                    return reply(1005, "email", null);
                }
            }
            for (String key : PROFILE_KEYS) {
                if (info.has(key)) {
                    profile.put(key, info.get(key));
                }
            }
            user.email = profile.optString("email");
            user.nick = profile.optString("nk_name");
            user.avatar = profile.optString("avatar");
            return reply(1000, "OK", null);
        }
        JSONObject data = new JSONObject(profile.toString());
        data.put("uid", user.uid);
        data.put("mobile_phone", user.phone);
        data.put("mobile_phone_verified", user.phone.isEmpty() ? 0 : 1);
        data.put("email_verified", 0);
        data.put("pwdExists", user.password.isEmpty() ? 0 : 1);
        data.put("accounts_type", 1);
        data.put("open_accounts", new JSONObject());
        data.put("vip_status", 0);
        data.put("expert_status", 0);
        return reply(1000, "OK", data);
    }

    private static void sendCode(String phone) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        CODES.put(phone, code);
        System.out.println("app server: verification code for " + phone + ": " + code);
    }

    static AppServer.User byPhone(String phone) {
        for (AppServer.User u : AppServer.USERS.values()) {
            if (!phone.isEmpty() && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private static boolean isPhone(String s) {
        return s.matches("^1\\d{10}$");
    }

    /** An account name the app sends encrypted (EcalendarLib: Base64) or, on some screens, plain. */
    private static String plain(String s) {
        return isPhone(s) ? s : decode(s);
    }

    /** A field the app encrypts (EcalendarLib: Base64). */
    private static String decode(String s) {
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notBase64) {
            return s;
        }
    }

    private static String token() {
        return String.format("%032x", new java.math.BigInteger(128, RANDOM));
    }

    /** The envelope the account screens read: status as a number, desc, data. */
    static AppServer.Reply reply(int status, String desc, Object data) {
        return AppServer.Reply.envelope(status, desc, data);
    }
}
