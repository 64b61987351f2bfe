package com.zennora.open.sec;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns reported events into collected values: each trigger whose patterns match one of the events collects once,
 * and its value goes into the local report table.
 */
final class EventSender {

    private final SQLiteTemplate store;
    private final Map<CollectionTrigger, Set<String>> regExps;

    EventSender(Context context, Map<CollectionTrigger, Set<String>> regExps) {
        this.store = new SQLiteTemplate(context, "wkagent_ds007.db");
        this.regExps = regExps;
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
    }
}
