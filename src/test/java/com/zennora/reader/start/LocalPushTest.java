package com.zennora.reader.start;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zennora.reader.activity.BookDetailActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start: with notifications off the app offers them; after a book is read, the
 * next launch's auth brings a local push that recommends another book; tapping the notification
 * opens the app on that book's page.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalPushTest extends AppTest {

    @Test
    public void aLocalPushPostsItsNotificationAndOpensItsBook() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        Activity detail = follow(launch("wkwfreader://app/go/bookdetail?bookid=101").get());
        tap(detail, "开始阅读");
        ReadBookActivity read = (ReadBookActivity) follow(detail);
        awaitPage(read, 10101);
        back(read);
        tap(read, "关闭");
        back(detail);

        // With notifications off, the server's switch has the app offer them, in the server's words.
        Activity main = launch(null).get();
        assertTrue(texts(main).toString(), texts(main).contains("打开通知"));
        assertTrue(texts(main).contains("新章节更新和书架里的书有变"));
        shot(main, "localpush-offer");
        tap(top(main).findViewById(R.id.iv_close));
        shadowOf(notifications).setNotificationsEnabled(true);
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(notifications).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            AppHost.settle();
        }
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("果园来信", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        while (started() != null) {
            // What the launches started before the tap is left behind.
        }
        posted.get(0).contentIntent.send();
        Activity opened = follow(main);
        assertTrue(opened instanceof MainActivity);
        assertTrue(WKRApplication.getInstance().hasNotification());
        Activity book = follow(opened);
        assertTrue(book instanceof BookDetailActivity);
        assertTrue(texts(book).toString(), texts(book).contains("果园来信"));
        shot(book, "localpush-book");
    }
}
