package com.pritenor.cnc;

import java.util.Random;

/**
 * Small helpers for the payment gateway's parameters.
 */
public class ServiceUtility {

    private static final Random random = new Random();

    /** The object itself, or "" for null, so that toString() can always be called on it. */
    public static Object chkNull(Object value) {
        return value == null ? "" : value;
    }

    /** A random number from min to max, both included. */
    public static int randInt(int min, int max) {
        return random.nextInt((max - min) + 1) + min;
    }
}
