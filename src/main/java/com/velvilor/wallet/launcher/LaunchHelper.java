package com.velvilor.wallet.launcher;

import android.app.Activity;
import android.content.Intent;

/**
 * <p>以 startActivityForResult 拉起钱包页面，结果回到调用方的 onActivityResult</p>
 */
final class LaunchHelper {

    static final int REQUEST_CODE = 1001;

    static void startForResult(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
