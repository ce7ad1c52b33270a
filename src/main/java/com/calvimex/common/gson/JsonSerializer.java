package com.calvimex.common.gson;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Interface representing a custom serializer for Json. You should write a custom serializer, if you
 * are not happy the default serialization done by Gson.
 *
 */
public interface JsonSerializer<T> {
   /**
    * Returns the JSON tree for src; typeOfSrc is its actual type.
    */
   public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
