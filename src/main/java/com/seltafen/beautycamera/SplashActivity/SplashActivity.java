/*
 * Splash screen that blinks a text in a custom font for five seconds, then opens MainActivity1 and
 * finishes. In onCreate an AdMob interstitial is built and its load begins. When the timer fires
 * it is shown only if already loaded, and after it is closed another load is requested.
 */
package com.seltafen.beautycamera.SplashActivity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.seltafen.beautycamera.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay before leaving the splash, in milliseconds: 5000 ms is five seconds.
     */
    private static int SPLASH_TIME_OUT = 5000;
    TextView text;
    private InterstitialAd mInterstitialAdMob;
    private final Handler handler = new Handler();

    /**
     * Needs mInterstitialAdMob to be set; onCreate assigns it before the first call.
     */
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Builds the interstitial with its unit id and listener but neither loads nor shows it;
     * loadAdmobAd and showAdmobInterstitial do that.
     */
    private InterstitialAd showAdmobFullAd() {
        final InterstitialAd interstitialAdMob = new InterstitialAd(SplashActivity.this);
        interstitialAdMob.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Load the next ad once the interstitial is closed.
                loadAdmobAd();
            }
        });
        return interstitialAdMob;
    }

    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();
        text = (TextView) findViewById(R.id.text);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
        text.startAnimation(animation);
        // font_1.otf must be in the assets folder; createFromAsset throws when it is missing.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font_1.otf");
        text.setTypeface(typeface);

        // The delayed task is cancelled in onDestroy, so leaving with Back opens nothing later.
        handler.postDelayed(new Runnable() {


            @Override
            public void run() {

                //Create an intent that will start the main activity.
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity1.class);
                SplashActivity.this.startActivity(mainIntent);
                // The ad is shown after MainActivity1 is started and before finish; if it has not
                // loaded within the five seconds, nothing is shown.
                showAdmobInterstitial();
                finish();

            }

        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
