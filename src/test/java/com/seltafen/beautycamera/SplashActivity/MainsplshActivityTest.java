/*
 * Drives the home screen through its buttons and states: picking an image into the editor, rating,
 * the privacy page, the saved-image list, sharing, back handling and the ad area. home builds a
 * fresh screen with storage permissions granted, activity checks on and the network optionally
 * cut. install makes an intent resolvable, jpeg writes a small real image, and started pops the
 * next started intent and checks its target. Preferences and the connectivity shadow live on the
 * shared application, so changes made within a test carry into later home calls of that test.
 */
package com.seltafen.beautycamera.SplashActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.elvalia.beautylib.BeautyActivity;
import com.seltafen.beautycamera.R;
import com.seltafen.beautycamera.Utility.Glob;
import com.seltafen.beautycamera.beauty.MyCreation;
import com.seltafen.beautycamera.photoactivity.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainsplshActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    private MainsplshActivity home(boolean online) {
        // Only the offline case touches the network; an online call keeps Robolectric's default
        // connected network.
        if (!online) shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checks on, starting an intent that nothing resolves throws. The tests
        // below rely on this to reach the screen's toast paths, and the chooser is installed first
        // so sharing can start.
        shadowOf(app).checkActivities(true);
        install(new Intent(Intent.ACTION_CHOOSER));
        // BeautyLoader's AsyncTask then runs within onCreate, so no copy outlives its test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(MainsplshActivity.class).setup().get();
    }

    /**
     * Registers a resolving activity under a placeholder package, so that with activity checks on
     * a later start of this intent succeeds instead of throwing.
     */
    static void install(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = info.activityInfo.name = "other.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Creates the parent folders, then writes a 40x30 solid JPEG at quality 90, a real file any
     * bitmap decoder can open. It returns the same File so calls can be chained.
     */
    static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Each call consumes one intent from the shadow's queue of started activities. An empty queue
     * gives null, which fails here with a NullPointerException rather than an assertion.
     */
    static Intent started(Activity from, Class<?> target) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void startPicksImageAndOpensEditor() throws Exception {
        MainsplshActivity home = home(true);
        View start = home.findViewById(R.id.Start);
        start.performClick();
        // No gallery resolves ACTION_PICK yet, so the click yields the no-gallery toast instead of
        // a start.
        assertEquals(home.getString(R.string.save_image_lib_no_gallery), ShadowToast.getTextOfLatestToast());

        install(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        start.performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled pick starts nothing and leaves the screen open.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());

        File file = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"));
        start.performClick();
        // A file URI result reaches the editor as the plain file path, with isSession false.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent edit = started(home, BeautyActivity.class);
        assertEquals(file.getPath(), edit.getStringExtra("selectedImagePath"));
        assertFalse(edit.getBooleanExtra("isSession", true));
        assertEquals(Utility.maxSizeForDimension(home, 1, 650), edit.getIntExtra("MAX_SIZE", 0));

        Uri content = Uri.parse("content://media/external/images/media/7");
        // A content URI has no file path. The path handed to the editor is therefore compared byte
        // for byte with the source the resolver serves.
        shadowOf(home.getContentResolver()).registerInputStream(content, new FileInputStream(file));
        start.performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(content));
        String path = started(home, BeautyActivity.class).getStringExtra("selectedImagePath");
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void rateOpensStoreOnlineOnly() {
        MainsplshActivity home = home(true);
        home.findViewById(R.id.rate1).performClick();
        // With no store app resolving the market intent yet, the click only toasts.
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        Uri market = Uri.parse("market://details?id=com.seltafen.beautycamera");
        install(new Intent(Intent.ACTION_VIEW, market));
        home.findViewById(R.id.rate1).performClick();
        assertEquals(market, shadowOf(home).getNextStartedActivity().getData());

        // Cutting the network on the same screen is checked at click time: a toast and no start,
        // even though the market intent now resolves.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.rate1).performClick();
        assertEquals("Chek Your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void privacyShowsPolicyInWebView() {
        MainsplshActivity home = home(true);
        home.findViewById(R.id.pravicy).performClick();
        // The web screen is built from the started intent. Its single content child is taken as
        // the WebView, and the check reads the HTML handed to loadData.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started(home, WebActivity.class)).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(view).getLastLoadData().data.contains("Privacy policy"));
    }

    @Test
    public void moreListsSavedImages() throws Exception {
        MainsplshActivity home = home(true);
        // Each creations call opens a new list screen, so the second count reflects the two files
        // written in between.
        assertEquals(0, creations(home));
        File folder = new File(Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name);
        jpeg(new File(folder, "20240101_120000.jpg"));
        jpeg(new File(folder, "20240101_120001.jpg"));
        assertEquals(2, creations(home));
    }

    private int creations(MainsplshActivity home) {
        home.findViewById(R.id.More).performClick();
        MyCreation my = Robolectric.buildActivity(MyCreation.class, started(home, MyCreation.class)).setup().get();
        // The list screen's content root is expected to be the GridView, whose adapter count is
        // the number of listed images.
        return ((GridView) ((ViewGroup) my.findViewById(android.R.id.content)).getChildAt(0)).getAdapter().getCount();
    }

    @Test
    public void shareSendsBannerAndLinkThroughChooser() {
        MainsplshActivity home = home(true);
        home.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The link goes as text and the banner goes as a stream stored in MediaStore.
        assertEquals(Glob.app_link, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        // When the gallery refuses the banner, the link still goes.
        Uri next = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(ContentUris.parseId(image) + 1));
        // The next insert is expected to get the id after the first banner's. Making its output
        // stream throw makes the second banner write fail.
        shadowOf(home.getContentResolver()).registerOutputStreamSupplier(next, () -> {
            throw new IllegalStateException("storage refused");
        });
        home.findViewById(R.id.share).performClick();
        send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Glob.app_link, send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backOpensBackScreenOnlineOrWithExitJsonElseWarnsThenLeaves() {
        MainsplshActivity home = home(true);
        // Online, back finishes home and starts the back screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        BackActivity back = Robolectric.buildActivity(BackActivity.class, started(home, BackActivity.class)).setup().get();
        // The back screen's first content child holds the buttons: index 1 returns home, index 0
        // finishes the back screen.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) back.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        started(back, MainsplshActivity.class);
        buttons.getChildAt(0).performClick();
        assertTrue(back.isFinishing());

        // Offline, a stored exit_json value alone is enough to show the back screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("exit_json", "{}").commit();
        home = home(false);
        home.onBackPressed();
        started(home, BackActivity.class);

        // With preferences cleared and no network, back needs a double press, and the first press
        // only warns.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        home = home(false);
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms lets the window after the first press lapse. The next press therefore
        // warns again instead of leaving, and only the press right after it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void adAreaShowsNativeContainerAndPromoCardOrBanner() {
        MainsplshActivity home = home(true);
        // Online by default, the native container and banner show and the promo card stays hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llAd).getVisibility());

        // The promo lists are static, so they outlive the screen and the test. finally empties all
        // four so other tests start with them empty.
        List<List<String>> lists = List.of(MainActivity1.bannerIcon, MainActivity1.listUrl, MainActivity1.listIcon, MainActivity1.listName);
        try {
            // Only some lists filled: the banner stays.
            MainActivity1.listName.add("/none/0");
            home = home(true);
            assertEquals(View.VISIBLE, home.findViewById(R.id.banner_layout).getVisibility());
            // Now each of the four lists holds exactly one entry. Five starts are tried so that
            // any pick among entries still has only that one to land on.
            for (List<String> list : lists.subList(0, 3)) list.add("/none/0");
            // One promo in each list: every start shows it.
            for (int start = 0; start < 5; start++) {
                home = home(true);
                assertEquals(View.VISIBLE, home.findViewById(R.id.llAd).getVisibility());
                assertEquals(View.GONE, home.findViewById(R.id.banner_layout).getVisibility());
                assertEquals("/none/0", ((TextView) home.findViewById(R.id.ad_appname)).getText().toString());
            }
        } finally {
            for (List<String> list : lists) list.clear();
        }

        // Offline hides the native container, while the banner stays and the promo stays hidden.
        home = home(false);
        assertEquals(View.GONE, home.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llAd).getVisibility());
    }
}
