/*
 * Checked exception that carries only a message; because it extends Throwable directly, catch
 * blocks for Exception do not catch it.
 */
package com.velmera;

public class AdException extends Throwable {

    public AdException(String message) {
        super(message);
    }

}
