package cn.bmob.v3.util.codec;

import com.bmob.util.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.zip.GZIPOutputStream;

/**
 * 字节工具：大端序的数字与字节互转、字符串解码、gzip压缩、随机密钥
 * @ClassName: ByteUtils
 */
public final class ByteUtils {

	private static final SecureRandom random = new SecureRandom();

	/**
	 * 2或4字节（大端序，无符号）转int
	 */
	public static int bytesToInt(byte[] bytes) {
		int value = 0;
		for (byte b : bytes) {
			value = (value << 8) | (b & 0xff);
		}
		return value;
	}

	public static short bytesToShort(byte[] bytes) {
		return (short) bytesToInt(bytes);
	}

	public static String bytesToString(byte[] bytes) {
		return new String(bytes, Constants.CHARSET);
	}

	public static byte[] toShortBytes(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static byte[] toIntBytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/**
	 * 16字节的随机AES密钥
	 */
	public static byte[] randomKey() {
		byte[] key = new byte[16];
		random.nextBytes(key);
		return key;
	}

	/**
	 * 把输入流gzip压缩到输出流
	 */
	public static void compress(InputStream in, OutputStream out) throws IOException {
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			gzip.write(buffer, 0, count);
		}
		gzip.finish();
	}
}
