package com.zennora.reader.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's rewards (part of BackendServer): daily sign-in and its lottery, the
 * earn-online tasks and treasure box, the coin and cash records, cash-out, friend binding, the
 * user's level, read time and its rewards. Rules and texts come from backend.json ("signin",
 * "earn", "cashout", "bind_friend", "user_level", "read_time_reward"); what each user did is kept in memory under the user's
 * id. Coins and cash are the user's earn_online_info (cash in fen).
 */
class Rewards {

    private final JsonObject data;
    /** "userId/yyyy-MM-dd" of each day signed. */
    private final Set<String> signedDays = new HashSet<>();
    /** "userId/yyyy-MM-dd": draws made that day. */
    private final Map<String, Integer> draws = new HashMap<>();
    /** "userId/taskId": the task's reward claimed. */
    private final Set<String> claimedTasks = new HashSet<>();
    /** userId: when the treasure box opens next (ms). */
    private final Map<String, Long> boxOpens = new HashMap<>();
    /** userId: the records of coins (type 0) and cash (type 1) earned and spent. */
    private final Map<String, JsonArray> records = new HashMap<>();
    private final Map<String, JsonObject> withdrawals = new HashMap<>();
    /** userId: the friend bound. */
    private final Map<String, String> friends = new HashMap<>();
    /** userId: seconds read. */
    private final Map<String, Long> readSeconds = new HashMap<>();
    /** "userId/yyyy-MM-dd": ms read that day. */
    private final Map<String, Long> dayMillis = new HashMap<>();
    /** "userId/minutes": the read-time reward of that many minutes claimed. */
    private final Set<String> readRewards = new HashSet<>();
    private int readOrders;

    Rewards(JsonObject data) {
        this.data = data;
    }

