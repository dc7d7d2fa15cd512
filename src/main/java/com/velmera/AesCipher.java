/*
 * Encrypts and decrypts strings with AES for stored log events and returns the ciphertext as
 * Base64 text. Both directions derive the same key from the fixed key string and use one
 * transformation read from configuration, so text encrypted here can be decrypted only with that
 * pairing. A new Cipher is created on every call, so callers share no cipher state.
 */
package com.velmera;

import com.velmera.core.VelmeraConfig;
import com.velmera.utils.Base64Utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * The transformation is decoded once, when the class loads, and reused by both methods.
     */
    private static final String cipherTransformation = Base64Utils.decodeStr(VelmeraConfig.cipherTransform);
    private static final String key = "AES_KEY_PLACEHOLDER";

    /**
     * The platform default charset turns input into bytes, and decrypt uses the same default to
     * rebuild the text.
     */
    public static String encrypt(String input)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, createKey());
        byte[] cipherText = cipher.doFinal(input.getBytes());
        return Base64Utils.encode(cipherText);
    }

    /**
     * Reverses encrypt: Base64-decode, decrypt, then build a string. A wrong key or damaged text
     * makes doFinal throw.
     */
    public static String decrypt(String cipherText)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.DECRYPT_MODE, createKey());
        byte[] textBytes = Base64Utils.decode(cipherText);
        byte[] plainText = cipher.doFinal(textBytes);
        return new String(plainText);
    }

    // AES key: first 16 bytes of the SHA-256 digest of the key string
    private static SecretKeySpec createKey() {
        try {
            // Hashing the key string always yields 32 bytes, whatever its length, so the
            // truncation below is well defined.
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
            byte[] keyBytes = sha.digest(bytes);
            keyBytes = Arrays.copyOf(keyBytes, 16);
            return new SecretKeySpec(keyBytes, "AES");
        } catch (Exception e) {
            return null;
        }
    }
}
