package com.zennora.reader.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.zennora.reader.mvp.model.RespBean.ChargeCheckRespBean;
import com.zennora.reader.mvp.model.RespBean.CommonChargeActivityRespBean;
import com.zennora.reader.tianman.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the app's dialogs hold themselves: the pay result closing on its own after three
 * seconds, the ask dialog's routing of its buttons and of back to one callback each, and the
 * page-cancel offer's pricing, and the level-up notices outliving a trip to the background or a rotation.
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

        // Closed by hand first: the pending auto-close is dropped, so the next show keeps its three seconds.
        dialog.showDialog(80, null, null);
        dialog.dismiss();
        idle(1000);
        dialog.showDialog(90, null, null);
        idle(2500);
        assertTrue(dialog.isShowing());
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
            public void onCancel() {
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

    @Test
    public void pageCancelOfferPricesItsDiscountAndBonusAndNeedsAnAmount() {
        CommonChargeActivityRespBean.DataBean.CancelCharge discount = new CommonChargeActivityRespBean.DataBean.CancelCharge();
        discount.type = 1;
        discount.rate = "80";
        PageCancelActivityDialog dialog = new PageCancelActivityDialog(activity).setCancelCharge(discount).setAmount(9.99);
        dialog.show();
        assertTrue(dialog.isShowing());
        // 9.99 * 80 / 100 = 7.992, rounded up to the cent.
        assertEquals(8.0, discount.real_amount, 0.0001);
        dialog.dismiss();

        CommonChargeActivityRespBean.DataBean.CancelCharge bonus = new CommonChargeActivityRespBean.DataBean.CancelCharge();
        bonus.type = 2;
        bonus.rate = "10";
        new PageCancelActivityDialog(activity).setCancelCharge(bonus).setAmount(6).setGainPoint(100).show();
        assertEquals(6.0, bonus.real_amount, 0.0001);
        assertEquals(60.0, bonus.give_point, 0.0001);
        assertEquals(160.0, bonus.gain_point, 0.0001);

        final List<String> calls = new ArrayList<>();
        PageCancelActivityDialog noAmount = new PageCancelActivityDialog(activity).setCancelCharge(bonus).setAmount(0)
                .setChargeListener(new PageCancelActivityDialog.ChargeListener() {
                    @Override
                    public void onChargeSuccess(ChargeCheckRespBean respBean, int buyVip) {
                        calls.add("paid");
                    }

                    @Override
                    public void onDismissed(boolean paid) {
                        calls.add("dismissed");
                    }

                    @Override
                    public void onError() {
                        calls.add("error");
                    }
                });
        noAmount.show();
        assertFalse(noAmount.isShowing());
        assertEquals(1, calls.size());
        assertEquals("error", calls.get(0));
    }

    @Test
    public void levelUpClosesItselfAfterTheAppWentToTheBackground() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        LevelUpDialog.showLevelUp(controller.get().getSupportFragmentManager(), 3);
        idle(0);
        controller.pause().saveInstanceState(new Bundle()).stop();
        idle(3000);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("level_up_dialog"));
    }

    @Test
    public void readLevelUpSurvivesARotation() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ReadLevelUpDialog.showLevelUp(controller.get().getSupportFragmentManager(), 2);
        idle(0);
        controller.recreate();
        idle(0);
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("read_level_up_dialog"));
    }
}
