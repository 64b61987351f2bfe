package com.zennora.reader.mvp.presenter;

import com.zennora.reader.config.User;
import com.zennora.reader.event.AuthSuccessEvent;
import com.zennora.reader.mvp.model.RespBean.AuthRespBean;
import com.zennora.reader.network.service.ServiceGenerator;
import com.zennora.reader.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The device's auth against the backend stand-in: an auth that fails while the server can't be
 * reached is retried until the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private BackendServer server;
    private String baseUrl;
    private EventProbe probe;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer();
        baseUrl = server.start();
        probe = new EventProbe().register();
    }

    @After
    public void stopBackend() {
        probe.unregister();
        server.stop();
    }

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
}
