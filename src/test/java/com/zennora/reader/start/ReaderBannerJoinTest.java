package com.zennora.reader.start;

import android.view.View;
import android.view.ViewGroup;

import com.bx.xmsdk.bean.MaterialBean;
import com.zennora.reader.activity.ReadBookActivity;
import com.zennora.reader.engine.ad.AdRuntime;
import com.zennora.reader.engine.ad.cache.AdStatusHelper;
import com.zennora.reader.engine.ad.material.AdRequestManager;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The reader's bottom banner, fed by the banner helper: the ad SDK stand-in answers no fill, and
 * the helper's failure event lets the banner show its fallback, the material ad of a signed-in user.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderBannerJoinTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        AdStatusHelper.getInstance().reset();
        UserManager.saveAccountJson("{\"id\":\"7001\"}");
    }

    @After
    public void tearDown() {
        closeReader();
        AdStatusHelper.getInstance().reset();
        UserManager.saveAccountJson("{\"id\":\"7001\"}");
    }

    @Test
    public void bannerShowsTheMaterialAdOnceTheSdksNoFillIsReported() throws Exception {
        // The material the account page showed last.
        MaterialBean material = new MaterialBean();
        material.materialPath = "material/1.png";
        material.title = "签到领金币";
        material.buttonTitle = "去看看";
        AdRequestManager.getInstance().reportExposure(material, 0);

        IntentUtil.startReader(app, 101, 10102, 0);
        ReadBookActivity activity = open(started(), 10102).get();
        ViewGroup slot = activity.findViewById(R.id.readBookBottomBannerAdView);
        // Signed out, the SDK's no fill leaves the banner empty.
        assertEquals(View.GONE, slot.getVisibility());

        // Signed in, the next no fill the helper reports brings the material ad into the banner.
        UserManager.saveAccountJson("{\"id\":\"7001\",\"union\":\"u7001\"}");
        AdRuntime.BannerAdHelper.getInstance().requestAdIfNeeded(activity, 443, "", 0, 101, 0);
        AppHost.settle();
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(AppHost.visibleTexts(activity).toString(), AppHost.visibleTexts(activity).contains("签到领金币"));
        assertTrue(AppHost.visibleTexts(activity).contains("去看看"));
    }
}
