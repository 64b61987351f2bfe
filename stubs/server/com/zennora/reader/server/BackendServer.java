package com.zennora.reader.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zennora.reader.network.service.Api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend, which can't be had: an HTTP server on 127.0.0.1 that answers the
 * endpoints of com.zennora.reader.network.service (paths in Api) from its own data file,
 * stubs/server/backend.json (a few books with chapters of made-up text, categories, ranks, the
 * bookstore's channels and a user). What the app writes (shelf, bookmarks, history, reading
 * progress, profile) is kept in memory. Charges and order checks answer unpaid, and books cost more than the user has, unless a
 * test's own call to markOrderPaid() pays an order. A chapter's audio is a silent WAV as long as
 * its text takes to read, in one of the data file's voices. A login binds the device to the
 * account of the phone that the sign-in stand-in's auth code carries; a logout gives the device a
 * new account. A path it doesn't serve answers HTTP 404.
 * Use: String baseUrl = new BackendServer().start(); ServiceGenerator.setBaseUrl(baseUrl); ... stop().
 */
public class BackendServer {

    private static final Gson GSON = new Gson();

    /**
     * Where the chapters' url fields point: the plain text of a free or bought chapter.
     */
    private static final String CHAPTER_TEXT = "v1/book/chapter/text";

    /**
     * Where the audio chapters' url fields point: the chapter read aloud (here silence of the
     * time its text takes to read).
     */
    private static final String CHAPTER_AUDIO = "v1/audio/file";

    /**
     * How the sign-in stand-in's SMS auth code starts; the rest is the phone's country code and number.
     */
    private static final String SMS_AUTH_CODE = "sms-";

    /**
     * Where an uploaded avatar is served from, by the id its upload was given.
     */
    private static final String AVATAR_IMAGE = "v1/user/avatar/image";

    /**
     * Where the data file's pictures point: a plain one-colour PNG, its colour taken from the name.
     */
    private static final String PLAIN_IMAGE = "image/";

    /**
     * Where the data file's ad apps download from: the app of that name in the folder beside the
     * data file.
     */
    private static final String AD_APP_FILE = "download/";

    /**
     * Where the data file's fonts download from, by id: a zip holding the font as id.ttf, the
     * font being the file of its name in fonts/ beside the data file.
     */
    private static final String FONT_FILE = "v1/font/file";

    /**
     * Where an H5 pay way's order is paid on the web: the data file's page for the order, which
     * pays nothing (only a test's markOrderPaid does).
     */
    private static final String H5_PAY_PAGE = "pay/h5";

    private final JsonObject data;
    private final File dataDir;
    private final Map<Integer, JsonObject> books = new LinkedHashMap<>();
    /** The device's account: the data file's user, then the one its last login or logout gave it. */
    private JsonObject user;
    private final Map<String, JsonObject> phoneAccounts = new HashMap<>();
    private int lastUserId;
    private final Map<Integer, Long> shelf = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> history = new LinkedHashMap<>();
    private final Map<String, JsonObject> bookmarks = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> progress = new HashMap<>();
    /** Whether each book's next chapters are bought on their own when reached, as the user last set it. */
    private final Map<Integer, Integer> autoBuy = new HashMap<>();
    private final Set<Integer> boughtChapters = new HashSet<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<Integer, JsonArray> comments = new HashMap<>();
    /** The book lists the user collected, by id. */
    private final Set<Integer> collectedBookLists = new LinkedHashSet<>();
    /** The missing books users reported from the search page. */
    private final JsonArray missingBookReports = new JsonArray();
    /** The stat events the app sent, each with its is_realtime. */
    private final JsonArray statReports = new JsonArray();
    private final List<JsonObject> purchases = new ArrayList<>();
    private final Map<String, byte[]> avatarImages = new HashMap<>();
    private final JsonObject recConf;
    private final JsonArray feedback = new JsonArray();
    private final Rewards rewards;
    private final Tips tips;
    private HttpServer server;
    private String baseUrl;

    public BackendServer() {
        this(findDataFile());
    }

