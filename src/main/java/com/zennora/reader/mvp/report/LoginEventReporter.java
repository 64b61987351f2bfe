package com.zennora.reader.mvp.report;

import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.stat.StatReporter;

import org.json.JSONObject;

/**
 * Reports the steps of a login: the wifi profile lookup, the number pre-login, the jump to a
 * login page, the SMS login and the agreement box. Each report carries the login's params.
 */
public class LoginEventReporter {
    private static final String ITEM_LOGIN_STEP = "wkr27010450";
    private static LoginEventReporter instance;

    public static synchronized LoginEventReporter getInstance() {
        if (instance == null) {
            instance = new LoginEventReporter();
        }
        return instance;
    }

    private void report(Object params, String step, Object... pairs) {
        try {
            JSONObject ext = new JSONObject();
            if (params != null) {
                ext.put("params", new JSONObject(new JsonConverter().toJson(params)));
            }
            ext.put("step", step);
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                ext.put(String.valueOf(pairs[i]), pairs[i + 1]);
            }
            StatReporter.getInstance().reportCustomEvent(null, null, null, ITEM_LOGIN_STEP, -1, null, System.currentTimeMillis(), ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportLoginStart(Object params) {
        report(params, "login_start");
    }

    public void reportWifiApiLoginStart(Object params) {
        report(params, "wifi_api_login_start");
    }

    public void reportWifiProfileStart(Object params) {
        report(params, "wifi_profile_start");
    }

    public void reportWifiProfileResult(Object params, Object result, boolean success) {
        report(params, "wifi_profile_result", "success", success ? 1 : 0, "result", String.valueOf(result));
    }

    /**
     * type 2: on to the phone number login.
     */
    public void reportLoginType(Object params, int type) {
        report(params, "login_type", "type", type);
    }

    public void reportPreLoginStart(Object params) {
        report(params, "pre_login_start");
    }

    public void reportPreLoginResult(Object params, int code, String msg, Object arg) {
        report(params, "pre_login_result", "code", code, "msg", msg);
    }

    public void reportSmsLoginResult(Object params, int code) {
        report(params, "sms_login_result", "code", code);
    }

    public void reportAgreementChecked(String source, boolean checked) {
        report(null, "agreement_checked", "source", source, "checked", checked ? 1 : 0);
    }
}
