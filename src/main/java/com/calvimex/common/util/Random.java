package com.calvimex.common.util;

public class Random extends java.util.Random {
    private static final long serialVersionUID = -8035891720998008701L;
    public Random() {
        super();
    }
    public boolean nextBoolean(float prob) {
        boolean gen;
        if (prob <= 0F) {
            gen = false;
        } else if (prob >= 1F) {
            gen = true;
        } else {
            gen = nextFloat() <= prob;
        }
        return gen;
    }
    /**
     * Both bounds are inclusive: nextInt(1, 6) is nextInt(6) + 1. This needs lower <= upper with
     * the span fitting an int.
     */
    public int nextInt(int lower, int upper) {
        // gen random number in [lower, upper], because nextInt(n) returns a number in [0, n)
        return nextInt((upper - lower) + 1) + lower;
    }
}
