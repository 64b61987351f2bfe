package com.zennora.reader.start;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start: book 107 reads with ads; its first chapter's end asks the page-ad server,
 * whose app download shows at the next chapter's end. Its tap downloads the app, and the install
 * reminder's tap starts the system's installer; leaving the app, the install guide offers it again.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdDownloadTest extends AppTest {

    @Test
    public void thePageAdDownloadsItsAppAndTheReminderStartsTheInstall() throws Exception {
        Activity main = launch("wkwfreader://app/go/bookdetail?bookid=107").get();
        Activity detail = follow(main);
        ReadBookActivity read = startReading(detail, 10701);
        // The next chapter's ad page, after its text, carries the app's ad.
        for (int i = 0; i < 12 && (kept(read).chapter_id == 10701 || !ReaderAdTest.pastTheText(read)); i++) {
            ReaderAdTest.turn(read);
        }
        assertEquals(10702, kept(read).chapter_id);
        shot(read, "page_ad_download");
        // The ad's 立即下载 button, drawn on the page.
        tap(read, 0.5f, 0.61f);
        assertEquals("正在下载lantern-notes", ShadowToast.getTextOfLatestToast());
        NotificationManager manager = (NotificationManager) read.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 50 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(100);
            AppHost.settle();
        }
        Notification reminder = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("下载完成", reminder.extras.getString(Notification.EXTRA_TITLE));
        reminder.contentIntent.send();
        Intent install = shadowOf(read.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Leaving the app, the install guide offers the downloaded app, with its icon, once more.
        back(read);
        tap(read, "关闭");
        back(detail);
        back(main);
        assertTrue(texts(main).toString(), texts(main).contains("lantern-notes已下载完成，安装后即可领取奖励"));
        assertNotNull(((ImageView) top(main).findViewById(R.id.app_icon)).getDrawable());
        shot(main, "install_guide");
        tap(main, "立即安装");
        assertEquals("application/vnd.android.package-archive", shadowOf(main.getApplication()).getNextStartedActivity().getType());
    }
}
