/*
 * Shows the image the beauty editor saved, whose file path is held in BeautyActivity._uri2, and
 * lets the user share it or go home. bindview loads the image with Glide and wires the buttons.
 * onClick builds an ACTION_SEND intent carrying the app link and the file exposed through the
 * app's FileProvider authority. It then sends it to one app's package, opens a chooser, or
 * restarts the home screen in a fresh task.
 */
package com.seltafen.beautycamera.SplashActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seltafen.beautycamera.R;
import com.seltafen.beautycamera.Utility.Glob;
import com.bumptech.glide.Glide;
import com.elvalia.beautylib.BeautyActivity;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView whatsapp_b, instagram_b, facebook_b, share_others_b, home_b, back_b;
    ImageView mainImage;
    LinearLayout bannerLayout;

    private void bindview() {

        mainImage = (ImageView) findViewById(R.id.shareimageview);
        // Glide loads straight from the path string in BeautyActivity._uri2.
        Glide.with(getApplicationContext()).load(BeautyActivity._uri2).into(mainImage);

        home_b = (ImageView) findViewById(R.id.home);
        home_b.setOnClickListener(this);
        whatsapp_b = (ImageView) findViewById(R.id.iv_whatsapp);
        whatsapp_b.setOnClickListener(this);
        instagram_b = (ImageView) findViewById(R.id.iv_instagram);
        instagram_b.setOnClickListener(this);
        facebook_b = (ImageView) findViewById(R.id.iv_facebook);
        facebook_b.setOnClickListener(this);
        share_others_b = (ImageView) findViewById(R.id.iv_Share_More);
        share_others_b.setOnClickListener(this);
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + " Created By : " + Glob.app_link);
        // The content URI is made on every click, including home; the path must lie under a
        // location configured for this provider authority, or getUriForFile throws
        // IllegalArgumentException.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, "com.seltafen.beautycamera.provider", new File(BeautyActivity._uri2)));

        switch (v.getId()) {

            case R.id.iv_whatsapp:
                // setPackage limits delivery to that single app; when it is not installed
                // startActivity throws, and the catch turns that into a toast. The other two app
                // buttons work the same way.
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {

                    Toast.makeText(ShareActivity.this, "WhatsApp doesn\'t installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_facebook:
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {

                    Toast.makeText(ShareActivity.this, "Facebook doesn\'t installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_instagram:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {

                    Toast.makeText(ShareActivity.this, "Instagram doesn\'t installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_Share_More:
                Intent shareIntent1 = new Intent(Intent.ACTION_SEND);
                shareIntent1.setType("image/*");
                shareIntent1.putExtra(Intent.EXTRA_TEXT, Glob.app_name + " Create By : " + Glob.app_link);
                shareIntent1.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, "com.seltafen.beautycamera.provider", new File(BeautyActivity._uri2)));

                Intent chooser = Intent.createChooser(shareIntent1, "Share Image using");

                startActivity(chooser);
                break;

            case R.id.home:

                Intent homeIntent = new Intent(this, MainsplshActivity.class);
                // CLEAR_TASK with NEW_TASK removes every activity in the task, so the home screen
                // starts as the only one and Back from it does not return here.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.putExtra("ToHome", true);
                startActivity(homeIntent);
                break;

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        bindview();


        back_b = (ImageView) findViewById(R.id.ic_back);

        back_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Goes through the default Back handling, which finishes this screen.
                onBackPressed();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
