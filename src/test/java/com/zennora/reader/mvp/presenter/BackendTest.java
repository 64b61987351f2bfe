package com.zennora.reader.mvp.presenter;

import com.zennora.reader.network.service.ServiceGenerator;
import com.zennora.reader.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A presenter test against the backend stand-in, which the app's API points at, with a probe of
 * what the presenters post.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    BackendServer server;
    String baseUrl;
    EventProbe probe;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer();
        baseUrl = server.start();
        ServiceGenerator.setBaseUrl(baseUrl);
        ServiceGenerator.clearCache();
        probe = new EventProbe().register();
    }

    @After
    public void stopBackend() {
        probe.unregister();
        server.stop();
    }
}