    private static String id(JsonObject user) {
        return user.get("id").getAsString();
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    private JsonObject section(String name) {
        return data.getAsJsonObject(name);
    }

    private String text(String section, String name) {
        return section(section).get(name).getAsString();
    }

    // Sign-in

    private boolean signed(JsonObject user, long millis) {
        return signedDays.contains(id(user) + "/" + day(millis));
    }

    /** Days signed in a row up to today (or up to yesterday while today is not signed yet). */
    private int streak(JsonObject user) {
        Calendar calendar = Calendar.getInstance();
        if (!signed(user, calendar.getTimeInMillis())) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        int days = 0;
        while (signed(user, calendar.getTimeInMillis())) {
            days++;
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return days;
    }

    private int drawsLeft(JsonObject user) {
        if (!signed(user, System.currentTimeMillis())) {
            return 0;
        }
        Integer made = draws.get(id(user) + "/" + day(System.currentTimeMillis()));
        return Math.max(0, section("signin").get("draws").getAsInt() - (made == null ? 0 : made));
    }

    /**
     * The month's calendar: 1 signed, 4 today not signed yet, 2 a past day missed, 7 a day to come.
     */
    JsonObject signInDetail(JsonObject user) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        JsonArray list = new JsonArray();
        for (int dayOfMonth = 1; dayOfMonth <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); dayOfMonth++) {
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            JsonObject item = new JsonObject();
            item.addProperty("date", day(calendar.getTimeInMillis()));
            boolean done = signed(user, calendar.getTimeInMillis());
            item.addProperty("signin_status", done ? 1 : dayOfMonth == today ? 4 : dayOfMonth < today ? 2 : 7);
            list.add(item);
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("servertime", String.valueOf(now));
        detail.addProperty("is_signin", signed(user, now) ? 1 : 0);
        detail.addProperty("continue_signin_days", streak(user));
        detail.addProperty("draw_num", drawsLeft(user));
        detail.addProperty("draw_url", "");
        detail.addProperty("show_big_prize", 0);
        detail.addProperty("supplement_sign_count", 0);
        JsonObject end = new JsonObject();
        end.add("coupon", section("signin").get("end_coupon"));
        detail.add("end", end);
        detail.add("signin_list", list);
        return BackendServer.ok(detail);
    }

    /**
     * Signs today in (a date names a past day to make up, which needs a make-up chance the user
     * hasn't got): the day's coupons, and the streak's prize on its last day. Today signed already
     * is refused.
     */
    JsonObject signIn(JsonObject user, String date) {
        JsonObject signin = section("signin");
        long now = System.currentTimeMillis();
        if (date != null && !date.isEmpty() && !date.equals(day(now))) {
            return BackendServer.fail(201101, text("signin", "supplement_message"));
        }
        if (signed(user, now)) {
            return BackendServer.fail(201102, text("signin", "signed_message"));
        }
        signedDays.add(id(user) + "/" + day(now));
        int streak = streak(user);
        boolean end = streak > 0 && streak % signin.get("end_days").getAsInt() == 0;
        int coupon = signin.get("coupon").getAsInt() + (end ? signin.get("end_coupon").getAsInt() : 0);
        user.addProperty("coupon", user.get("coupon").getAsInt() + coupon);
        JsonObject index = new JsonObject();
        index.addProperty("type", end ? "end" : "lottery");
        JsonObject endBean = new JsonObject();
        endBean.addProperty("continue_signin_days", streak);
        endBean.addProperty("coupon", end ? signin.get("end_coupon").getAsInt() : 0);
        index.add("end", endBean);
        index.add("signin", signInDetail(user).get("data"));
        return BackendServer.ok(index);
    }

    /** One draw of today's, after signing in: the prizes in turn, coupons to the user. */
    JsonObject lottery(JsonObject user) {
        long now = System.currentTimeMillis();
        if (!signed(user, now)) {
            return BackendServer.fail(201103, text("signin", "not_signed_message"));
        }
        if (drawsLeft(user) == 0) {
            return BackendServer.fail(201104, text("signin", "no_draw_message"));
        }
        String key = id(user) + "/" + day(now);
        int made = draws.containsKey(key) ? draws.get(key) : 0;
        draws.put(key, made + 1);
        JsonArray prizes = section("signin").getAsJsonArray("prizes");
        JsonObject prize = prizes.get((signedDays.size() + made) % prizes.size()).getAsJsonObject();
        user.addProperty("coupon", user.get("coupon").getAsInt() + prize.get("prize_num").getAsInt());
        JsonObject result = new JsonObject();
        result.add("list", prizes.deepCopy());
        result.add("prize_id", prize.get("prize_id"));
        result.add("prize_num", prize.get("prize_num"));
        result.add("type", prize.get("type"));
        result.add("voucher_name", prize.get("voucher_name"));
        result.addProperty("lottery_times", drawsLeft(user));
        return BackendServer.ok(result);
    }

    /** Whether today is signed, and the sign-in reminder's switch and texts. */
    JsonObject checkDay(JsonObject user) {
        JsonObject check = new JsonObject();
        check.addProperty("is_signin", signed(user, System.currentTimeMillis()) ? 1 : 0);
        check.addProperty("continue_signin_days", streak(user));
        check.add("push_status", section("signin").get("push_status"));
        check.add("push_conf", section("signin").get("push_conf").deepCopy());
        return BackendServer.ok(check);
    }

    // Earn online

    private JsonObject earnInfo(JsonObject user) {
        return user.getAsJsonObject("earn_online_info");
    }

    /**
     * Coins (prize type 1) or cash in fen (2) to the user (a negative amount spends them), kept in
     * the user's records: each of its kind (0 coins, 1 cash), its type 0 earned or 1 spent.
     */
    private void credit(JsonObject user, int prizeType, int amount, String title) {
        String field = prizeType == 2 ? "online_amount" : "online_coin";
        earnInfo(user).addProperty(field, earnInfo(user).get(field).getAsInt() + amount);
        JsonObject record = new JsonObject();
        record.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        record.addProperty("num", Math.abs(amount));
        record.addProperty("title", title);
        record.addProperty("kind", prizeType == 2 ? 1 : 0);
        record.addProperty("type", amount < 0 ? 1 : 0);
        if (!records.containsKey(id(user))) {
            records.put(id(user), new JsonArray());
        }
        records.get(id(user)).add(record);
    }

    private JsonObject task(int taskId) {
        for (JsonElement item : section("earn").getAsJsonArray("tasks")) {
            if (item.getAsJsonObject().get("task_id").getAsInt() == taskId) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject treasureBox(JsonObject user) {
        Long opens = boxOpens.get(id(user));
        JsonObject box = new JsonObject();
        box.addProperty("left_time", opens == null ? 0 : Math.max(0, (opens - System.currentTimeMillis() + 999) / 1000));
        box.add("message", section("earn").getAsJsonObject("treasure_box").get("message"));
        return box;
    }

    /**
     * A task's state (0 to do, 1 to claim, 2 claimed) from what the user did: a task of the day's
     * sign-in ("sign_in") is done once today is signed, one of minutes read ("read_minutes") once
     * the user has read them, one of the read-time rewards ("read_reward") once one is claimed, one
     * of a level ("level") once the user reaches it; any other keeps the status the data file gives it.
     */
    private int taskStatus(JsonObject user, JsonObject task) {
        if (claimedTasks.contains(id(user) + "/" + task.get("task_id").getAsInt())) {
            return 2;
        }
        if (task.has("sign_in")) {
            return signed(user, System.currentTimeMillis()) ? 1 : 0;
        }
        if (task.has("read_minutes")) {
            return secondsRead(user) >= task.get("read_minutes").getAsInt() * 60L ? 1 : 0;
        }
        if (task.has("read_reward")) {
            for (String claimed : readRewards) {
                if (claimed.startsWith(id(user) + "/")) {
                    return 1;
                }
            }
            return 0;
        }
        if (task.has("level")) {
            return level(user) >= task.get("level").getAsInt() ? 1 : 0;
        }
        return task.get("status").getAsInt();
    }

    /** The balances, the tasks and the treasure box. */
    JsonObject earnOnlineDetail(JsonObject user) {
        JsonArray tasks = new JsonArray();
        for (JsonElement item : section("earn").getAsJsonArray("tasks")) {
            JsonObject task = item.getAsJsonObject().deepCopy();
            task.addProperty("status", taskStatus(user, task));
            tasks.add(task);
        }
        JsonObject detail = new JsonObject();
        detail.add("banner_list", new JsonArray());
        detail.add("online_coin", earnInfo(user).get("online_coin"));
        detail.add("online_amount", earnInfo(user).get("online_amount"));
        detail.add("task_list", tasks);
        detail.add("treasure_box_info", treasureBox(user));
        return BackendServer.ok(detail);
    }

    /** A done task's reward, once. */
    JsonObject gainTask(JsonObject user, int taskId) {
        JsonObject task = task(taskId);
        if (task == null || taskStatus(user, task) == 0) {
            return BackendServer.fail(201201, text("earn", "not_ready_message"));
        }
        if (!claimedTasks.add(id(user) + "/" + taskId)) {
            return BackendServer.fail(201202, text("earn", "claimed_message"));
        }
        int prizeType = task.get("prize_type").getAsInt();
        int prize = task.get("prize_num").getAsInt();
        credit(user, prizeType, prize, task.get("title").getAsString());
        JsonObject gained = new JsonObject();
        gained.addProperty("get_online_coin", prizeType == 2 ? 0 : prize);
        gained.addProperty("get_online_amount", prizeType == 2 ? prize : 0);
        gained.add("online_coin", earnInfo(user).get("online_coin"));
        gained.add("online_amount", earnInfo(user).get("online_amount"));
        return BackendServer.ok(gained);
    }

    /** The treasure box's coins when it is open; it then closes for its wait. */
    JsonObject gainTreasureBox(JsonObject user) {
        JsonObject box = section("earn").getAsJsonObject("treasure_box");
        if (treasureBox(user).get("left_time").getAsLong() > 0) {
            return BackendServer.fail(201203, text("earn", "box_wait_message"));
        }
        boxOpens.put(id(user), System.currentTimeMillis() + box.get("wait_seconds").getAsLong() * 1000);
        credit(user, 1, box.get("coin").getAsInt(), section("earn").getAsJsonObject("titles").get("box").getAsString());
        JsonObject video = new JsonObject();
        video.add("message", box.get("video_message"));
        video.add("prize_num", box.get("video_prize"));
        video.addProperty("prize_type", 1);
        video.addProperty("slot_id", 12);
        JsonObject gained = new JsonObject();
        gained.add("get_online_coin", box.get("coin"));
        gained.add("online_coin", earnInfo(user).get("online_coin"));
        gained.add("online_amount", earnInfo(user).get("online_amount"));
        gained.add("treasure_box_info", treasureBox(user));
        gained.add("video_info", video);
        return BackendServer.ok(gained);
    }

    /** The user's coin (type 0) or cash (1) records, newest first, a page at a time. */
    JsonObject earnList(JsonObject user, int type, int page, int pageSize) {
        JsonArray all = records.containsKey(id(user)) ? records.get(id(user)) : new JsonArray();
        JsonArray list = new JsonArray();
        int skip = Math.max(page - 1, 0) * Math.max(pageSize, 1);
        for (int i = all.size() - 1; i >= 0 && (pageSize <= 0 || list.size() < pageSize); i--) {
            if (all.get(i).getAsJsonObject().get("kind").getAsInt() == type && skip-- <= 0) {
                list.add(all.get(i));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return BackendServer.ok(answer);
    }

    // Cash out and friends

    /** The amounts to cash out, each with the pay ways, and the user's cash. */
    JsonObject cashOutList(JsonObject user) {
        JsonObject cashOut = section("cashout").deepCopy();
        JsonObject list = new JsonObject();
        list.add("amounts", cashOut.get("amounts"));
        list.add("payment_items", cashOut.get("payment_items"));
        list.add("cash_out_rule", cashOut.get("cash_out_rule"));
        list.add("invite_url", cashOut.get("invite_url"));
        list.add("online_amount", earnInfo(user).get("online_amount"));
        list.addProperty("read_not_enough_msg", "");
        return BackendServer.ok(list);
    }

    /** Pays the amount (fen) out of the user's cash; more than the cash is refused. */
    JsonObject withdraw(JsonObject user, int amount, int transferType) {
        int cash = earnInfo(user).get("online_amount").getAsInt();
        if (amount <= 0 || amount > cash) {
            return BackendServer.fail(201301, text("cashout", "too_much_message"));
        }
        String orderId = "cash-" + (withdrawals.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId);
        order.addProperty("transfer_type", transferType);
        order.addProperty("amount", amount);
        withdrawals.put(orderId, order);
        credit(user, 2, -amount, section("earn").getAsJsonObject("titles").get("cash_out").getAsString());
        return BackendServer.ok(order.deepCopy());
    }

    JsonObject cashOutProcess(String orderId) {
        JsonObject order = withdrawals.get(orderId);
        return order == null ? BackendServer.fail(201302, text("cashout", "unknown_order_message")) : BackendServer.ok(order.deepCopy());
    }

    /** Binds the user to a friend of the data file, once: the friend's reward in cash. */
    JsonObject bindFriend(JsonObject user, String friendId) {
        JsonObject bind = section("bind_friend");
        if (id(user).equals(friendId)) {
            return BackendServer.fail(201401, bind.get("self_message").getAsString());
        }
        boolean known = false;
        for (JsonElement item : bind.getAsJsonArray("friend_ids")) {
            known |= item.getAsString().equals(friendId);
        }
        if (!known) {
            return BackendServer.fail(201402, bind.get("unknown_message").getAsString());
        }
        if (friends.containsKey(id(user))) {
            return BackendServer.fail(201403, bind.get("bound_message").getAsString());
        }
        friends.put(id(user), friendId);
        credit(user, 2, bind.get("reward").getAsInt(), section("earn").getAsJsonObject("titles").get("bind_friend").getAsString());
        JsonObject bound = new JsonObject();
        bound.add("get_online_amount", bind.get("reward"));
        bound.add("online_amount", bind.get("reward"));
        bound.add("online_coin", earnInfo(user).get("online_coin"));
        bound.add("action_url", bind.get("action_url"));
        return BackendServer.ok(bound);
    }

    // Level and read time

    /** The user's growth, from the minutes read. */
    private int grow(JsonObject user) {
        return (int) (secondsRead(user) / 60) * section("user_level").get("grow_per_minute").getAsInt();
    }

    /** The level the user's growth reaches. */
    private int level(JsonObject user) {
        JsonArray bars = section("user_level").getAsJsonArray("levels");
        int current = 0;
        while (current + 1 < bars.size() && grow(user) >= bars.get(current + 1).getAsInt()) {
            current++;
        }
        return current;
    }

    /** The level the user's growth reaches, and the next one's bar. */
    JsonObject userLevel(JsonObject user) {
        JsonObject level = section("user_level");
        long seconds = secondsRead(user);
        int grow = grow(user);
        JsonArray bars = level.getAsJsonArray("levels");
        int current = level(user);
        JsonObject answer = new JsonObject();
        answer.add("avatar", user.get("avatar"));
        answer.addProperty("current_level", current);
        answer.addProperty("current_grow_value", grow);
        answer.addProperty("next_level_grow_value", bars.get(Math.min(current + 1, bars.size() - 1)).getAsInt());
        answer.addProperty("read_duration", seconds);
        answer.add("level_rule_text", level.get("level_rule_text"));
        answer.add("tasks", level.get("tasks").deepCopy());
        for (String list : new String[]{"daily_benefits", "level_benefits", "next_daily_benefits", "next_level_benefits"}) {
            answer.add(list, new JsonArray());
        }
        return BackendServer.ok(answer);
    }

    /** A reading session starts (at the app's time in ms): its order id, made at that second. */
    JsonObject readTimeStart(int chapterId, String startTime) {
        JsonObject order = new JsonObject();
        order.addProperty("order_id", "read-" + (++readOrders) + "-" + chapterId);
        order.addProperty("created_time", (startTime == null ? System.currentTimeMillis() : Long.parseLong(startTime)) / 1000);
        return BackendServer.ok(order);
    }

    /** The pages read under a session's order: each item's duration (ms) adds to the user's reading time. */
    JsonObject readTimeEnd(JsonObject user, JsonElement sent) {
        long millis = 0;
        if (sent.isJsonObject() && sent.getAsJsonObject().has("items")) {
            for (JsonElement item : sent.getAsJsonObject().getAsJsonArray("items")) {
                millis += item.getAsJsonObject().get("duration").getAsLong();
            }
        }
        readSeconds.put(id(user), (readSeconds.containsKey(id(user)) ? readSeconds.get(id(user)) : 0) + millis / 1000);
        String today = id(user) + "/" + day(System.currentTimeMillis());
        dayMillis.put(today, (dayMillis.containsKey(today) ? dayMillis.get(today) : 0) + millis);
        // The account carries the level its reading reached.
        JsonObject levelInfo = new JsonObject();
        levelInfo.addProperty("level", level(user));
        user.add("level_info", levelInfo);
        return BackendServer.ok(new JsonObject());
    }

    /** The time read today (ms) and the configs of the earn tasks of minutes read, each as JSON text. */
    JsonObject readEarnCoins(JsonObject user) {
        Long millis = dayMillis.get(id(user) + "/" + day(System.currentTimeMillis()));
        JsonArray configs = new JsonArray();
        for (JsonElement item : section("earn").getAsJsonArray("tasks")) {
            if (item.getAsJsonObject().has("read_minutes")) {
                configs.add(item.toString());
            }
        }
        JsonObject coins = new JsonObject();
        coins.addProperty("read_book_time_day", millis == null ? 0 : millis);
        coins.add("read_task_configs", configs);
        return BackendServer.ok(coins);
    }

    private long secondsRead(JsonObject user) {
        return readSeconds.containsKey(id(user)) ? readSeconds.get(id(user)) : 0;
    }

    /**
     * The read-time rewards: each tier 0 not reached yet, 1 reached, 2 claimed; the reward videos
     * (none watched: the ad stand-ins never fill); and the page of books the server passes.
     */
    JsonObject readTimeRewardDetail(JsonObject user, JsonArray books) {
        JsonObject reward = section("read_time_reward");
        JsonArray tiers = new JsonArray();
        for (JsonElement item : reward.getAsJsonArray("tiers")) {
            int minutes = item.getAsJsonObject().get("minutes").getAsInt();
            JsonObject tier = item.getAsJsonObject().deepCopy();
            tier.addProperty("gain_status", readRewards.contains(id(user) + "/" + minutes) ? 2 : secondsRead(user) >= minutes * 60L ? 1 : 0);
            tiers.add(tier);
        }
        JsonObject time = new JsonObject();
        time.addProperty("gain_type", 1);
        time.add("time_rewards", tiers);
        JsonArray videos = new JsonArray();
        for (int i = 0; i < reward.get("videos").getAsInt(); i++) {
            JsonObject video = new JsonObject();
            video.addProperty("gain_status", 0);
            videos.add(video);
        }
        JsonObject video = new JsonObject();
        video.addProperty("prize_type", 1);
        video.add("slot_id", reward.get("video_slot_id"));
        video.add("video_rewards", videos);
        JsonObject bookData = new JsonObject();
        bookData.add("title", reward.get("books_title"));
        bookData.add("recommend_books", books);
        JsonObject detail = new JsonObject();
        detail.add("time_reward_data", time);
        detail.add("video_reward_data", video);
        detail.add("book_data", bookData);
        return BackendServer.ok(detail);
    }

    /** Claims every tier reached and not claimed yet: its coupons to the user. */
    JsonObject gainReadTimeReward(JsonObject user) {
        JsonObject reward = section("read_time_reward");
        int coupon = 0;
        for (JsonElement item : reward.getAsJsonArray("tiers")) {
            int minutes = item.getAsJsonObject().get("minutes").getAsInt();
            if (secondsRead(user) >= minutes * 60L && readRewards.add(id(user) + "/" + minutes)) {
                coupon += item.getAsJsonObject().get("coupon").getAsInt();
            }
        }
        if (coupon == 0) {
            return BackendServer.fail(201501, reward.get("nothing_message").getAsString());
        }
        user.addProperty("coupon", user.get("coupon").getAsInt() + coupon);
        JsonObject gained = new JsonObject();
        gained.add("balance", user.get("balance"));
        gained.addProperty("coupon", coupon);
        gained.addProperty("message", String.format(reward.get("gain_message").getAsString(), coupon));
        return BackendServer.ok(gained);
    }
}
