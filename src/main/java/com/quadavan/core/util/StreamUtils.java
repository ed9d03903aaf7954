/*
 * Drains an input stream into memory and closes it, returning whatever was read; readString
 * decodes the same bytes as UTF-8.
 */
package com.quadavan.core.util;

import com.quadavan.core.log.CoreLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Reads the stream to its end and closes it. A read error ends the data early.
     */
    public static byte[] readBytes(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // The error is logged rather than thrown, so callers get the bytes read so far and
            // cannot tell that the data was cut short.
            CoreLogger.logException("readBytes", e);
        } finally {
            try {
                // A close failure is ignored, since the data is already in memory.
                in.close();
            } catch (IOException ignored) {
            }
        }
        return out.toByteArray();
    }

    public static String readString(InputStream in) {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }
}
