/*
 * Encrypts and decrypts byte arrays with DES in ECB mode with PKCS5 padding, mirroring the AES
 * class. A fresh Cipher is made per call and the raw bytes become the DES key. Errors are printed
 * and turn into a null return, so callers must check for null rather than catch exceptions.
 */
package com.bmob.btp.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher implements SymmetricCipher {

    @Override
    public final byte[] encrypt(byte[] source, byte[] keyBytes) {
        byte[] encryptedData = null;
        Key key = makeKey(keyBytes);
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedData = cipher.doFinal(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    @Override
    public final byte[] decrypt(byte[] source, byte[] keyBytes) {
        byte[] decryptedData = null;
        Key key = makeKey(keyBytes);
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            decryptedData = cipher.doFinal(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedData;
    }

    /**
     * DES uses the first 8 key bytes, and a shorter array makes Cipher.init throw, which the
     * callers turn into null.
     */
    private static Key makeKey(byte[] bytes) {
        return new SecretKeySpec(bytes, "DES");
    }
}
