/*
 * Forwards straight to MainsplshActivity without showing anything, and keeps four process-wide
 * string lists for it.
 */
package com.seltafen.beautycamera.SplashActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Step between the splash and the home screen. It holds the promo-card lists that
 * MainsplshActivity reads; nothing fills them (there is no promo server), so they stay empty and
 * the home screen shows its banner.
 */
public class MainActivity1 extends Activity {

    /**
     * Static, so the lists live as long as the process and are shared by all instances; they start
     * empty.
     */
    public static ArrayList<String> bannerIcon = new ArrayList<>();
    public static ArrayList<String> listUrl = new ArrayList<>();
    public static ArrayList<String> listIcon = new ArrayList<>();
    public static ArrayList<String> listName = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainsplshActivity.class));
        // Finished so that back from the home screen does not land on this blank step.
        finish();
    }
}
