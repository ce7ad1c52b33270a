package com.calvimex.common.gson.internal;

/**
 * Constructor for objects of type T.
 *
 */
public interface ObjectConstructor<T>
{
    /**
     * Produces an instance of T with no arguments, so any setup must live inside the
     * implementation.
     */
    T construct();
}
