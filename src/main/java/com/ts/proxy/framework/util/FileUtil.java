/*
 * Reads an asset file, or any stream, fully into memory; readBytes is shared with
 * FileUtilEx.getFileData.
 */
package com.ts.proxy.framework.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * The text (UTF-8) of an asset file, or "" when it cannot be read.
     */
    public static String readFileToString(Context context, String fileName) {
        // try-with-resources closes the asset stream on both paths; an unknown asset name throws
        // IOException and the method returns "".
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(readBytes(in), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The rest of the stream.
     */
    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // read returns -1 only at the end, so short reads of fewer than 1024 bytes are appended
        // using their real length n.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
