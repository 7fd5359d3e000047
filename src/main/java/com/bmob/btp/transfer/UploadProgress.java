/*
 * Tracks a file being received in chunks into the app's download directory. A process-wide
 * instance holds the FileInfo (file name) and TransferConfig (size, block size, offset mode,
 * encode type); both must be set before prepareFile. prepareFile preallocates the file and sets
 * the remaining chunk count from any cached download record. Each received chunk calls advance
 * until isFinished reports zero. saveProgress then replaces the in-progress record with a
 * finished-file entry. buildChunkPacket builds a short byte array made of one type byte and an
 * offset in the mode's width.
 */
package com.bmob.btp.transfer;

import android.content.Context;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.packet.model.FileInfo;
import com.bmob.btp.packet.model.TransferConfig;
import com.bmob.cache.CacheManager;
import com.bmob.storage.DownloadDirectory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class UploadProgress {
    private static Object lock = new Object();
    private static volatile UploadProgress instance = null;
    private Context context = null;
    private TransferConfig config;
    private FileInfo fileInfo;
    private int remainChunkCount;
    /**
     * Size given to the latest advance call; 0 until advance is first called.
     */
    private int lastChunkSize;

    public static UploadProgress getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UploadProgress();
                }
                instance.context = context;
            }
        }
        return instance;
    }

    public final int getLastChunkSize() {
        return lastChunkSize;
    }

    public final TransferConfig getConfig() {
        return this.config;
    }

    public final void setConfig(TransferConfig config) {
        this.config = config;
    }

    public final void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    /**
     * The download directory plus the file name. The same full path is the key under which the
     * saved chunk count is read.
     */
    public final String getFilePath() {
        String filename = this.fileInfo.getFileName();
        String dir = new DownloadDirectory(this.context.getFilesDir()).getDownloadPath();
        return new File(dir, filename).getPath();
    }

    public final long getFileSize() {
        return this.config != null ? this.config.getFileSize() : 0;
    }

    private int getMode() {
        return this.config != null ? this.config.getMode() : 0;
    }

    /**
     * Reads the cache on every call; the offset is not kept in a field.
     */
    public final int getSavedOffset() {
        return loadSavedOffset();
    }

    public final int getBlockSize() {
        return this.config != null ? this.config.getBlockSize() : 8192;
    }

    /**
     * Unlike the other getters, this has no fallback when config is null.
     */
    public final int getEncodeType() {
        return this.config.getEncodeType();
    }

    /**
     * Same ceiling rule as the upload side: 16384 bytes with 8192-byte blocks gives exactly 2,
     * 16385 gives 3, and any size up to one block gives 1.
     */
    public final int getChunkCount() {
        int remain = 0;
        int chunkCount = 1;
        long fileSize = getFileSize();
        int blockSize = getBlockSize();
        if (fileSize > blockSize) {
            int division = (int) (fileSize / blockSize);
            remain = (int) (fileSize % blockSize);
            chunkCount = remain != 0 ? division + 1 : division;
        }
        return chunkCount;
    }

    /**
     * Creates the target file at its full size if it does not exist yet and
     * computes how many chunks are still missing.
     */
    public final void prepareFile() {
        String fileName = this.fileInfo.getFileName();
        String dir = new DownloadDirectory(this.context.getFilesDir()).getDownloadPath();
        RandomAccessFile raf = null;
        try {
            File file = new File(dir, fileName);
            // Only a missing file is created and sized, so an existing partial file keeps its
            // bytes. setLength gives a new file its full final length from the start.
            if (!file.exists()) {
                file.createNewFile();
                raf = new RandomAccessFile(file, "rw");
                raf.setLength(getFileSize());
                raf.close();
                raf = null;
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        } catch (Exception e2) {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e3) {
                }
            }
            throw new IllegalStateException(e2);
        } catch (Throwable th) {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e4) {
                }
            }
            throw th;
        }
        // A file that is already recorded resumes from its saved chunk count, so 10 chunks with 4
        // saved leaves 6. A new file is recorded in the cache and starts from the full count.
        int offset = 0;
        int chunkCount = getChunkCount();
        if (CacheManager.getInstance(this.context).hasDownloadRecord(this.fileInfo.getFileName())) {
            offset = loadSavedOffset();
        } else {
            CacheManager.getInstance(this.context).saveDownloadRecord(this.fileInfo, this.config);
        }
        this.remainChunkCount = chunkCount - offset;
    }

    private int loadSavedOffset() {
        return CacheManager.getInstance(this.context).getDownloadedCount(getFilePath());
    }

    /**
     * Always returns true. Calls past zero remaining make the count negative, so isFinished stays
     * false.
     */
    public final boolean advance(int chunkSize) {
        this.remainChunkCount--;
        this.lastChunkSize = chunkSize;
        return true;
    }

    public final boolean isFinished() {
        return this.remainChunkCount == 0;
    }

    /**
     * The in-progress record is removed first, and then the finished file is saved under the same
     * name together with its full path.
     */
    public final void saveProgress() {
        CacheManager.getInstance(this.context).removeDownloadRecord(this.fileInfo.getFileName());
        CacheManager.getInstance(this.context).saveDownloadedFile(this.fileInfo.getFileName(), getFilePath());
    }

    /** Builds a packet of one leading byte followed by the offset encoded for the current mode. */
    public final byte[] buildChunkPacket(int type, int offset) {
        byte[] result = null;
        try {
            byte[] data = null;
            byte dataStart = (byte) type;
            // Mode 0 gives 3 bytes in total and mode 1 gives 5. Any other mode leaves data null,
            // so the length read throws and the empty catch returns null.
            if (getMode() == 0) {
                data = ByteUtils.toShortBytes(offset);
            } else if (getMode() == 1) {
                data = ByteUtils.toIntBytes(offset);
            }
            int dataLength = data.length;
            result = new byte[(dataLength + 1)];
            result[0] = dataStart;
            for (int i = 0; i < dataLength; i++) {
                result[i + 1] = data[i];
            }
        } catch (Exception e2) {
        }
        return result;
    }
}
