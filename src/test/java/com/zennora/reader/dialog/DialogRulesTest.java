package com.zennora.reader.dialog;

import android.app.Activity;
import android.os.Looper;

import com.zennora.reader.tianman.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the app's dialogs hold themselves: the pay result closing on its own after three
 * seconds, and the ask dialog's routing of its buttons and of back to one callback each.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void paySuccessClosesItselfAfterThreeSecondsUnlessClosedBefore() {
        final int[] closes = {0};
        PaySuccessDialog dialog = new PaySuccessDialog(activity);
        dialog.showPointsWithListener(120, new PaySuccessDialog.CloseListener() {
            @Override
            public void onClose() {
                closes[0]++;
            }
        });
        assertTrue(dialog.isShowing());
        idle(2900);
        assertTrue(dialog.isShowing());
        idle(200);
        assertFalse(dialog.isShowing());
        assertEquals(1, closes[0]);

        // Closed by hand first: the pending auto-close is dropped and the listener stays quiet.
        dialog.showDialog(80, null, null);
        dialog.dismiss();
        idle(3500);
        assertEquals(1, closes[0]);
    }

    @Test
    public void askDialogRoutesEachWayOutToOneCallback() {
        final List<String> calls = new ArrayList<>();
        AskDialog dialog = new AskDialog(activity).setCallback(new AskDialog.Callback2() {
            @Override
            public void onOk() {
                calls.add("ok");
            }

            @Override
            public void onCancel3() {
                calls.add("cancel");
            }

            @Override
            public void onExtra() {
                calls.add("extra");
            }
        });
        dialog.show();
        dialog.findViewById(R.id.tv_ask_ok).performClick();
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.findViewById(R.id.tv_ask_cancel).performClick();
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.onBackPressed();
        idle(0);
        assertFalse(dialog.isShowing());

        List<String> expected = new ArrayList<>();
        expected.add("ok");
        expected.add("extra");
        expected.add("cancel");
        assertEquals(expected, calls);
    }
}
