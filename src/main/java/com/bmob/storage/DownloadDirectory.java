/*
 * Resolves a Download folder inside a given base directory, creating it on demand.
 */
package com.bmob.storage;

import java.io.File;

/**
 * 下载目录
 * @ClassName: DownloadDirectory
 */
public final class DownloadDirectory {

	private File directory;

	public DownloadDirectory(File directory) {
		this.directory = directory;
	}

	/**
	 * mkdir creates only one level and its result is ignored; the path is returned either way.
	 */
	public final String getDownloadPath() {
		final File downloadDir = new File(directory, "Download");
		if (!downloadDir.exists()) {
			downloadDir.mkdir();
		}
		return downloadDir.getAbsolutePath();
	}

}
