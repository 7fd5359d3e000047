/*
 * Contract for symmetric byte-array ciphers that take the raw key with every call, implemented by
 * the AES and DES classes.
 */
package com.bmob.btp.crypto;

public interface SymmetricCipher {

    byte[] encrypt(byte[] data, byte[] key);

    byte[] decrypt(byte[] data, byte[] key);
}
