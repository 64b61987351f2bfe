/*
 * Static entry points that start wallet flows. Each builds a service object, registers it in
 * ServiceRegistry under a fixed key with its hashCode as id, and starts an activity whose intent
 * is built from that same id. Bind card and identity check do nothing more while a service is
 * already registered under their key. Face liveness and the browser register on every call, and
 * payment decides by comparing tasks. setPayPassword is the shared last step of the
 * bind-card-with-face-check chain.
 */
package com.velvilor.wallet.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.velvilor.wallet.account.service.SPBindCardService;
import com.velvilor.wallet.account.service.SPIdentityCheckService;
import com.velvilor.wallet.api.PayCallback;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.auth.manager.ActivityStackManager;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivity;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bizbase.hybrid.SPHybridActivity;
import com.velvilor.wallet.bizbase.hybrid.service.SPBrowserService;
import com.velvilor.wallet.bizbase.ui.ActivityJumper;
import com.velvilor.wallet.bizbase.ui.SPBlankActivity;
import com.velvilor.wallet.cashier.core.result.PayResultDispatcher;
import com.velvilor.wallet.cashier.core.service.PaymentService;
import com.velvilor.wallet.cashier.core.service.SetPayPasswordService;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.face.service.SPLiveIdentityService;
import com.velvilor.wallet.framework.registry.ServiceRegistry;
import com.velvilor.wallet.framework.service.BaseService;
import com.velvilor.wallet.home.bankcard.activity.SPIdentityCheckActivity;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivity;
import com.velvilor.wallet.ksface.ui.SPFaceLivenessEntryActivity;
import com.velvilor.wallet.pay.pay.ui.SPPayEntryActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import sp.core.common.base.SPAssert;
import sp.core.common.base.SPError;
import sp.core.common.base.SPLog;

public final class ServiceLauncher {


    private static PaymentService buildPaymentService(@NonNull PreOrderRespone orderInfo, PayCallback payCallback) {
        PaymentService service = new PaymentService(orderInfo, payCallback);
        return service;
    }

    private static PaymentService buildPaymentServiceForOrder(@NonNull String orderInfo, PayCallback payCallback, boolean isForResult) {
        PaymentService service = new PaymentService(orderInfo, payCallback, isForResult);
        return service;
    }

    /**
     * Sets the pay password with the request number taken from the bind-card sign response. On
     * success the caller receives code 0, a fixed message and a map holding the BindCardResponse
     * and the setter's result. On failure it receives the error code parsed as an int and the
     * error message, with a null map.
     */
    static void setPayPassword(final Activity context, BindCardResponse response, final PayCallback payCallback) {
        // Declared final so the anonymous listener can read the setter's result inside onSuccess.
        final SetPayPasswordService setter = new SetPayPasswordService();
        // Requires the response to carry a sign response with a non-null resultObject, because the
        // getter chain is dereferenced before the service starts.
        setter.setRequestNo(response.getBindCardDoSignResp().resultObject.setPayPwdRequestNo);
        setter.start(context, new SetPayPasswordService.Listener() {
            @Override
            public void onSuccess(Object data) {
                Map<String, Object> map = new HashMap<>();
                map.put("bindCardDoSignResp", response);
                map.put("", setter.getResult());
                payCallback.onResult(0, "密码设置成功", map);
            }

            @Override
            public void onFail(SPError rspError) {
                payCallback.onResult(Integer.parseInt(rspError.getCode()), rspError.getMessage(), null);
            }
        });
    }

    /**
     * 绑卡
     */
    public static void startBindCard(@NonNull Activity activity, @NonNull SPBindCardParam param, PayCallback payCallback, boolean isForResult) {
        // Only one bind-card service may be registered at a time. A second call while one exists
        // only logs a warning, and its callback receives nothing.
        if (!ServiceRegistry.hasService("SERVICE_KEY_BINDCARD_SERVICE")) {
            SPBindCardService bindCardService = new SPBindCardService(param, payCallback);
            // The service's hashCode is both its registry id and the value the activity intent is
            // built from, which links the activity to this service.
            ServiceRegistry.register("SERVICE_KEY_BINDCARD_SERVICE", bindCardService.hashCode(), bindCardService);
            Intent intent = SPBindCardActivity.buildIntent(bindCardService.hashCode());
            // isForResult chooses between LaunchHelper.startForResult and a plain startActivity.
            // The registration above happens either way.
            if (isForResult) {
                LaunchHelper.startForResult(activity, intent);
            } else {
                activity.startActivity(intent);
            }
        } else {
            SPLog.warn("Start bindCard again, ignored!!");
        }
    }

