/*
 * String helpers: null-to-empty conversion, reading a whole InputStream as UTF-8 text, and a
 * null-or-whitespace test.
 */
package com.pritatix.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

    public static String getString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /** Reads the whole stream as UTF-8 text. */
    public static String is2Str(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies in 4096-byte chunks until read returns -1; the stream is not closed here, so the
        // caller still owns it.
        while ((n = is.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
