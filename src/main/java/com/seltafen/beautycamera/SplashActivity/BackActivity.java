/*
 * Built entirely in code: two buttons stacked and centred in a vertical layout.
 */
package com.seltafen.beautycamera.SplashActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Exit screen opened by back on the home screen: Exit closes the app, Home reopens the home
 * screen (which finished itself when it opened this one).
 */
public class BackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button exit = new Button(this);
        exit.setText("Exit");
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this activity and every activity below it with the same affinity, so no
                // earlier screen is resumed.
                finishAffinity();
            }
        });
        Button home = new Button(this);
        home.setText("Home");
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BackActivity.this, MainsplshActivity.class));
                // Finished so that back on the reopened home screen does not return here.
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(exit);
        layout.addView(home);
        setContentView(layout);
    }
}
