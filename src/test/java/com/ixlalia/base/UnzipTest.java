/*
 * Exercises Unzip on zip archives built in memory. The first test checks four cases: a plain entry
 * lands under the destination with its path, an entry named in the redirect map goes to that map's
 * folder instead, an entry named in the exclusion list is skipped, and a "../" entry is not
 * written outside the destination. The second test checks that a cut-off archive surfaces as a
 * RuntimeException whose cause is an IOException.
 */
package com.ixlalia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnzipTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractsRedirectsExcludesAndKeepsInside() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Each entry's content is its own name, so the first assertion can compare the
            // extracted bytes with the entry path.
            for (String name : new String[]{"src/main.js", "comp.tif", "skip/lib.so", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File dest = tmp.newFolder("remote");
        File res = tmp.newFolder("res");
        // The exclusion list and redirect map hold bare file names, and the assertions expect
        // "lib.so" to exclude the entry "skip/lib.so".
        new Unzip(new ByteArrayInputStream(zip.toByteArray()), dest.getPath(),
                Collections.singletonList("lib.so"), Collections.singletonMap("comp.tif", res.getPath()));

        assertEquals("src/main.js", new String(Files.readAllBytes(new File(dest, "src/main.js").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(res, "comp.tif").exists());
        assertFalse(new File(dest, "comp.tif").exists());
        assertFalse(new File(dest, "skip/lib.so").exists());
        // "../evil.txt" would resolve beside the destination folder, in the temporary root; its
        // absence there shows the entry did not escape.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void aTruncatedArchiveFailsRatherThanPassingForAFullExtraction() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("src/main.js"));
            out.write(new byte[4096]);
            out.closeEntry();
        }
        // Forty bytes is less than the first local header (30 fixed bytes plus the 11-byte name
        // "src/main.js"), so the archive ends before any entry data.
        byte[] cut = Arrays.copyOf(zip.toByteArray(), 40);
        try {
            new Unzip(new ByteArrayInputStream(cut), tmp.newFolder("cut").getPath(), null, null);
            fail("a cut download was taken as unzipped");
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof IOException);
        }
    }
}
