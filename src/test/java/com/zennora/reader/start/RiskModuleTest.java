package com.zennora.reader.start;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zennora.open.sec.ConfigManager;
import com.zennora.open.sec.ConfigMap;
import com.zennora.open.sec.EventRecord;
import com.zennora.open.sec.SQLiteTemplate;
import com.zennora.open.sec.TableManager;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.tianman.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The risk module from the start: the first start fetches its config from the config server's stand-in, the next
 * start collects into the module's store and uploads to the stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RiskModuleTest extends AppTest {

    @Before
    public void freshProcess() {
        // The config manager and the made tables live as long as the process; each test starts a new one.
        ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getField(TableManager.getInstance(), "createdTables")).clear();
    }

    @Test
    public void theFirstStartFetchesTheConfigAndTheNextStartCollectsAndUploads() throws Exception {
        // The first start asks for the privacy agreement; the user taps its shown button.
        MainActivity first = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        AppHost.settle();
        tap(first, app.getString(R.string.agree));
        AppHost.settle();
        shot(first, "risk_first_start");
        JSONObject risk = awaitKeptRisk();
        assertFalse(risk.getBoolean("disable"));
        assertTrue(collected().isEmpty());

        restart();
        MainActivity next = launch(null).get();
        shot(next, "risk_next_start");
        Set<String> tags = new HashSet<>();
        Set<String> events = new HashSet<>();
        for (EventRecord row : awaitCollected()) {
            tags.add(row.tag);
            events.addAll(Arrays.asList(row.events.split("\\|")));
        }
        assertEquals(new HashSet<>(Arrays.asList("mnet", "wnet")), tags);
        assertTrue(events.toString(), events.containsAll(Arrays.asList("FIRST_ACTIVITY_START", "APP_FOREGROUND")));
        // Three seconds after the first resume the start is reported once: a row for each collection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int startReports = 0;
        for (int i = 0; i < 100 && startReports == 0; i++) {
            AppHost.settle();
            for (EventRecord row : collected()) {
                startReports += row.events.contains("START_DELAY_3_SECONDS") ? 1 : 0;
            }
        }
        assertEquals(tags.size(), startReports);

        // After the config's uploadFreq the rows go to its uploadUrl, the stand-in, and leave the store.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(risk.getInt("uploadFreq")));
        List<JsonObject> uploads = awaitUploads();
        assertEquals(app.getString(R.string.wk_sec_app_id), uploads.get(0).get("appId").getAsString());
        assertTrue(uploads.get(0).toString().contains("FIRST_ACTIVITY_START"));
        for (EventRecord row : collected()) {
            assertFalse(row.events.contains("FIRST_ACTIVITY_START"));
        }
    }

    /** The app's process starts again over the same data, as when the user opens the app anew. */
    private void restart() {
        WKRApplication next = new WKRApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, next, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        RuntimeEnvironment.application = next;
        next.onCreate();
        AppHost.registerRoutes(next);
        app = next;
    }

    private JSONObject awaitKeptRisk() throws Exception {
        for (int i = 0; i < 200; i++) {
            ConfigMap kept = ConfigManager.getInstance(app).loadLocal();
            if (kept != null && kept.get("risk") != null) {
                return kept.get("risk");
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no config kept");
    }

    private List<EventRecord> collected() {
        return new SQLiteTemplate(app, "wkagent_ds007.db").query(EventRecord.class, null, "_id", 0);
    }

    private List<EventRecord> awaitCollected() throws Exception {
        for (int i = 0; i < 200; i++) {
            AppHost.settle();
            List<EventRecord> rows = collected();
            if (rows.size() >= 2) {
                return rows;
            }
        }
        throw new AssertionError("nothing collected");
    }

    private List<JsonObject> awaitUploads() throws Exception {
        for (int i = 0; i < 200 && riskConfig.getUploads().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse("nothing uploaded", riskConfig.getUploads().isEmpty());
        return riskConfig.getUploads();
    }
}
