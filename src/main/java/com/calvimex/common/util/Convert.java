package com.calvimex.common.util;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Convert {

    private Convert() { }

//////////////////////////////////////////////////////////////////////////////////////////////////////
//
//   Most basic of conversions - hash codes, strings
//
//////////////////////////////////////////////////////////////////////////////////////////////////////

    public static int toHashCode(final Object value) {
        return value == null ? 0 : value.hashCode();
    }

    /**
     * The default is used only for null input.
     */
    public static String toString(final Object value, final String defaultValue) {
        String result = defaultValue;
        if (value != null) {
            if (value instanceof String) {
                result = (String) value;
            } else if (value instanceof Object[]) {
                // Object arrays print their contents, for example "[a, b]", instead of an identity
                // string.
                result = Arrays.toString((Object[]) value);
            } else {
                try {
                    result = String.valueOf(value);
                } catch (Exception e) {
                    // If the value's own toString throws, its exception message is returned
                    // instead. That message may be null.
                    result = e.getMessage();
                }
            }
        }
        return result;
    }

    public static String toString(final Object value) {
        return toString(value, "");
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////
//
//   Numbers, booleans
//
//////////////////////////////////////////////////////////////////////////////////////////////////////

    public static int toInt(final Object source, final int defaultValue) {
        int result = defaultValue;
        if (source != null) {
            if (source instanceof Number) {
                // Numbers are narrowed, not rounded. 3.9 gives 3, and a long beyond the int range
                // wraps.
                result = ((Number) source).intValue();
            } else {
                try {
                    // Integer.valueOf rejects "3.9", " 12" and "" with NumberFormatException, so
                    // those keep the default.
                    result = Integer.valueOf(toString(source));
                } catch (NumberFormatException e) {
                    /* Do nothing - we just leave this be */
                    ;
                }
            }
        }
        return result;
    }

    public static Integer toInteger(final Object source, final Integer defaultValue) {
        Integer result = defaultValue;
        if (source != null) {
            // An existing Integer is returned as the same instance, not re-boxed.
            if (source instanceof Integer) {
                result = (Integer) source;
            } else if (source instanceof Number) {
                result = ((Number) source).intValue();
            } else {
                try {
                    result = Integer.valueOf(toString(source));
                } catch (NumberFormatException e) {
                    /* Do nothing - we just leave this be */
                    ;
                }
            }
        }
        return result;
    }

    public static Integer toInteger(final Object source) {
        return toInteger(source, null);
    }

    /**
     * Special case to handle transcribing string-based hex values to int value.
     *
     * @param source        The source string that needs to be converted.
     * @param defaultValue  The value to be used if the conversion fails.
     * @return              The converted value, or the value of the [defaultValue].
     */
    public static Integer toIntegerFromHex(final String source, final Integer defaultValue) {
        Integer result = defaultValue;
        if (source != null) {
            try {
                // No "0x" prefix is accepted. "ff" gives 255, while "0xff" and "ffffffff" (above
                // Integer.MAX_VALUE) keep the default. A leading '-' is allowed.
                result = Integer.parseInt(source, 16);
            } catch (NumberFormatException e) {
                /* Do nothing - we just leave this be */
                ;
            }
        }
        return result;
    }

    public static Integer toIntegerFromHex(final String source) {
        return toIntegerFromHex(source, null);
    }

    public static int toInt(final Object source) {
        return toInt(source, 0);
    }

    public static int toInt(final boolean source) {
        return source ? 1 : 0;
    }

    public static long toLong(final Object source, final long defaultValue) {
        long result = defaultValue;
        if (source != null) {
            if (source instanceof Number) {
                result = ((Number) source).longValue();
            } else {
                try {
                    result = Long.valueOf(toString(source));
                } catch (NumberFormatException e) {
                    /* Do nothing - we just leave this be */
                    ;
                }
            }
        }
        return result;
    }

    public static long toLong(final Object source) {
        return toLong(source, 0L);
    }

    public static boolean toBoolean(final Object source, final boolean defaultValue) {
        boolean result = defaultValue;
        if (source != null) {
            if (source instanceof Boolean) {
                result = (Boolean) source;
            } else if (source instanceof Number) {
                final Number generic = (Number) source;
                // Any nonzero number is true, including 0.5 and NaN.
                result = generic.doubleValue() != 0;
            } else {
                // Only "true", in any case, gives true. Every other string, such as "1" or "yes",
                // gives false and ignores defaultValue.
                result = Boolean.valueOf(toString(source));
            }
        }
        return result;
    }

    public static boolean toBoolean(final Object source) {
        return toBoolean(source, false);
    }

    public static float toFloat(final Object source, final float defaultValue) {
        float result = defaultValue;
        if (source != null) {
            if (source instanceof Number) {
                result = ((Number) source).floatValue();
            } else {
                try {
                    // Float.valueOf also accepts forms like "1e3" (giving 1000), "NaN" and
                    // "Infinity".
                    result = Float.valueOf(toString(source));
                } catch (NumberFormatException e) {
                    /* Do nothing - we just leave this be */
                    ;
                }
            }
        }
        return result;
    }

    public static float toFloat(final Object source) {
        return toFloat(source, 0f);
    }

    public static double toDouble(final Object source, final double defaultValue) {
        double result = defaultValue;
        if (source != null) {
            if (source instanceof Number) {
                result = ((Number) source).doubleValue();
            } else {
                try {
                    result = Double.valueOf(toString(source));
                } catch (NumberFormatException e) {
                    /* Do nothing - we just leave this be */
                    ;
                }
            }
        }
        return result;
    }

    public static double toDouble(final Object source) {
        return toDouble(source, 0.0);
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////
//
//   GSON-based methods ...
//
//////////////////////////////////////////////////////////////////////////////////////////////////////

    private static class LazyGson {
        /**
         * One Gson instance is shared by every JSON conversion here, built on first use.
         */
        public static final Gson INSTANCE = new Gson();
    }

    public static String toJsonString(final Object source) {
        return Convert.LazyGson.INSTANCE.toJson(source);
    }

    public static <T> T toObject(final String json, final Class<T> type) {
        return Convert.LazyGson.INSTANCE.fromJson(json, type);
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////
//
//   Math-oriented conversions.
//
//////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Will return the value as an integer after rounding using the standard method (i.e. adding one half
     * and then truncating). This will not be accurate for the extreme end of the scale.
     *
     * @param value   The value that is to be rounded.
     * @return        The rounded value as an int.
     */
    public static int ceil(final double value) {
        // This rounds half up, not a true ceiling. 2.4 gives 2 and 2.5 gives 3. Negative sums
        // truncate toward zero, so -2.7 gives -2. Results beyond the int range clamp to
        // Integer.MAX_VALUE or MIN_VALUE.
        return (int) (value + 0.5);
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////
//
//   Convenience methods
//
//////////////////////////////////////////////////////////////////////////////////////////////////////

    public static byte[] toCompressedBytes(final String source) throws IOException {
        // A null string is compressed as empty input, so the result is still a gzip stream.
        return GZipUtil.deflate(source == null ? null : source.getBytes("UTF-8"));
    }

    public static String toUncompressedString(final byte[] source) throws IOException {
        // Null or empty input inflates to an empty string.
        final byte[] uncompressedBytes = GZipUtil.inflate(source);
        return new String(uncompressedBytes, "UTF-8");
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////
//
//   Date conversions.
//
//////////////////////////////////////////////////////////////////////////////////////////////////////

    private static String UTC_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static class LazyParser {
        /**
         * The trailing Z in the pattern is literal text, not a zone field, so the parser is set to
         * UTC. It is shared, so each use holds its monitor.
         */
        public static final SimpleDateFormat INSTANCE = new SimpleDateFormat(UTC_TIMESTAMP_FORMAT, Locale.US);

        static {
            INSTANCE.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

    }

    public static Date toDate(final String template, final Object source, final Date defaultValue) {
        Date result = defaultValue;
        // A Date passes through unchanged, whatever the template.
        if (source instanceof Date) {
            result = (Date)source;
        } else {
            try {
                final SimpleDateFormat parser;
                // Only the exact UTC template reuses the shared parser. Any other template builds
                // a new one per call.
                if (Compare.isEqual(template, UTC_TIMESTAMP_FORMAT)) {
                    parser = LazyParser.INSTANCE;
                } else {
                    parser = new SimpleDateFormat(template, Locale.US);
                }
                // Null source becomes "" and fails to parse. A bad or null template also throws.
                // Both cases return defaultValue. parse ignores any text after the part that
                // matched.
                synchronized (parser) {
                    result = parser.parse(toString(source));
                }
            } catch (Exception e) {
                /* Do nothing - we just leave this be */
                ;
            }
        }
        return result;
    }

    public static Date toDate(final String template, final Object source) {
        return toDate(template, source, null);
    }

    public static Date toDateFromUtcTimestamp(final Object source, final Date defaultValue) {
        Date result = defaultValue;
        if (source instanceof Date) {
            result = (Date)source;
        } else {
            try {
                synchronized (LazyParser.INSTANCE) {
                    result = LazyParser.INSTANCE.parse(toString(source));
                }
            } catch (Exception e) {
                /* Do nothing - we just leave this be */
                ;
            }
        }
        return result;
    }

    public static Date toDateFromUtcTimestamp(final Object source) {
        return toDateFromUtcTimestamp(source, null);
    }

    /**
     * Will scan the string and interpret it as a hexadecimal value, returning the interpreted value. In the case
     * of an error, will instead return the default value.
     *
     * @param source        The string that contains the hexadecimal value.
     * @param defaultValue  The default value that will be applied in the event of an exception/failure.
     * @return              The long interpretation of this value.
     */
    public static long toLongFromHex(final String source, final long defaultValue) {
        long result = defaultValue;
        if (source != null) {
            try {
                // "ff" gives 255. A "0x" prefix or a value above Long.MAX_VALUE keeps the default.
                result = Long.parseLong(source, 16);
            } catch (NumberFormatException e) {
                /* Do nothing - we just leave this be */
                ;
            }
        }
        return result;
    }

    public static long toLongFromHex(final String source) {
        return toLongFromHex(source, 0L);
    }

}
