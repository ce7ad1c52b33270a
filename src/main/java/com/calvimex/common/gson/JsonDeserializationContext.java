package com.calvimex.common.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Context for deserialization that is passed to a custom deserializer during invocation of its
 * {@link JsonDeserializer#deserialize(JsonElement, Type, JsonDeserializationContext)}
 * method.
 */
public interface JsonDeserializationContext {
  /**
   * Default deserialization of json into typeOfT. Throws JsonParseException on failure.
   */
  public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;  
}
