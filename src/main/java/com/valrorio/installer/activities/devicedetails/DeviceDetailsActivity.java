/*
 * Shows one device's stored details and lets the user set, replace or remove its photo. onCreate
 * looks up the DevicesModel whose serialNumber matches the SerialNumber extra and fills the views.
 * The camera button opens a sheet offering gallery, camera or removal. A picked or captured
 * picture is shown, kept in decodedImage for the full-size dialog and sent with addImage; after a
 * successful reply it is saved into the model's installedImage. The IsCompleted extra hides the
 * camera button, so no photo change can start from this screen.
 */
package com.valrorio.installer.activities.devicedetails;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.login.SignInFragment;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.networkcalls.NetworkOperations;
import com.valrorio.installer.networkcalls.requestbody.UpdateDeviceDetailsPOSTBody;
import com.valrorio.installer.realmobject.DevicesModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Deprecated
public class DeviceDetailsActivity extends AppCompatActivity {


    TextView serialTextView;
    TextView macTextView;
    TextView statusTextView;
    TextView installedAtTextView;
    TextView reasonTextView;

    ImageView deviceImageView;
    FloatingActionButton cameraFAB;

    NetworkOperations networkOperations = NetworkClient.getInstance().networkOperations;

    /**
     * Distinct request codes let onActivityResult and onRequestPermissionsResult tell the gallery
     * pick, the camera capture and the permission prompt apart.
     */
    final int IMAGE_REQUEST = 5;
    final int REQUEST_IMAGE_CAPTURE = 10;
    final int CAMERA_PERMISSION = 15;

    /**
     * Device record found by serial number; it is read again before each upload and on each
     * returned result.
     */
    DevicesModel model;

    /**
     * Bitmap behind the current photo, or null when there is none.
     */
    Bitmap decodedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        serialTextView = findViewById(R.id.serialNumberTextView);
        macTextView = findViewById(R.id.macAddressTextView);
        statusTextView = findViewById(R.id.statusTextView);
        installedAtTextView = findViewById(R.id.installedAtTextView);
        reasonTextView = findViewById(R.id.reasonTextView);
        deviceImageView = findViewById(R.id.deviceImageView);

        cameraFAB = findViewById(R.id.cameraFAB);

        // readRealm must run before updateView, which reads every field from model.
        readRealm();
        updateView();

        if (getIntent().getBooleanExtra("IsCompleted", false)){
            cameraFAB.hide();
        }

