package com.calvimex.common.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * JSON serializer for {@link Date} objects, formatted in UTC.
 */
public class UtcDateSerializer implements JsonSerializer<Date> {

    /**
     * The literal Z is only correct because every formatter given to this class is switched to
     * UTC.
     */
    public static String RFC_3339_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static String DEFAULT_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    // SimpleDateFormat is not thread-safe, so serialize() is synchronized.
    private final SimpleDateFormat formatter;

    /**
     * Parameterized constructor.
     *
     * @param sdf the SimpleDateFormat that will be used for serialization.
     */
    public UtcDateSerializer(SimpleDateFormat sdf) {
        if (sdf == null) {
            throw new NullPointerException("Formatter is null");
        }
        this.formatter = sdf;
        // This changes the caller's formatter in place, so it stays UTC for any other use.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Default constructor.
     */
    public UtcDateSerializer() {
        this(new SimpleDateFormat(DEFAULT_TIMESTAMP_FORMAT, Locale.US));
    }

    @Override
    public synchronized JsonElement serialize(Date src, Type typeOfSrc,
        JsonSerializationContext context) {
        String dateFormatAsString;
        // A null date gives the JSON string "null", not a JSON null.
        if (src == null) {
            dateFormatAsString = "null";
        } else {
            dateFormatAsString = formatter.format(new Date(src.getTime()));
        }
        return new JsonPrimitive(dateFormatAsString);
    }
}
