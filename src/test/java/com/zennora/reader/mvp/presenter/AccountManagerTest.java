package com.zennora.reader.mvp.presenter;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.config.User;
import com.zennora.reader.event.AuthSuccessEvent;
import com.zennora.reader.event.UserAccountSwitchEvent;
import com.zennora.reader.mvp.model.RespBean.AccountInfoRespBean;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.ChargeRespBean;
import com.zennora.reader.network.service.ServiceGenerator;
import com.zennora.reader.util.UserManager;

import org.junit.Test;

import java.util.concurrent.ThreadPoolExecutor;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The account against the backend stand-in: device auth and its retries, login with an auth
 * code and logout, and the check of a charge order, which stays unpaid until the test pays it.
 */
public class AccountManagerTest extends BackendTest {

    @Test
    public void failedDeviceAuthIsRetriedUntilTheServerAnswers() throws Exception {
        ServiceGenerator.setBaseUrl("http://127.0.0.1:1/");
        AuthRespBean failed = AccountManager.getInstance().authDevice();
        assertNotEquals(0, failed.getCode());

        // The retry poll ticks every 5 seconds on its own thread.
        ServiceGenerator.setBaseUrl(baseUrl);
        assertNotNull(probe.await(AuthSuccessEvent.class, 12000, null));
        // the answer is written into User on the app's thread pool
        long end = System.currentTimeMillis() + 3000;
        while (!"token-10001".equals(User.getInstance().getToken()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("token-10001", User.getInstance().getToken());
    }

    @Test
    public void theSamePhoneLogsIntoItsAccountAgainAfterALogout() throws Exception {
        assertEquals(0, login("sms-86-13800138000").getCode());
        assertTrue(UserManager.isLoggedIn());
        assertEquals("10001", User.getInstance().getAccount().id);
        assertEquals("读者10001", User.getInstance().getAccount().nickname);

        AccountManager.getInstance().logout2("logout");
        assertEquals(0, probe.await(AccountInfoRespBean.class, 5000, tagged("logout")).getCode());
        assertFalse(UserManager.isLoggedIn());
        String guest = User.getInstance().getAccount().id;
        assertNotEquals("10001", guest);

        // Back on the phone's account, the app tells the switch away from the device's own one.
        AccountManager.getInstance().authLogin("login", RuntimeEnvironment.getApplication(), "sms-86-13800138000", false, false, 0);
        UserAccountSwitchEvent switched = probe.await(UserAccountSwitchEvent.class, 5000, null);
        assertNotNull(switched);
        assertEquals(guest, switched.getOldAccount().id);
        assertEquals(0, probe.await(AccountInfoRespBean.class, 5000, tagged("login")).getCode());
        assertEquals("10001", User.getInstance().getAccount().id);
    }

    private AccountInfoRespBean login(String authCode) throws Exception {
        AccountManager.getInstance().authLogin("login", RuntimeEnvironment.getApplication(), authCode, false, false, 0);
        AccountInfoRespBean answer = probe.await(AccountInfoRespBean.class, 5000, tagged("login"));
        // A login to the account the app has already asks for it again in the background.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) WKRApplication.getInstance().getThreadPool();
        long end = System.currentTimeMillis() + 5000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return answer;
    }

    private static EventProbe.Matcher<AccountInfoRespBean> tagged(final String tag) {
        return new EventProbe.Matcher<AccountInfoRespBean>() {
            @Override
            public boolean matches(AccountInfoRespBean event) {
                return tag.equals(event.getTag());
            }
        };
    }

    @Test
    public void chargeOrderIsUnpaidUntilPaid() throws Exception {
        // The app charges with the pay way's code and checks its order by pay way and order id.
        AccountManager.getInstance().chargeShort("wifigirlsdk", 1.0, true, 0, 6, "", "", "charge", 0, 0, 1, "", 0);
        ChargeRespBean order = probe.await(ChargeRespBean.class, 5000, null);
        assertNotNull(order);
        assertEquals(0, order.getCode());
        assertEquals("wifigirlsdk", order.getData().getCode());
        long orderId = order.getData().getOrder_id();
        String code = server.getOrderCodes().iterator().next();

        AccountManager.getInstance().pollOrderCheck("wifigirlsdk", orderId, "unpaid", 1);
        ChargeCheckRespBean unpaid = probe.await(ChargeCheckRespBean.class, 8000, null);
        assertNotNull(unpaid);
        assertEquals(0, unpaid.getData().getState());
        assertEquals(0, unpaid.getData().getBalance());

        server.markOrderPaid(code);
        AccountManager.getInstance().checkOrderOnce("wifigirlsdk", orderId, 1, "paid");
        ChargeCheckRespBean paid = probe.await(ChargeCheckRespBean.class, 5000, null);
        assertNotNull(paid);
        assertEquals(2, paid.getData().getState());
        assertEquals(100, paid.getData().getBalance());
        assertEquals(100, UserManager.getUserAccount().balance);
    }
}
