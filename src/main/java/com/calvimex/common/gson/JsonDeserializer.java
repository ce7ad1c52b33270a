package com.calvimex.common.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Interface representing a custom deserializer for Json. You should write a custom
 * deserializer, if you are not happy with the default deserialization done by Gson.
 *
 * @param <T> - the type of the Gson object that is being deserialized
 */
public interface JsonDeserializer<T> {

   /**
    * Gson invokes this call-back method during deserialization when it encounters a field of the
    * specified type.
    *
    * @param json The Json data being deserialized
    * @param typeOfT The type of the Object to deserialize to
    * @return a deserialized object of the specified type typeOfT which is a subclass of {@code T}
    * @throws JsonParseException if any problem occurs during parsing
    */
   public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
