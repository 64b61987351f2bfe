package com.zennora.reader.util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server config switches, the server clock, and the date and text rules built on them.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceRulesTest {

    @Test
    public void serverConfigIsMergedAndSwitchesReadIt() throws Exception {
        assertFalse(PrefsHelper.isSignInDisabled());
        assertEquals(1, PrefsHelper.getBookBannerSdkSwitch());

        ConfigCacheUtil.save(new JSONObject().put("sign_in_switch", 0));
        ConfigCacheUtil.save(new JSONObject().put("book_banner_sdk_switch", 0));
        // The second save keeps the keys of the first.
        assertTrue(PrefsHelper.isSignInDisabled());
        assertEquals(0, PrefsHelper.getBookBannerSdkSwitch());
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

        assertEquals("9999", StringUtils.formatCount(9999));
        assertEquals("1.2万", StringUtils.formatCount(12345));
        assertEquals("0", StringUtils.formatCount(-3));

        assertEquals("第一章 开始", StringUtils.formatChapterName("  第一章\n\t开始 "));
        assertEquals("", StringUtils.formatChapterName(null));
        assertEquals("a\nb", StringUtils.formatText("a\\nb"));
    }
}
