package com.velvilor.wallet.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.velvilor.wallet.api.PayCallback;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.api.b;
import com.velvilor.wallet.api.c_2;
import com.velvilor.wallet.api.e_2;
import com.velvilor.wallet.api.f_2;
import com.velvilor.wallet.api.k;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivity;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bizbase.hybrid.SPHybridActivity;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.framework.registry.ServiceRegistry;
import com.velvilor.wallet.home.bankcard.activity.SPIdentityCheckActivity;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivity;
import com.velvilor.wallet.ksface.ui.SPFaceLivenessEntryActivity;
import com.velvilor.wallet.pay.pay.ui.SPPayEntryActivity;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each wallet service the launcher starts reaches the wallet SDK's screen and comes back with its result; the
 * stand-in's screens only ever cancel, anything else is the test's own call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceLauncherTest {

    private Activity activity;
    private final ResultCallback callback = new ResultCallback();
    private e_2 waitingPayment;
    private String walletUser;

    @Before
    public void setUp() {
        b.b(RuntimeEnvironment.getApplication(), new k(), new c_2() {
            @Override
            public String b() {
                return "account";
            }

            @Override
            public boolean c(Activity activity, e_2 paymentHandle) {
                waitingPayment = paymentHandle;
                return false;
            }

            @Override
            public String d() {
                return walletUser;
            }

            @Override
            public Object a(String key) {
                return null;
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bindingACardGoesOnToTheFaceCheck() {
        ServiceLauncher.startBindCardWithFaceCheck(activity, new SPBindCardParam(), callback, false);
        Activity bindCard = open(shadowOf(activity).getNextStartedActivity(), SPBindCardActivity.class);

        // The card is bound: the test's own call, as the stand-in never binds one.
        ServiceRegistry.getServices("SERVICE_KEY_BINDCARD_SERVICE").valueAt(0).finish(0, "",
                Collections.<String, Object>singletonMap("KEY_CALLBACK_DATA", new BindCardResponse("pwd-1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(callback.message);
        Activity faceCheck = open(shadowOf(activity).getNextStartedActivity(), SPFaceLivenessEntryActivity.class);

        faceCheck.onBackPressed();
        assertEquals(-3, callback.code);
        assertEquals("人脸校验失败", callback.message);
        assertFalse(ServiceRegistry.hasService("SERVICE_KEY_BINDCARD_SERVICE"));
        bindCard.finish();
    }

    @Test
    public void aFaceCheckPassedGoesOnToThePayPassword() {
        ServiceLauncher.startFaceLiveness(activity, "ticket", new FaceCheckCallback(new BioassayTicketCallback(
                new BindCardCallback(activity, callback), new BindCardResponse("pwd-2"))), true);
        open(shadowOf(activity).getNextStartedActivity(), SPFaceLivenessEntryActivity.class);

        ServiceRegistry.getServices("SERVICE_KEY_LIVE_IDENTITY_SERVICE").valueAt(0).finish(0, "", null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-3, callback.code);
        assertEquals("用户取消设置密码", callback.message);
    }

    @Test
    public void theIdentityCheckComesBackCancelled() {
        ServiceLauncher.startIdentityCheck(activity, "{}", callback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LaunchHelper.REQUEST_CODE, started.requestCode);

        open(started.intent, SPIdentityCheckActivity.class).onBackPressed();

        assertEquals(-3, callback.code);
        assertFalse(ServiceRegistry.hasService("SERVICE_KEY_IDENTITY_CHECK_SERVICE"));
    }

    @Test
    public void aLivenessCheckStartedDirectlyComesBackCancelled() {
        ServiceLauncher.startFaceLivenessDirect(activity, "{}", callback);

        open(shadowOf(activity).getNextStartedActivity(), SPFaceLivenessEntryActivity.class).onBackPressed();

        assertEquals(-3, callback.code);
    }

    @Test
    public void theCashierLeavesTheOrderUnpaidAndRefusesASecondOneFromTheSameTask() {
        assertTrue(ServiceLauncher.startPayment(activity, new PreOrderRespone(), callback));
        Activity cashier = open(shadowOf(activity).getNextStartedActivityForResult().intent, SPPayEntryActivity.class);

        assertFalse(ServiceLauncher.startPaymentByOrder(activity, "order", new ResultCallback(), true));
        cashier.onBackPressed();

        assertEquals(-3, callback.code);
        assertFalse(ServiceRegistry.hasService("SERVICE_KEY_PAYMENT_SERVICE"));
    }

    @Test
    public void paymentFromTheSdkWaitsForTheAppsLoginWhichMayCancelIt() {
        f_2 payment = callback;
        b.h(activity, new PreOrderRespone(), payment);
        assertNotNull(waitingPayment);
        assertNull(shadowOf(activity).getNextStartedActivity());

        waitingPayment.b();
        assertEquals(-3, callback.code);

        walletUser = "wallet-user";
        b.h(activity, new PreOrderRespone(), payment);
        open(shadowOf(activity).getNextStartedActivityForResult().intent, SPPayEntryActivity.class).onBackPressed();
        assertEquals(-3, callback.code);
    }

    @Test
    public void theWalletWebPageAndHomeOpenForTheirRequestCodes() {
        SPBrowserParams params = new SPBrowserParams();
        params.url = "http://127.0.0.1/wallet";
        ServiceLauncher.openBrowser(activity, params, 7);
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, page.requestCode);
        Activity web = open(page.intent, SPHybridActivity.class);
        assertEquals("http://127.0.0.1/wallet", shadowOf((WebView) shadowOf(web).getContentView()).getLastLoadedUrl());
        web.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        assertFalse(ServiceRegistry.hasService("SERVICE_KEY_OPEN_BROWSER_SERVICE"));

        ServiceLauncher.goHome(activity, 3);
        ShadowActivity.IntentForResult home = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, home.requestCode);
        assertEquals(SPHomeActivity.class.getName(), home.intent.getComponent().getClassName());
        assertEquals("inner_jump", home.intent.getStringExtra("HOME_CLEARTOP_REASON"));
    }

    private static Activity open(Intent intent, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static final class ResultCallback implements f_2 {
        int code = Integer.MIN_VALUE;
        String message;

        @Override
        public void onResult(int resultCode, String reqMap, Map<String, Object> resMap) {
            code = resultCode;
            message = reqMap;
        }
    }
}
