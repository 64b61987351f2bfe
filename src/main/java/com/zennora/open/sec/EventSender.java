package com.zennora.open.sec;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zennora.openapi.common.WKCommon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns reported events into collected values: each trigger whose patterns match one of the events collects once,
 * and its value goes into the local report table. Every uploadFreq of the kept risk config, the rows go to its
 * uploadUrl with the app id and the device id; the server's retCd 0 takes them out of the table.
 */
final class EventSender {

    private final SQLiteTemplate store;
    private final Map<CollectionTrigger, Set<String>> regExps;
    private final RiskConfig risk;
    private long lastUpload = SystemClock.elapsedRealtime();

    EventSender(Context context, Map<CollectionTrigger, Set<String>> regExps) {
        this.store = new SQLiteTemplate(context, "wkagent_ds007.db");
        this.regExps = regExps;
        ConfigMap local = ConfigManager.getInstance(context).loadLocal();
        this.risk = new RiskConfig(local == null ? null : local.get("risk"));
    }

    void send(String... events) {
        for (Map.Entry<CollectionTrigger, Set<String>> entry : regExps.entrySet()) {
            List<String> matched = new ArrayList<>();
            for (String event : events) {
                for (String regExp : entry.getValue()) {
                    if (event.matches(regExp)) {
                        matched.add(event);
                        break;
                    }
                }
            }
            if (matched.isEmpty()) {
                continue;
            }
            StringProvider provider = entry.getKey().provider;
            String value = provider.get();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            EventRecord record = new EventRecord();
            record.tag = provider.getKey();
            record.events = TextUtils.join("|", matched);
            record.value = value;
            record.ts = System.currentTimeMillis();
            store.insert(record);
        }
        if (!TextUtils.isEmpty(risk.uploadUrl) && SystemClock.elapsedRealtime() - lastUpload >= risk.uploadIntervalMs) {
            lastUpload = SystemClock.elapsedRealtime();
            upload();
        }
    }

    private void upload() {
        List<EventRecord> rows = store.query(EventRecord.class, null, "_id", 0);
        if (rows.isEmpty()) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            JSONArray list = new JSONArray();
            for (EventRecord row : rows) {
                list.put(new JSONObject().put("tag", row.tag).put("ev", row.events).put("v", row.value).put("ts", row.ts));
            }
            JSONObject body = new JSONObject()
                    .put("appId", WKCommon.getInstance().getAppId())
                    .putOpt("udid", UdidSync.udid())
                    .putOpt("seq", risk.getSeqText())
                    .put("events", list);
            connection = (HttpURLConnection) new URL(risk.uploadUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, len);
                }
            }
            // Rows are only added on this sender's thread, so the ones sent are all the table holds.
            if ("0".equals(new JSONObject(answer.toString("UTF-8")).optString("retCd"))) {
                store.deleteAll(EventRecord.class);
            }
        } catch (Throwable e) {
            Logger.warn("#Sender# upload failed: %s", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
