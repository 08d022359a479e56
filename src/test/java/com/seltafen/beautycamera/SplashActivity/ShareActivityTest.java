/*
 * Opens the share screen on a JPEG in the edit folder, handed over through BeautyActivity._uri2,
 * and waits for the preview to load. For each app button, the first click must give a
 * not-installed toast. After a SEND handler for that package is installed, the click must produce
 * a SEND aimed at the package, with the app link as text and a provider URI whose bytes match the
 * file. The more, home and back buttons follow.
 */
package com.seltafen.beautycamera.SplashActivity;

import static com.seltafen.beautycamera.SplashActivity.MainsplshActivityTest.install;
import static com.seltafen.beautycamera.SplashActivity.MainsplshActivityTest.jpeg;
import static com.seltafen.beautycamera.SplashActivity.MainsplshActivityTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.elvalia.beautylib.BeautyActivity;
import com.seltafen.beautycamera.R;
import com.seltafen.beautycamera.Utility.Glob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void shareScreenShowsImageAndSendsItToEachApp() throws Exception {
        File saved = jpeg(new File(Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name + "/20240101_120000.jpg"));
        // _uri2 is static and is read by the screen, so it must be set before the activity is
        // built.
        BeautyActivity._uri2 = saved.getPath();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        install(new Intent(Intent.ACTION_CHOOSER));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ImageView image = share.findViewById(R.id.shareimageview);
        // The real sleep gives background loading time to finish, and the idle runs what it posted
        // to the main thread. At most 250 rounds of 20 ms, about 5 s, and the loop stops as soon
        // as a drawable is set.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNotNull(image.getDrawable());

        int[] ids = {R.id.iv_whatsapp, R.id.iv_facebook, R.id.iv_instagram};
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        String[] names = {"WhatsApp", "Facebook", "Instagram"};
        for (int i = 0; i < 3; i++) {
            share.findViewById(ids[i]).performClick();
            assertEquals(names[i] + " doesn't installed", ShadowToast.getTextOfLatestToast());
            install(new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(packages[i]));
            share.findViewById(ids[i]).performClick();
            Intent send = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(Glob.app_link));
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The image goes out through the app's content provider; reading it back through the
            // resolver shows the URI maps to the saved file.
            assertEquals("com.seltafen.beautycamera.provider", uri.getAuthority());
            try (InputStream in = share.getContentResolver().openInputStream(uri)) {
                assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
            }
        }

        share.findViewById(R.id.iv_Share_More).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
        share.findViewById(R.id.home).performClick();
        Intent home = started(share, MainsplshActivity.class);
        // Exactly clear-task plus new-task, so home replaces the whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        share.findViewById(R.id.ic_back).performClick();
        assertTrue(share.isFinishing());
    }
}
