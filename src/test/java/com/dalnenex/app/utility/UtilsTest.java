/*
 * Robolectric test that Utils.copyFile copies a file's exact bytes, and throws IOException when
 * the target's directory does not exist.
 */
package com.dalnenex.app.utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void copyFileCopiesAndPassesOnAFailedCopy() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File from = new File(dir, "IMG_1.jpeg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 'x', (byte) 0xD9};
        Files.write(from.toPath(), bytes);
        File to = new File(dir, "IMG_1_copy.jpeg");
        Utils.copyFile(from, to);
        assertArrayEquals(bytes, Files.readAllBytes(to.toPath()));

        // The "missing" directory is never created, so the copy has to fail with an IOException
        // and not go unnoticed.
        assertThrows(IOException.class, () -> Utils.copyFile(from, new File(dir, "missing/IMG_1.jpeg")));
    }
}
