/*
 * Looks up the device with the given serial number in Realm and, when it has a photo, decodes it
 * into a full-screen ImageView; tapping the image finishes the activity.
 */
package com.valrorio.installer.activities.fullscreenimage;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.devicedetails.ImageUtil;
import com.valrorio.installer.realmobject.DevicesModel;

import io.realm.Realm;

/**
 * Shows the stored photo of the device named by the "SerialNumber" extra full screen; a tap
 * closes it.
 */
public class FullscreenImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image);
        ImageView imageView = findViewById(R.id.fullscreenImageView);
        DevicesModel model = Realm.getDefaultInstance().where(DevicesModel.class)
                .equalTo("serialNumber", getIntent().getStringExtra("SerialNumber"))
                .findFirst();
        // Parser stores a missing photo as the text "null", so that text means no image: the view
        // is left empty but still closes on tap.
        if (model != null && !model.getInstalledImage().equals("null")) {
            imageView.setImageBitmap(ImageUtil.decodeImage(model.getInstalledImage()));
        }
        imageView.setOnClickListener(v -> finish());
    }
}
