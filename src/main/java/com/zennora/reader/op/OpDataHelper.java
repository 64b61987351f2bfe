package com.zennora.reader.op;

import android.app.Activity;

import com.zennora.reader.dialog.CommonDialog;
import com.zennora.reader.json.JsonConverter;
import com.zennora.reader.stat.StatReporter;
import com.zennora.reader.util.IntentUtil;
import com.zennora.reader.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an operation popup: its title and text, and a button that follows its link. The show and
 * the click are reported for the page.
 */
public class OpDataHelper {

    public static void showPopOp(final Activity activity, final String pageCode, Object op) {
        if (activity == null || activity.isFinishing() || op == null) {
            return;
        }
        final JSONObject data;
        try {
            data = new JSONObject(new JsonConverter().toJson(op));
        } catch (JSONException e) {
            return;
        }
        final String link = data.optString("url", data.optString("link", ""));
        String title = data.optString("title", "");
        String text = data.optString("content", data.optString("text", ""));
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(text)) {
            return;
        }
        final CommonDialog dialog = new CommonDialog(activity).setTitleText(title).setMessage(text)
                .setSingleButton(StringUtils.isEmpty(link));
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onNegative() {
                dialog.dismiss();
            }

            @Override
            public void onPositive() {
                dialog.dismiss();
                if (!StringUtils.isEmpty(link)) {
                    StatReporter.getInstance().reportNativeClick(null, pageCode, "wkr_op", "wkr_op_click", -1, null, System.currentTimeMillis(), -1, null);
                    IntentUtil.openUrl(activity, link);
                }
            }
        });
        dialog.show();
        StatReporter.getInstance().reportShow(null, pageCode, "wkr_op", "wkr_op_show", -1, null, System.currentTimeMillis(), -1, null);
    }
}
