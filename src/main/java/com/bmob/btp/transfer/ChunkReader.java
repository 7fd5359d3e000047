/*
 * Reads a file for upload in fixed-size chunks and frames each chunk for sending. A process-wide
 * instance holds the current UploadTask (path, name, size) and DownloadConfig (block size, offset
 * mode, compression, type). setTask and setConfig must be called before prepare, which records the
 * upload in the cache and sets how many chunks remain. The sender then calls createUploadContent
 * for each chunk index, with consumeChunk after each, until isFinished reports zero remaining.
 * saveTaskInfo marks the upload complete.
 */
package com.bmob.btp.transfer;

import android.content.Context;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.constant.TransferState;
import com.bmob.btp.packet.model.DownloadConfig;
import com.bmob.btp.packet.model.UploadTask;
import com.bmob.cache.CacheManager;
import com.bmob.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class ChunkReader {
    private static Object lock = new Object();
    private static volatile ChunkReader instance = null;
    private Context context = null;
    private DownloadConfig config;
    /**
     * Set only inside readChunk, where it is opened and closed on every call.
     */
    private RandomAccessFile file;
    /**
     * Set by prepare and reduced by consumeChunk. isFinished tests for exactly zero, so calls past
     * zero make the count negative and isFinished stays false.
     */
    private int remainChunkCount;
    private UploadTask task;

    /**
     * Same lazy singleton as the request queue: the context is stored only on calls that find
     * instance null.
     */
    public static ChunkReader getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ChunkReader();
                }
                instance.context = context;
            }
        }
        return instance;
    }

    public final DownloadConfig getConfig() {
        return this.config;
    }

    public final void setConfig(DownloadConfig config) {
        this.config = config;
    }

    public final void setTask(UploadTask task) {
        this.task = task;
    }

    /**
     * The task path serves both as the upload cache key and as the file readChunk opens; an empty
     * path is treated like null.
     */
    private String getTaskKey() {
        if (this.task != null) {
            String str = this.task.getPath();
            if (str == null || str.equals("")) {
                return null;
            }
            return str;
        }
        return null;
    }

    public final String getFileName() {
        if (this.task != null) {
            String str = this.task.getFileName();
            if (str == null || str.equals("")) {
                return null;
            }
            return str;
        }
        return null;
    }

    public final long getFileSize() {
        return this.task != null ? this.task.getFileSize() : 0;
    }

    private int getMode() {
        return this.config != null ? this.config.getMode() : 0;
    }

    public final int getOffset() {
        return this.config != null ? this.config.getOffset() : 0;
    }

    public final int getBlockSize() {
        // Falls back to 8192-byte blocks when no config is set.
        return this.config != null ? this.config.getBlockSize() : 8192;
    }

    /**
     * Ceiling of size divided by block size, never below 1. Example: 20000 bytes with 8192-byte
     * blocks gives 2 full blocks plus a 3616-byte remainder, so 3 chunks. A file no larger than
     * one block, including an empty one, gives 1.
     */
    public final int getChunkCount() {
        int count = 1;
        int remain = 0;
        long fileSize = getFileSize();
        int blockSize = getBlockSize();
        if (fileSize > blockSize) {
            // The division is done in long and then cast, so a count beyond int range would be
            // truncated.
            int division = (int) (fileSize / blockSize);
            remain = (int) (fileSize % blockSize);
            count = remain != 0 ? division + 1 : division;
        }
        return count;
    }

    /** Registers the task if needed and computes the remaining chunks; a resumed task skips the chunks already sent. */
    public final void prepare() {
        // Requires both task and config: config.getType is called without a null check. An
        // existing cache record for the same path is kept, not overwritten.
        int count = getChunkCount();
        if (!CacheManager.getInstance(this.context).hasUploadRecord(getTaskKey())) {
            CacheManager.getInstance(this.context).saveUploadRecord(this.task, getBlockSize());
        }
        int taskType = this.config.getType();
        // For a resumed task, the config offset counts chunks already sent: 10 chunks with offset
        // 4 leaves 6. Any other type starts from the full count.
        this.remainChunkCount = count - (taskType == TransferState.RESUME ? this.config.getOffset() : 0);
    }

    public final void consumeChunk() {
        this.remainChunkCount--;
    }

    public final boolean isFinished() {
        return this.remainChunkCount == 0;
    }

    /**
     * Forces isFinished to true and marks the cache record for the task path as complete, with the
     * given path and name.
     */
    public final void saveTaskInfo(String filePath, String name) {
        this.remainChunkCount = 0;
        CacheManager.getInstance(this.context).completeUploadRecord(getTaskKey(), filePath, name);
    }

    /** Reads up to {@code length} bytes at {@code offset}, truncated at the end of the file. */
    private byte[] readChunk(int offset, int length) {
        byte[] data = null;
        try {
            // The file is reopened on every call. A null task path makes the File constructor
            // throw, which is rethrown below as IllegalStateException.
            this.file = new RandomAccessFile(new File(getTaskKey()), "r");
            if (this.file != null) {
                long includeLength = this.file.length();
                // Clamp example: a 20000-byte file read at offset 16384 with length 8192 reads
                // only 3616 bytes. An offset past the end makes the length negative, and the array
                // allocation throws.
                if (((long) (offset + length)) > includeLength) {
                    length = (int) (includeLength - ((long) offset));
                }
                data = new byte[length];
                synchronized (data) {
                    this.file.seek((long) offset);
                    int size = 0;
                    // The loop is needed because RandomAccessFile.read may return fewer bytes than
                    // requested. It stops at end of file or once length bytes have been read.
                    while (true) {
                        int readLength = this.file.read(data, size, length - size);
                        if (readLength <= 0) {
                            break;
                        }
                        size += readLength;
                        if (length <= size) {
                            break;
                        }
                    }
                    // If the file shrank after length() was read, only the bytes actually read are
                    // returned.
                    if (size != data.length) {
                        if (size >= 0) {
                            byte[] tmp = new byte[size];
                            System.arraycopy(data, 0, tmp, 0, Math.min(data.length, size));
                            data = tmp;
                        } else {
                            throw new IllegalArgumentException("0 > " + size);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            if (this.file != null) {
                try {
                    this.file.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Chunk layout: one type byte, then the index as 2 bytes in mode 0 or 4 bytes in mode 1, then
     * the chunk bytes, compressed when compressType is 1. Example: mode 0, index 2 and an
     * uncompressed 8192-byte chunk give 1 + 2 + 8192 = 8195 bytes.
     */
    public final byte[] createUploadContent(int index) {
        byte[] result = null;
        try {
            int len = getBlockSize();
            // The file offset is the chunk index times the block size, so index 2 with 8192-byte
            // blocks reads from byte 16384.
            byte[] temp = readChunk(len * index, len);
            if (this.config.getCompressType() == 1) {
                ByteArrayInputStream in = new ByteArrayInputStream(temp);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ByteUtils.compress(in, out);
                temp = out.toByteArray();
                out.flush();
                out.close();
                in.close();
            }
            byte encodeType = (byte) (this.config != null ? this.config.getType() : 0);
            int tempLength = temp.length;
            byte[] offset = null;
            // A mode other than 0 or 1 leaves offset null, so the length read below throws and
            // ends in IllegalStateException.
            if (getMode() == 0) {
                offset = ByteUtils.toShortBytes(index);
            } else if (getMode() == 1) {
                offset = ByteUtils.toIntBytes(index);
            }
            int offsetLength = offset.length;
            result = new byte[(tempLength + 1 + offsetLength)];
            result[0] = encodeType;
            for (int i = 0; i < offsetLength; i++) {
                result[i + 1] = offset[i];
            }
            for (int i2 = 0; i2 < tempLength; i2++) {
                result[(i2 + 1) + offsetLength] = temp[i2];
            }
        } catch (Exception e) {
            // Every failure, including those from readChunk and a missing config, is logged and
            // then rethrown wrapped.
            Logger.log("createUploadContent  error:" + e.getMessage());
            throw new IllegalStateException(e);
        }
        return result;
    }
}
