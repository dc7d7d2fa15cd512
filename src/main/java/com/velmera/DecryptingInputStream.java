/*
 * Input stream that reads its whole source into memory in the constructor and decrypts it in
 * 16-byte blocks with BlockCipher. It trims the result to a length stored in the last block and
 * serves bytes from that buffer. Construction blocks until the source ends and can throw
 * IOException, while reads never touch the source.
 */
package com.velmera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class DecryptingInputStream extends InputStream {
    private final InputStream source;
    private final byte[] key;
    private byte[] decrypted = new byte[0];
    private int readPos = 0;
    private int decryptedLength = 0;

    public DecryptingInputStream(InputStream source, byte[] key) throws IOException {
        this.source = source;
        this.key = key;
        decryptAll();
    }

    private void decryptAll() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] temp = new byte[1024];
        int bytesRead;
        while ((bytesRead = source.read(temp)) != -1) {
            buffer.write(temp, 0, bytesRead);
        }
        decrypted = decryptBlocks(buffer.toByteArray());
        decryptedLength = decrypted.length;
    }

    private byte[] decryptBlocks(byte[] cipherText) {
        int blockSize = 16;
        // Trailing bytes past the last full 16-byte block are dropped; input shorter than 16 bytes
        // gives zero blocks, and the blocks[numBlocks - 1] lookup below then throws.
        int numBlocks = cipherText.length / blockSize;
        byte[][] blocks = new byte[numBlocks][];
        int totalLength = 0;

        for (int i = 0; i < numBlocks; i++) {
            byte[] block = new byte[blockSize];
            System.arraycopy(cipherText, i * blockSize, block, 0, blockSize);
            byte[] decryptedBlock = decryptBlock(block);

            // 特殊处理最后一个块的长度字节
            if (i == numBlocks - 1) {
                for (int j = 0; j < decryptedBlock.length; j++) {
                    decryptedBlock[j] = (byte) (decryptedBlock[j] - 0x30);
                }
            }

            blocks[i] = decryptedBlock;
            totalLength += decryptedBlock.length;
        }

        // 提取真实长度：最后一个块的每个字节按十进制数值拼接
        StringBuilder lengthDigits = new StringBuilder();
        // Each adjusted byte is appended as its signed decimal value: fourteen zeros followed by 4
        // and 0 give "0000000000000040", so trueLength is 40; a value above totalLength pads with
        // zero bytes.
        for (byte digit : blocks[numBlocks - 1]) {
            lengthDigits.append(String.valueOf(digit));
        }
        int trueLength = Integer.parseInt(lengthDigits.toString());

        // 合并有效部分
        byte[] result = new byte[totalLength];
        for (int i = 0; i < numBlocks; i++) {
            System.arraycopy(blocks[i], 0, result, i * blockSize, blocks[i].length);
        }

        return Arrays.copyOf(result, trueLength);
    }

    private byte[] decryptBlock(byte[] block) {
        // 使用 256 位密钥处理单个块
        BlockCipher blockCipher = new BlockCipher();
        blockCipher.setKey(key, 256);
        byte[] decrypted = new byte[16];
        blockCipher.processBlock(block, decrypted);
        return decrypted;
    }

    @Override
    public int read() {
        // Masking with 0xFF yields 0 to 255, so a data byte of -1 is not mistaken for end of
        // stream; bulk reads fall back to this single-byte method.
        return readPos < decryptedLength ? decrypted[readPos++] & 0xFF : -1;
    }

    @Override
    public void close() throws IOException {
        if (source != null) source.close();
    }
}
