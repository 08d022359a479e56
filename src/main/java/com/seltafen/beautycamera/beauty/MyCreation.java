/*
 * Lists the saved edits as a two-column grid of square thumbnails. onCreate reads the folder once,
 * so a file saved while the screen is open appears only when the screen is created again. Each
 * cell is an ImageView that Glide fills from its File.
 */
package com.seltafen.beautycamera.beauty;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.seltafen.beautycamera.Utility.Glob;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Grid of the JPEGs the editor saved into Glob.Edit_Folder_name, newest first (the names are
 * yyyyMMdd_HHmmss).
 */
public class MyCreation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File folder = new File(Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name);
        // The match is case-sensitive, so only names ending in lowercase .jpg are listed.
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        });
        // listFiles gives null while the editor has not saved anything yet (no folder).
        List<File> images = files == null ? new ArrayList<File>() : Arrays.asList(files);
        // File's natural order compares path strings. In one folder, with names in the
        // yyyyMMdd_HHmmss form, reversing that order puts the newest first. Arrays.asList is
        // fixed-size but can still be sorted.
        Collections.sort(images, Collections.<File>reverseOrder());

        // Half the screen width as the cell height; with two columns, each cell comes out about
        // square.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 2;
        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        // Resource id 0 is never inflated, because getView is overridden.
        grid.setAdapter(new ArrayAdapter<File>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reused cells were created below as ImageViews, so the cast holds.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(getContext());
                    // GridView children need AbsListView layout params.
                    image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Glide loads asynchronously and, for a reused cell, replaces the earlier request
                // on that view.
                Glide.with(MyCreation.this).load(getItem(position)).into(image);
                return image;
            }
        });
        setContentView(grid);
    }
}
