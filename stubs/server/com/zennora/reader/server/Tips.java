package com.zennora.reader.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's tips to authors (part of BackendServer): a gift of backend.json's
 * "gifts" given to a book is paid from the giver's balance and kept in memory with its giver; the
 * book's rewards, its givers' and the books' ranks, its messages and the giver's reward history
 * answer from the tips kept. Every tip is of this week and month, so each rank period holds them all.
 */
class Tips {

    private final JsonObject data;
    /** The tips given, oldest first: the giver's account, the book, the gift, the count and the coins paid. */
    private final List<JsonObject> given = new ArrayList<>();

    Tips(JsonObject data) {
        this.data = data;
    }

    /**
     * Gives count of the gift to the book, paid from the user's balance: refused as a purchase is
     * when the balance is short. Answers the book's rewards and the balance left.
     */
    JsonObject give(JsonObject user, JsonObject book, int giftId, int count) {
        JsonObject gift = null;
        for (JsonElement item : data.getAsJsonArray("gifts")) {
            if (item.getAsJsonObject().get("id").getAsInt() == giftId) {
                gift = item.getAsJsonObject();
            }
        }
        if (book == null || gift == null) {
            return BackendServer.fail(201000, "no such book or gift");
        }
        int amount = gift.get("price").getAsInt() * Math.max(1, count);
        int balance = user.get("balance").getAsInt();
        if (amount > balance) {
            return BackendServer.fail(101010, "balance too low");
        }
        user.addProperty("balance", balance - amount);
        JsonObject tip = new JsonObject();
        tip.add("user", user);
        tip.add("book", book);
        tip.add("gift", gift);
        tip.addProperty("num", Math.max(1, count));
        tip.addProperty("amount", amount);
        tip.addProperty("created", System.currentTimeMillis());
        given.add(tip);
        JsonObject rewards = bookRewards(book.get("id").getAsInt());
        rewards.add("balance", user.get("balance"));
        rewards.add("coupon", user.get("coupon"));
        return BackendServer.ok(rewards);
    }

