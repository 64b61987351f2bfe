package com.zennora.reader.start;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.zennora.reader.activity.BookDetailActivity;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.server.BackendServer;
import com.zennora.reader.tianman.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private WKRApplication app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = (WKRApplication) RuntimeEnvironment.getApplication();
        server = AppHost.startBackend();
        AppHost.registerRoutes(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<MainActivity> launch(String link) throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppHost.settle();
        return controller;
    }

    @Test
    public void launcherAuthorisesAndShowsTheBookstoreAmongItsTabs() throws Exception {
        MainActivity activity = launch(null).get();

        ViewGroup tabBar = activity.findViewById(R.id.main_tab_bar);
        assertEquals(5, tabBar.getChildCount());
        assertEquals(MainActivity.TAB_BOOKSTORE, activity.getCurrentTab());
        Fragment bookstore = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_BOOKSTORE);
        assertTrue(bookstore.isVisible());
        assertEquals(2, app.getAuthStatus());
    }

    @Test
    public void routeLinkOpensItsScreenWithTheLinksValues() throws Exception {
        launch("wkwfreader://app/go/bookdetail?bookid=101");

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("bookid", -1));
    }

    @Test
    public void tabLinkSwitchesTabsInPlace() throws Exception {
        ActivityController<MainActivity> controller = launch(null);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wkwfreader://app/go/bookshelf")));
        MainActivity activity = controller.get();

        assertEquals(MainActivity.TAB_BOOKSHELF, activity.getCurrentTab());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_BOOKSHELF).isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_BOOKSTORE).isHidden());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
