package com.belvolia.calendar.UI.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvolia.calendar.R;
import com.belvolia.calendar.base.BaseActivity;
import com.belvolia.calendar.util.NetworkUtils;

/**
 * 启动页：显示版本号，稍后进入首页
 */
public class SplashActivity extends BaseActivity {

    private static final long SPLASH_DELAY = 2000;

    @BindView(R.id.tv_appversion)
    TextView mVersion;

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        mVersion.setText("V" + NetworkUtils.getVersionName(context));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(context, MainActivity.class));
                finish();
            }
        }, SPLASH_DELAY);
    }
}
