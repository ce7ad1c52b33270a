package com.calvimex.common.gson.stream;

/**
 * Types of JSON tokens the JsonReader class handles
 */
public enum JsonToken
{
    /** A comma separated list of values, opened by '[' and closed by ']'. */
    BEGIN_ARRAY,

    /** Indicates the closing of a comma sepearted list, opened by '[' and closed by ']'. */
    END_ARRAY,

    /** A comma separated list of name/value pairs. Names and values are separated by ':'. */
    BEGIN_OBJECT,

    /** Indicates the closing of a comma separated list of name/value pairs,
     * opened with '{' and closed with '}'.  */
    END_OBJECT,

    /** Indicates a name/value pair is about to be read.*/
    NAME,

    /** JSON string value. Unlike name/value pairs, strings are not separated by any structural tokens. */
    STRING,

    /** JSON numeric value represented as a string formatted in accordance with JSON specification. */
    NUMBER,

    /** JSON boolean value represented as a string formatted in accordance with JSON specification. */
    BOOLEAN,

    /** JSON null object. Indicates that no object/value is represented. */
    NULL,

    /** Indicates the end of the document. */
    END_DOCUMENT
}
