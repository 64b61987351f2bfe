package com.zennora.open.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * App and system events, seen through the lifecycle tracking and the broadcasts, make the module collect what the
 * matching triggers name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventTriggerTest {

    @Test
    public void foregroundAndScreenEventsCollectTheirTriggers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field created = TableManager.class.getDeclaredField("createdTables");
        created.setAccessible(true);
        ((Map<?, ?>) created.get(TableManager.getInstance())).clear();
        Map<CollectionTrigger, Set<String>> triggers = new EnumMap<>(CollectionTrigger.class);
        triggers.put(CollectionTrigger.WIFI_NETWORK, Collections.singleton("APP_FOREGROUND"));
        triggers.put(CollectionTrigger.MOBILE_NETWORK, Collections.singleton("SCREEN_.*"));
        new EventTrigger(app, triggers);

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The tracker confirms the switch to the foreground 300 ms after the resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        EventRecord wifi = awaitRecord("wnet");
        assertEquals("APP_FOREGROUND", wifi.events);
        assertTrue(new JSONObject(wifi.value).has("av"));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SCREEN_OFF", awaitRecord("mnet").events);

        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(-1L, (long) new SessionStore(app).getOpenPair().first);
    }

    private static EventRecord awaitRecord(String tag) throws InterruptedException {
        SQLiteTemplate store = new SQLiteTemplate(RuntimeEnvironment.getApplication(), "wkagent_ds007.db");
        for (int i = 0; i < 100; i++) {
            List<EventRecord> rows = store.query(EventRecord.class, "tag = '" + tag + "'", null, 0);
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing collected for " + tag);
    }
}
