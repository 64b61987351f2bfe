package com.zennora.reader.tianman;

import android.support.v7.app.AppCompatActivity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/**
 * Every layout of the app inflates: each view it names exists and takes the attributes it is
 * given. A layout made of a merge tag is inflated into its parent, as its users do.
 * Each layout also holds the views that the code inflating it looks up, of the types the code
 * casts them to (layout_views.txt, one line a layout: {@code layout id:Type ... [+ layout ...]}, made
 * from the code). An id inside a ViewStub's layout is looked for once the stubs are inflated, as the
 * code does; one the code finds in views that join the layout at run time (added rows, a toolbar
 * menu's action views, the fragments an activity shows) may sit in those layouts, listed after +.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesWithTheViewsItsCodeLooksUp() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        Map<String, String> views = readViews();
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            int id = field.getInt(null);
            FrameLayout parent = new FrameLayout(activity);
            View root;
            try {
                try {
                    root = inflater.inflate(id, parent, false);
                } catch (InflateException e) {
                    if (e.getMessage() == null || !e.getMessage().contains("merge")) {
                        throw e;
                    }
                    root = inflater.inflate(id, parent, true);
                }
                count++;
                String expected = views.remove(field.getName());
                if (expected != null) {
                    checkViews(inflater, field.getName(), root, expected, failures);
                }
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + cause);
            }
        }
        for (String layout : views.keySet()) {
            failures.add(layout + ": no such layout");
        }
        assertTrue(failures.size() + " failures in " + count + " layouts:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /** layout -> the rest of its line. */
    private static Map<String, String> readViews() throws Exception {
        Map<String, String> views = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                LayoutsInflateTest.class.getResourceAsStream("/layout_views.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] layoutRest = line.trim().split(" ", 2);
                views.put(layoutRest[0], layoutRest.length > 1 ? layoutRest[1] : "");
            }
        }
        return views;
    }

    private static void checkViews(LayoutInflater inflater, String layout, View root, String expected, List<String> failures) throws Exception {
        String[] idsJoined = expected.split(" \\+ ");
        List<String> pending = new ArrayList<>(Arrays.asList(idsJoined[0].split(" ")));
        removeFound(root, pending);
        if (!pending.isEmpty() && idsJoined.length > 1) {
            for (String joined : idsJoined[1].split(" ")) {
                removeFound(inflater.inflate(R.layout.class.getField(joined).getInt(null), new FrameLayout(root.getContext()), true), pending);
            }
        }
        for (String entry : pending) {
            failures.add(layout + ": " + problem(root, entry));
        }
    }

    /** Drops the entries found under root, before and after its ViewStubs are inflated. */
    private static void removeFound(View root, List<String> entries) {
        entries.removeIf(entry -> problem(root, entry) == null);
        if (!entries.isEmpty() && inflateStubs(root)) {
            entries.removeIf(entry -> problem(root, entry) == null);
        }
    }

    /** What is wrong with {@code id:Type} in the tree under root, or null. */
    private static String problem(View root, String entry) {
        String[] idType = entry.split(":");
        try {
            View view = root.findViewById(R.id.class.getField(idType[0]).getInt(null));
            Class<?> type = type(idType[1]);
            if (view == null) {
                return idType[0] + " (" + idType[1] + ") is missing";
            }
            return type.isInstance(view) ? null : idType[0] + " is a " + view.getClass().getName() + ", not a " + idType[1];
        } catch (ReflectiveOperationException e) {
            return entry + ": " + e;
        }
    }

    private static Class<?> type(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        for (String pkg : new String[] {"android.widget.", "android.view.", "android.webkit."}) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** Inflates every ViewStub under root, and the stubs those bring, as the code inflates them. */
    private static boolean inflateStubs(View root) {
        boolean any = false;
        for (ViewStub stub; (stub = findStub(root)) != null; ) {
            stub.inflate();
            any = true;
        }
        return any;
    }

    private static ViewStub findStub(View view) {
        if (view instanceof ViewStub && view.getParent() != null) {
            return (ViewStub) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewStub stub = findStub(((ViewGroup) view).getChildAt(i));
                if (stub != null) {
                    return stub;
                }
            }
        }
        return null;
    }
}
