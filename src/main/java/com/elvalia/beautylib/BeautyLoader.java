/*
 * Prepares the native beauty library's files as soon as an instance is built. The constructor
 * starts a background task that creates a folder on external storage and copies every top-level
 * asset into it. It then stores the path of sp1.dat in BeautyActivity.datFilePath and passes that
 * path to BeautyJNI.initNativeClass. These steps run in this order so that the folder exists
 * before copying and the data file exists before native initialisation. The constructor returns at
 * once, so datFilePath stays unset until the task finishes.
 */
package com.elvalia.beautylib;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.seltafen.beautycamera.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BeautyLoader
{
    /**
     * Used from the worker thread to reach assets and the directory string resource.
     */
    Context context;
    
    public BeautyLoader(Context context)
    {
        this.context = context;
        // AsyncTask.execute runs doInBackground off the calling thread.
        new BackgroundTask().execute();
    }

    private class BackgroundTask extends AsyncTask<Void, Void, Void>
    {
        protected Void prepareBeautyAssets(Void... v){
            makeBeautyDir();
            copyAssets();
            // Built by plain concatenation, so R.string.directory must begin and end with a path
            // separator for the storage root, folder and file name to join correctly.
            BeautyActivity.datFilePath = Environment.getExternalStorageDirectory().toString() + context.getString(R.string.directory) + "sp1.dat";
            BeautyJNI.initNativeClass(BeautyActivity.datFilePath);
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return prepareBeautyAssets(params);
        }
    }
    
    private void copyAssets() {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            // An empty path lists only the top-level entries of the assets folder.
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for(String filename : files) {
            System.out.println("File name => "+filename);
            Log.e("HDHD File Name: ", filename);
            InputStream in = null;
            FileMover out = null;
            try {
                in = assetManager.open(filename);
                // Each asset keeps its own name in the target folder, and FileOutputStream
                // overwrites any file already there.
                String newFileName = Environment.getExternalStorageDirectory().toString()+context.getString(R.string.directory) + filename;
                out = new FileMover(in,newFileName);
                out.moveIt();
                // Closes the input on success, while the catch closes it on failure; a failed
                // asset is logged and the loop continues with the next one.
                in.close();
            } catch(Exception e) {
                Log.e("tag", e.getMessage());
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    private void makeBeautyDir(){
        File directory = new File(Environment.getExternalStorageDirectory().toString()+context.getString(R.string.directory));
        // mkdirs also creates any missing parent folders.
        directory.mkdirs();
    }
}
