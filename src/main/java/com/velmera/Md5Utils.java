/*
 * Computes the MD5 of a file as lowercase hex, either through a memory-mapped buffer or by
 * streaming it in 1 KB chunks.
 */
package com.velmera;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {


    
    @Deprecated
    public static String fileMd5Mapped(File file) throws IOException, NoSuchAlgorithmException {
        // A null file gives an empty string rather than an exception.
        if(file == null){
            return "";
        }

        try (FileInputStream fis = new FileInputStream(file)) {
            MappedByteBuffer buffer = fis.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buffer);

            // Signum 1 keeps the digest positive, so the hex text has no minus sign; leading
            // zeros are kept, so it always has 32 characters.
            BigInteger bigInt = new BigInteger(1, md.digest());
            return String.format("%032x", bigInt);
        }
    }

    public static String fileMd5(File file) throws IOException, NoSuchAlgorithmException {
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] data = new byte[1024];
            int len;
            MessageDigest md = MessageDigest.getInstance("MD5");

            // read returns -1 only at end of file; only the len bytes actually read are hashed, so
            // a short last chunk adds no stale bytes.
            while ((len = fis.read(data, 0, 1024)) != -1) {
                md.update(data, 0, len);
            }

            return bytesToHex(md.digest());
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        if (bytes != null && bytes.length > 0) {
            for (byte aByte : bytes) {
                // Masking with 0xff turns a negative byte such as -1 into 255, giving ff; a
                // one-digit result such as a is padded to 0a.
                String s = Integer.toHexString(aByte & 0xff);
                if (s.length() < 2) {
                    sb.append(0);
                }
                sb.append(s);
            }
            return sb.toString();
        }

        // Null or empty input returns null, not an empty string.
        return null;
    }
}
