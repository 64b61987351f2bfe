package com.zennora.reader.bookdetail.presenter;

import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

/**
 * Reports the shows and clicks of the books recommended on a detail page, with their
 * recommendation ids and the page's request tag.
 */
public class DetailActionPresenter {
    private static final String PAGE = "wkr156";
    private static final String POS_RECOMMEND = "wkr156017";
    private static final String ITEM_RECOMMEND = "wkr15601701";

    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }

    private JSONObject ext(String upackRecId, String cpackUniRecId) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("upack", upackRecId);
            ext.put("cpack", cpackUniRecId);
            ext.put("tag", tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext;
    }

    public void reportBookShow(int bookId, String upackRecId, String cpackUniRecId) {
        StatReporter.getInstance().reportShow(null, PAGE, POS_RECOMMEND, ITEM_RECOMMEND, bookId, null,
                System.currentTimeMillis(), bookId, ext(upackRecId, cpackUniRecId));
    }

    public void reportBookClick(int bookId, String upackRecId, String cpackUniRecId) {
        StatReporter.getInstance().reportNativeClick(null, PAGE, POS_RECOMMEND, ITEM_RECOMMEND, bookId, null,
                System.currentTimeMillis(), bookId, ext(upackRecId, cpackUniRecId));
    }
}
