/*
 * Checks two start-up jobs of the home screen: FileMover writing a stream over an existing file,
 * and the splash activity copying its assets into the BeautyCamera folder on external storage. The
 * second test makes AsyncTask bodies run inline, so the copy has finished when setup returns, and
 * puts the default executor back afterwards.
 */
package com.elvalia.beautylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.seltafen.beautycamera.SplashActivity.MainsplshActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BeautyLoaderTest {

    @Test
    public void fileMoverReplacesAFileWithTheWholeStream() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "old.bin");
        // The old file (5000 bytes) is longer than the new data (3000 bytes), so an exact match
        // proves the old tail was dropped and not just overwritten at the front.
        Files.write(file.toPath(), new byte[5000]);
        byte[] data = new byte[3000];
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(data);
        new FileMover(new ByteArrayInputStream(data), file.getPath()).moveIt();
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void homeCopiesTheAssetsPastOneThatFails() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "BeautyCamera");
        // A folder where the first asset should go makes its copy fail.
        new File(dir, "font_1.otf").mkdirs();
        // Runnable::run runs each AsyncTask body on the calling thread, inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            Robolectric.buildActivity(MainsplshActivity.class).setup();
        } finally {
            // This sits in finally so a failing setup cannot leave the inline executor in place
            // for later tests.
            ShadowPausedAsyncTask.reset();
        }
        File dat = new File(dir, "sp1.dat");
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("sp1.dat")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(dat.toPath()));
        }
        // The recorded path must point at the copy even though an earlier asset failed.
        assertEquals(dat.getPath(), BeautyActivity.datFilePath);
    }
}
