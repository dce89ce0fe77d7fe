// Part of the app server stand-in (see AppServer, AccountHandler): the daily check-in and credits (sign/SignManager):
// check-in, tasks (their catalogue is data/credit_tasks.json), task rewards, history, sum, and spending credits.
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CreditHandler implements AppServer.Handler {

    private static final int PAGE = 20;
    /** What spending credits on a key costs. */
    private static final Map<String, Integer> PRICES = new ConcurrentHashMap<String, Integer>();

    static {
        PRICES.put("LINGQIAN", 50);
    }

    /** One user's credits: the history newest last, and the check-in streak. */
    private static final class Account {
        final List<JSONObject> history = new ArrayList<JSONObject>();
        int total;
        String lastCheckin = "";
        int streak;
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<String, Account>();

    @Override
    public AppServer.Reply handle(AppServer.Request r) throws Exception {
        String uid = r.param("ssy_uid").isEmpty() ? r.param("uid") : r.param("ssy_uid");
        AppServer.User user = AppServer.USERS.get(uid);
        if (user == null || (!r.param("acctk").isEmpty() && r.user() == null)) {
            return AccountHandler.reply(1004, "relogin", null);
        }
        Account account = ACCOUNTS.computeIfAbsent(user.uid, k -> new Account());
        synchronized (account) {
            switch (r.path) {
                case "/lizhi/api/checkin":
                    return checkin(account);
                case "/lizhi/api/upTask":
                    return task(account, r.param("task"));
                case "/lizhi/api/credit/task":
                    return tasks(account);
                case "/lizhi/api/credit/history":
                    return history(user, account, r.param("timestamp"));
                case "/lizhi/api/credit/sum":
                    return AccountHandler.reply(1000, "OK", new JSONObject().put("total_credits", account.total));
                case "/lizhi/api/credit/pay":
                    return pay(account, r.param("key"));
                case "/lizhi/api/credit_mall/loginUrl":
                case "/lizhi/api/credit_mall/order":
                    // the credit mall is not rebuilt: no mall account, nothing bought
                    return AccountHandler.reply(1005, "no mall", null);
                default:
                    return null;
            }
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static JSONObject rule(String key) throws Exception {
        JSONArray rules = new JSONArray(AppServer.data("credit_tasks.json"));
        for (int i = 0; i < rules.length(); i++) {
            if (rules.getJSONObject(i).optString("rule_key").equals(key)) {
                return rules.getJSONObject(i);
            }
        }
        return null;
    }

    /** How many times rule was rewarded today. */
    private static int countToday(Account account, String key) {
        long midnight = midnight();
        int n = 0;
        for (JSONObject h : account.history) {
            n += key.equals(h.optString("rule_key")) && h.optLong("create_time") >= midnight ? 1 : 0;
        }
        return n;
    }

    private static long midnight() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static void add(Account account, String key, String name, int credits) throws Exception {
        account.total += credits;
        account.history.add(new JSONObject().put("rule_key", key).put("rule_name", name).put("credits", credits)
                .put("create_time", System.currentTimeMillis()));
    }

    /** Once a day: 5 credits, one more for each day of an unbroken run, up to 10. A second check-in the same day gets none. */
    private static AppServer.Reply checkin(Account account) throws Exception {
        String today = today();
        boolean first = !today.equals(account.lastCheckin);
        int credits = 0;
        if (first) {
            String yesterday = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(midnight() - 1));
            account.streak = yesterday.equals(account.lastCheckin) ? account.streak + 1 : 1;
            account.lastCheckin = today;
            credits = Math.min(5 + account.streak - 1, 10);
            add(account, "ZHWNL_CHECKIN", rule("ZHWNL_CHECKIN").optString("rule_name"), credits);
        }
        JSONObject data = new JSONObject();
        data.put("continuousCheckinTimes", account.streak);
        data.put("total_credits", account.total);
        data.put("credits", credits);
        data.put("checkin_credits_next_time", Math.min(5 + account.streak, 10));
        return AccountHandler.reply(first ? 1000 : 1005, first ? "OK" : "checked in today", data);
    }

    /** A task done: its credits, up to its daily limit. */
    private static AppServer.Reply task(Account account, String key) throws Exception {
        JSONObject rule = rule(key);
        if (rule == null || "ZHWNL_CHECKIN".equals(key)) {
            return AccountHandler.reply(1002, "no such task", null);
        }
        if (countToday(account, key) >= Math.max(1, rule.optInt("award_limit"))) {
            return AccountHandler.reply(1005, "limit", new JSONObject().put("credits", 0));
        }
        add(account, key, rule.optString("rule_name"), rule.optInt("credits"));
        return AccountHandler.reply(1000, "OK", new JSONObject().put("credits", rule.optInt("credits")).put("total_credits", account.total));
    }

    /** The task table with what was done today, and today's credits. */
    private static AppServer.Reply tasks(Account account) throws Exception {
        JSONArray table = new JSONArray(AppServer.data("credit_tasks.json"));
        for (int i = 0; i < table.length(); i++) {
            JSONObject rule = table.getJSONObject(i);
            rule.put("count", countToday(account, rule.optString("rule_key")));
        }
        int today = 0;
        long midnight = midnight();
        for (JSONObject h : account.history) {
            today += h.optLong("create_time") >= midnight && h.optInt("credits") > 0 ? h.optInt("credits") : 0;
        }
        return AccountHandler.reply(1000, "OK", new JSONObject().put("today", today).put("table", table));
    }

    /** The history newest first, a page older than timestamp (0: the newest page). */
    private static AppServer.Reply history(AppServer.User user, Account account, String timestamp) throws Exception {
        long before = timestamp.isEmpty() || "0".equals(timestamp) ? Long.MAX_VALUE : Long.parseLong(timestamp);
        JSONArray page = new JSONArray();
        for (int i = account.history.size() - 1; i >= 0 && page.length() < PAGE; i--) {
            JSONObject h = account.history.get(i);
            if (h.optLong("create_time") < before) {
                page.put(new JSONObject(h.toString()).put("uid", user.uid));
            }
        }
        return AccountHandler.reply(1000, "OK", new JSONObject().put("credits", account.total).put("data", page));
    }

    /** Spends credits on key: 1000 when taken, 1001 when the balance is too low. */
    private static AppServer.Reply pay(Account account, String key) throws Exception {
        Integer price = PRICES.get(key);
        if (price == null) {
            return AccountHandler.reply(1002, "no such item", null);
        }
        if (account.total < price) {
            return AccountHandler.reply(1001, "balance", null);
        }
        add(account, key, "求签", -price);
        return AccountHandler.reply(1000, "OK", null);
    }
}
