/*
 * Home screen where the user picks a gallery image for the beauty editor, with buttons for rating,
 * privacy, creations and sharing, and an ad area. The Start button sends ACTION_PICK with request
 * code pick. onActivityResult hands the result to imageLoader, whose FileSizeListener leads to
 * fileSizeAlertDialogBuilder and then launchBeautyEditor, which starts BeautyActivity and shows
 * the interstitial loaded in onResume. When online, onCreate shows an app promotion in adLayout
 * from MainActivity1's static lists, and a loaded native ad later replaces it; offline, only
 * bannerLayout shows.
 */
package com.seltafen.beautycamera.SplashActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltafen.beautycamera.R;
import com.seltafen.beautycamera.Utility.Glob;
import com.seltafen.beautycamera.beauty.MyCreation;
import com.seltafen.beautycamera.gcm_notification.PreferencesUtils;
import com.seltafen.beautycamera.imagesavelib.ImageLoader;
import com.seltafen.beautycamera.photoactivity.BitmapResizer;
import com.seltafen.beautycamera.photoactivity.Utility;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.elvalia.beautylib.BeautyActivity;
import com.elvalia.beautylib.BeautyLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainsplshActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the gallery pick; onActivityResult handles it as case 1, so the two must
     * stay equal.
     */
    int pick = 1;
    ImageView rate_b, privacy_b, share_b, more_b, start_b;
    PreferencesUtils preferences;
    private InterstitialAd interstitialAdFB;

    /**
     * Adds the permission to the list only on API 23+ and only when it is not granted. It returns
     * false just when it is missing and no rationale should be shown; below API 23 it returns true
     * and leaves the list untouched.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    private void checkMultiplePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<String>();

            final List<String> permissionsList = new ArrayList<String>();
            // Only permissions not yet granted end up in permissionsList, so when both storage
            // permissions are held no request is made.
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");

            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");


            if (permissionsList.size() > 0) {

                // All missing permissions go in one system dialog under request code 124.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
                return;
            }


        }
    }

    private void fileSizeAlertDialogBuilder() {

        // Needs imageLoader.selectedImagePath to be set already; the size limit passed in comes
        // from Utility.maxSizeForDimension with 1 and 1500. Whatever size is found, the editor is
        // launched next.
        Point size = BitmapResizer.decodeFileSize(new File(imageLoader.selectedImagePath), Utility.maxSizeForDimension(MainsplshActivity.this, 1, 1500));

        if (size != null) {
            int fileSize = size.x;


        }
        launchBeautyEditor();
    }


    /**
     * The ad last requested; onAdLoaded compares the loaded ad against it so callbacks from an
     * older request are ignored.
     */
    NativeAd nativeAd;
    LinearLayout adUnitView;
    String logTag;
    LinearLayout nativeAdContainer;
    LinearLayout adLayout, bannerLayout;

    /**
     * Puts a loaded native ad on screen: it inflates ad_unit_native into native_ad_container, adds
     * the AdChoices view, fills the text fields and registers the views with the SDK.
     */
    private void inflateAd(NativeAd nativeAd) {

        // Unregister last ad
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(MainsplshActivity.this);
        // Inflate the Ad view.
        adUnitView = (LinearLayout) inflater.inflate(R.layout.ad_unit_native, nativeAdContainer, false);
        nativeAdContainer.addView(adUnitView);

        // Create native UI using the ad metadata.
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        // Index 0 places the AdChoices view first in its container.
        adChoicesContainer.addView(adChoicesView, 0);

        AdIconView nativeAdIcon = (AdIconView) adUnitView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adUnitView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adUnitView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adUnitView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adUnitView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adUnitView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adUnitView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(adUnitView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Builds a new interstitial from the fb_interstitial string each call, replacing any earlier
     * one, and starts an asynchronous load; the listener only logs errors.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("abc", "abc" + adError.getErrorMessage());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        // Does nothing when no ad was created or it has not finished loading, so the caller need
        // not check.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    private void loadFbNativeAd() {
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        // Offline, no request is made and the static banner is shown instead.
        if (isOnline()) {

            // INVISIBLE keeps the banner's space while the native container is shown.
            bannerLayout.setVisibility(View.INVISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);

            nativeAd = new NativeAd(this, getString(R.string.native_fb));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                    Log.e(logTag, "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                    Log.e(logTag, "fail" + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    // adLayout is only assigned in onCreate after this method returns, so this
                    // callback relies on it being set by the time the ad arrives; hiding it
                    // removes the house promotion in favour of the real ad.
                    adLayout.setVisibility(View.GONE);
                    inflateAd(nativeAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    Log.d(logTag, "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                    Log.d(logTag, "Native ad impression logged!");
                }
            });

            // Request an ad

            nativeAd.loadAd();

        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);

        }
    }

    public ImageLoader imageLoader;

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then gives null; a
     * connection still being set up counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Makes sure a loader with its listener exists before a result is handed to it.
        if (imageLoader == null) {
            initImageLoader();

        }

        switch (requestCode) {
            // Only the gallery pick is handled; other request codes, such as 45 from the editor,
            // fall through.
            case 1:

                imageLoader.getImageFromIntent(data);

                break;


        }
    }


    public void gotoStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The loader is bound to this activity, and its listener is the only route from a loaded image
     * to the editor.
     */
    public void initImageLoader() {
        imageLoader = new ImageLoader(this);
        imageLoader.setListener(new FileSizeListener());
    }


    /**
     * Forwards the loader's callback to fileSizeAlertDialogBuilder, which goes on to
     * launchBeautyEditor.
     */
    class FileSizeListener implements ImageLoader.ImageLoaded {

        @Override
        public void callFileSizeAlertDialogBuilder() {
            fileSizeAlertDialogBuilder();
        }

    }

    TextView call_to_install_button;
    /**
     * Set by the first Back press when offline and cleared 2000 ms later by a posted Runnable.
     */
    boolean backPressedOnce = false;
    /**
     * Kept as a field because the install button's listener reads it when tapped, so the opened
     * URL matches the shown app.
     */
    int randomIndex;
    TextView appNameView;
    ImageView appIconView;
    RatingBar starsRatingBar;
    ImageView bannerImageView;

    /**
     * Fills adLayout with one promoted app picked at random from MainActivity1's static lists when
     * online. It shows the banner instead when offline or when any list is empty.
     */
    private void populateUnifiedNativeAdView() {
        if (isOnline()) {
            bannerLayout.setVisibility(View.GONE);
            adLayout.setVisibility(View.VISIBLE);
            appIconView = ((ImageView) findViewById(R.id.ad_app_icon));
            starsRatingBar = (RatingBar) findViewById(R.id.ad_stars);
            bannerImageView = ((ImageView) findViewById(R.id.ad_banner));
            call_to_install_button = ((TextView) findViewById(R.id.ad_call_to_install));
            appNameView = ((TextView) findViewById(R.id.ad_appname));
            // nextInt(100000) % 10 gives 0..9, e.g. 73456 gives 6. All four lists are indexed with
            // it, so it is then brought within the shortest list.
            randomIndex = new Random().nextInt(100000) % 10;
            // Falls back to the banner when any of the four lists is empty.
            if (MainActivity1.bannerIcon.isEmpty() || MainActivity1.listUrl.isEmpty() || MainActivity1.listIcon.isEmpty() || MainActivity1.listName.isEmpty()) {
                adLayout.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.VISIBLE);
            } else {
                // Example: with list sizes 5, 4, 6 and 4 the minimum is 4, so a drawn 7 becomes 3
                // and every list lookup stays in range.
                randomIndex %= Math.min(Math.min(MainActivity1.bannerIcon.size(), MainActivity1.listUrl.size()), Math.min(MainActivity1.listIcon.size(), MainActivity1.listName.size()));

                Glide.with(MainsplshActivity.this).load(MainActivity1.listIcon.get(randomIndex)).into(appIconView);
                Glide.with(this).load(MainActivity1.bannerIcon.get(randomIndex)).into(bannerImageView);
                appNameView.setText(MainActivity1.listName.get(randomIndex));
                // The star rating is fixed at 4 for every promoted app.
                starsRatingBar.setRating(4);
                call_to_install_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the promoted app's URL with ACTION_VIEW; as in gotoStore, a
                        // missing handler gives a toast.
                        Uri uri = Uri.parse(MainActivity1.listUrl.get(randomIndex));
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainsplshActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }


        }else{
                bannerLayout.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.GONE);
            }
        }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        preferences = PreferencesUtils.getInstance(this);
        initImageLoader();
        // Requests the native ad before adLayout is looked up; populateUnifiedNativeAdView then
        // shows the promotion until the native ad's callback hides it.
        loadFbNativeAd();

        adLayout = (LinearLayout) findViewById(R.id.llAd);
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
        populateUnifiedNativeAdView();
        rate_b = (ImageView) findViewById(R.id.rate1);
        rate_b.setOnClickListener(this);
        privacy_b = (ImageView) findViewById(R.id.pravicy);
        privacy_b.setOnClickListener(this);
        more_b = (ImageView) findViewById(R.id.More);
        more_b.setOnClickListener(this);
        share_b = (ImageView) findViewById(R.id.share);
        share_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        // Asks for storage access at start-up, before any image is picked.
        checkMultiplePermissions();
        new BeautyLoader(this);

        start_b = (ImageView) findViewById(R.id.Start);

        start_b.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                try {
                    // The picked image comes back through onActivityResult with request code pick;
                    // a device with no gallery app gives a toast.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pick);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainsplshActivity.this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Each share inserts the banner drawable into MediaStore as a new gallery image. It then sends
     * that image's URI together with the app link, or the link alone when the insert fails.
     */
    private void share() {
        Intent share_join = new Intent(Intent.ACTION_SEND);
        share_join.setType("image/*");
        share_join.putExtra(Intent.EXTRA_TEXT, Glob.app_link);
        String image = MediaStore.Images.Media.insertImage(
                        getContentResolver(),
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.banner), null, null);
        if (image != null) {
            share_join.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
        }
        // The chooser lets the user choose the receiving app each time.
        startActivity(Intent.createChooser(share_join, "Share Image using"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume means a fresh interstitial is usually ready when returning from
        // other screens and launching the editor.
        loadFBInterstitialAd();

    }

    @Override
    public void onBackPressed() {
        // A non-empty exit_json preference always sends Back to BackActivity, whatever the
        // connection state.
        String exitjson = preferences.getPrefString("exit_json");

        if (TextUtils.isEmpty(exitjson)) {

            // With no stored exit_json, offline: Back must be pressed twice within two seconds to
            // leave; online: BackActivity opens.
            if (!isOnline()) {
                if (backPressedOnce) {
                    super.onBackPressed();
                } else {
                    this.backPressedOnce = true;
                    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                    // Example: presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s show the
                    // toast again, since the flag was cleared at 2 s.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 2000);
                }
            } else {
                Intent mainIntent = new Intent(MainsplshActivity.this, BackActivity.class);
                startActivity(mainIntent);
                // Finishing here means returning from BackActivity does not come back to this
                // screen.
                finish();
            }


        } else {
            Intent mainIntent = new Intent(MainsplshActivity.this, BackActivity.class);
            startActivity(mainIntent);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        Intent it;
        // Handles privacy, More and rate; share and Start have their own listeners and reach
        // default, which starts nothing.
        switch (v.getId()) {
            case R.id.pravicy:
                it = new Intent(getApplicationContext(), WebActivity.class);
                break;
            case R.id.More:
                it = new Intent(MainsplshActivity.this, MyCreation.class);
                break;
            case R.id.rate1:
                if (isOnline())
                    gotoStore();
                else
                    Toast.makeText(this, "Chek Your Internet Connection", Toast.LENGTH_SHORT).show();
                // Returns early because rating opens the store itself and has no intent for the
                // common startActivity below.
                return;
            default:
                it = null;
        }
        if (it != null) {
            startActivity(it);
        }
    }

    void launchBeautyEditor() {
        // The editor gets a size limit from Utility.maxSizeForDimension with 1 and 650, lower than
        // the 1500 used when reading the file size.
        int maxSize = Utility.maxSizeForDimension(MainsplshActivity.this, 1, 650);
        Intent editIntent = new Intent(getApplicationContext(), BeautyActivity.class);
        editIntent.putExtra("selectedImagePath", imageLoader.selectedImagePath);
        editIntent.putExtra("isSession", false);
        editIntent.putExtra("MAX_SIZE", maxSize);
        Utility.logFreeMemory(this);
        // Request code 45 for the editor session; the extras give it the picked path and mark it
        // as a new session.
        startActivityForResult(editIntent, 45);
        // Shown right after starting the editor, and only if onResume's load has finished.
        showFBInterstitial();
    }

}
