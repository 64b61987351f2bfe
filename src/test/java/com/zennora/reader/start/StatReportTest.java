package com.zennora.reader.start;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennora.reader.db.StatDbHelper;
import com.zennora.reader.network.service.ServiceGenerator;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stat reports of a user's taps: sent as they happen; kept while the backend is down and sent
 * once it answers again; stored while the device is offline and sent, emptying the store, once it
 * is online again.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StatReportTest extends AppTest {

    @Test
    public void aTapIsReportedNowOrKeptAndSentWhenTheServerAnswers() throws Exception {
        Activity main = launch(null).get();
        shot(main, "stat_store");
        // With the stand-in up, the tap on a book reaches it live.
        tap(main, "灯火长路");
        Activity live = follow(main);
        shot(live, "stat_book_live");
        assertEquals(1, awaitClick(101).get("is_realtime").getAsInt());
        back(live);

        // With the stand-in down, the book's page can't load, and its click waits in the queue.
        server.stop();
        tap(main, "果园来信");
        Activity down = follow(main);
        shot(down, "stat_book_server_down");
        Thread.sleep(5000);
        assertNull(sentClick(102));
        back(down);
        ServiceGenerator.setBaseUrl(server.start());
        assertEquals(1, awaitClick(102).get("is_realtime").getAsInt());

        // Offline, the click is stored on the device; once online it is sent and the store emptied.
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        tap(main, "山风电台");
        shot(follow(main), "stat_book_offline");
        Thread.sleep(5000);
        assertNull(sentClick(104));
        assertTrue(StatDbHelper.getInstance().count() > 0);
        shadowOf(network).setActiveNetworkInfo(online);
        assertEquals(0, awaitClick(104).get("is_realtime").getAsInt());
        for (int i = 0; i < 100 && StatDbHelper.getInstance().count() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, StatDbHelper.getInstance().count());
    }

    /** The click on the book the stand-in took, or null. */
    private JsonObject sentClick(int bookId) {
        for (JsonElement sent : server.getStatReports()) {
            JsonObject event = sent.getAsJsonObject();
            if ("click".equals(event.get("report_type").getAsString()) && event.has("scbookid")
                    && event.get("scbookid").getAsInt() == bookId) {
                return event;
            }
        }
        return null;
    }

    /** The click on the book the stand-in took, waiting for the app's next send (after a failed one it waits longer). */
    private JsonObject awaitClick(int bookId) throws Exception {
        for (int i = 0; i < 1200 && sentClick(bookId) == null; i++) {
            Thread.sleep(100);
        }
        JsonObject event = sentClick(bookId);
        assertTrue("no click on " + bookId + " in " + server.getStatReports(), event != null);
        return event;
    }
}
