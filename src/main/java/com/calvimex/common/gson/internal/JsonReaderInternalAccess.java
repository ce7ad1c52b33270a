package com.calvimex.common.gson.internal;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * This class defines the API that the Gson library uses internally to transfer state between
 * the reader and the object model logic.
 *
 */
public abstract class JsonReaderInternalAccess
{
    /**
     * Not assigned in this class; it stays null until some code sets it, so use it only after
     * that.
     */
    public static JsonReaderInternalAccess INSTANCE;

    public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
