/*
 * Checks that ZipUtils.unzip writes each entry of an in-memory zip under the target folder,
 * creating the nested folders named in the entry paths. The target sits in a JUnit temporary
 * folder that is removed after the test.
 */
package com.quadavan.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments alternate entry name and text, so they must come in pairs; an odd count would
     * index past the end of the array.
     */
    private static ZipInputStream zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip stream is closed before its bytes are taken, which writes the closing directory
        // the reader needs.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void entriesAreExtractedWithTheirFolders() throws Exception {
        File dir = folder.newFolder("push");
        // Entry promo/img/a.png needs two folder levels created under push before it can be
        // written.
        ZipUtils.unzip(zip("promo/json.txt", "{\"Unit\":{}}", "promo/img/a.png", "png"), dir.getPath());
        assertEquals("{\"Unit\":{}}", StreamUtils.readString(new FileInputStream(new File(dir, "promo/json.txt"))));
        assertEquals("png", StreamUtils.readString(new FileInputStream(new File(dir, "promo/img/a.png"))));
    }
}
