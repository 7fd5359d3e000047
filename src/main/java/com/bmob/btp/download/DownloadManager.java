package com.bmob.btp.download;

import android.content.Context;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 下载队列：在运行它的线程中依次执行排队的下载任务
 * @ClassName: DownloadManager
 */
public final class DownloadManager implements Runnable {

	private static DownloadManager instance;

	private final Queue<DownloadTask> tasks = new ConcurrentLinkedQueue<DownloadTask>();

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void addTask(DownloadTask task) {
		tasks.add(task);
	}

	@Override
	public void run() {
		DownloadTask task;
		while ((task = tasks.poll()) != null) {
			task.run();
		}
	}
}