    public BackendServer(File dataFile) {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + dataFile, e);
        }
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        user = data.getAsJsonObject("user");
        lastUserId = user.get("id").getAsInt();
        recConf = data.getAsJsonObject("rec_conf").deepCopy();
        rewards = new Rewards(data);
        tips = new Tips(data);
        for (JsonElement book : data.getAsJsonArray("books")) {
            JsonObject object = book.getAsJsonObject();
            books.put(object.get("id").getAsInt(), object);
            if (object.has("comments")) {
                comments.put(object.get("id").getAsInt(), object.getAsJsonArray("comments").deepCopy());
            }
        }
    }

    private static File findDataFile() {
        String path = System.getProperty("zennora.backend.data");
        if (path != null) {
            return new File(path);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File file = new File(dir, "stubs/server/backend.json");
            if (file.isFile()) {
                return file;
            }
        }
        throw new IllegalStateException("stubs/server/backend.json not found");
    }

    /**
     * Starts on a free port of 127.0.0.1 and answers the base URL for ServiceGenerator.setBaseUrl.
     */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        HttpServer running;
        // Stopping waits for the dispatcher, which may be waiting for this lock in handle().
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Pays the order as its payment channel would: the order checks answer paid and its coins go
     * to the user's balance.
     */
    public synchronized void markOrderPaid(String orderCode) {
        JsonObject order = orders.get(orderCode);
        if (order != null && order.get("state").getAsInt() != 2) {
            order.addProperty("state", 2);
            user.addProperty("balance", user.get("balance").getAsInt() + order.get("coin").getAsInt());
        }
    }

    /**
     * The missing books reported from the search page so far, oldest first.
     */
    public synchronized JsonArray getMissingBookReports() {
        return missingBookReports.deepCopy();
    }

    /**
     * The stat events the app sent so far, oldest first, each as sent plus the batch's is_realtime.
     */
    public synchronized JsonArray getStatReports() {
        return statReports.deepCopy();
    }

    /**
     * The codes of the orders made so far, oldest first.
     */
    public synchronized Set<String> getOrderCodes() {
        return new HashSet<>(orders.keySet());
    }

    /**
     * The feedback the app sent, oldest first: each with its content, identifier and contact.
     */
    public synchronized JsonArray getFeedback() {
        return feedback.deepCopy();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] raw = read(exchange.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            if (path.equals(AVATAR_IMAGE)) {
                byte[] image;
                synchronized (this) {
                    image = avatarImages.get(query.get("id"));
                }
                if (image == null) {
                    send(exchange, 404, "text/plain", "no such avatar");
                } else {
                    send(exchange, 200, "image/jpeg", image);
                }
                return;
            }
            if (path.startsWith(PLAIN_IMAGE)) {
                send(exchange, 200, "image/png", plainImage(path));
                return;
            }
            if (path.startsWith(AD_APP_FILE)) {
                File app = new File(dataDir, path);
                if (app.isFile()) {
                    send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(app.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found");
                }
                return;
            }
            if (path.equals(FONT_FILE)) {
                byte[] zip = fontZip(intOf(query, "id"));
                if (zip == null) {
                    send(exchange, 404, "text/plain", "no such font");
                } else {
                    send(exchange, 200, "application/zip", zip);
                }
                return;
            }
            if (path.equals(CHAPTER_TEXT)) {
                String text = chapterText(query);
                if (text == null) {
                    send(exchange, 403, "text/plain", "not bought");
                } else {
                    send(exchange, 200, "text/plain; charset=utf-8", text);
                }
                return;
            }
            if (path.equals(H5_PAY_PAGE)) {
                String page;
                synchronized (this) {
                    page = h5PayPage(query.get("order"));
                }
                if (page == null) {
                    send(exchange, 404, "text/plain", "no such order");
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", page);
                }
                return;
            }
            if (data.getAsJsonObject("pages").has(path)) {
                send(exchange, 200, "text/html; charset=utf-8", data.getAsJsonObject("pages").get(path).getAsString());
                return;
            }
            if (path.equals(CHAPTER_AUDIO)) {
                String text = chapterText(query);
                if (text == null) {
                    send(exchange, 403, "text/plain", "not bought");
                } else {
                    sendSilence(exchange, text.length());
                }
                return;
            }
            JsonObject answer;
            synchronized (this) {
                answer = path.equals(Api.UPLOAD_AVATAR)
                        ? uploadAvatar(raw, exchange.getRequestHeaders().getFirst("Content-Type"))
                        : answer(path, query, body);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /**
     * A 120x90 PNG of one colour, which the name picks.
     */
    private static byte[] plainImage(String name) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int colour = 0x808080 | (name.hashCode() & 0x7f7f7f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The font of the id zipped as the app unpacks it (one entry, id.ttf); null for a font the
     * data file doesn't offer or has no file for.
     */
    private byte[] fontZip(int id) throws IOException {
        for (JsonElement item : data.getAsJsonObject("fonts").getAsJsonArray("list")) {
            File font = new File(dataDir, "fonts/" + item.getAsJsonObject().get("name").getAsString() + ".ttf");
            if (item.getAsJsonObject().get("id").getAsInt() == id && font.isFile()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                    zip.putNextEntry(new java.util.zip.ZipEntry(id + ".ttf"));
                    zip.write(Files.readAllBytes(font.toPath()));
                    zip.closeEntry();
                }
                return out.toByteArray();
            }
        }
        return null;
    }

    /**
     * 8 kHz, 8-bit mono PCM silence: a second for every 15 characters of the text.
     */
    private static void sendSilence(HttpExchange exchange, int characters) throws IOException {
        int samples = 8000 * Math.max(1, characters / 15);
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining()) {
            wav.put((byte) 0x80);
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, wav.capacity());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(wav.array());
        }
    }

    public static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", "ok");
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    /**
     * The charge's answer: the order, and for an H5 pay way of the data file (h5_payways) is_h5
     * and the address of its pay page.
     */
    private JsonObject h5Order(JsonObject order) {
        JsonObject answer = order.deepCopy();
        for (JsonElement way : data.getAsJsonArray("h5_payways")) {
            if (way.equals(order.get("code"))) {
                answer.addProperty("is_h5", true);
                answer.addProperty("h5_url", baseUrl + H5_PAY_PAGE + "?order=" + order.get("order_code").getAsString());
            }
        }
        return answer;
    }

    /** The order the app names by its order id; null for no such order. */
    private JsonObject orderById(String orderId) {
        JsonObject order = null;
        for (JsonObject item : orders.values()) {
            if (String.valueOf(item.get("order_id").getAsLong()).equals(orderId)) {
                order = item;
            }
        }
        return order;
    }

    /**
     * The pay page of the order of that code (data file's h5_pay_page: its code and yuan); null
     * for no such order.
     */
    private String h5PayPage(String code) {
        JsonObject order = code == null ? null : orders.get(code);
        if (order == null) {
            return null;
        }
        String yuan = new java.math.BigDecimal(order.get("coin").getAsInt()).movePointLeft(2).stripTrailingZeros().toPlainString();
        return String.format(data.get("h5_pay_page").getAsString(), code, yuan);
    }

    private static int intOf(Map<String, String> query, String name) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonElement parse(String body) {
        return body == null || body.isEmpty() ? new JsonObject() : new JsonParser().parse(body);
    }

    private JsonObject answer(String path, Map<String, String> query, String body) {
        int bookId = intOf(query, "book_id");
        switch (path) {
            case Api.DEVICE_AUTH: {
                JsonObject auth = user.deepCopy();
                auth.addProperty("device_id", "device-" + user.get("id").getAsInt());
                auth.addProperty("token", "token-" + user.get("id").getAsInt());
                auth.addProperty("key", "");
                auth.addProperty("host", baseUrl);
                // The server's clock, which the app's clock of reading time and rights follows.
                auth.addProperty("server_time", System.currentTimeMillis() / 1000);
                auth.add("user", user.deepCopy());
                // The main tabs' config goes as JSON text; its earn tab is a page of this server.
                JsonObject tabs = data.getAsJsonObject("main_tab_config").deepCopy();
                tabs.addProperty("earn_tab_url", baseUrl + tabs.get("earn_tab_url").getAsString());
                auth.addProperty("main_tab_config", GSON.toJson(tabs));
                return ok(auth);
            }
            case Api.MY_SET_PRIVANCY_CONF:
                return ok(new JsonObject());
            case Api.GET_CONFIG:
                return ok(data.get("config"));
            case Api.GET_COMPLIANCE_LIST: {
                JsonArray pages = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("compliance")) {
                    JsonObject page = item.getAsJsonObject().deepCopy();
                    page.addProperty("url", baseUrl + page.get("url").getAsString());
                    pages.add(page);
                }
                return ok(pages);
            }
            case Api.LOGIN: {
                // The sign-in stand-in's auth code carries the phone: each phone binds its own account.
                JsonElement sent = parse(body);
                String code = sent.isJsonObject() && sent.getAsJsonObject().has("authCode") ? sent.getAsJsonObject().get("authCode").getAsString() : "";
                if (!code.startsWith(SMS_AUTH_CODE)) {
                    return fail(101001, "bad auth code");
                }
                String phone = code.substring(SMS_AUTH_CODE.length());
                JsonObject account = phoneAccounts.get(phone);
                if (account == null) {
                    // A new phone takes the device's account while no phone has it, else an account of its own.
                    account = user.has("union") ? newAccount() : user;
                    account.addProperty("union", phone);
                    phoneAccounts.put(phone, account);
                }
                user = account;
                return ok(user.deepCopy());
            }
            case Api.GET_INFO:
                return ok(user.deepCopy());
            case Api.LOGOUT:
                // The device leaves the phone's account for a new one that no phone has.
                user = newAccount();
                return ok(user.deepCopy());
            case Api.POST_NOTIFICATION_PERMISSION_INFO:
                return ok(data.get("notification_permission"));
            case Api.SET_NICK_NAME:
                user.addProperty("nickname", query.get("nickname"));
                return ok(user.deepCopy());
            case Api.SET_SEX:
                user.addProperty("sex", intOf(query, "sex"));
                return ok(new JsonObject());
            case Api.POST_AVATAR_NICKNAME: {
                // The suggested avatar and nickname the user kept, by their ids; an empty id keeps
                // what the user has.
                for (JsonElement item : data.getAsJsonArray("avatars")) {
                    if (item.getAsJsonObject().get("id").getAsString().equals(query.get("avatar_id"))) {
                        user.addProperty("avatar", baseUrl + item.getAsJsonObject().get("url").getAsString());
                    }
                }
                for (JsonElement item : data.getAsJsonArray("nicknames")) {
                    if (item.getAsJsonObject().get("id").getAsString().equals(query.get("nickname_id"))) {
                        user.add("nickname", item.getAsJsonObject().get("name"));
                        user.addProperty("need_set_nickname", 0);
                    }
                }
                return ok(user.deepCopy());
            }
            case Api.GET_MY_REC_CONF:
                return ok(recConf.deepCopy());
            case Api.SET_MY_REC_CONF:
                recConf.addProperty("user_status", intOf(query, "user_status"));
                recConf.addProperty("user_status2", intOf(query, "user_status2"));
                return ok(new JsonObject());
            case Api.CANCEL_ACCOUNT:
                // The application to close the account is kept; the account closes later.
                user.addProperty("cancel_applied", 1);
                return ok(new JsonObject());
            case Api.GET_ABOUT:
                return ok(data.get("about"));
            case Api.FEEDBACK_ADD: {
                if (query.get("content") == null || query.get("content").trim().isEmpty()) {
                    return fail(201003, "no content");
                }
                JsonObject sent = new JsonObject();
                for (String name : new String[]{"content", "identifier", "contact"}) {
                    sent.addProperty(name, query.get(name));
                }
                feedback.add(sent);
                return ok(new JsonObject());
            }
            case Api.GET_BOOK_DETAIL:
                return books.containsKey(bookId) ? ok(detail(bookId)) : fail(201000, "no such book");
            case Api.SET_AUTO_BUY:
                if (!books.containsKey(bookId)) {
                    return fail(201000, "no such book");
                }
                autoBuy.put(bookId, intOf(query, "auto_buy"));
                return ok(new JsonObject());
            case Api.GET_BOOK_DETAIL_CHAPTER:
                return books.containsKey(bookId) ? ok(chapters(bookId)) : fail(201000, "no such book");
            case Api.READ_CHAPTER:
                return readChapter(bookId, intOf(query, "chapter_id"), intOf(query, "auto_buy"));
            case Api.GET_BOOK_LIST:
                return ok(search(query.get("search")));
            case Api.GET_SEARCH_BOX: {
                JsonObject box = new JsonObject();
                box.add("words", data.get("search_words"));
                return ok(box);
            }
            case Api.REPORT_BOOK: {
                JsonObject report = new JsonObject();
                report.addProperty("book_name", query.get("book_name"));
                report.addProperty("author_name", query.get("author_name"));
                missingBookReports.add(report);
                return ok(new JsonObject());
            }
            case Api.GET_BOOK_CATEGORY2: {
                // A main category's second-level categories, from its books.
                JsonArray subs = new JsonArray();
                Set<Integer> seen = new HashSet<>();
                for (JsonElement item : idsOf("categories", intOf(query, "cate1_id"))) {
                    JsonObject book = item.getAsJsonObject();
                    if (seen.add(book.get("cate2_id").getAsInt())) {
                        JsonObject sub = new JsonObject();
                        sub.add("id", book.get("cate2_id"));
                        sub.add("name", book.get("cate2_name"));
                        subs.add(sub);
                    }
                }
                return ok(items(subs));
            }
            case Api.GET_BOOK_OPTIONS:
            case Api.GET_BOOK_OPTIONS_V2: {
                JsonObject options = new JsonObject();
                options.add("items", data.getAsJsonArray("categories"));
                options.add("sorts", data.getAsJsonArray("book_sorts"));
                return ok(options);
            }
            case Api.GET_QUIT_RECOMMEND: {
                // On leaving a book: the other books, under the list's title.
                JsonArray others = new JsonArray();
                for (int id : books.keySet()) {
                    if (id != bookId) {
                        others.add(summary(id));
                    }
                }
                JsonObject quit = new JsonObject();
                quit.add("title", data.get("quit_recommend_title"));
                quit.add("list", others);
                return ok(quit);
            }
            case Api.GET_READ_BOOK_END: {
                // The book's end page: the next book to read on, the others below it, and the
                // shelf button while the book isn't on the shelf.
                if (!books.containsKey(bookId)) {
                    return fail(201000, "no such book");
                }
                JsonArray others = new JsonArray();
                for (int id : books.keySet()) {
                    if (id != bookId) {
                        others.add(summary(id));
                    }
                }
                JsonObject readOn = new JsonObject();
                readOn.add("list", slice(others, 0, 1));
                JsonObject group = new JsonObject();
                group.add("list", slice(others, 1, 0));
                JsonObject below = new JsonObject();
                below.add("list", new JsonArray());
                below.getAsJsonArray("list").add(group);
                JsonObject end = new JsonObject();
                end.addProperty("bookId", bookId);
                end.add("read_rec", readOn);
                end.add("book_rec", below);
                JsonArray buttons = new JsonArray();
                if (!shelf.containsKey(bookId)) {
                    JsonObject button = new JsonObject();
                    button.add("btn_add_shelf_txt", data.get("read_end_shelf_button"));
                    buttons.add(button);
                }
                end.add("buttons", buttons);
                return ok(end);
            }
            case Api.GET_RECOMMEND_LIST: {
                // The explore tab's recommended row.
                JsonObject model = new JsonObject();
                model.add("list", booksOf(data.getAsJsonArray("explore_recommend")));
                JsonObject explore = new JsonObject();
                explore.add("items", model);
                return ok(explore);
            }
            case Api.GET_BOOK_RECOMMEND_END_PAGE: {
                // Books for a reader who finished a book: the others, page_size from offset page.
                JsonArray others = new JsonArray();
                for (int id : books.keySet()) {
                    if (id != bookId) {
                        others.add(summary(id));
                    }
                }
                return ok(items(slice(others, intOf(query, "page"), intOf(query, "page_size"))));
            }
            case Api.GET_CHAPTER_BANNER: {
                // The book the data file recommends at the end of the chapter, in its style; for a
                // chapter it names none for, its default entry with another book of the catalogue,
                // chosen by the chapter's id.
                JsonObject banners = data.getAsJsonObject("chapter_banners");
                JsonObject conf = banners.has(query.get("chapter_id")) ? banners.getAsJsonObject(query.get("chapter_id")) : banners.getAsJsonObject("default").deepCopy();
                if (!conf.has("book_id")) {
                    List<Integer> others = new ArrayList<>(books.keySet());
                    others.remove(Integer.valueOf(bookId));
                    conf.addProperty("book_id", others.get(intOf(query, "chapter_id") % others.size()));
                }
                JsonObject banner = summary(conf.get("book_id").getAsInt());
                for (Map.Entry<String, JsonElement> entry : conf.entrySet()) {
                    banner.add(entry.getKey(), entry.getValue());
                }
                JsonArray pictures = new JsonArray();
                for (JsonElement picture : conf.getAsJsonArray("pictures")) {
                    pictures.add(baseUrl + picture.getAsString());
                }
                banner.add("pictures", pictures);
                banner.addProperty("res_id", "banner-" + query.get("chapter_id"));
                return ok(banner);
            }
            case Api.GET_PAGE_AD: {
                // The page ads of the data file for the slot the reader asks for; another slot gets no fill.
                JsonElement listed = data.getAsJsonObject("page_ads").get(query.get("slot_id"));
                JsonArray ads = new JsonArray();
                if (listed != null) {
                    for (JsonElement item : listed.getAsJsonArray()) {
                        JsonObject ad = item.getAsJsonObject().deepCopy();
                        JsonObject material = ad.getAsJsonObject("material");
                        JsonArray images = new JsonArray();
                        for (JsonElement image : material.getAsJsonArray("image_urls")) {
                            images.add(baseUrl + image.getAsString());
                        }
                        material.add("image_urls", images);
                        for (String link : new String[]{"landing_url", "download_url"}) {
                            if (material.has(link)) {
                                material.addProperty(link, baseUrl + material.get(link).getAsString());
                            }
                        }
                        ads.add(ad);
                    }
                }
                JsonObject page = new JsonObject();
                page.add("ads", ads);
                page.addProperty("qid", query.get("request_id"));
                return ok(page);
            }
            case Api.GET_BOOKSHELF_RECOMMEND: {
                // The recommended book list has one page; the shelf's feed ends with its video row.
                if (intOf(query, "page") > 1) {
                    return ok(new JsonArray());
                }
                JsonArray list = booksOf(data.getAsJsonArray("shelf_recommend"));
                for (JsonElement book : list) {
                    int id = book.getAsJsonObject().get("id").getAsInt();
                    book.getAsJsonObject().addProperty("word_count_cn", wordCount(id) + data.get("word_unit").getAsString());
                }
                if (query.get("book_list_id") == null || query.get("book_list_id").isEmpty()) {
                    JsonObject row = data.getAsJsonObject("shelf_recommend_video").deepCopy();
                    JsonObject video = row.getAsJsonObject("video");
                    JsonObject item = summary(video.get("book_id").getAsInt());
                    video.addProperty("video_url", baseUrl + video.get("video_url").getAsString());
                    video.addProperty("video_cover_url", baseUrl + video.get("video_cover_url").getAsString());
                    for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
                        item.add(entry.getKey(), entry.getValue());
                    }
                    list.add(item);
                }
                return ok(list);
            }
            case Api.GET_FREE_BOOK_LIST:
                return ok(items(indexModels(data.getAsJsonArray("free_sections"))));
            case Api.GET_TOPIC_LIST: {
                JsonArray topics = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("topics")) {
                    JsonObject topic = item.getAsJsonObject().deepCopy();
                    topic.remove("sections");
                    topics.add(topic);
                }
                return ok(items(slice(topics, intOf(query, "offset"), intOf(query, "limit"))));
            }
            case Api.GET_TOPIC_DETAIL: {
                for (JsonElement item : data.getAsJsonArray("topics")) {
                    JsonObject topic = item.getAsJsonObject().deepCopy();
                    if (topic.get("id").getAsInt() == intOf(query, "topic_id")) {
                        JsonObject detail = items(indexModels(topic.getAsJsonArray("sections")));
                        topic.remove("sections");
                        detail.add("topic", topic);
                        return ok(detail);
                    }
                }
                return fail(201005, "no such topic");
            }
            case Api.GET_TOPIC_BOOK_LIST:
                // A topic section's books by its tab, in one page.
                return ok(items(intOf(query, "page") > 0 ? new JsonArray() : sectionBooks(query.get("tab_key"), false)));
            case Api.GET_FINISH_BOOK_LIST: {
                JsonObject model = new JsonObject();
                model.add("list", slice(sectionBooks(query.get("tab_key"), true), intOf(query, "offset"), intOf(query, "limit")));
                JsonObject finished = new JsonObject();
                finished.add("items", model);
                return ok(finished);
            }
            case Api.GET_VIP_LIST_TABS: {
                JsonArray list = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("vip_tabs")) {
                    JsonObject tab = item.getAsJsonObject().deepCopy();
                    tab.remove("book_ids");
                    list.add(tab);
                }
                JsonObject tabs = new JsonObject();
                tabs.add("channel_list", list);
                return ok(tabs);
            }
            case Api.GET_VIP_LIST_DATA:
                return vipBooks(query.get("title"), intOf(query, "page"));
            case Api.GET_VOUCHER_FIT_BOOK_LIST: {
                JsonArray fit = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("vouchers")) {
                    if (item.getAsJsonObject().get("id").getAsString().equals(query.get("voucher_id"))) {
                        fit = booksOf(item.getAsJsonObject().getAsJsonArray("book_ids"));
                    }
                }
                return ok(items(slice(fit, intOf(query, "offset"), intOf(query, "limit"))));
            }
            case Api.GET_BOOK_LIST_DETAIL_DATA: {
                // A book list's books (one page) and whether the user collected it.
                int listId = intOf(query, "key");
                JsonObject detail = new JsonObject();
                detail.add("books", intOf(query, "page") > 0 ? new JsonArray() : idsOf("book_lists", listId));
                detail.addProperty("is_collect", collectedBookLists.contains(listId) ? 1 : 0);
                return ok(detail);
            }
            case Api.SET_BOOK_LIST_DETAIL_BOOK_COLLECTION_DATA:
                // The app sends its collect button's state as book_id (0: collected, 1: not) and
                // the list's id as msg.
                if (intOf(query, "book_id") == 0) {
                    collectedBookLists.add(intOf(query, "msg"));
                } else {
                    collectedBookLists.remove(intOf(query, "msg"));
                }
                return ok(new JsonObject());
            case Api.GET_SIGN_IN_DETAIL:
                return rewards.signInDetail(user);
            case Api.SET_SIGN_IN_INDEX:
                return rewards.signIn(user, query.get("tag"));
            case Api.SIGN_IN_LOTTERY:
                return rewards.lottery(user);
            case Api.SIGN_IN_CHKDAY:
                return rewards.checkDay(user);
            case Api.GET_EARN_ONLINE_DETAIL:
                return rewards.earnOnlineDetail(user);
            case Api.GAIN_EARN_ONLINE_TASK:
                return rewards.gainTask(user, intOf(query, "task_id"));
            case Api.GAIN_EARN_ONLINE_TREASURE_BOX:
                return rewards.gainTreasureBox(user);
            case Api.GET_EARN_LIST_INFO:
                return rewards.earnList(user, intOf(query, "type"), intOf(query, "page"), intOf(query, "page_size"));
            case Api.GET_USER_LEVEL:
                return rewards.userLevel(user);
            case Api.POST_READ_TIME_START:
                return rewards.readTimeStart(intOf(query, "chapter_id"), query.get("start_time"));
            case Api.POST_READ_TIME_END:
                return rewards.readTimeEnd(user, parse(body));
            case Api.POST_READ_TIME_REWARD_DETAIL: {
                // The app sends the offset of the books it shows already under "page".
                JsonArray page = new JsonArray();
                List<Integer> ids = new ArrayList<>(books.keySet());
                for (int i = intOf(query, "page"); i < ids.size() && page.size() < intOf(query, "page_size"); i++) {
                    page.add(summary(ids.get(i)));
                }
                return rewards.readTimeRewardDetail(user, page);
            }
            case Api.GAIN_READ_TIME_REWARD:
                return rewards.gainReadTimeReward(user);
            case Api.GET_READ_EARN_COINS_INFO:
                return rewards.readEarnCoins(user);
            case Api.BOOK_LOCK_REC: {
                // After a book read, the first of the data file's books to recommend that isn't it.
                JsonObject lock = data.getAsJsonObject("book_lock");
                int read = intOf(query, "book_id");
                for (JsonElement id : lock.getAsJsonArray("book_ids")) {
                    if (read > 0 && id.getAsInt() != read) {
                        JsonObject rec = new JsonObject();
                        rec.add("book", summary(id.getAsInt()));
                        rec.add("max_times", lock.get("max_times"));
                        return ok(rec);
                    }
                }
                return ok(null);
            }
            case Api.GET_PUSH_STRONG_REMIND:
                return ok(data.get("strong_remind"));
            case Api.GET_RECOMMEND_BOOK:
            case Api.SIGN_IN_RECOMMEND_BOOKS:
            case Api.GET_BOOK_RECOMMEND_SIMILAR:
            case Api.GET_RECOMMEND_SAME_AUTHOR_INFO: {
                // The other books, count of them from start where the app pages them.
                JsonArray others = new JsonArray();
                for (int id : books.keySet()) {
                    if (id != bookId) {
                        others.add(summary(id));
                    }
                }
                return ok(items(slice(others, intOf(query, "start"), intOf(query, "count"))));
            }
            case Api.GET_BOOK_SHELF: {
                JsonArray list = new JsonArray();
                for (int id : shelf.keySet()) {
                    JsonObject book = summary(id);
                    book.addProperty("book_id", id);
                    list.add(book);
                }
                return ok(list);
            }
            case Api.ADD_BOOK_SHELF: {
                if (!books.containsKey(bookId)) {
                    return fail(201000, "no such book");
                }
                shelf.put(bookId, System.currentTimeMillis());
                JsonObject added = new JsonObject();
                added.addProperty("book_id", bookId);
                return ok(added);
            }
            case Api.DELETE_BOOK_SHELF: {
                JsonArray deleted = new JsonArray();
                for (String id : String.valueOf(query.get("book_ids")).split(",")) {
                    if (!id.trim().isEmpty() && shelf.remove(Integer.parseInt(id.trim())) != null) {
                        deleted.add(Integer.parseInt(id.trim()));
                    }
                }
                JsonObject result = new JsonObject();
                result.add("book_ids", deleted);
                return ok(result);
            }
            case Api.SYNC_BOOK_HISTORY: {
                // The books read are kept, the last read first; with request_sync the sent books
                // are taken out of the history.
                JsonElement sent = parse(body);
                if (sent.isJsonArray()) {
                    for (JsonElement item : sent.getAsJsonArray()) {
                        int id = item.getAsJsonObject().get("book_id").getAsInt();
                        history.remove(id);
                        if (!"true".equals(query.get("request_sync"))) {
                            history.put(id, item.getAsJsonObject());
                        }
                    }
                }
                return ok(new JsonObject());
            }
            case Api.GET_BOOK_HISTORY:
                return ok(historyPage(intOf(query, "page")));
            case Api.GET_BOOK_HISTORY_STATUS: {
                JsonArray list = new JsonArray();
                JsonElement sent = parse(body);
                if (sent.isJsonArray()) {
                    for (JsonElement item : sent.getAsJsonArray()) {
                        int id = item.getAsJsonObject().get("book_id").getAsInt();
                        JsonObject status = new JsonObject();
                        status.addProperty("book_id", id);
                        status.addProperty("book_shelf_status", shelf.containsKey(id) ? 1 : 0);
                        list.add(status);
                    }
                }
                return ok(items(list));
            }
            case Api.UPLOAD_READ_PROGRESS: {
                JsonObject read = new JsonObject();
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    read.addProperty(entry.getKey(), entry.getValue());
                }
                progress.put(bookId, read);
                return ok(new JsonObject());
            }
            case Api.UPLOAD_BOOKMARK: {
                JsonObject mark = parse(body).getAsJsonObject();
                putBookmark(mark, mark.has("action") && mark.get("action").getAsInt() == 2, "chapter_offset", "short_chapter", "add_dt");
                return ok(new JsonObject());
            }
            case Api.SYNC_BOOKMARK:
                return syncBookmarks(parse(body));
            case Api.CHARGE: {
                String code = "order-" + (orders.size() + 1);
                JsonObject order = new JsonObject();
                order.addProperty("order_id", orders.size() + 1);
                order.addProperty("order_code", code);
                // The pay way the order is paid by, sent as the charge's uid: the app starts that pay way.
                order.addProperty("code", query.get("uid"));
                order.addProperty("coin", (int) Math.round(Double.parseDouble(query.containsKey("coin") ? query.get("coin") : "0") * 100));
                order.addProperty("state", 0);
                order.addProperty("created", System.currentTimeMillis());
                orders.put(code, order);
                return ok(h5Order(order));
            }
            case Api.CHARGE_HISTORY: {
                // The orders, newest first: the yuan asked, the pay way's name and the state's title.
                JsonArray list = new JsonArray();
                List<JsonObject> newestFirst = new ArrayList<>(orders.values());
                Collections.reverse(newestFirst);
                for (JsonObject order : newestFirst) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", 2);
                    item.add("amount", order.get("coin"));
                    item.add("created", order.get("created"));
                    for (JsonElement way : data.getAsJsonArray("payways")) {
                        if (way.getAsJsonObject().get("code").getAsString().equals(order.get("code").getAsString())) {
                            item.add("pay_way", way.getAsJsonObject().get("name"));
                        }
                    }
                    item.add("pay_title", data.getAsJsonObject("order_states").get(order.get("state").getAsString()));
                    list.add(item);
                }
                return ok(items(slice(list, query)));
            }
            case Api.PAY_HISTORY: {
                JsonArray list = new JsonArray();
                for (int i = purchases.size() - 1; i >= 0; i--) {
                    list.add(purchases.get(i));
                }
                return ok(items(slice(list, query)));
            }
            case Api.REWARD_HISTORY:
                return ok(items(slice(tips.history(user), query)));
            case Api.GET_COUPONS:
            case Api.GET_MY_COUPONS:
            case Api.GET_RED_PACKET_RECEIVE_LIST:
            case Api.GET_RED_PACKET_SEND_LIST:
                // No coupons or red packets are ever given here.
                return ok(items(new JsonArray()));
            case Api.GET_CHARGE_VALUE_TYPE: {
                // The charge options as the charge page's amounts: the yuan paid and the coins got.
                JsonArray items = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("charge_options")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", items.size() + 1);
                    item.addProperty("price", element.getAsJsonObject().get("amount").getAsString());
                    item.add("point", element.getAsJsonObject().get("coin"));
                    items.add(item);
                }
                JsonObject values = new JsonObject();
                values.add("items", items);
                values.add("charge_options", data.getAsJsonArray("charge_options"));
                values.add("payways", data.getAsJsonArray("payways"));
                return ok(values);
            }
            case Api.GET_SUBSCRIBE_CHARGE_OPTION_V2: {
                // The charge options (yuan) of a shortfall and the pay way they are paid by.
                JsonArray amounts = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("charge_options")) {
                    amounts.add(element.getAsJsonObject().get("amount").getAsString());
                }
                JsonObject options = new JsonObject();
                options.addProperty("style", intOf(query, "style_type"));
                options.add("charge_items", amounts);
                options.add("pay_way", data.getAsJsonArray("payways").get(0).getAsJsonObject().get("code"));
                return ok(options);
            }
            case Api.SHOW_VIP_LIST: {
                JsonObject vip = new JsonObject();
                vip.add("vipitems", data.getAsJsonArray("vip_items"));
                vip.add("payways", data.getAsJsonArray("payways"));
                return ok(vip);
            }
            case Api.GET_CASH_OUT_LIST:
                return rewards.cashOutList(user);
            case Api.WITH_DRAWL_VIA_WIFI_PAY:
                return rewards.withdraw(user, intOf(query, "amount"), intOf(query, "transfer_type"));
            case Api.GET_CASH_OUT_PROCESS:
                return rewards.cashOutProcess(query.get("trans_id"));
            case Api.BIND_FRIEND:
                return rewards.bindFriend(user, query.get("friend_user_id"));
            case Api.GET_PAY_DISCOUNT_ORDER_INFO: {
                // The data file's discount terms for the app's unpaid order of that id: its yuan and coins, the terms'
                // coins given or its rate's saving. No discount for an unknown or a paid order.
                JsonObject order = orderById(query.get("order_id"));
                if (order == null || order.get("state").getAsInt() == 2) {
                    return ok(null);
                }
                JsonObject discount = data.getAsJsonObject("discount_order").deepCopy();
                double amount = order.get("coin").getAsInt() / 100.0;
                discount.addProperty("amount", amount);
                discount.add("point", order.get("coin"));
                discount.addProperty("rate_amount", discount.get("discount_type").getAsInt() == 1 ? 0 : amount * (100 - discount.get("rate").getAsInt()) / 100);
                discount.add("last_order_id", order.get("order_id"));
                return ok(discount);
            }
            case Api.ORDER_CHECK: {
                // The app names its order by the order id (sent as req_time) and its pay way.
                JsonObject order = orderById(query.get("req_time"));
                JsonObject state = new JsonObject();
                state.addProperty("state", order == null ? 0 : order.get("state").getAsInt());
                state.addProperty("balance", user.get("balance").getAsInt());
                return ok(state);
            }
            case Api.BUY_BOOK_WITH_CHAPTER: {
                JsonObject sent = parse(body).getAsJsonObject();
                return buyChapters(sent.has("book_id") ? sent.get("book_id").getAsInt() : 0, sent.get("chapter_ids"));
            }
            case Api.BATCH_SUB_CHAPTERS:
            case Api.FREE_ACTIVE_SUB_BATCH: {
                JsonArray ids = new JsonArray();
                JsonArray list = chapters(bookId);
                boolean started = false;
                for (JsonElement chapter : list) {
                    int id = chapter.getAsJsonObject().get("id").getAsInt();
                    started |= id == intOf(query, "chapter_id");
                    if (started && ids.size() < intOf(query, "chapter_count")) {
                        ids.add(id);
                    }
                }
                return buyChapters(bookId, ids);
            }
            case Api.GET_RANK_CHANNEL:
                return ok(data.getAsJsonArray("rank_channels"));
            case Api.GET_RANK_LIST:
            case Api.GET_DAY_HOT_RANK_LIST: {
                // A rank of the channel by its endpoint (the day's hot rank is the first rank, its pages
                // counted from 0), page by page.
                int limit = intOf(query, "limit");
                JsonObject page = Api.GET_RANK_LIST.equals(path)
                        ? items(slice(rankBooks(intOf(query, "channel_id"), query.get("endpoint"), query.get("period_id")), intOf(query, "offset"), limit))
                        : items(slice(rankBooks(intOf(query, "channel_id"), data.getAsJsonArray("ranks").get(0).getAsJsonObject().get("endpoint").getAsString(), null),
                        intOf(query, "page") * limit, limit));
                page.addProperty("update_text", "");
                return ok(page);
            }
            case Api.GET_CATEGORY_LIST:
            case Api.GET_BOOK_CLASSIFICATION: {
                // Each channel of the data file with its categories; the user's channel (by sex) first picked.
                JsonArray channels = new JsonArray();
                JsonArray userCates = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("category_channels")) {
                    JsonObject item = element.getAsJsonObject();
                    JsonArray cates = new JsonArray();
                    for (JsonElement category : data.getAsJsonArray("categories")) {
                        if (item.getAsJsonArray("category_ids").contains(category.getAsJsonObject().get("id"))) {
                            JsonObject cate = new JsonObject();
                            cate.add("id", category.getAsJsonObject().get("id"));
                            cate.add("name", category.getAsJsonObject().get("name"));
                            cate.addProperty("level", 1);
                            cate.addProperty("label_id", "0");
                            cate.add("channel_id", item.get("id"));
                            cates.add(cate);
                        }
                    }
                    JsonObject channel = new JsonObject();
                    channel.add("id", item.get("id"));
                    channel.add("name", item.get("name"));
                    channel.add("cates", cates);
                    // One untitled section of the channel's categories, with no filter labels.
                    JsonObject section = new JsonObject();
                    section.addProperty("title", "");
                    section.add("list", cates);
                    JsonArray sections = new JsonArray();
                    sections.add(section);
                    channel.add("category_list", sections);
                    channel.add("labels", new JsonArray());
                    channels.add(channel);
                    if (item.get("id").getAsInt() == user.get("sex").getAsInt()) {
                        userCates = cates;
                    }
                }
                JsonObject page = new JsonObject();
                page.add("cate", channels);
                page.add("cate_id", user.get("sex"));
                page.add("catenav", userCates);
                page.add("channel_id", user.get("sex"));
                return ok(page);
            }
            case Api.CHECK_CHAPTER:
                return checkChapter(bookId, intOf(query, "chapter_id"));
            case Api.GET_BOOK_STORE_TAB_LIST: {
                JsonArray tabs = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("channels")) {
                    JsonObject tab = item.getAsJsonObject().deepCopy();
                    tab.remove("sections");
                    tabs.add(tab);
                }
                JsonObject list = new JsonObject();
                list.addProperty("abid", 1);
                list.add("channel_list", tabs);
                return ok(list);
            }
            case Api.GET_BOOK_STORE_LIST:
                return storeSection(query.get("list_key"), intOf(query, "page"));
            case Api.GET_CHAPTER_SUB_FACE_VALUE:
                return faceValue(bookId, intOf(query, "chapter_id"));
            case Api.GET_SUBSCRIBE_OPTIONS: {
                // The chapters to buy on from the asked one, by chapter counts, as the face value
                // prices them; no time options.
                JsonObject face = faceValue(bookId, intOf(query, "chapter_id"));
                if (face.get("code").getAsInt() != 0) {
                    return face;
                }
                JsonArray options = new JsonArray();
                for (JsonElement item : face.getAsJsonObject("data").getAsJsonArray("options")) {
                    JsonObject option = new JsonObject();
                    option.add("chapter_count", item.getAsJsonObject().get("chapter_count"));
                    option.add("amount", item.getAsJsonObject().get("amount"));
                    option.add("title", item.getAsJsonObject().get("title"));
                    options.add(option);
                }
                JsonObject subscribe = new JsonObject();
                subscribe.addProperty("style", 0);
                subscribe.add("chapter_options", options);
                subscribe.add("time_options", new JsonArray());
                return ok(subscribe);
            }
            case Api.GET_THEME_LIST: {
                // The reading themes for the asked readers (cate1_id 1 men, 2 women).
                JsonArray themes = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("themes")) {
                    if (item.getAsJsonObject().get("user_type").getAsInt() == intOf(query, "cate1_id")) {
                        themes.add(item);
                    }
                }
                return ok(items(themes));
            }
            case Api.GET_FONT_CONFIG: {
                // The fonts offered, each file served from the data file's font url.
                JsonObject fonts = data.getAsJsonObject("fonts").deepCopy();
                for (JsonElement item : fonts.getAsJsonArray("list")) {
                    item.getAsJsonObject().addProperty("url", baseUrl + item.getAsJsonObject().get("url").getAsString());
                }
                return ok(fonts);
            }
            case Api.GET_AVATAR_LIST: {
                JsonArray avatars = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("avatars")) {
                    JsonObject avatar = item.getAsJsonObject().deepCopy();
                    avatar.addProperty("url", baseUrl + avatar.get("url").getAsString());
                    avatars.add(avatar);
                }
                return ok(avatars);
            }
            case Api.GET_NICKNAME_LIST: {
                // One page of the names for the asked sex; later pages are empty.
                JsonArray names = new JsonArray();
                for (JsonElement item : data.getAsJsonArray("nicknames")) {
                    if (intOf(query, "page") <= 1 && item.getAsJsonObject().get("sex").getAsInt() == intOf(query, "gender")) {
                        names.add(item);
                    }
                }
                return ok(names);
            }
            case Api.GET_AUDIO_CHAPTER:
                return audioChapter(bookId, intOf(query, "chapter_id"), query.get("voice_type"));
            case Api.ADD_COMMENT: {
                if (!books.containsKey(bookId) || query.get("content") == null || query.get("content").trim().isEmpty()) {
                    return fail(201003, "no comment");
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("content", query.get("content"));
                comment.addProperty("rating", intOf(query, "rating"));
                comment.addProperty("time", new java.text.SimpleDateFormat(data.get("comment_time_format").getAsString()).format(new java.util.Date()));
                comment.addProperty("nickname", user.get("nickname").getAsString());
                comment.addProperty("avatar", user.get("avatar").getAsString());
                if (!comments.containsKey(bookId)) {
                    comments.put(bookId, new JsonArray());
                }
                comments.get(bookId).add(comment);
                return ok(new JsonObject());
            }
            case Api.GET_REWARD_GIFT_LIST:
                return ok(data.getAsJsonArray("gifts"));
            case Api.GIFT_REWARD:
                // The app sends the book as user_id, the gift as gift_box_id and the count as message_type.
                return tips.give(user, books.get(intOf(query, "user_id")), intOf(query, "gift_box_id"), intOf(query, "message_type"));
            case Api.GET_REWARD_DANMAKUS:
                return ok(tips.bookRewards(bookId));
            case Api.GET_REWARD_RECORD:
                return ok(items(tips.bookRewards(bookId).getAsJsonArray("reward_danmakus")));
            case Api.GET_REWARD_RANK:
            case Api.GET_REWARD_ALL_RANK:
                return ok(tips.userRanks(user, bookId));
            case Api.GET_REWARD_BOOK_RANK:
                return ok(tips.bookRanks());
            case Api.GET_COMMENT_PAGE:
            case Api.GET_NEW_COMMENT_LIST:
            case Api.READ_COMMENT_LIST:
                return ok(items(commentPage(path, bookId, intOf(query, "offset"), intOf(query, "limit"))));
            case Api.BUY_WHOLE_BOOK: {
                JsonArray ids = new JsonArray();
                if (books.containsKey(bookId)) {
                    for (JsonElement chapter : chapters(bookId)) {
                        ids.add(chapter.getAsJsonObject().get("id").getAsInt());
                    }
                }
                return buyChapters(bookId, ids);
            }
            case Api.REPORT2: {
                JsonArray ids = new JsonArray();
                JsonElement sent = parse(body);
                if (sent.isJsonObject() && sent.getAsJsonObject().has("data")) {
                    for (JsonElement item : sent.getAsJsonObject().getAsJsonArray("data")) {
                        JsonObject event = item.getAsJsonObject().deepCopy();
                        event.add("is_realtime", sent.getAsJsonObject().get("is_realtime"));
                        statReports.add(event);
                        if (item.getAsJsonObject().has("report_id")) {
                            ids.add(item.getAsJsonObject().get("report_id").getAsString());
                        }
                    }
                }
                return ok(ids);
            }
            default:
                // A path the stand-in doesn't serve: not found, so the app takes its failure path.
                return null;
        }
    }

    /**
     * A new account, as the data file's new_account describes it, under the next id.
     */
    private JsonObject newAccount() {
        JsonObject account = data.getAsJsonObject("new_account").deepCopy();
        account.addProperty("id", ++lastUserId);
        account.addProperty("nickname", String.format(account.get("nickname").getAsString(), lastUserId));
        return account;
    }

    /**
     * Keeps the image of an avatar upload (a multipart form of one file) as the user's avatar and
     * answers the URL it is served at.
     */
    private JsonObject uploadAvatar(byte[] raw, String contentType) {
        String boundary = contentType == null || !contentType.contains("boundary=") ? "" : contentType.replaceAll(".*boundary=", "");
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n--" + boundary);
        if (boundary.isEmpty() || start < 0 || end < start + 4) {
            return fail(201005, "no image");
        }
        String id = user.get("id").getAsString() + "-" + (avatarImages.size() + 1);
        avatarImages.put(id, java.util.Arrays.copyOfRange(raw, start + 4, end));
        user.addProperty("avatar", baseUrl + AVATAR_IMAGE + "?id=" + id);
        JsonObject avatar = new JsonObject();
        avatar.add("avatar", user.get("avatar"));
        return ok(avatar);
    }

    private JsonObject items(JsonArray list) {
        JsonObject page = new JsonObject();
        page.add("items", list);
        page.add("list", list);
        page.addProperty("total", list.size());
        return page;
    }

    /** The part of the list from the asked offset on, at most limit long (all when none is asked). */
    private static JsonArray slice(JsonArray list, Map<String, String> query) {
        return slice(list, intOf(query, "offset"), intOf(query, "limit"));
    }

    private JsonArray idsOf(String group, int id) {
        JsonArray list = new JsonArray();
        for (JsonElement item : data.getAsJsonArray(group)) {
            if (id == 0 || item.getAsJsonObject().get("id").getAsInt() == id) {
                for (JsonElement bookId : item.getAsJsonObject().getAsJsonArray("book_ids")) {
                    list.add(summary(bookId.getAsInt()));
                }
            }
        }
        return list;
    }

    /** The books of the given ids, in their order. */
    private JsonArray booksOf(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            list.add(summary(id.getAsInt()));
        }
        return list;
    }

    /** Sections as the app's index models: each with its books in place of their ids. */
    private JsonArray indexModels(JsonArray sections) {
        JsonArray models = new JsonArray();
        for (JsonElement item : sections) {
            JsonObject model = item.getAsJsonObject().deepCopy();
            model.add("list", booksOf(model.getAsJsonArray("book_ids")));
            model.remove("book_ids");
            models.add(model);
        }
        return models;
    }

    /** The books of the topic or free section with the tab key, or only its finished ones. */
    private JsonArray sectionBooks(String tabKey, boolean finishedOnly) {
        JsonArray list = new JsonArray();
        JsonArray sections = data.getAsJsonArray("free_sections").deepCopy();
        for (JsonElement topic : data.getAsJsonArray("topics")) {
            sections.addAll(topic.getAsJsonObject().getAsJsonArray("sections"));
        }
        for (JsonElement section : sections) {
            if (section.getAsJsonObject().get("tab_key").getAsString().equals(tabKey)) {
                for (JsonElement book : booksOf(section.getAsJsonObject().getAsJsonArray("book_ids"))) {
                    if (!finishedOnly || book.getAsJsonObject().get("finish").getAsInt() == 1) {
                        list.add(book);
                    }
                }
            }
        }
        return list;
    }

    /**
     * A page of the VIP tab's books (pages count from 0), each answer naming the page to ask next;
     * a page past the last is empty.
     */
    private JsonObject vipBooks(String tabKey, int page) {
        for (JsonElement item : data.getAsJsonArray("vip_tabs")) {
            JsonObject tab = item.getAsJsonObject();
            if (!tab.get("key").getAsString().equals(tabKey)) {
                continue;
            }
            int size = data.get("vip_page_size").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonElement book : slice(booksOf(tab.getAsJsonArray("book_ids")), page * size, size)) {
                JsonObject entry = new JsonObject();
                entry.add("book", book);
                entry.add("view_type", data.get("vip_book_view_type"));
                list.add(entry);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("key", tabKey);
            answer.addProperty("page", page + 1);
            answer.add("list", list);
            return ok(answer);
        }
        return fail(201004, "no such channel");
    }

    /**
     * The books of the rank with the endpoint that are of the channel's categories (channel 0 is the
     * user's): none for a rank or channel the data file doesn't have.
     */
    private JsonArray rankBooks(int channelId, String endpoint, String periodId) {
        JsonArray list = new JsonArray();
        JsonArray cates = channelCategories(channelId);
        for (JsonElement element : data.getAsJsonArray("ranks")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("endpoint").getAsString().equals(endpoint)) {
                // A period of its own order (period_book_ids), else the rank's order.
                JsonArray ids = item.has("period_book_ids") && periodId != null && item.getAsJsonObject("period_book_ids").has(periodId)
                        ? item.getAsJsonObject("period_book_ids").getAsJsonArray(periodId) : item.getAsJsonArray("book_ids");
                for (JsonElement id : ids) {
                    JsonObject book = summary(id.getAsInt());
                    if (cates.contains(book.get("cate1_id"))) {
                        list.add(book);
                    }
                }
            }
        }
        return list;
    }

    /** The category ids of the channel (0 is the user's channel, by the user's sex); none for another. */
    private JsonArray channelCategories(int channelId) {
        int id = channelId == 0 ? user.get("sex").getAsInt() : channelId;
        for (JsonElement item : data.getAsJsonArray("category_channels")) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject().getAsJsonArray("category_ids");
            }
        }
        return new JsonArray();
    }

    /** The items of the list from offset on, at most limit of them (all the rest for a limit of 0). */
    private static JsonArray slice(JsonArray list, int offset, int limit) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < list.size() && (limit <= 0 || page.size() < limit); i++) {
            page.add(list.get(i));
        }
        return page;
    }

    /**
     * The books whose title or author holds the word q and whose categories are among cate1 and
     * cate2 (an empty list, 0 or -1 takes any), as the app's search asks, page by offset and limit.
     */
    private JsonObject search(String searchJson) {
        JsonObject search = searchJson == null ? new JsonObject() : new JsonParser().parse(searchJson).getAsJsonObject();
        String word = search.has("q") ? search.get("q").getAsString().trim() : "";
        List<Integer> ids = new ArrayList<>(books.keySet());
        // The order of the sort asked for (a data file's book_sorts field), else the data file's.
        if (search.has("sort") && search.get("sort").isJsonArray() && search.getAsJsonArray("sort").size() > 0) {
            String field = search.getAsJsonArray("sort").get(0).getAsString();
            for (JsonElement sort : data.getAsJsonArray("book_sorts")) {
                if (sort.getAsJsonObject().get("field").getAsString().equals(field)) {
                    ids.clear();
                    for (JsonElement id : sort.getAsJsonObject().getAsJsonArray("book_ids")) {
                        ids.add(id.getAsInt());
                    }
                }
            }
        }
        JsonArray list = new JsonArray();
        for (int id : ids) {
            JsonObject book = books.get(id);
            if ((book.get("name").getAsString().contains(word) || book.get("author_name").getAsString().contains(word))
                    && among(search, "cate1", book.get("cate1_id")) && among(search, "cate2", book.get("cate2_id"))
                    && narrowedTo(search, "finish", book.get("finish").getAsInt())
                    && narrowedTo(search, "vip", book.get("vip").getAsInt())
                    && narrowedTo(search, "word_count", wordCountRange(id))) {
                list.add(summary(id));
            }
        }
        JsonObject page = items(slice(list, search.has("offset") ? search.get("offset").getAsInt() : 0,
                search.has("limit") ? search.get("limit").getAsInt() : 0));
        page.addProperty("query", word);
        return page;
    }

    private static boolean among(JsonObject search, String name, JsonElement id) {
        if (!search.has(name) || !search.get(name).isJsonArray()) {
            return true;
        }
        // The app sends -1 or 0 for a level it doesn't pick.
        boolean any = true;
        for (JsonElement picked : search.getAsJsonArray(name)) {
            if (picked.getAsInt() > 0) {
                any = false;
                if (picked.getAsInt() == id.getAsInt()) {
                    return true;
                }
            }
        }
        return any;
    }

    /** Whether the book's value is the one the search narrows the field to (-1 or none: any). */
    private static boolean narrowedTo(JsonObject search, String name, int value) {
        return !search.has(name) || search.get(name).getAsInt() < 0 || search.get(name).getAsInt() == value;
    }

    /**
     * The category page's word-count range of the book: 1 under 300,000 words, 2 to 500,000, 3 to
     * a million, 4 to two million, 5 beyond.
     */
    private int wordCountRange(int bookId) {
        int words = wordCount(bookId);
        int[] limits = {300000, 500000, 1000000, 2000000};
        int range = 1;
        while (range <= limits.length && words >= limits[range - 1]) {
            range++;
        }
        return range;
    }

    private int wordCount(int bookId) {
        int words = 0;
        for (JsonElement chapter : books.get(bookId).getAsJsonArray("chapters")) {
            words += chapter.getAsJsonObject().get("text").getAsString().length();
        }
        return words;
    }

    private JsonObject summary(int bookId) {
        JsonObject book = books.get(bookId).deepCopy();
        book.remove("chapters");
        book.remove("comments");
        return book;
    }

    private JsonObject detail(int bookId) {
        JsonObject book = summary(bookId);
        JsonArray chapters = chapters(bookId);
        JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
        book.addProperty("chapter_count", chapters.size());
        book.add("last_update_chapter", last);
        int hasBuy = 0;
        for (JsonObject purchase : purchases) {
            hasBuy |= purchase.get("book_id").getAsInt() == bookId ? 1 : 0;
        }
        book.addProperty("has_buy", hasBuy);
        book.addProperty("auto_buy", autoBuy.containsKey(bookId) ? autoBuy.get(bookId) : 0);
        book.addProperty("in_app", inApp(bookId));
        book.addProperty("chapter_url", baseUrl + Api.GET_BOOK_DETAIL_CHAPTER + "?book_id=" + bookId);
        book.addProperty("word_count", wordCount(bookId));
        book.addProperty("comment_count", comments.containsKey(bookId) ? comments.get(bookId).size() : 0);
        return book;
    }

    /**
     * The book's reading model from the data file: 1 reads with ads as its read_config sets them, 0
     * (the default) without.
     */
    private int inApp(int bookId) {
        JsonObject book = books.get(bookId);
        return book.has("in_app") ? book.get("in_app").getAsInt() : 0;
    }

    private JsonArray chapters(int bookId) {
        JsonArray list = new JsonArray();
        int seq = 0;
        for (JsonElement element : books.get(bookId).getAsJsonArray("chapters")) {
            JsonObject chapter = element.getAsJsonObject().deepCopy();
            int id = chapter.get("id").getAsInt();
            chapter.remove("text");
            chapter.addProperty("seq_id", ++seq);
            chapter.addProperty("book_id", bookId);
            chapter.addProperty("buy", boughtChapters.contains(id) ? 1 : 0);
            chapter.addProperty("word_count", element.getAsJsonObject().get("text").getAsString().length());
            chapter.addProperty("url", baseUrl + CHAPTER_TEXT + "?book_id=" + bookId + "&chapter_id=" + id);
            // The chapters of a book with audio are read aloud.
            JsonElement audio = books.get(bookId).get("audio_flag");
            chapter.addProperty("is_audio_chapter", audio != null ? audio.getAsInt() : 0);
            list.add(chapter);
        }
        return list;
    }

    private JsonObject chapter(int bookId, int chapterId) {
        if (!books.containsKey(bookId)) {
            return null;
        }
        for (JsonElement chapter : books.get(bookId).getAsJsonArray("chapters")) {
            if (chapter.getAsJsonObject().get("id").getAsInt() == chapterId) {
                return chapter.getAsJsonObject();
            }
        }
        return null;
    }

    private synchronized String chapterText(Map<String, String> query) {
        JsonObject chapter = chapter(intOf(query, "book_id"), intOf(query, "chapter_id"));
        if (chapter == null || chapter.get("vip").getAsInt() > 0 && !boughtChapters.contains(chapter.get("id").getAsInt())) {
            return null;
        }
        return chapter.get("text").getAsString();
    }

    private JsonObject readChapter(int bookId, int chapterId, int autoBuy) {
        JsonObject chapter = chapter(bookId, chapterId);
        if (chapter == null) {
            return fail(201001, "no such chapter");
        }
        if (autoBuy == 1 && chapter.get("vip").getAsInt() > 0 && !boughtChapters.contains(chapterId)) {
            // With auto-buy on, a locked chapter is bought first; refused (the balance short), it stays locked.
            JsonArray ids = new JsonArray();
            ids.add(chapterId);
            buyChapters(bookId, ids);
        }
        boolean bought = boughtChapters.contains(chapterId);
        JsonObject read = new JsonObject();
        read.addProperty("book_id", bookId);
        read.addProperty("chapter_id", chapterId);
        read.addProperty("vip", chapter.get("vip").getAsInt());
        read.addProperty("price", chapter.get("price").getAsInt());
        read.addProperty("chapter_has_buy", bought ? 1 : 0);
        read.addProperty("in_app", inApp(bookId));
        if (chapter.get("vip").getAsInt() > 0 && !bought) {
            // A locked chapter is answered with its first paragraph as a preview.
            read.addProperty("content", chapter.get("text").getAsString().split("\n")[0]);
        }
        return ok(read);
    }

    private JsonObject buyChapters(int bookId, JsonElement chapterIds) {
        int price = 0;
        JsonArray ids = new JsonArray();
        if (chapterIds != null && chapterIds.isJsonArray()) {
            for (JsonElement id : chapterIds.getAsJsonArray()) {
                JsonObject chapter = chapter(bookId, id.getAsInt());
                if (chapter != null && !boughtChapters.contains(id.getAsInt())) {
                    price += chapter.get("price").getAsInt();
                    ids.add(id.getAsInt());
                }
            }
        }
        int balance = user.get("balance").getAsInt();
        if (price > balance) {
            return fail(101010, "balance too low");
        }
        user.addProperty("balance", balance - price);
        for (JsonElement id : ids) {
            boughtChapters.add(id.getAsInt());
        }
        if (price > 0) {
            JsonObject purchase = new JsonObject();
            purchase.addProperty("book_id", bookId);
            purchase.add("name", books.get(bookId).get("name"));
            purchase.addProperty("amount", price);
            purchase.addProperty("created", System.currentTimeMillis());
            purchases.add(purchase);
        }
        JsonObject result = new JsonObject();
        result.addProperty("book_id", bookId);
        result.add("chapter_ids", ids);
        result.addProperty("balance", balance - price);
        return ok(result);
    }

    private JsonObject checkChapter(int bookId, int chapterId) {
        if (!books.containsKey(bookId)) {
            return fail(201000, "no such book");
        }
        JsonArray list = chapters(bookId);
        JsonObject found = new JsonObject();
        for (int i = 0; i < list.size(); i++) {
            JsonObject chapter = list.get(i).getAsJsonObject();
            if (chapter.get("id").getAsInt() == chapterId) {
                if (i > 0) {
                    found.add("prev_seq_id", list.get(i - 1).getAsJsonObject().get("seq_id"));
                }
                if (i + 1 < list.size()) {
                    found.add("next_chapter_id", list.get(i + 1).getAsJsonObject().get("id"));
                    found.add("next_seq_id", list.get(i + 1).getAsJsonObject().get("seq_id"));
                }
                return ok(found);
            }
        }
        return fail(201001, "no such chapter");
    }

    /**
     * One section of a bookstore channel (or of another list page of the store: book lists, the
     * user's collected book lists) a page: pages count from 1 (0 asks for the first), each answer
     * names the page to ask next, and a page past the channel's last section has no data.
     */
    private JsonObject storeSection(String channelKey, int page) {
        JsonArray pages = data.getAsJsonArray("channels").deepCopy();
        pages.addAll(data.getAsJsonArray("store_pages").deepCopy());
        for (JsonElement item : pages) {
            JsonObject channel = item.getAsJsonObject();
            if (!channel.get("key").getAsString().equals(channelKey)) {
                continue;
            }
            JsonArray sections = channel.getAsJsonArray("sections");
            if (channel.has("collected")) {
                // The user's collected book lists, a section each.
                for (int listId : collectedBookLists) {
                    JsonObject section = channel.getAsJsonObject("collected").deepCopy();
                    section.addProperty("id", listId);
                    sections.add(section);
                }
            }
            int index = Math.max(page, 1) - 1;
            if (index >= sections.size()) {
                return ok(null);
            }
            JsonObject section = sections.get(index).getAsJsonObject();
            JsonArray list = new JsonArray();
            // A banner section has banners and no books.
            String from = section.has("from") ? section.get("from").getAsString() : "";
            if (from.equals("book_lists")) {
                // A book-list section starts with the list itself, then its books.
                for (JsonElement bookList : data.getAsJsonArray("book_lists")) {
                    if (bookList.getAsJsonObject().get("id").getAsInt() == section.get("id").getAsInt()) {
                        JsonObject menu = bookList.getAsJsonObject().deepCopy();
                        menu.remove("book_ids");
                        JsonObject entry = new JsonObject();
                        entry.add("book_menu", menu);
                        list.add(entry);
                    }
                }
            }
            for (JsonElement book : from.isEmpty() ? new JsonArray() : idsOf(from, section.get("id").getAsInt())) {
                JsonObject entry = new JsonObject();
                // The book's card (the must-see page shows it) rides inside the book.
                book.getAsJsonObject().add("book", book.deepCopy());
                entry.add("book", book);
                list.add(entry);
            }
            JsonObject answer = new JsonObject();
            answer.add("title", section.get("title"));
            answer.add("view_type", section.get("view_type"));
            answer.addProperty("key", channelKey + "_" + (index + 1));
            answer.addProperty("sectionKey", channelKey + "_" + (index + 1));
            answer.addProperty("count", list.size());
            answer.addProperty("page", index + 2);
            answer.add("list", list);
            if (section.has("banners")) {
                answer.add("bannerInfoBeans", section.get("banners"));
            }
            return ok(answer);
        }
        return fail(201004, "no such channel");
    }

    /**
     * What buying on from a chapter costs: the next chapter, the next ten and all the rest that
     * aren't bought yet (an option once for each count), with the pay ways and charge options.
     */
    private JsonObject faceValue(int bookId, int chapterId) {
        // Chapter 0 asks from the first chapter, as for a book not read yet.
        if (chapterId == 0 && books.containsKey(bookId)) {
            chapterId = books.get(bookId).getAsJsonArray("chapters").get(0).getAsJsonObject().get("id").getAsInt();
        }
        JsonObject chapter = chapter(bookId, chapterId);
        if (chapter == null) {
            return fail(201001, "no such chapter");
        }
        JsonArray prices = new JsonArray();
        boolean started = false;
        for (JsonElement element : books.get(bookId).getAsJsonArray("chapters")) {
            JsonObject item = element.getAsJsonObject();
            started |= item.get("id").getAsInt() == chapterId;
            if (started && !boughtChapters.contains(item.get("id").getAsInt())) {
                prices.add(item.get("price"));
            }
        }
        JsonArray options = new JsonArray();
        int last = 0;
        for (int count : new int[]{1, 10, prices.size()}) {
            count = Math.min(count, prices.size());
            if (count <= last) {
                continue;
            }
            int amount = 0;
            for (int i = 0; i < count; i++) {
                amount += prices.get(i).getAsInt();
            }
            JsonObject option = new JsonObject();
            option.addProperty("chapter_count", count);
            option.addProperty("amount", amount);
            option.addProperty("title", String.format(data.getAsJsonObject("buy_option_titles").get(count == prices.size() ? "all" : "next").getAsString(), count));
            options.add(option);
            last = count;
        }
        JsonObject face = new JsonObject();
        face.addProperty("book_id", bookId);
        face.addProperty("chapter_id", chapterId);
        face.add("chapter_name", chapter.get("name"));
        face.add("options", options);
        face.add("payways", data.getAsJsonArray("payways"));
        face.add("charge_options", data.getAsJsonArray("charge_options"));
        return ok(face);
    }

    /**
     * Ten of the books read, the last read first, from the offset the app sends as its page: each
     * as the history list names its fields, with its state on the shelf.
     */
    private JsonObject historyPage(int offset) {
        List<JsonObject> read = new ArrayList<>(history.values());
        Collections.reverse(read);
        JsonArray list = new JsonArray();
        for (int i = Math.max(offset, 0); i < read.size() && list.size() < 10; i++) {
            JsonObject item = read.get(i);
            int id = item.get("book_id").getAsInt();
            JsonObject book = new JsonObject();
            book.addProperty("id", String.valueOf(id));
            book.add("name", item.get("book_name"));
            book.addProperty("type", String.valueOf(item.has("book_type") ? item.get("book_type").getAsInt() : 0));
            book.addProperty("updated", item.has("time") ? item.get("time").getAsLong() / 1000 : 0);
            for (String name : new String[]{"cover", "author_name", "cate1_name", "cate2_name", "description", "mark", "audio_flag", "audio_book_id"}) {
                if (item.has(name)) {
                    book.add(name, item.get(name));
                }
            }
            book.add("word_count_cn", item.get("word_count"));
            book.addProperty("bookshelf_status", shelf.containsKey(id) ? 1 : 0);
            list.add(book);
        }
        JsonObject page = new JsonObject();
        page.add("bookhistory", list);
        return page;
    }

    /**
     * A chapter's audio, chapter id 0 standing for the first chapter: its url, its neighbours and
     * the voices it can be read in. A VIP chapter that isn't bought answers no audio.
     */
    private JsonObject audioChapter(int bookId, int chapterId, String voiceType) {
        if (!books.containsKey(bookId)) {
            return fail(201000, "no such book");
        }
        JsonArray list = chapters(bookId);
        JsonArray voices = data.getAsJsonArray("voices");
        String voice = voices.get(0).getAsJsonObject().get("vt").getAsString();
        for (JsonElement item : voices) {
            if (item.getAsJsonObject().get("vt").getAsString().equals(voiceType)) {
                voice = voiceType;
            }
        }
        for (int i = 0; i < list.size(); i++) {
            JsonObject chapter = list.get(i).getAsJsonObject();
            int id = chapter.get("id").getAsInt();
            if (id != chapterId && (chapterId != 0 || i > 0)) {
                continue;
            }
            if (chapter.get("vip").getAsInt() > 0 && !boughtChapters.contains(id)) {
                return fail(201002, "chapter not bought");
            }
            JsonObject audio = new JsonObject();
            audio.addProperty("book_id", bookId);
            audio.add("book_name", books.get(bookId).get("name"));
            audio.add("book_cover", books.get(bookId).get("cover"));
            audio.addProperty("ting_chapter_id", id);
            audio.add("ting_chapter_name", chapter.get("name"));
            audio.addProperty("ting_prev_chapter_id", i > 0 ? list.get(i - 1).getAsJsonObject().get("id").getAsInt() : 0);
            audio.addProperty("ting_next_chapter_id", i + 1 < list.size() ? list.get(i + 1).getAsJsonObject().get("id").getAsInt() : 0);
            audio.addProperty("voice_type", voice);
            audio.add("audio_info", voices.deepCopy());
            audio.addProperty("url", baseUrl + CHAPTER_AUDIO + "?book_id=" + bookId + "&chapter_id=" + id + "&voice_type=" + voice);
            return ok(audio);
        }
        return fail(201001, "no such chapter");
    }

    /**
     * The book's comments, newest first, in the shape of the asked list: user and time for the
     * comment page, flat fields for the new comments list.
     */
    private JsonArray commentPage(String path, int bookId, int offset, int limit) {
        JsonArray all = comments.containsKey(bookId) ? comments.get(bookId) : new JsonArray();
        JsonArray page = new JsonArray();
        for (int i = all.size() - 1 - Math.max(offset, 0); i >= 0 && (limit <= 0 || page.size() < limit); i--) {
            JsonObject comment = all.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            if (path.equals(Api.GET_COMMENT_PAGE)) {
                JsonObject author = new JsonObject();
                author.add("nickname", comment.get("nickname"));
                author.add("avatar", comment.get("avatar"));
                item.add("user", author);
                item.add("content", comment.get("content"));
                item.add("time", comment.get("time"));
            } else {
                item.add("user_name", comment.get("nickname"));
                item.add("avatar", comment.get("avatar"));
                item.add("comment_content", comment.get("content"));
                item.add("create_cn", comment.get("time"));
            }
            page.add(item);
        }
        return page;
    }

    /**
     * Keeps the bookmark the app sent under its book, chapter and offset, or drops it; the names
     * of its offset, text and date differ between the upload and the sync.
     */
    private void putBookmark(JsonObject mark, boolean deleted, String offset, String content, String addDt) {
        String key = mark.get("book_id").getAsInt() + "/" + mark.get("chapter_id").getAsInt() + "/" + mark.get(offset).getAsInt();
        if (deleted) {
            bookmarks.remove(key);
            return;
        }
        JsonObject stored = new JsonObject();
        stored.add("book_id", mark.get("book_id"));
        stored.add("chapter_id", mark.get("chapter_id"));
        stored.add("offset", mark.get(offset));
        stored.add("chapter_name", mark.get("chapter_name"));
        stored.add("content", mark.get(content));
        stored.add("add_dt", mark.get(addDt));
        bookmarks.put(key, stored);
    }

    private JsonObject syncBookmarks(JsonElement sent) {
        int bookId = 0;
        if (sent.isJsonArray()) {
            for (JsonElement element : sent.getAsJsonArray()) {
                JsonObject mark = element.getAsJsonObject();
                bookId = mark.get("book_id").getAsInt();
                if (mark.get("chapter_id").getAsInt() == 0) {
                    continue;
                }
                putBookmark(mark, mark.has("deleted") && mark.get("deleted").getAsInt() != 0, "offset", "content", "create_dt");
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : bookmarks.entrySet()) {
            if (entry.getKey().startsWith(bookId + "/")) {
                list.add(entry.getValue());
            }
        }
        return ok(items(list));
    }
}
