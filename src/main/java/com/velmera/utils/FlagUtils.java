/*
 * Builds 16-character ids from the clock and random letters, and jittered timestamps from the
 * clock and java.util.Random.
 */
package com.velmera.utils;

import java.util.Random;

public class FlagUtils {
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";

    // 生成混合标识符：时间戳 + 随机字母
    public static String generateHybridUUID() {
        // 获取当前时间戳（毫秒级）
        long timestamp = System.currentTimeMillis();

        // 生成随机字母部分
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            char randomChar = LETTERS.charAt(random.nextInt(LETTERS.length()));
            sb.append(randomChar);
        }

        // 时间戳转换为36进制，并格式化为固定长度
        String timeStr = Long.toString(timestamp % 100000000, 36);
        // The millisecond clock modulo 100000000 fits in at most six base-36 digits; it is
        // left-justified and padded with '0' on the right to eight characters, so 35 becomes
        // "z0000000", and the eight random lowercase letters follow.
        return String.format("%-8s", timeStr).replace(' ', '0') + sb.toString();
    }
    private static final Random random = new Random();
    public static long getBidingTime(){
        // Adds between 0 and 1000 ms inclusive to the current time.
        return System.currentTimeMillis()+random.nextInt(1001);
    }
}
