package com.zennora.reader.activity;

import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.reader.tianman.R;
import com.zennora.reader.util.FileUtil2;
import com.zennora.reader.util.ToastUtil;

/**
 * How much the app keeps in its cache folder, and the button that empties it.
 */
@Route(path = "/go/cleancache")
public class CleanCacheActivity extends BaseActivity {

    private TextView sizeText;

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_text_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_clean_cache);
        sizeText = findViewById(R.id.tv_content);
        showSize();
        TextView confirm = findViewById(R.id.tv_confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setText(R.string.clean_cache_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil2.deleteDir(getCacheDir().getPath(), false);
                if (getExternalCacheDir() != null) {
                    FileUtil2.deleteDir(getExternalCacheDir().getPath(), false);
                }
                showSize();
                ToastUtil.show(R.string.clean_cache_done);
            }
        });
    }

    private void showSize() {
        long size = FileUtil2.getSize(getCacheDir()) + FileUtil2.getSize(getExternalCacheDir());
        sizeText.setText(getString(R.string.clean_cache_size, Formatter.formatFileSize(this, size)));
    }
}
