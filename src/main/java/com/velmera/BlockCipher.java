package com.velmera;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts one 16-byte AES block of a module file (see DecryptingInputStream).
 */
public class BlockCipher {

    private static final int BLOCK_SIZE = 16;
    private Cipher cipher;

    /**
     * Uses the first bits / 8 bytes of key.
     */
    public void setKey(byte[] key, int bits) {
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, bits / 8), "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES key rejected", e);
        }
    }

    public void processBlock(byte[] in, byte[] out) {
        try {
            cipher.doFinal(in, 0, BLOCK_SIZE, out, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES block failed", e);
        }
    }
}
