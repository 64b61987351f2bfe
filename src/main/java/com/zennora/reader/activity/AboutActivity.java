package com.zennora.reader.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zennora.reader.tianman.R;

/**
 * The app's name and version, with the user agreement and the privacy policy.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String USER_AGREEMENT_URL = "https://reader.example/static/user_agreement.html";
    private static final String PRIVACY_URL = "https://reader.example/static/privacy.html";

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_text_page);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.title_about);
        ((TextView) findViewById(R.id.tv_title)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.about_version, version));
        TextView agreement = findViewById(R.id.tv_link1);
        agreement.setText(R.string.about_user_agreement);
        agreement.setVisibility(View.VISIBLE);
        agreement.setOnClickListener(this);
        TextView privacy = findViewById(R.id.tv_link2);
        privacy.setText(R.string.about_privacy);
        privacy.setVisibility(View.VISIBLE);
        privacy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, v.getId() == R.id.tv_link1 ? USER_AGREEMENT_URL : PRIVACY_URL);
        startActivity(intent);
    }
}
