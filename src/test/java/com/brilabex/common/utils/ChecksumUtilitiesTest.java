/*
 * Exercises writing, reading and validating per-file checksum files in a temporary directory:
 * first a single file, then a directory sweep, then detection of a tampered stored value and of a
 * changed file. The order matters because each step reuses the .chk files left by the step before
 * it.
 */
package com.brilabex.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.security.io.ValidationException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChecksumUtilitiesTest {

    @Test
    void writesValidatesAndReportsChangedFile(@TempDir Path dir) throws Exception {
        Path a = Files.writeString(dir.resolve("a.twx"), "alpha");
        Path b = Files.writeString(dir.resolve("b.twx"), "beta");
        Files.writeString(dir.resolve("notes.txt"), "not checked");
        Files.createDirectory(dir.resolve("sub"));

        String chk = ChecksumUtilities.writeChecksumFile(a.toString());
        assertEquals(a + ".chk", chk);
        assertEquals(ChecksumUtilities.getFileChecksum(a.toString()), ChecksumUtilities.readChecksumFile(chk));
        assertTrue(ChecksumUtilities.validateFileChecksum(a.toString()));

        // The sweep covers only .twx files directly in the directory, so the text file and the
        // subdirectory get no checksum file.
        ChecksumUtilities.writeChecksumForDir(dir.toString());
        assertTrue(Files.exists(Path.of(b + ".chk")));
        assertFalse(Files.exists(dir.resolve("notes.txt.chk")));
        assertFalse(Files.exists(dir.resolve("sub.chk")));
        assertTrue(ChecksumUtilities.validateExportChecksum(dir.toString()));

        // a stored value that only begins with the current one is a mismatch
        Files.writeString(Path.of(a + ".chk"), ChecksumUtilities.getFileChecksumAsString(a.toString()) + "7");
        assertFalse(ChecksumUtilities.validateFileChecksum(a.toString()));
        // Restores the checksum file for a so that the export failure below comes from b alone.
        ChecksumUtilities.writeChecksumFile(a.toString());

        Files.writeString(b, "changed");
        assertFalse(ChecksumUtilities.validateFileChecksum(b.toString()));
        assertFalse(ChecksumUtilities.validateExportChecksum(dir.toString()));

        // A path going through .. raises ValidationException.
        assertThrows(ValidationException.class, () -> ChecksumUtilities.getFileChecksum(dir + "/../x.twx"));
    }
}
