package com.quadavan.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Extracts every entry of the archive under the given directory, creating folders as needed,
     * and closes the stream.
     */
    public static void unzip(ZipInputStream zipInputStream, String destinationDir) throws IOException {
        File root = new File(destinationDir);
        byte[] buffer = new byte[8192];
        try {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    // Directory entries hold no data.
                    continue;
                }
                // Parent folders are created even when the archive has no directory entry for
                // them.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    // read returns -1 at the end of the current entry, not the end of the archive,
                    // so each file gets only its own bytes.
                    while ((read = zipInputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } finally {
            // Closed even when an entry fails. Files already written stay.
            zipInputStream.close();
        }
    }
}