    public static void startIdentityCheck(@NonNull Activity activity, @NonNull String param, PayCallback payCallback) {
        // Unlike bind card, a repeated call here is dropped with no log, and the activity is
        // always started for result.
        if (!ServiceRegistry.hasService("SERVICE_KEY_IDENTITY_CHECK_SERVICE")) {
            SPIdentityCheckService identityCheckService = new SPIdentityCheckService(param, payCallback);
            ServiceRegistry.register("SERVICE_KEY_IDENTITY_CHECK_SERVICE", identityCheckService.hashCode(), identityCheckService);
            LaunchHelper.startForResult(activity, SPIdentityCheckActivity.buildIntent(identityCheckService.hashCode()));
        }
    }

    /**
     * 活体检测
     */
    public static void startFaceLiveness(@NonNull Activity activity, String param, PayCallback payCallback, boolean isForResult) {
        // There is no registered-service check here, so every call registers another liveness
        // service under the same key.
        SPLiveIdentityService service = new SPLiveIdentityService(param, payCallback);
        ServiceRegistry.register("SERVICE_KEY_LIVE_IDENTITY_SERVICE", service.hashCode(), service);

        // The entry type, 0 here and 1 in startFaceLivenessDirect, is the only difference in
        // service setup between the two methods. The direct variant also always uses a plain
        // startActivity.
        service.setEntryType(0);
        Intent intent = SPFaceLivenessEntryActivity.buildIntent(service.hashCode());
        if (isForResult) {
            LaunchHelper.startForResult(activity, intent);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startFaceLivenessDirect(@NonNull Activity activity, String param, PayCallback payCallback) {
        SPLiveIdentityService service = new SPLiveIdentityService(param, payCallback);
        ServiceRegistry.register("SERVICE_KEY_LIVE_IDENTITY_SERVICE", service.hashCode(), service);
        service.setEntryType(1);
        Intent intent = SPFaceLivenessEntryActivity.buildIntent(service.hashCode());
        activity.startActivity(intent);
    }


    /**
     * 绑卡带活体检测
     */
    public static void startBindCardWithFaceCheck(@NonNull Activity activity, @NonNull SPBindCardParam param, PayCallback payCallback, boolean isForResult) {
        // Uses the same guard and launch as startBindCard, but the service reports to a
        // BindCardCallback. A successful bind therefore goes on to the ticket request, the
        // optional face check and the pay password setting before the caller's callback gets a
        // result.
        if (!ServiceRegistry.hasService("SERVICE_KEY_BINDCARD_SERVICE")) {
            PayCallback localBindCardCallback = new BindCardCallback(activity, payCallback);
            SPBindCardService bindCardService = new SPBindCardService(param, localBindCardCallback);
            ServiceRegistry.register("SERVICE_KEY_BINDCARD_SERVICE", bindCardService.hashCode(), bindCardService);
            Intent intent = SPBindCardActivity.buildIntent(bindCardService.hashCode());
            if (isForResult) {
                LaunchHelper.startForResult(activity, intent);
            } else {
                activity.startActivity(intent);
            }
        } else {
            SPLog.warn("Start bindCard again, ignored!!");
        }
    }

    public static boolean startPayment(@NonNull Activity activity, @NonNull PreOrderRespone orderInfo,
                                       PayCallback payCallback) {
        if (orderInfo == null) {
            SPAssert.check("You must pass the param 'orderInfo'!", orderInfo != null);
        }


        // The two payment entry points differ only in how PaymentService is built. Registration,
        // the duplicate check and the launch are shared in launchPayment.
        PaymentService service = buildPaymentService(orderInfo, payCallback);
        return launchPayment(activity, service);
    }

    public static boolean startPaymentByOrder(@NonNull Activity activity, @NonNull String orderInfo,
                                              PayCallback payCallback, boolean isForResult) {
        if (orderInfo == null) {
            SPAssert.check("You must pass the param 'orderInfo'!", orderInfo != null);
        }

        PaymentService service = buildPaymentServiceForOrder(orderInfo, payCallback, isForResult);
        return launchPayment(activity, service);
    }

    /**
     * Returns true when a cashier activity was started. With no payment service registered, it
     * registers and starts directly. Otherwise it compares the registered service's task with the
     * caller's task to decide.
     */
    private static boolean launchPayment(@NonNull Activity activity, PaymentService service) {
        Intent intent;
        boolean launched = true;
        if (!ServiceRegistry.hasService("SERVICE_KEY_PAYMENT_SERVICE")) {
            SPLog.info("支付服务正常拉起");
            ServiceRegistry.register("SERVICE_KEY_PAYMENT_SERVICE", service.hashCode(), service);
            intent = SPPayEntryActivity.buildIntent(service.hashCode());
            LaunchHelper.startForResult(activity, intent);
        } else {
            // Only the first service under the payment key is examined, and it is cast to
            // PaymentService before being used as a BaseService.
            BaseService paymentService = (PaymentService) ServiceRegistry.getServices("SERVICE_KEY_PAYMENT_SERVICE").valueAt(0);
            // A new payment starts only when the existing service has a task id and that task
            // differs from the caller's. For example, caller task 12 with service task 9 starts a
            // new payment, while both in task 12, or a service with NO_TASK_ID, leaves launched
            // false.
            if ((paymentService.getTaskId() != BaseService.NO_TASK_ID) && (activity.getTaskId() != paymentService.getTaskId())) {
                //存在服务且 不在同一回退栈
                SPLog.info(String.format(Locale.CHINA, "已存在支付，拉起新的支付(current taskId:%d, previous taskId:%d)", activity.getTaskId(), paymentService.getTaskId()));
                //获取之前启动的Activity
                Activity previous = ActivityStackManager.getInstance().getActivityByTaskId(paymentService.getTaskId());
                //直接关掉之前的
                if (previous != null) {
                    // The blank activity is started from the activity found in the old payment's
                    // task, and once it is ready it dispatches result -3 with callback_number 0021
                    // through PayResultDispatcher. If no activity is found for that task, nothing
                    // is dispatched, but the new payment below still starts.
                    SPBlankActivity.start(previous, new SPBlankActivity.Callback() {

                        @Override
                        public void onReady(SPBlankActivity activity) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("callback_number", "0021");
                            PayResultDispatcher.dispatch(activity, -3, "", map);
                        }
                    });
                }
                //拉起新的
                ServiceRegistry.register("SERVICE_KEY_PAYMENT_SERVICE", service.hashCode(), service);
                // The replacement service was registered under the same key just above, and its id
                // builds the cashier intent exactly as in the first branch.
                intent = SPPayEntryActivity.buildIntent(service.hashCode());
                LaunchHelper.startForResult(activity, intent);
            } else {
                //存在服务且 在同一回退栈下，不再启动
                SPLog.info("已存在支付，无需创建新的服务");
                SPLog.warn("Start cashier from the same Back Stack, ignored!!");
                // Returning false here is the only way either payment entry point reports that no
                // cashier was started.
                launched = false;
            }
        }

        return launched;
    }

    /**
     * 拉取h5页面
     */
    public static void openBrowser(@NonNull Activity activity, @NonNull SPBrowserParams param, int requestCode) {
        // The browser service registers on every call without a duplicate check. The same
        // requestCode goes both into the service and into the activity start.
        SPBrowserService service = new SPBrowserService(param, requestCode);
        ServiceRegistry.register("SERVICE_KEY_OPEN_BROWSER_SERVICE", service.hashCode(), service);
        SPHybridActivity.startActivityForResult(activity, service.hashCode(), requestCode);
    }


    public static void goHome(@NonNull Activity activity, int requestCode) {
        Bundle bundle = new Bundle();
        // Home is reached through ActivityJumper with an extra marking the jump as inner_jump, and
        // the caller's requestCode is passed along.
        bundle.putString("HOME_CLEARTOP_REASON", "inner_jump");
        ActivityJumper.jump(activity, SPHomeActivity.class, bundle, requestCode);
    }

}