        onClickListener();

    }// end onCreate

    private void readRealm(){
        Intent intent = getIntent();

        Realm realm = Realm.getDefaultInstance();
        model = realm.where(DevicesModel.class).equalTo("serialNumber", intent.getStringExtra("SerialNumber")).findFirst();
    }

    private void onClickListener(){

        cameraFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheet();
            }
        });

        deviceImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImage();
            }
        });

    }

    /**
     * Does nothing when there is no bitmap; otherwise shows it at full size in a dialog built from
     * image_view_layout.
     */
    private void openImage(){
        if (decodedImage == null){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.image_view_layout, null);
        ImageView imageView = view.findViewById(R.id.installedImageView);
        imageView.setImageBitmap(decodedImage);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void updateView(){

        serialTextView.setText(model.getSerialNumber());
        macTextView.setText(model.getMacAddress());
        statusTextView.setText(connectionStatus(model.getDeviceStatus()));

        // updatedAt is multiplied by 1000 because DateFormat.format takes milliseconds; for
        // example, a stored 60 becomes 60000 ms. Adding "" turns the returned CharSequence into a
        // String.
        installedAtTextView.setText(DateFormat.format("MMM dd, hh:mm a", model.getUpdatedAt() * 1000) + "");
        reasonTextView.setText(reasonStatus(model.getDeviceStatus()));

        String base64Image = model.getInstalledImage();
        // The stored image can be the text "null", because removing a photo uploads null and
        // updateImageCall then saves null + "". That text and an empty string both show the
        // placeholder; anything else is passed to ImageUtil as base64.
        if (!base64Image.equals("null") && base64Image.length() != 0){
            decodedImage = ImageUtil.decodeImage(base64Image);
            RoundedBitmapDrawable circleDrawable = ImageUtil.circleImage(getApplicationContext(), decodedImage);
            deviceImageView.setImageDrawable(circleDrawable);
        }
        else {
            deviceImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_placeholder));
        }


    }

    private void openBottomSheet(){

        final BottomSheetDialog sheetDialog = new BottomSheetDialog(this);

        View bottomSheetView = getLayoutInflater().inflate(R.layout.source_bottomsheet_layout, null);
        sheetDialog.setContentView(bottomSheetView);

        BottomSheetBehavior.from((View)bottomSheetView.getParent());

        LinearLayout galleryLayout = bottomSheetView.findViewById(R.id.galleryLayout);
        LinearLayout cameraLayout = bottomSheetView.findViewById(R.id.cameraLayout);
        LinearLayout removeLayout = bottomSheetView.findViewById(R.id.removeLayout);

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a picker over the shared image collection; the chosen Uri comes back in
                // onActivityResult under IMAGE_REQUEST.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_REQUEST);
                sheetDialog.dismiss();
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the sheet stays open and the system prompt appears. A
                // grant is handled in onRequestPermissionsResult, which then opens the camera.
                int hasCamera = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
                if (hasCamera == PackageManager.PERMISSION_GRANTED){
                    openCamera();
                    sheetDialog.dismiss();
                }
                else {
                    ActivityCompat.requestPermissions(DeviceDetailsActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                }

            }
        });

        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing decodedImage turns the full-size dialog off. The upload with a null
                // image is what later stores "null" in the model.
                decodedImage = null;
                updateImageCall(null);
                deviceImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_placeholder));
                sheetDialog.dismiss();
            }
        });

        sheetDialog.show();

    }// end openBottomSheet

    /**
     * Maps a status code to a short label resource: 0 not installed, 1 blocked, 2 unlicensed, 3
     * licensed, 4 not connected, 5 connected. Any other code is logged and gives 0.
     */
    public static int connectionStatus(int connectionType) {
        int connectionRes = 0;
        switch (connectionType) {
            case 0:  connectionRes = R.string.not_installed;
                break;
            case 1:  connectionRes = R.string.blocked;
                break;
            case 2:  connectionRes = R.string.un_licensed;
                break;
            case 3:  connectionRes = R.string.licensed;
                break;
            case 4:  connectionRes = R.string.not_connected;
                break;
            case 5:  connectionRes = R.string.connected;
                break;
            default:
                Log.i("connectionStatus()", "invalid connection type");
                break;
        } // end switch

        return connectionRes;
    }    // end connectionStatus

    /**
     * Takes the same codes as connectionStatus and maps them to the longer explanation shown under
     * the status; unknown codes also give 0.
     */
    int reasonStatus(int connectionType) {
        int connectionRes = 0;
        switch (connectionType) {
            case 0:  connectionRes = R.string.not_installed_message;
                break;
            case 1:  connectionRes = R.string.blocked_message;
                break;
            case 2:  connectionRes = R.string.un_licensed_message;
                break;
            case 3:  connectionRes = R.string.licensed_message;
                break;
            case 4:  connectionRes = R.string.not_connected_message;
                break;
            case 5:  connectionRes = R.string.connected_message;
                break;
            default:
                Log.i("reasonStatus()", "invalid connection type");
                break;
        } // end switch

        return connectionRes;
    }// end reasonStatus

    private void displayImage(Uri selectedImageUri){
                // With a null Uri, nothing is shown or uploaded.
                if (selectedImageUri == null){
            return;
        }
        try {
            // The full bitmap is loaded only to read its size and to build the upload copy;
            // Picasso fills the view from the Uri.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);

            final int height = bitmap.getHeight();
            final int width = bitmap.getWidth();
            int targetHeight = 800;
            int targetWidth = 600;

            // Picasso's resize takes width then height. A landscape or square picture is therefore
            // drawn at 800 by 600 and a portrait one at 600 by 800. onlyScaleDown leaves smaller
            // pictures at their own size. Example: a 4000 by 3000 photo is drawn at 800 by 600.
            if (height > width) {
                targetHeight = 600;
                targetWidth = 800;
            }

            Picasso.get()
                    .load(selectedImageUri)
                    .transform(new CircleTransform())
                    .resize(targetHeight, targetWidth)
                    .onlyScaleDown()
                    .into(deviceImageView);

            // The shown image and the stored one are made separately. The result of
            // getResizedBitmap with 500 is what the full-size dialog shows and what is encoded for
            // upload.
            Bitmap resizedBitmap = ImageUtil.getResizedBitmap(bitmap, 500);
            decodedImage = resizedBitmap;
            String encodedImage = ImageUtil.encodeImage(resizedBitmap);

            updateImageCall(encodedImage);

        } catch (IOException e) {
            e.printStackTrace();
            SignInFragment.errorToast(getApplicationContext());
        }

    }

    /**
     * Reads the device record again, then builds the body from the DeviceId and SiteId extras (0
     * when absent), the record's MAC address and serial number, and the given image, which is null
     * when removing.
     */
    private UpdateDeviceDetailsPOSTBody getPostBody(String encodedImage){
        readRealm();
        Intent intent = getIntent();
        return new UpdateDeviceDetailsPOSTBody(
                intent.getIntExtra("DeviceId", 0),
                intent.getIntExtra("SiteId", 0),
                model.getMacAddress(),
                model.getSerialNumber(),
                encodedImage,
                ""
        );
    }

    /**
     * On a successful reply the image is written into the model inside a transaction. An
     * unsuccessful reply changes and shows nothing, and a transport failure shows the shared error
     * toast. The view was updated before the call, so it can differ from the stored record when
     * the upload does not succeed.
     */
    private void updateImageCall(final String encodedImage){
        networkOperations.addImage(getPostBody(encodedImage)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    Toast.makeText(DeviceDetailsActivity.this, "Image Updated", Toast.LENGTH_SHORT).show();
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    model.setInstalledImage(encodedImage + "");
                    realm.commitTransaction();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                SignInFragment.errorToast(getApplicationContext());
            }
        });
    }// end updateImageCall

    void openCamera(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no app can take a picture; then nothing starts and no
        // message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }//end openCamera

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent is ignored for every request code. The gallery branch does not
        // test resultCode, so it relies on this check and on the null Uri check in displayImage.
        if (data == null){
            return;
        }

        // The record is read again so the upload and the saved image use the current model.
        readRealm();

        switch (requestCode) {
            case IMAGE_REQUEST: {

                Uri selectedImageUri = data.getData();

                displayImage(selectedImageUri);
                break;
            } // end IMAGE_REQUEST

            case REQUEST_IMAGE_CAPTURE: {

                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // With no output Uri given, the camera app returns only a small thumbnail
                        // in the data extra, and that thumbnail is what gets shown, kept and
                        // uploaded.
                        Bitmap imageBitmap = (Bitmap) extras.get("data");
                        decodedImage = imageBitmap;
                        String encodedString = ImageUtil.encodeImage(imageBitmap); //encoded image
                        updateImageCall(encodedString);

                        RoundedBitmapDrawable drawable = ImageUtil.circleImage(getApplicationContext(), imageBitmap);
                        deviceImageView.setImageDrawable(drawable);
                    }
                }
                break;
            }// end REQUEST_IMAGE_CAPTURE

            default: {
                Log.i("onActivityResult", "invalid");
                break;
            } // end default

        } // end switch

    } // end onActivityResult

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION){
            // results are empty when the permission request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openCamera();
            }
            else {
                Toast.makeText(this, R.string.camera_permission, Toast.LENGTH_LONG).show();
            }
        }
    }// end onRequestPermissionResult

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }// end onOptionsItemSelected

}// end class
