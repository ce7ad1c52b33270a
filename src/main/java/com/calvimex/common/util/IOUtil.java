/*
 * Two file and stream helpers. closeStream closes any Closeable, ignores null and logs instead of
 * rethrowing IOException. readLine opens a file read-only and returns only its first line, closing
 * the file through closeStream in a finally block.
 */
package com.calvimex.common.util;

import com.calvimex.common.logging.Log;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class IOUtil {

    public static final String TAG = IOUtil.class.getSimpleName();

    private IOUtil() {}

    // /////////////////////////////////////////////////////////////////////////
    //
    // Generalized IO type methods ...
    //
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Convenience method for closing an {@link java.io.Closeable} instance.
     *
     * @param stream    Stream that needs to be closed (closeable).
     */
    public static final void closeStream(final Closeable stream) {
        // Accepting null lets finally blocks call this even when opening failed; readLine relies
        // on this when the RandomAccessFile constructor throws.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.error(TAG, "Failed to close stream", e);
            }
        }
    }

    public static final String readLine(final String filePath) throws FileNotFoundException, IOException
    {
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile(filePath, "r");
            // Returns null for an empty file. RandomAccessFile.readLine maps each byte to one
            // char, so multi-byte text is not decoded.
            return reader.readLine();
        } finally {
            closeStream(reader);
        }
    }
}
