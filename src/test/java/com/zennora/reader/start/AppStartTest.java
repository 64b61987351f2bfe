package com.zennora.reader.start;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.zennora.reader.activity.BookDetailActivity;
import com.sun.net.httpserver.HttpServer;
import com.zennora.openapi.common.WKCommon;
import com.zennora.reader.activity.MainActivity;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.ReaderConfig;
import com.zennora.reader.dialog.PrivacyDialog;
import com.zennora.reader.dialog.PrivacyPolicyDialog;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTest {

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
        IntentUtil.openUrl(controller.get(), "wkwfreader://app/go/bookshelf");
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        controller.newIntent(link);
        MainActivity activity = controller.get();

        assertEquals(MainActivity.TAB_BOOKSHELF, activity.getCurrentTab());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_BOOKSHELF).isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_BOOKSTORE).isHidden());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstLaunchStartsNothingBeforeThePrivacyAgreement() throws Exception {
        BlockingQueue<String> riskConfigRequests = new ArrayBlockingQueue<>(4);
        HttpServer riskServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        riskServer.createContext("/", exchange -> {
            riskConfigRequests.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        riskServer.start();
        WKCommon.getInstance().init("test-app", "test-md5-key", "0123456789abcdef", "fedcba9876543210", null);
        WKCommon.setConfigUrl("http://127.0.0.1:" + riskServer.getAddress().getPort() + "/risk-api/sed.do");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
            AppHost.settle();
            assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
            assertNull(activity.getCurrentTab());
            assertEquals(0, app.getAuthStatus());
            assertNull(riskConfigRequests.poll(200, TimeUnit.MILLISECONDS));

            assertTrue(AppHost.answerPrivacy(true));
            AppHost.settle();
            assertEquals(MainActivity.TAB_BOOKSTORE, activity.getCurrentTab());
            assertEquals(2, app.getAuthStatus());
            assertTrue(WKRApplication.canCollectDeviceInfo());
            // The risk module starts with the agreement: it asks its server for its config.
            String request = riskConfigRequests.poll(10, TimeUnit.SECONDS);
            assertTrue(request, request.contains("appId=test-app"));
        } finally {
            riskServer.stop(0);
        }
    }

    @Test
    public void decliningThePrivacyAgreementTwiceLeavesTheApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();

        assertTrue(AppHost.answerPrivacy(false));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
        assertFalse(activity.isFinishing());
        assertTrue(AppHost.answerPrivacy(false));
        assertTrue(activity.isFinishing());
        assertFalse(ReaderConfig.isPrivacyAgreed());
        assertEquals(0, app.getAuthStatus());
    }
}
