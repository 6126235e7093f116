/*
 * Checks the result codes that UtilsFile returns when it copies the content behind a URI into a
 * file and when it deletes a photo file named by a URI string. A copy from an existing file must
 * match the source byte for byte. A missing source must give ERROR_NOT_COPIED and leave no target
 * file. A target inside a folder that does not exist must give ERROR.
 */
package com.valrelin.miphoto.utils;

import android.net.Uri;

import com.valrelin.miphoto.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UtilsFileTest {

    @Test
    public void copyAndDeleteReportWhatHappenedToTheFile() throws Exception {
        File dir = TestSupport.app().getCacheDir();
        File source = TestSupport.writeImage(new File(dir, "source.jpg"));
        File copy = new File(dir, "copy.jpg");
        File missing = new File(dir, "missing.jpg");

        assertEquals(Constants.SUCCESS_COPIED, UtilsFile.copyInputStreamToMyFile(TestSupport.app(), Uri.fromFile(source), copy));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
        // The source URI points at a file that was never written, so the copy fails and the next
        // assert checks that no empty target was left behind.
        assertEquals(Constants.ERROR_NOT_COPIED, UtilsFile.copyInputStreamToMyFile(TestSupport.app(), Uri.fromFile(missing), new File(dir, "never.jpg")));
        assertFalse(new File(dir, "never.jpg").exists());
        // The source exists this time, but the parent folder "no/such" does not, and that case is
        // reported as plain ERROR rather than ERROR_NOT_COPIED.
        assertEquals(Constants.ERROR, UtilsFile.copyInputStreamToMyFile(TestSupport.app(), Uri.fromFile(source), new File(dir, "no/such/dir.jpg")));

        assertEquals(Constants.SUCCESS, UtilsFile.deleteBinaryPhotoFile(TestSupport.app(), Uri.fromFile(copy).toString()));
        assertFalse(copy.exists());
        // Deleting the same URI again after the file is gone gives ERROR, and so does a null path
        // string.
        assertEquals(Constants.ERROR, UtilsFile.deleteBinaryPhotoFile(TestSupport.app(), Uri.fromFile(copy).toString()));
        assertEquals(Constants.ERROR, UtilsFile.deleteBinaryPhotoFile(TestSupport.app(), null));
    }
}
