/*
 * Wraps one immutable message string; since the constructor is private, each getInstance call
 * returns a new wrapper.
 */
package com.xd.powersave.optimization.model;

public class KSDMessageWrap {

    public final String message;

    public static KSDMessageWrap getInstance(String message) {
        return new KSDMessageWrap(message);
    }

    private KSDMessageWrap(String message) {
        this.message = message;
    }
}
