package com.zennora.reader.mvp.report;

import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

/**
 * Reports the shows and clicks of the panel that search opens after a long scroll: the hot
 * reading tabs and books, or the book categories. Each report names the page the panel was
 * opened from.
 */
public class ReportManager {
    private static final String PAGE = "wkr602";
    private static final String POS = "wkr60202";
    private static ReportManager instance;
    private volatile String statPage;

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    private static JSONObject ext(String fromPageCode, Object... pairs) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("from_pagecode", fromPageCode);
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                ext.put(String.valueOf(pairs[i]), pairs[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext;
    }

    private void show(String itemCode, int bookId, JSONObject ext) {
        StatReporter.getInstance().reportShow(statPage, PAGE, POS, itemCode, bookId, null, System.currentTimeMillis(), -1, ext);
    }

    private void click(String itemCode, int bookId, JSONObject ext) {
        StatReporter.getInstance().reportNativeClick(statPage, PAGE, POS, itemCode, bookId, null, System.currentTimeMillis(), -1, ext);
    }

    public void bindStatPage(String statPage) {
        this.statPage = statPage;
    }

    public void onPageShow(JSONObject extra) {
        show("wkr6020201", -1, extra);
    }

    public void reportPageShow(String pageCode) {
        show("wkr6020201", -1, ext(pageCode));
    }

    public void reportCloseClick(String pageCode) {
        click("wkr6020202", -1, ext(pageCode));
    }

    public void reportMoreShow(String pageCode) {
        show("wkr6020203", -1, ext(pageCode));
    }

    public void reportMoreClick(String pageCode) {
        click("wkr6020203", -1, ext(pageCode));
    }

    public void reportTabShow(String pageCode, int type) {
        show("wkr6020204", -1, ext(pageCode, "type", type));
    }

    public void reportTabClick(String pageCode, int type) {
        click("wkr6020204", -1, ext(pageCode, "type", type));
    }

    public void reportBookShow(String pageCode, int type, int bookId) {
        show("wkr6020205", bookId, ext(pageCode, "type", type));
    }

    public void reportBookClick(String pageCode, int type, int bookId) {
        click("wkr6020205", bookId, ext(pageCode, "type", type));
    }

    public void reportCategoryExposure(String pageCode, String name) {
        show("wkr6020206", -1, ext(pageCode, "name", name));
    }

    public void reportCategoryClick(String pageCode, String name) {
        click("wkr6020206", -1, ext(pageCode, "name", name));
    }

    /**
     * The category grid's exposure pass ended.
     */
    public void reportExposureEnd(String pageCode) {
        show("wkr6020207", -1, ext(pageCode));
    }
}
