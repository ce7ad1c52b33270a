package com.calvimex.common.util;

public class Random extends java.util.Random {
    private static final long serialVersionUID = -8035891720998008701L;
    public Random() {
        super();
    }
    public boolean nextBoolean(float probability) {
        boolean result;
        if (probability <= 0F) {
            result = false;
        } else if (probability >= 1F) {
            result = true;
        } else {
            result = nextFloat() <= probability;
        }
        return result;
    }
    /**
     * Both bounds are inclusive: nextInt(1, 6) is nextInt(6) + 1. This needs lower <= upper with
     * the span fitting an int.
     */
    public int nextInt(int lower, int upper) {
        // result random number in [lower, upper], because nextInt(n) returns a number in [0, n)
        return nextInt((upper - lower) + 1) + lower;
    }
}
