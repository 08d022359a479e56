/*
 * Shows a fixed HTML privacy text in a WebView built in code, with no URL or network request
 * involved.
 */
package com.seltafen.beautycamera.SplashActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.seltafen.beautycamera.Utility.Glob;

/**
 * Privacy policy. The caller passes no URL and there is no policy server, so the text is local.
 */
public class WebActivity extends AppCompatActivity {

    /**
     * Built once, when the class is initialised, from the values Glob holds at that moment; later
     * changes to Glob do not reach it.
     */
    static final String POLICY = "<html><body><h2>Privacy policy</h2>"
            + "<p>" + Glob.app_name + " edits the photos you pick from your gallery on this device."
            + " Edited photos are saved only to the '" + Glob.Edit_Folder_name + "' folder on your"
            + " storage. The app does not upload your photos.</p></body></html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // loadData renders the string itself, so nothing is fetched.
        webView.loadData(POLICY, "text/html", "utf-8");
        setContentView(webView);
    }
}
