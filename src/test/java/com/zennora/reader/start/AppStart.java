package com.zennora.reader.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zennora.reader.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app (WKRApplication, then the launcher MainActivity) with the backend
 * stand-in, optionally opening a link, agrees to the first launch's privacy dialog as the user
 * would, prints what the screen shows and saves it to target/start.png.
 * mvn -q test -Dtest=AppStart [-Dlink=wkwfreader://app/go/bookdetail?bookid=101]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        String link = System.getProperty("link");
        if (link != null && !link.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        Activity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (AppHost.answerPrivacy(true)) {
            System.out.println("privacy dialog: agreed");
        }
        AppHost.settle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            AppHost.settle();
        }
        System.out.println("screen: " + screen.getClass().getName());
        // What the user sees: a dialog or popup the screen shows over it, else the screen.
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        System.out.println("screenshot: " + AppHost.screenshot(top(screen), new File("target/start.png")).getAbsolutePath());
    }
}
