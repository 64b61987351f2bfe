/*
 * An offer dialog whose texts and award URL come from ReaderConfigUtil.getRescueNewUserConfig,
 * with the newUser flag choosing the first message and the stat page and item codes. Reporting
 * goes through GetVipListener: onCreate sends two non-click reports, and each button sends its
 * callback followed by a click report before the dialog closes. The ok button passes the award URL
 * from the config to onOkClick.
 */
package com.zennora.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.bean.RescueNewUserBean;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.ReaderConfigUtil;

public class GetVipDialog extends Dialog implements View.OnClickListener {
    private TextView firstMessageView, secondMessageView;
    private TextView okView, cancelView;

    private boolean newUser;//是否是新用户
    /**
     * Stays empty until onCreate reads the config, and stays empty if no config is returned.
     */
    private String awardUrl = "";
    private GetVipListener listener;

    public GetVipDialog(@NonNull Context context, GetVipListener listener, boolean newUser) {
        super(context, R.style.IOSDialogStyle);
        this.listener = listener;
        this.newUser = newUser;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The page code depends only on newUser. Each button then picks its own item code, also by
        // newUser.
        String page = newUser ? "wkr59011" : "wkr59012";
        switch (id) {
            case R.id.tv_getvip_cancel:
                String itemId = newUser ? "wkr5901102" : "wkr5901202";
                if (null != listener) {
                    // The order is the callback, then the click report, then dismiss. Without a
                    // listener the dialog only closes.
                    listener.onCancelClick();
                    listener.reportStat(true, page, itemId);
                }
                dismiss();
                break;
            case R.id.tv_getvip_ok:
                itemId = newUser ? "wkr5901101" : "wkr5901201";
                if (null != listener) {
                    listener.onOkClick(awardUrl);
                    listener.reportStat(true, page, itemId);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_get_vip);

        firstMessageView = findViewById(R.id.tv_getvip_message1);
        secondMessageView = findViewById(R.id.tv_getvip_message2);

        okView = findViewById(R.id.tv_getvip_ok);
        cancelView = findViewById(R.id.tv_getvip_cancel);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        RescueNewUserBean rescueNewUserBean = ReaderConfigUtil.getRescueNewUserConfig();
        // With no config, every text keeps its layout default and awardUrl stays empty.
        if (rescueNewUserBean != null) {
            secondMessageView.setText(rescueNewUserBean.get_vip_text);

            if (newUser) {
                firstMessageView.setText(rescueNewUserBean.new_user_get_text);
            } else {
                firstMessageView.setText(rescueNewUserBean.other_people_get_text);
            }
            awardUrl = rescueNewUserBean.award_url;

            cancelView.setText(rescueNewUserBean.btn_quit_text);
            okView.setText(rescueNewUserBean.btn_get_vip_text);
        }

        // These non-click reports are sent from onCreate, which runs once per dialog instance. One
        // report has a null item id and the other uses the ok button's item code.
        if (null != listener) {
            String page = newUser ? "wkr59011" : "wkr59012";
            String id = newUser ? "wkr5901101" : "wkr5901201";
            listener.reportStat(false, page, null);
            listener.reportStat(false, page, id);
        }
    }

    public interface GetVipListener {
        void onOkClick(String awardUrl);

        void onCancelClick();

        void reportStat(boolean click, String page, String id);
    }
}
