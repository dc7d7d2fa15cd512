/*
 * Three named priority levels, declared in MAX, MIN, NORM order.
 */
package com.velmera;

public enum ThreadPriority {
    MAX_PRIORITY,
    MIN_PRIORITY,
    NORM_PRIORITY
}
