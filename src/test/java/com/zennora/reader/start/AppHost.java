package com.zennora.reader.start;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.zennora.openapi.common.WKCommon;
import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.dialog.PrivacyDialog;
import com.zennora.reader.dialog.PrivacyPolicyDialog;
import com.zennora.reader.network.service.ServiceGenerator;
import com.zennora.reader.server.BackendServer;
import com.zennora.reader.server.RiskConfigServer;
import com.zennora.reader.tianman.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does for the app under Robolectric: the backend and risk config stand-ins on 127.0.0.1, the
 * router's route groups (a device finds them by scanning the app's dex files), letting the app's
 * background work finish, and reading back what the screen shows; and the user's answer to the
 * first launch's privacy dialog.
 */
final class AppHost {

    private AppHost() {
    }

    /** Starts the risk config server's stand-in and points the risk module's config URL at it. */
    static RiskConfigServer startRiskConfig() throws IOException {
        RiskConfigServer server = new RiskConfigServer();
        WKCommon.setConfigUrl(server.start());
        return server;
    }

    /** Starts the backend stand-in and points the app's API at it. */
    static BackendServer startBackend() throws IOException {
        BackendServer server = new BackendServer();
        ServiceGenerator.setBaseUrl(server.start());
        return server;
    }

    /**
     * Hands ARouter the app's route groups (from its root table) and the router's own group. The
     * router looks its interceptor service up once, when it starts, so it is started again now that
     * the service's route is known.
     */
    static void registerRoutes(Application app) {
        Map<String, Class<? extends IRouteGroup>> groups = new LinkedHashMap<>();
        new ARouter$$Root$$app().loadInto(groups);
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        for (Class<? extends IRouteGroup> group : groups.values()) {
            try {
                ARouter.getInstance().addRouteGroup(group.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ARouter.getInstance().destroy();
        ARouter.init(app);
    }

    /**
     * Answers the privacy dialog a first launch shows, as the user does by tapping agree (or,
     * with agree false, decline). Returns false when no privacy dialog is showing.
     */
    static boolean answerPrivacy(boolean agree) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof PrivacyDialog || dialog instanceof PrivacyPolicyDialog) || !dialog.isShowing()) {
            return false;
        }
        dialog.findViewById(agree ? R.id.privacy_agree_new : R.id.privacy_cancel_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /**
     * Lets time pass on the main looper (so its frames draw and its posted tasks run) until it and
     * the app's thread pools have nothing left to do.
     */
    static void settle() throws InterruptedException {
        WKRApplication app = WKRApplication.getInstance();
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = isBusy(app.getThreadPool()) || isBusy(app.getBackgroundExecutor());
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isBusy(Object executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** The texts shown in the view's tree, top to bottom; the text views reading TEXT go to FOUND. */
    static List<String> texts(View root, String text, List<TextView> found) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, text, texts, found);
        return texts;
    }

    private static void collectTexts(View view, String text, List<String> texts, List<TextView> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String shown = String.valueOf(((TextView) view).getText()).trim();
            if (!shown.isEmpty()) {
                texts.add(shown);
            }
            if (shown.equals(text)) {
                found.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), text, texts, found);
            }
        }
    }

    /** Draws the view (a window's decor) into a PNG file. */
    static File screenshot(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
