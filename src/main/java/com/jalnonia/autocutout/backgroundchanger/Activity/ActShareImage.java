/*
 * Reads the last saved result from static state in AppConfig, so resultBitmap and filePath must be
 * set before this screen starts. Sharing wraps the file in a content URI from the FileProvider
 * authority so the receiving app can read it, and offers a chooser.
 */
package com.jalnonia.autocutout.backgroundchanger.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.jalnonia.autocutout.backgroundchanger.R;

import java.io.File;

import config.AppConfig;

/**
 * Shown after a save: the saved picture (AppConfig.resultBitmap) and a button that shares its
 * file (AppConfig.filePath).
 */
public class ActShareImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        ((ImageView) findViewById(R.id.ivShareResult)).setImageBitmap(AppConfig.resultBitmap);
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // The text travels with the image as a caption for apps that accept one.
                share.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText + " Create By : " + AppConfig.creatorName);
                // getUriForFile throws if the path isn't under a location configured for that
                // authority.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ActShareImage.this,
                        AppConfig.fileProviderAuthority, new File(AppConfig.filePath)));
                startActivity(Intent.createChooser(share, "Share Image using"));
            }
        });
    }
}
