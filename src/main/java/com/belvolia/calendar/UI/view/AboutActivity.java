/*
 * Shows an about screen with a QR code image loaded by Glide and the app's version name. A long
 * press on the image downloads that same image URL into the image directory. ButterKnife binds the
 * views in onCreate before either one is used. The activity registers itself as the ApkDownloader
 * listener, so a finished download shows a toast through onSuccess or onError, and progress
 * updates are ignored.
 */
package com.belvolia.calendar.UI.view;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnLongClick;

import com.bumptech.glide.Glide;
import com.belvolia.calendar.R;
import com.belvolia.calendar.base.BaseActivity;
import com.belvolia.calendar.base.manager.ApiUrls;
import com.belvolia.calendar.base.toolbar.TitleToolbar;
import com.belvolia.calendar.util.ApkDownloader;
import com.belvolia.calendar.util.NetworkUtils;
import com.belvolia.calendar.util.StoragePaths;
import com.belvolia.calendar.util.ToastUtils;

public class AboutActivity extends BaseActivity implements ApkDownloader.DownloadListener {

    @BindView(R.id.iv_qrcode)
    ImageView mImageView;
    @BindView(R.id.tv_version)
    TextView mTextViewVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        // The bundled qrcode mipmap shows until the remote image has loaded.
        Glide.with(context)
                .load(ApiUrls.bannerImageUrl)
                .placeholder(R.mipmap.qrcode)
                .into(mImageView);

        // The version name comes from NetworkUtils and is shown after a fixed prefix label.
        mTextViewVersion.setText("版本：" + NetworkUtils.getVersionName(context));

    }

    @Override
    protected void setupToolbar(Toolbar toolbar, ActionBar actionBar) {
        new TitleToolbar(this, toolbar, getString(R.string.title_about));
    }

    // Long press saves the QR code image to local storage
    @OnLongClick(R.id.iv_qrcode)
    public boolean onLongClick(View view) {

        ApkDownloader.getInstance()
                .setSavePath(StoragePaths.getImageDir())
                .setFileName(System.currentTimeMillis()+".png")
                .setListener(this)
                .start(ApiUrls.bannerImageUrl);

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onSuccess(String fileName) {
        ToastUtils.getInstance(this).show("保存成功！" + fileName);

    }

    @Override
    public void onError(String message) {
        ToastUtils.getInstance(this).show(getString(R.string.error_common));
    }
}
