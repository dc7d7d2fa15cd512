/*
 * Compresses a byte array with GZIP in memory.
 */
package com.velmera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static byte[] gzip(byte[] data) throws IOException {
        // Null or empty input is returned as is, without a GZIP header.
        if (data == null || data.length == 0) {
            return data;
        }

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             GZIPOutputStream gos = new GZIPOutputStream(bos)) {
            gos.write(data);
            gos.finish(); // 确保写入压缩结束标志
            // The bytes are read before the streams close, so finish must already have written the
            // trailer.
            return bos.toByteArray();
        }
    }

}
