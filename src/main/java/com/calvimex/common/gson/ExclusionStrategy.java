package com.calvimex.common.gson;

import com.google.gson.FieldAttributes;

/**
 * A mechanism to specify some pre-processing rules to the {@code Gson} framework.
 */
public interface ExclusionStrategy {

   /**
    * Returns {@code true} if the field should be ignored; otherwise {@code false} to have the field
    * included in serialiazaton or deserialization.
    *
    * @param f the field to skip
    * @return {@code true} if the field should be ignored; otherwise {@code false}
    */
   public boolean shouldSkipField (FieldAttributes f);

   /**
    * Returns {@code true} if the class should be ignored; otherwise {@code false} to have the class
    * included in serialiazaton or deserialization.
    *
    * @param c the class to skip
    * @return {@code true} if the class should be ignored; otherwise {@code false}
    */
   public boolean shouldSkipClass (Class<?> c);
}
