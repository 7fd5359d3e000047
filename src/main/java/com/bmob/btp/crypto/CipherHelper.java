/*
 * Sends encryption and decryption to one shared AES or DES cipher instance chosen by CipherType.
 * Any type other than AES, including null, falls through to DES, and results are null whenever the
 * chosen cipher fails.
 */
package com.bmob.btp.crypto;

import com.bmob.btp.constant.CipherType;

public final class CipherHelper {
    private static final SymmetricCipher aesCipher = new AesCipher();
    private static final SymmetricCipher desCipher = new DesCipher();

    public static final byte[] encrypt(byte[] source, byte[] key, CipherType cipherType) {
        return cipherType == CipherType.AES ? aesCipher.encrypt(source, key) : desCipher.encrypt(source, key);
    }

    public static final byte[] decrypt(byte[] source, byte[] key, CipherType cipherType) {
        return cipherType == CipherType.AES ? aesCipher.decrypt(source, key) : desCipher.decrypt(source, key);
    }
}
