package com.zennora.reader.start;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.zennora.reader.activity.BookListSquareActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.dialog.PrivacyDialog;
import com.zennora.reader.dialog.PrivacyPolicyDialog;
import com.zennora.reader.tianman.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start: the launcher's tabs and the app's links, and the privacy agreement a first launch
 * asks for before anything else.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends AppTest {

    @Test
    public void eachOfTheFiveTabsShowsItsPageAndALinkOpensItsScreen() throws Exception {
        MainActivity main = launch(null).get();
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildCount());
        String[][] tabs = {{"书架", MainActivity.TAB_BOOKSHELF}, {"发现", MainActivity.TAB_DISCOVERY},
                {"赚钱", MainActivity.TAB_EARN}, {"我的", MainActivity.TAB_ACCOUNT}, {"书城", MainActivity.TAB_BOOKSTORE}};
        for (String[] tab : tabs) {
            tap(main, tab[0]);
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(tab[1]);
            assertTrue(tab[0], page.isVisible());
            shot(main, "tab_" + tab[1]);
        }

        // A list page of the store in its own screen (it took its host for the main screen).
        Activity square = follow(launch("wkwfreader://app/go/booklistsquare").get());
        shot(square, "route_booklistsquare");
        assertEquals(BookListSquareActivity.class, square.getClass());
        assertTrue(texts(square).toString(), texts(square).containsAll(Arrays.asList("书单广场", "雨夜慢读：几个安静的故事")));
    }

    @Test
    public void firstLaunchStartsNothingBeforeThePrivacyAgreement() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        AppHost.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        assertNull(activity.getCurrentTab());
        assertEquals(0, app.getAuthStatus());
        // Nor does the risk module ask for its config.
        Thread.sleep(200);
        assertTrue(riskConfig.getConfigRequests().isEmpty());

        tap(activity, app.getString(R.string.agree));
        assertEquals(MainActivity.TAB_BOOKSTORE, activity.getCurrentTab());
        assertEquals(2, app.getAuthStatus());
        assertTrue(WKRApplication.canCollectDeviceInfo());
    }

    @Test
    public void decliningThePrivacyAgreementTwiceLeavesTheApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        AppHost.settle();

        tap(activity, app.getString(R.string.cancel));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
        assertFalse(activity.isFinishing());
        tap(activity, app.getString(R.string.cancel));
        assertTrue(activity.isFinishing());
        assertFalse(ReaderConfig.isPrivacyAgreed());
        assertEquals(0, app.getAuthStatus());
    }
}
