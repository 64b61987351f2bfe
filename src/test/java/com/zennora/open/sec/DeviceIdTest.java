package com.zennora.open.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The device id: resolved through the interceptor chain and kept in shared preferences, the SQLite store and on
 * external storage; the store's tables follow their records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdTest {

    private Context context;
    private final CountingChain chain = new CountingChain();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The table cache lives as long as the process; each test starts on fresh database files.
        Field created = TableManager.class.getDeclaredField("createdTables");
        created.setAccessible(true);
        ((Map<?, ?>) created.get(TableManager.getInstance())).clear();
    }

    @Test
    public void resolvesFromTheChainThenFromTheLocalCopies() {
        chain.answer = new UdidResult(udid("A1B2C3"), "A1B2C3");

        assertEquals(udid("A1B2C3"), new UdidInterceptor(context).intercept(chain).udid);
        assertEquals(1, chain.calls);
        assertEquals(udid("A1B2C3"), prefs().getString("e_udid", null));
        assertEquals(udid("A1B2C3"), storedIds().get(0).udid);

        UdidResult local = new UdidInterceptor(context).intercept(chain);
        assertEquals(1, chain.calls);
        assertEquals(1, local.source);
        assertEquals(udid("A1B2C3"), ExternalUdidStore.getInstance().read(context));

        // When the copies disagree, the external one wins and replaces the app's own.
        ExternalUdidStore.getInstance().write(context, udid("FFEE"));
        UdidResult external = new UdidInterceptor(context).intercept(chain);
        assertEquals(2, external.source);
        assertEquals(udid("FFEE"), external.udid);
        assertEquals(udid("FFEE"), prefs().getString("e_udid", null));
    }

    @Test
    public void theDatabaseCopyRestoresTheOneInPreferences() {
        SQLiteTemplate store = new SQLiteTemplate(context, "wkagent_ds007.db");
        UdidStore.UdidRecord record = new UdidStore.UdidRecord();
        record.udid = udid("0042");
        store.insert(record);

        UdidResult result = new UdidInterceptor(context).intercept(chain);

        assertEquals(udid("0042"), result.udid);
        assertEquals(0, chain.calls);
        assertEquals(udid("0042"), prefs().getString("e_udid", null));
    }

    @Test
    public void aDamagedIdIsIgnoredAndAnInvalidAnswerIsNotKept() {
        prefs().edit().putString("e_udid", "A1B2C3" + "00000000").commit();

        assertNull(new UdidInterceptor(context).intercept(chain));
        assertEquals(1, chain.calls);

        chain.answer = new UdidResult("short", null);
        new UdidInterceptor(context).intercept(chain);
        assertEquals("A1B2C300000000", prefs().getString("e_udid", null));
    }

    @Test
    public void aStoreTableOfAnOlderVersionGetsTheRecordsNewColumns() {
        SQLiteTemplate store = new SQLiteTemplate(context, "store.db");
        store.execSql("CREATE TABLE _e ( _id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT )");
        EventRecord record = new EventRecord();
        record.tag = "wnet";
        record.value = "{}";

        assertEquals(1, store.insert(record));
        assertEquals("{}", store.query(EventRecord.class, null, null, 0).get(0).value);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("wk_u1d0i2d9", 0);
    }

    private List<UdidStore.UdidRecord> storedIds() {
        return new SQLiteTemplate(context, "wkagent_ds007.db").query(UdidStore.UdidRecord.class, null, null, 0);
    }

    /** A device id as the id service hands it out: the value and its CRC32. */
    private static String udid(String value) {
        CRC32 crc = new CRC32();
        crc.update(value.getBytes());
        return value + String.format("%08x", crc.getValue());
    }

    private static final class CountingChain implements Interceptor.Chain {
        UdidResult answer;
        int calls;

        @Override
        public UdidResult proceed() {
            calls++;
            return answer;
        }
    }
}
