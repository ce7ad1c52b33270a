package com.calvimex.common.gson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation can be applied to Json property fields to specify a custom name that 
 * is required to be specified in the Json file.
 *
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface SerializedName
{
    // The JSON property name for this field; runtime retention lets it be read by reflection on
    // the field.
    String value();
}
