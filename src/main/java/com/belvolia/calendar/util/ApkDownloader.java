package com.belvolia.calendar.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载，结果回调在主线程
 */
public class ApkDownloader {

    private static ApkDownloader instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String savePath;
    private String fileName;
    private DownloadListener listener;

    public static synchronized ApkDownloader getInstance() {
        if (instance == null) {
            instance = new ApkDownloader();
        }
        return instance;
    }

    public ApkDownloader setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public ApkDownloader setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ApkDownloader setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void start(String url) {
        final File file = new File(savePath, fileName);
        final DownloadListener listener = this.listener;
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(listener, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    postError(listener, "HTTP " + response.code());
                    return;
                }
                long total = body.contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (total > 0) {
                            postProgress(listener, (int) (done * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    postError(listener, e.getMessage());
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(file.getAbsolutePath());
                    }
                });
            }
        });
    }

    private void postProgress(final DownloadListener listener, final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress);
            }
        });
    }

    private void postError(final DownloadListener listener, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(message);
            }
        });
    }

    public interface DownloadListener {
        void onProgress(int progress);

        void onSuccess(String fileName);

        void onError(String message);
    }
}