    /**
     * The book's rewards: how often it was tipped, its coins, its rank among the books, its three
     * top givers and its messages (a tip each, newest first).
     */
    JsonObject bookRewards(int bookId) {
        JsonObject rewards = data.getAsJsonObject("reward_config").deepCopy();
        int times = 0;
        int points = 0;
        JsonArray messages = new JsonArray();
        for (int i = given.size() - 1; i >= 0; i--) {
            JsonObject tip = given.get(i);
            if (bookOf(tip) == bookId) {
                times++;
                points += tip.get("amount").getAsInt();
                JsonObject message = new JsonObject();
                message.add("nick_name", tip.getAsJsonObject("user").get("nickname"));
                message.add("avatar", tip.getAsJsonObject("user").get("avatar"));
                message.add("is_vip", tip.getAsJsonObject("user").get("vip"));
                message.add("prop_icon", tip.getAsJsonObject("gift").get("icon"));
                message.add("text", tip.getAsJsonObject("gift").get("text"));
                message.add("num", tip.get("num"));
                messages.add(message);
            }
        }
        int rank = 0;
        List<Map.Entry<Integer, Integer>> books = ranked(0, false);
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).getKey() == bookId) {
                rank = i + 1;
            }
        }
        JsonArray firstGivers = new JsonArray();
        for (Map.Entry<Integer, Integer> giver : ranked(bookId, true)) {
            if (firstGivers.size() < 3) {
                JsonObject avatar = new JsonObject();
                avatar.add("avatar", tipOf(giver.getKey(), true).getAsJsonObject("user").get("avatar"));
                firstGivers.add(avatar);
            }
        }
        rewards.addProperty("reward_numbers", times);
        rewards.addProperty("gift_count", times);
        rewards.addProperty("reward_points", points);
        rewards.addProperty("book_rank", rank);
        rewards.addProperty("book_month_rank", rank);
        rewards.add("rank_users", firstGivers);
        rewards.add("reward_danmakus", messages);
        return rewards;
    }

    /** The givers to the book (0: to any book) by their coins given, each with the user's own place. */
    JsonObject userRanks(JsonObject user, int bookId) {
        JsonArray items = new JsonArray();
        JsonObject self = new JsonObject();
        self.addProperty("rank", 0);
        self.addProperty("contribution", 0);
        self.add("nick_name", user.get("nickname"));
        self.add("avatar", user.get("avatar"));
        for (Map.Entry<Integer, Integer> giver : ranked(bookId, true)) {
            JsonObject account = tipOf(giver.getKey(), true).getAsJsonObject("user");
            JsonObject item = new JsonObject();
            item.addProperty("rank", items.size() + 1);
            item.addProperty("contribution", giver.getValue());
            item.add("nick_name", account.get("nickname"));
            item.add("avatar", account.get("avatar"));
            item.add("is_vip", account.get("vip"));
            items.add(item);
            if (account == user) {
                self = item.deepCopy();
            }
        }
        JsonObject ranks = new JsonObject();
        ranks.add("items", items);
        ranks.add("user_ranks", new JsonArray());
        ranks.add("user", self);
        return ranks;
    }

    /** The books tipped, by the coins given to them. */
    JsonObject bookRanks() {
        JsonArray items = new JsonArray();
        for (Map.Entry<Integer, Integer> book : ranked(0, false)) {
            JsonObject item = new JsonObject();
            item.addProperty("book_id", book.getKey());
            item.addProperty("contribution", book.getValue());
            item.add("name", tipOf(book.getKey(), false).getAsJsonObject("book").get("name"));
            item.add("cover", tipOf(book.getKey(), false).getAsJsonObject("book").get("cover"));
            items.add(item);
        }
        JsonObject ranks = new JsonObject();
        ranks.add("items", items);
        ranks.add("book_ranks", new JsonArray());
        return ranks;
    }

    /** The user's tips, newest first: the gift's name, the book and the coins paid. */
    JsonArray history(JsonObject user) {
        JsonArray list = new JsonArray();
        for (int i = given.size() - 1; i >= 0; i--) {
            JsonObject tip = given.get(i);
            if (tip.get("user") == user) {
                JsonObject item = new JsonObject();
                item.add("title", tip.getAsJsonObject("gift").get("text"));
                item.addProperty("book_id", bookOf(tip));
                item.add("book_name", tip.getAsJsonObject("book").get("name"));
                item.add("amount", tip.get("amount"));
                item.add("created", tip.get("created"));
                list.add(item);
            }
        }
        return list;
    }

    private static int bookOf(JsonObject tip) {
        return tip.getAsJsonObject("book").get("id").getAsInt();
    }

    /** The first tip of the giver (byUser) or to the book of the id. */
    private JsonObject tipOf(int id, boolean byUser) {
        for (JsonObject tip : given) {
            if ((byUser ? tip.getAsJsonObject("user").get("id").getAsInt() : bookOf(tip)) == id) {
                return tip;
            }
        }
        return null;
    }

    /**
     * The givers (byUser) or the books with the coins given, most first; givers only to the book
     * when bookId is not 0.
     */
    private List<Map.Entry<Integer, Integer>> ranked(int bookId, boolean byUser) {
        Map<Integer, Integer> sums = new LinkedHashMap<>();
        for (JsonObject tip : given) {
            if (bookId == 0 || bookOf(tip) == bookId) {
                int key = byUser ? tip.getAsJsonObject("user").get("id").getAsInt() : bookOf(tip);
                sums.put(key, sums.getOrDefault(key, 0) + tip.get("amount").getAsInt());
            }
        }
        List<Map.Entry<Integer, Integer>> list = new ArrayList<>(sums.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> a, Map.Entry<Integer, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        return list;
    }
}
