package com.velvilor.wallet.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.b;
import com.velvilor.wallet.api.f_2;
import com.velvilor.wallet.api.k;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivity;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.framework.registry.ServiceRegistry;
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

import sp.core.common.base.SPError;

/**
 * The launcher's own rules over the wallet SDK's stand-in screens, which only ever cancel (anything else is the
 * test's own call): a bound card goes on to the face check, whose result decides the pay password; a second cashier
 * from the task of a running one is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceLauncherTest {

    private Activity activity;
    private final ResultCallback callback = new ResultCallback();

    @Before
    public void setUp() {
        b.b(RuntimeEnvironment.getApplication(), new k(), null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aBoundCardGoesOnToTheFaceCheckWhoseResultDecidesThePayPassword() {
        bindCard();
        open(shadowOf(activity).getNextStartedActivity(), SPFaceLivenessEntryActivity.class).onBackPressed();
        assertEquals(-3, callback.code);
        assertEquals("人脸校验失败", callback.message);

        // Passed this time (the test's own call): the pay password is next, which the stand-in cancels.
        bindCard();
        open(shadowOf(activity).getNextStartedActivity(), SPFaceLivenessEntryActivity.class);
        ServiceRegistry.getServices("SERVICE_KEY_LIVE_IDENTITY_SERVICE").valueAt(0).finish(0, "", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-3, callback.code);
        assertEquals("用户取消设置密码", callback.message);
    }

    @Test
    public void aTicketRequestFailingAfterABoundCardEndsTheBindingWithItsError() {
        // The stand-in's ticket request never fails: its failure comes straight to the callback.
        new BioassayTicketCallback(new BindCardCallback(activity, callback), new BindCardResponse("pwd-1"))
                .onFail(new SPError("-1", "网络异常"), null);
        assertEquals(-1, callback.code);
        assertEquals("网络异常", callback.message);
    }

    @Test
    public void aSecondCashierFromTheTaskOfARunningOneIsRefused() {
        assertTrue(ServiceLauncher.startPayment(activity, new PreOrderRespone(), callback));
        Activity cashier = open(shadowOf(activity).getNextStartedActivity(), SPPayEntryActivity.class);

        assertFalse(ServiceLauncher.startPaymentByOrder(activity, "order", new ResultCallback(), true));
        assertNull(shadowOf(activity).getNextStartedActivity());
        cashier.onBackPressed();
        assertEquals(-3, callback.code);
    }

    /** Starts a card binding with the face check, which the card's service then reports bound. */
    private void bindCard() {
        callback.code = Integer.MIN_VALUE;
        callback.message = null;
        ServiceLauncher.startBindCardWithFaceCheck(activity, new SPBindCardParam(), callback, false);
        Activity bindCard = open(shadowOf(activity).getNextStartedActivity(), SPBindCardActivity.class);
        // The card is bound: the test's own call, as the stand-in never binds one.
        ServiceRegistry.getServices("SERVICE_KEY_BINDCARD_SERVICE").valueAt(0).finish(0, "",
                Collections.<String, Object>singletonMap("KEY_CALLBACK_DATA", new BindCardResponse("pwd-1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(callback.message);
        bindCard.finish();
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
