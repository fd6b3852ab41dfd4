/*
 * The home screen. One button opens the system picker for an image and passes the chosen one on to
 * the eraser screen; the other opens the saved-pictures grid. Back goes to BackActivity and
 * finishes this screen, so it leaves the back stack.
 */
package com.jalnonia.autocutout.backgroundchanger.SplashExit.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnonia.autocutout.backgroundchanger.Activity.ActMyCreation;
import com.jalnonia.autocutout.backgroundchanger.Activity.EraseActivity;
import com.jalnonia.autocutout.backgroundchanger.R;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                pickPhoto.setType("image/*");
                // Request code 100 ties the result to this pick in onActivityResult.
                StartActivity.this.startActivityForResult(pickPhoto, 100);
            }
        });
        findViewById(R.id.btnMyCreation).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartActivity.this.startActivity(new Intent(StartActivity.this, ActMyCreation.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EraseActivity reads the picked image from its intent data.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, EraseActivity.class);
            intent.setData(data.getData());
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, BackActivity.class));
        finish();
    }
}
