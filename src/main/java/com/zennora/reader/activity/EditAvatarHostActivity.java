/*
 * Hosts the avatar-editing dialog and finishes as soon as that dialog is gone. initContent adjusts
 * the window flags and shows the dialog, whose dismiss listener closes the activity.
 * dispatchTouchEvent also closes it if a touch arrives while no dialog is showing.
 */
package com.zennora.reader.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zennora.reader.dialog.EditAvatarDialog;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.LogUtil;

public class EditAvatarHostActivity extends BaseActivity {
    private static final String TAG = EditAvatarHostActivity.class.getSimpleName();
    private EditAvatarDialog dialog = null;
    private void closeSelf(){
        finish();
    }

    private void showAvatarDialog(){
        dialog = new EditAvatarDialog(this, new EditAvatarDialog.ShowListener() {
            @Override
            public void onShow() {

            }
        });
        dialog.show();
        // Any dismissal of the dialog finishes the host activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeSelf();
            }
        });
    }

    @Override
    protected void initContent() {
        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // NOT_TOUCHABLE keeps this window from taking touches itself, leaving input to the dialog.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        showAvatarDialog();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Closes the host when the dialog was never created or is no longer showing. The event is
        // still dispatched afterwards.
        if(dialog == null || !dialog.isShowing()){
            LogUtil.d(TAG, "dispatchTouchEvent dismiss");
            closeSelf();
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected boolean isStatusBarFullscreen() {
        return false;
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.transparent;
    }
}
