package com.calvimex.common.gson;

import java.lang.reflect.Type;

/**
 * Creates an instance of a specific type.
 */
public interface InstanceCreator<T> {
   /**
    * Called when an object of the given type must be created.
    */
   public T createInstance(Type type);
}
