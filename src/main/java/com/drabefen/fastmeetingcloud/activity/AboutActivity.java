/*
 * Shows the app name and a version line made of the version string resource followed by the
 * version name. It hides the update row when the caller asks, and the back button closes the page.
 */
package com.drabefen.fastmeetingcloud.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.util.AppUtils;
import com.drabefen.fastmeetingcloud.util.UmsUtils;

/**
 * 关于页面：应用名称和版本号；extra isUpdateVisible为false时隐藏检查更新一项
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_app_name)).setText(AppUtils.getAppName());
        ((TextView) findViewById(R.id.tv_app_version)).setText(
                getString(R.string.version) + UmsUtils.getVersionName());

        // A missing extra defaults to true, so the update row shows unless a caller passes false
        // explicitly.
        boolean isUpdateVisible = getIntent().getBooleanExtra("isUpdateVisible", true);
        findViewById(R.id.rl_update).setVisibility(isUpdateVisible ? View.VISIBLE : View.GONE);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
