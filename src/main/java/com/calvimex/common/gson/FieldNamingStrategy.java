package com.calvimex.common.gson;

import java.lang.reflect.Field;

/**
 * Defines a naming strategy to apply to all field names during the serialization and deserialization
 * phases.
 */
public interface FieldNamingStrategy {
   /**
    * Returns the name used in JSON for the given Java field.
    */
   public String translateName(Field f);
}
