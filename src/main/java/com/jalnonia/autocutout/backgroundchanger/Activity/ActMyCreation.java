/*
 * Shows the saved PNG pictures in a grid and opens one full size on a tap. The path list and
 * selected position are static, so the full-photo screen can read and change them. When that
 * screen returns RESULT_OK, the folder is listed again and the grid rebuilt. Each cell decodes its
 * file on the main thread at reduced size.
 */
package com.jalnonia.autocutout.backgroundchanger.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnonia.autocutout.backgroundchanger.R;

import java.io.File;
import java.util.ArrayList;

import config.AppConfig;

public class ActMyCreation extends AppCompatActivity {

    /** Paths of the saved pictures; MyCreationFullPhotoActivity removes the deleted one. */
    public static ArrayList<String> imagePaths = new ArrayList<>();
    /** Position of the picture opened full size. */
    public static int selectedIndex;

    private GridView creationGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        creationGrid = (GridView) findViewById(R.id.gvCreation);
        creationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the full-photo screen starts, because that screen reads this
                // position.
                selectedIndex = position;
                Intent intent = new Intent(ActMyCreation.this, MyCreationFullPhotoActivity.class);
                intent.putExtra("uri", imagePaths.get(position));
                // onActivityResult doesn't check request code 1; any RESULT_OK causes a reload.
                ActMyCreation.this.startActivityForResult(intent, 1);
            }
        });
        loadImages();
    }

    /** Lists the PNGs in the folder the editor saves to. */
    private void loadImages() {
        // Cleared first so a reload doesn't add duplicates. The list is static, so positions that
        // anything else holds into it shift.
        imagePaths.clear();
        // listFiles returns null when the folder doesn't exist or can't be read, which leaves the
        // grid empty.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConfig.folderName).listFiles();
        if (files != null) {
            for (File file : files) {
                // The match is case-sensitive, so a file ending in .PNG is left out. Order is
                // whatever listFiles returns.
                if (file.getName().endsWith(".png")) {
                    imagePaths.add(file.getAbsolutePath());
                }
            }
        }
        // A new adapter on each load; it reads the static list directly.
        creationGrid.setAdapter(new CreationAdapter());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means a picture was deleted.
        if (resultCode == RESULT_OK) {
            loadImages();
        }
    }

    private class CreationAdapter extends BaseAdapter {

        public int getCount() {
            return imagePaths.size();
        }

        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView cell = (ImageView) convertView;
            if (cell == null) {
                cell = (ImageView) getLayoutInflater().inflate(R.layout.item_creation, parent, false);
            }
            // A quarter-size decode is enough for a grid cell.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Every fourth pixel in each direction, so a 2000x1600 picture decodes as 500x400.
            options.inSampleSize = 4;
            cell.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position), options));
            return cell;
        }
    }
}
