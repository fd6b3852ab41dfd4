/*
 * Shows one saved image full screen from the file path passed in the "uri" extra, and offers back,
 * delete, share and set-as-wallpaper actions. The path is stored in imagePath in onCreate, and
 * every action handler reads it from there. Delete runs through a confirmation dialog that removes
 * the file, drops the entry at ActMyCreation.selectedIndex from ActMyCreation.imagePaths, asks the
 * media scanner to rescan, then returns a result and finishes. Share wraps the file in a
 * FileProvider content URI, and set-as decodes the file and passes it to WallpaperManager.
 */
package com.jalnonia.autocutout.backgroundchanger.Activity;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.jalnonia.autocutout.backgroundchanger.R;

import java.io.File;
import java.io.IOException;

import config.AppConfig;

public class MyCreationFullPhotoActivity extends AppCompatActivity {

    /**
     * Used both through Uri.parse for the preview and as a File path for delete, share and
     * wallpaper, so it is expected to be a plain filesystem path.
     */
    String imagePath;

    private void showDeleteDialog(final String path) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_image_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        final ImageView yesButton = (ImageView) dialog.findViewById(R.id.delete_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Swapping the drawable gives visible pressed feedback before the delayed dismiss.
                yesButton.setImageDrawable(getResources().getDrawable(R.drawable.dl_del_delete));
                File newFile = new File(path);
                // A file that is already missing counts as deleted, so its list entry is still
                // removed. Only a failed delete of an existing file aborts, and then the list is
                // left untouched.
                if (newFile.exists() && !newFile.delete()) {
                    Toast.makeText(MyCreationFullPhotoActivity.this, "Image could not be deleted", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                // Removal is by position, so selectedIndex must still point at this image's entry.
                // remove(int) shifts every later entry down by one.
                ActMyCreation.imagePaths.remove(ActMyCreation.selectedIndex);
                // The rescan broadcast lets the media store drop its record of the now-missing
                // file.
                MyCreationFullPhotoActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                // The 500 ms delay keeps the pressed drawable on screen briefly before the dialog
                // closes and the activity finishes.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        Intent intent = new Intent(MyCreationFullPhotoActivity.this, ActMyCreation.class);
                        // RESULT_OK tells ActMyCreation that the list changed.
                        MyCreationFullPhotoActivity.this.setResult(RESULT_OK, intent);
                        MyCreationFullPhotoActivity.this.finish();
                    }
                }, 500);
            }
        });
        final ImageView noButton = (ImageView) dialog.findViewById(R.id.delete_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                noButton.setImageDrawable(getResources().getDrawable(R.drawable.dl_del_cancel));
                // Cancel uses the same 500 ms delay only to show the pressed state, and nothing is
                // changed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                    }
                }, 500);
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation_full_photo);
        // The value is null when the extra is absent, and the later Uri.parse and File calls all
        // depend on it.
        imagePath = getIntent().getStringExtra("uri");
        ((ImageView) findViewById(R.id.ivCreation)).setImageURI(Uri.parse(imagePath));
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyCreationFullPhotoActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDeleteDialog(imagePath);
            }
        });
        findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText + " Create By : " + AppConfig.creatorName);
                // getUriForFile needs AppConfig.fileProviderAuthority to match a declared provider
                // whose paths cover this file, otherwise it throws IllegalArgumentException.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MyCreationFullPhotoActivity.this, AppConfig.fileProviderAuthority, new File(MyCreationFullPhotoActivity.this.imagePath)));
                MyCreationFullPhotoActivity.this.startActivity(Intent.createChooser(intent, "Share Image using"));
            }
        });
        findViewById(R.id.ivSetAs).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(MyCreationFullPhotoActivity.this);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                MyCreationFullPhotoActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // The image is decoded at full size as ARGB_8888, and decodeFile returns null
                    // if the file cannot be decoded.
                    Bitmap bitmap = BitmapFactory.decodeFile(MyCreationFullPhotoActivity.this.imagePath, options);
                    wallpaperManager.setBitmap(bitmap);
                    // The suggested size is half the display size, so a 1080x1920 display gives
                    // 540x960.
                    wallpaperManager.suggestDesiredDimensions(width / 2, height / 2);
                    Toast.makeText(MyCreationFullPhotoActivity.this, "Wallpaper Set", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    // An IOException from setBitmap is only logged, so the user gets no toast in
                    // that case.
                    e.printStackTrace();
                }
            }
        });
    }
}
