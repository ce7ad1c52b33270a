package com.calvimex.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Simple set of static methods to provide some convenience in the use of the GZip functionality.
 *
 */
public class GZipUtil {

    private GZipUtil() { }

    /**
     * Will return a compressed version of the data.
     *
     * @param  source Source data in uncompressed form.
     * @return A compressed array of bytes.
     * @throws IOException In the case of issues compressing data.
     */
    public static byte[] deflate(final byte[] source) throws IOException {
        // Null is treated as empty. Even empty input yields a complete gzip header and trailer,
        // never a zero-length array.
        final int sourceLength = (source == null ? 0 : source.length);
        final byte[] compressedBytes;
        final ByteArrayOutputStream outStream = new ByteArrayOutputStream(sourceLength);
        try {
            GZIPOutputStream zipOutStream = null;
            try {
                zipOutStream = new GZIPOutputStream(outStream);
                if (sourceLength > 0) {
                    zipOutStream.write(source);
                }
            } finally {
                // The gzip stream must be closed before toByteArray, because closing writes the
                // trailer. Reading earlier would return truncated data.
                IOUtil.closeStream(zipOutStream);
            }
            compressedBytes = outStream.toByteArray();
        } finally {
            IOUtil.closeStream(outStream);
        }
        return compressedBytes;
    }

    private static final int DEFAULT_BUFFER_SIZE = 512;

    public static byte[] inflate(final byte[] source) throws IOException {
        final int sourceLength = (source == null ? 0 : source.length);
        // The input length is only the starting capacity; the buffer grows as inflated data is
        // appended.
        final ByteArrayBuffer outBuffer = new ByteArrayBuffer(sourceLength);
        // Null or empty input returns an empty array without parsing. Non-gzip input throws
        // IOException from the GZIPInputStream constructor.
        if (sourceLength > 0) {
            GZIPInputStream zipInputStream = null;
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(source);
            try {
                zipInputStream = new GZIPInputStream(inputStream, DEFAULT_BUFFER_SIZE);
                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                int dataLength = 0;
                // Reads in 512-byte chunks until end of stream. read may return fewer bytes, so
                // only dataLength bytes are appended.
                while ((dataLength = zipInputStream.read(buffer)) != -1) {
                    outBuffer.append(buffer, 0, dataLength);
                }
            } finally {
                IOUtil.closeStream(zipInputStream);
                IOUtil.closeStream(inputStream);
            }
        }
        return outBuffer.toByteArray();
    }
}
