package com.zennora.reader.util;

import android.content.Context;

import com.zennora.reader.config.ReaderConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The preference stores the pages share: typed reads with their defaults, the server config
 * switches, per-user flags, the server clock, and the date and text rules built on them.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceRulesTest {

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void typedValuesRoundTripAndDefaultsStandForMissingKeys() {
        Context c = context();
        assertEquals("none", PrefsHelper.readPref(c, "t_string", "none"));
        assertEquals(7, PrefsHelper.readPref(c, "t_int", 7));
        assertEquals(9L, PrefsHelper.readPref(c, "t_long", 9L));
        assertEquals(Boolean.TRUE, PrefsHelper.readPref(c, "t_bool", Boolean.TRUE));

        PrefsHelper.writePref(c, "t_string", "kept");
        PrefsHelper.writePref(c, "t_int", 3);
        PrefsHelper.writePref(c, "t_long", 1234567890123L);
        PrefsHelper.writePref(c, "t_bool", Boolean.FALSE);
        PrefsHelper.writePref(c, "t_float", 1.5f);
        assertEquals("kept", PrefsHelper.readPref(c, "t_string", "none"));
        assertEquals(3, PrefsHelper.readPref(c, "t_int", 7));
        assertEquals(1234567890123L, PrefsHelper.readPref(c, "t_long", 9L));
        assertEquals(Boolean.FALSE, PrefsHelper.readPref(c, "t_bool", Boolean.TRUE));
        assertEquals(1.5f, PrefsHelper.readPref(c, "t_float", 0f));

        // A null value leaves the stored one.
        PrefsHelper.writePref(c, "t_string", null);
        assertEquals("kept", PrefsHelper.readPref(c, "t_string", "none"));
    }

    @Test
    public void namedStatesKeepTheirDefaultsAndPerUserFlags() {
        assertEquals(-1, PrefsHelper.getPendingTarget());
        PrefsHelper.setPendingTarget(2);
        assertEquals(2, PrefsHelper.getPendingTarget());

        assertEquals("", PrefsHelper.getShelfMarkDate());

        PrefsHelper.saveAutoDownloadBook(11);
        PrefsHelper.saveAutoDownloadBook(22);
        PrefsHelper.saveAutoDownloadBook(11);
        PrefsHelper.saveAutoDownloadBook(0);
        assertEquals(Arrays.asList(11, 22), PrefsHelper.getAutoDownloadBooks());

        PrefsHelper.setShelfPopupShown(5, true);
        assertTrue(PrefsHelper.isShelfPopupShown(5));
        assertFalse(PrefsHelper.isShelfPopupShown(6));

        PrefsHelper.setReadTaskConfigs(Arrays.asList("10", "30"));
        assertEquals(Arrays.asList("10", "30"), PrefsHelper.getReadTaskConfigs());
        PrefsHelper.setReadTaskConfigs(null);
        assertEquals(Collections.emptyList(), PrefsHelper.getReadTaskConfigs());

        assertFalse(ReaderConfig.isDialogDisabled());
        ReaderConfig.addDialogShowTimes();
        ReaderConfig.setDialogDisabled(true);
        assertEquals(1, ReaderConfig.getDialogShowTimes());
        assertTrue(ReaderConfig.isDialogDisabled());
    }

    @Test
    public void serverConfigIsMergedAndSwitchesReadIt() throws Exception {
        assertFalse(PrefsHelper.isSignInDisabled());
        assertEquals(1, PrefsHelper.getBookBannerSdkSwitch());

        ConfigCacheUtil.save(new JSONObject().put("sign_in_switch", 0));
        ConfigCacheUtil.save(new JSONObject().put("book_banner_sdk_switch", 0));
        // The second save keeps the keys of the first.
        assertTrue(PrefsHelper.isSignInDisabled());
        assertEquals(0, PrefsHelper.getBookBannerSdkSwitch());

        ConfigCacheUtil.clear();
        assertFalse(PrefsHelper.isSignInDisabled());
    }

    @Test
    public void serverClockFollowsTheLastServerTime() {
        ServerTimeManager clock = ServerTimeManager.getInstance();
        long server = 1700000000L;  // 2023-11-14 in seconds
        clock.setServerTime(server);
        long now = clock.getServerTime();
        assertTrue(Math.abs(now - server * 1000L) < 5000);

        // Zero or less is not a time and changes nothing.
        clock.setServerTime(0);
        assertTrue(Math.abs(clock.getServerTime() - server * 1000L) < 5000);

        assertTrue(DateUtils.isToday(now));
        assertFalse(DateUtils.isToday(now - 2 * 24 * 3600 * 1000L));
        assertEquals(DateUtils.formatDate(now), DateUtils.getTodayDateString());
    }

    @Test
    public void dateAndTextRules() {
        assertTrue(DateUtils.isSameDay("2024-03-01", "2024-03-01"));
        assertFalse(DateUtils.isSameDay("", ""));
        assertFalse(DateUtils.isSameDay(null, "2024-03-01"));

        assertEquals("9999", StringUtils.formatCount(9999));
        assertEquals("1.2万", StringUtils.formatCount(12345));
        assertEquals("0", StringUtils.formatCount(-3));

        assertEquals("第一章 开始", StringUtils.formatChapterName("  第一章\n\t开始 "));
        assertEquals("", StringUtils.formatChapterName(null));
        assertEquals("a\nb", StringUtils.formatText("a\\nb"));
    }
}
