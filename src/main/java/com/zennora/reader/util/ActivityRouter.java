package com.zennora.reader.util;

import android.content.Context;
import android.net.Uri;

/**
 * Links into the app's own screens.
 */
public class ActivityRouter {

    /**
     * The deep link of a book's detail page with its recommendation ids.
     */
    public static String buildBookUri(int bookId, String name, String upackRecId, String cpackUniRecId) {
        return new Uri.Builder().scheme("wkwfreader").authority("app").path("/go/bookdetail")
                .appendQueryParameter("bookid", String.valueOf(bookId))
                .appendQueryParameter("name", name == null ? "" : name)
                .appendQueryParameter("upack_rec_id", upackRecId == null ? "" : upackRecId)
                .appendQueryParameter("cpack_uni_rec_id", cpackUniRecId == null ? "" : cpackUniRecId)
                .build().toString();
    }

    public static boolean open(Context context, String url) {
        return IntentUtil.openUrl(context, url);
    }

    public static void openList(Context context, String route, String title, String tabKey, String abKey, String listKey) {
        IntentUtil.openSectionList(context, "list", route, title, tabKey, abKey, listKey);
    }
}
