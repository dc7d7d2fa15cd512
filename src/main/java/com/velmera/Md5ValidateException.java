/*
 * Checked exception with a fixed message for a failed MD5 check.
 */
package com.velmera;

/**
 * md5 校验异常
 */
public class Md5ValidateException extends Exception {

    public Md5ValidateException() {
        super("MD5 validate fail");
    }
}
