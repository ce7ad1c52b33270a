package com.calvimex.common.util;

import com.google.gson.JsonObject;

import java.util.Arrays;

public class Compare {

    private Compare() { }

//////////////////////////////////////////////////////////////////////////////////////////////////////
//
// Equality methods ...
//
//////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Simple utility method to perform null-safe comparisons of two objects.
     *
     * @param lhs Left-hand-side of the equality comparison.
     * @param rhs Right-hand-side of the equality comparison.
     * @return    {@code true} If these two objects are to be considered equal, else {@code false}.
     */
    public static boolean isEqual(final Object lhs, final Object rhs) {
        final boolean result;
        // Two nulls are handled here, so the branches below never see both sides null.
        if (lhs == rhs) {
            // If references (this is a little bit of an optimization for the normal case we expect) are equal ...
            result = true;
        } else if (lhs instanceof Object[] && rhs instanceof Object[]) {
            // Special case for Object[] objects ...
            result = Arrays.equals((Object[])lhs, (Object[])rhs);
        } else {
            // Else simple equality check for contents (null-safe) ...
            result = lhs != null && lhs.equals(rhs) || rhs != null && rhs.equals(lhs);
        }
        return result;
    }

    /**
     * This is a variation on the simple string comparison that does NOT include a trim operation. This is intended to
     * be a difference between semantic null string values (i.e. "", but not null) and an actual empty string (i.e.
     * one that might contain white space, but is not-null)
     *
     * @param value   String to be tested.
     * @return        True if string is null or zero-length, else false.
     */
    public static boolean isEmpty(final String value) {
        return value == null || value.length() == 0;
    }

    /**
     * A simple utility for testing null-safe string values. White space is trimmed before the length is tested.
     *
     * @param value   String to be tested.
     * @return        True if string is null or zero-length after trimming, else false.
     */
    public static boolean isEmptyAfterTrimming(final String value) {
        return value == null || value.trim().length() == 0;
    }

    private static JsonObject EMPTY_JSON = new JsonObject();

    /**
     * Utility method that tests whether a JSON object is either null or equal to an empty JSON object.
     *
     * @param  source   The JSON object that is to be tested.
     * @return          {@code true} if the value is empty (i.e. is null, or equal to an empty object).
     */
    public static boolean isEmpty(final JsonObject source) {
        // A null source counts as empty. So does any object equal to a freshly constructed
        // JsonObject.
        return source == null || EMPTY_JSON.equals(source);
    }

}
