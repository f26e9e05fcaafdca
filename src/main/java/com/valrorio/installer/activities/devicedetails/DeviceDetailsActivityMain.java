/*
 * Shows one device's stored record and lets the user change its installed photo and its comments.
 * The record is looked up in Realm by the "SerialNumber" intent extra and held in model, and
 * updateView paints every field from it. Photos come from the gallery or the camera (after a
 * runtime permission check), or are removed. Each change is Base64-encoded and posted through
 * networkOperations, and the Realm record is written only after a successful response. A refused
 * response repaints from the stored record. In the stored comments and image, empty text and the
 * literal text "null" both count as absent.
 */
package com.valrorio.installer.activities.devicedetails;

import android.Manifest;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.fullscreenimage.FullscreenImageActivity;
import com.valrorio.installer.activities.login.SignInFragment;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.networkcalls.NetworkOperations;
import com.valrorio.installer.networkcalls.requestbody.UpdateDeviceDetailsPOSTBody;
import com.valrorio.installer.realmobject.DevicesModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.realm.Realm;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceDetailsActivityMain extends AppCompatActivity {
    TextView serialTextView;
    TextView macTextView;
    TextView nameTextView;
    TextView statusTextView;
    TextView installedAtTextView;
    TextView commentsTextView;
    TextView reasonTextView;
    ImageView deviceImageView;
    FloatingActionButton cameraFAB;
    /**
     * Realm record for this device; readRealm replaces it, so code that needs current stored
     * values re-reads it first.
     */
    DevicesModel model;
    /**
     * Bitmap currently shown; null means there is no image, and openImage then does nothing.
     */
    Bitmap decodedImage;
    ProgressBar imageProgressBar;
    NetworkOperations networkOperations;

    /**
     * Request codes that tell gallery results, camera results and permission results apart in the
     * callbacks below.
     */
    final int IMAGE_REQUEST = 5;
    final int REQUEST_IMAGE_CAPTURE = 10;
    final int CAMERA_PERMISSION = 15;

    /**
     * getInstance runs before the static networkOperations field is read, and the reference is
     * kept for every upload.
     */
    public DeviceDetailsActivityMain() {
        NetworkClient.getInstance();
        networkOperations = NetworkClient.networkOperations;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details_2);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        serialTextView = findViewById(R.id.serialNumberTextView);
        macTextView = findViewById(R.id.macAddressTextView);
        nameTextView = findViewById(R.id.deviceNameTextView);
        statusTextView = findViewById(R.id.statusTextView);
        installedAtTextView = findViewById(R.id.installedAtTextView);
        reasonTextView = findViewById(R.id.reasonTextView);
        commentsTextView = findViewById(R.id.commentsTextView);
        deviceImageView = findViewById(R.id.deviceImageView);
        cameraFAB = findViewById(R.id.cameraFAB);
        imageProgressBar = findViewById(R.id.imageProgressBar);
        // readRealm has to run before updateView, which dereferences model on every field.
        readRealm();
        updateView();
        onClickListener();
    }

    private void onClickListener(){
        // For a completed job the camera button is hidden, so the photo can't be changed, but
        // tapping the photo still opens it full screen.
        if(getIntent().getBooleanExtra("IsCompleted", false)){
            cameraFAB.hide();
        }
        cameraFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheet();
            }
        });
        deviceImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImage();
            }
        });
    }

    private void readRealm(){
        Intent intent = getIntent();
        // findFirst returns the first record whose serialNumber equals the extra. Calling this
        // again picks up writes made since the last read.
        model = Realm.getDefaultInstance().where(DevicesModel.class)
                .equalTo("serialNumber", intent.getStringExtra("SerialNumber"))
                .findFirst();
    }

    private void updateView() {
        serialTextView.setText(model.getSerialNumber());
        macTextView.setText(model.getMacAddress());
        nameTextView.setText(model.getName() != null ? model.getName() : "--");
        statusTextView.setText(DeviceDetailsActivityMain.connectionStatus(model.getDeviceStatus()));
        // updatedAt is in seconds and DateFormat wants milliseconds, so 60 becomes 60000.
        installedAtTextView.setText("" + DateFormat.format("MMM dd, hh:mm a", model.getUpdatedAt().longValue() * 1000L));
        reasonTextView.setText(reasonStatus(model.getDeviceStatus()));
        commentsTextView.setText(model.getComments());
        // Both an empty comment and the literal "null" are shown as "--".
        if(model.getComments().length() == 0 || model.getComments().equals("null")){
            commentsTextView.setText("--");
        }
        String installedImage = model.getInstalledImage();
        // Stored images are Base64 text; empty or "null" falls back to the placeholder drawable
        // and leaves decodedImage unset.
        if(installedImage.equals("null") || installedImage.length() == 0){
            deviceImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_placeholder));
        } else{
            decodedImage = ImageUtil.decodeImage(installedImage);
            deviceImageView.setImageBitmap(decodedImage);
        }
    }

    /**
     * Re-reads model so the editor is pre-filled with the stored comment rather than any unsent
     * text still on screen.
     */
    public void editCommentOnClick(View view) {
        new Analytics(this).mixpanelEvent("Comments Tapped", null);
        readRealm();
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View v = getLayoutInflater().inflate(R.layout.edit_comment_layout, null);
        dialog.setContentView(v);
        BottomSheetBehavior.from((View) v.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.dismiss();
        final EditText commentsEditText = v.findViewById(R.id.commentsEditText);
        if (!model.getComments().equals("null")) {
            commentsEditText.append(model.getComments());
        }
        // Snapshot taken after pre-filling. Example: stored "ok", edited to "ok!" sends "ok!", and
        // closing without edits sends nothing.
        final String shownComments = commentsEditText.getText().toString();
        // Only send the comment to the server when it actually changed
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!commentsEditText.getText().toString().equals(shownComments)) {
                    updateCommentsCall(commentsEditText.getText().toString());
                }
            }
        });
        dialog.show();
    }

    /**
     * Maps device status codes 0 to 5 to a title string resource; any other code is logged and 0
     * is returned.
     */
    public static int connectionStatus(int connection_type) {
        int resString = 0;
        switch (connection_type) {
            case 0:
                resString = R.string.not_installed;
                break;
            case 1:
                resString = R.string.blocked;
                break;
            case 2:
                resString = R.string.un_licensed;
                break;
            case 3:
                resString = R.string.licensed;
                break;
            case 4:
                resString = R.string.not_connected;
                break;
            case 5:
                resString = R.string.connected;
                break;
            default:
                Log.i("connectionStatus()", "invalid connection type");

        }
        return resString;
    }

    /**
     * Same codes as connectionStatus, but maps each to the longer explanation shown under the
     * status.
     */
    int reasonStatus(int connection_type){
        int reason = 0;
        switch (connection_type){
            case 0:
                reason = R.string.not_installed_message;
                break;
            case 1:
                reason = R.string.blocked_message;
                break;
            case 2:
                reason = R.string.un_licensed_message;
                break;
            case 3:
                reason = R.string.licensed_message;
                break;
            case 4:
                reason = R.string.not_connected_message;
                break;
            case 5:
                reason = R.string.connected_message;
                break;
            default:
                Log.i("reasonStatus()", "invalid connection type");
        }
        return reason;
    }


    private void openImage() {
        if(decodedImage == null)
            return;

        // While an upload is running the progress bar is visible, and the full-screen view isn't
        // opened.
        if(imageProgressBar.getVisibility() == View.VISIBLE)
            return;

        Intent intent = new Intent(this, FullscreenImageActivity.class);
        // Only the serial number is passed, not the bitmap.
        intent.putExtra("SerialNumber", getIntent().getStringExtra("SerialNumber"));
        startActivity(intent);
    }

    /**
     * Shows the gallery, camera and remove options in a bottom sheet.
     */
    private void openBottomSheet() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View v = getLayoutInflater().inflate(R.layout.source_bottomsheet_layout, null);
        dialog.setContentView(v);
        BottomSheetBehavior.from((View) v.getParent());
        LinearLayout galleryLayout = v.findViewById(R.id.galleryLayout);
        LinearLayout cameraLayout = v.findViewById(R.id.cameraLayout);
        LinearLayout removeLayout = v.findViewById(R.id.removeLayout);
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image arrives in onActivityResult under IMAGE_REQUEST.
                startActivityForResult(intent, IMAGE_REQUEST);
                dialog.dismiss();
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hasCameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
                // With permission the camera opens at once. Without it the sheet stays open and
                // onRequestPermissionsResult opens the camera once access is granted.
                if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                    dialog.dismiss();
                } else {
                    ActivityCompat.requestPermissions(DeviceDetailsActivityMain.this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION);

                }
            }
        });
        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing decodedImage stops openImage, and the null image is sent as the
                // removal.
                decodedImage = null;
                updateImageCall(null);
                deviceImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_placeholder));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A comment update passes comments and keeps the stored image, using encodedImage only when
     * none is stored. An image update passes null comments, so the body carries the new image and
     * null comments. DeviceId and SiteId come from the intent, defaulting to 0.
     */
    private UpdateDeviceDetailsPOSTBody getPostBody(String encodedImage, String comments){
        readRealm();
        String installImage = null;
        String userComments = null;
        if (comments != null) {
            if (model.getInstalledImage().equals("null") || model.getInstalledImage().length() == 0) {
                installImage = encodedImage;
            } else {
                installImage = model.getInstalledImage();
            }
            userComments = comments;
        } else {
            // A null encodedImage here is how removal is sent.
            installImage = encodedImage;
        }
        return new UpdateDeviceDetailsPOSTBody(getIntent().getIntExtra("DeviceId", 0),
                getIntent().getIntExtra("SiteId", 0),
                model.getMacAddress(),
                model.getSerialNumber(),
                installImage,
                userComments);
    }

    private void updateImageCall(final String encodedImage) {
        // The progress bar marks an upload in progress; openImage checks it, and both callbacks
        // hide it again.
        imageProgressBar.setVisibility(View.VISIBLE);
        networkOperations.addImage(getPostBody(encodedImage, null)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // model is a managed Realm object, so its setters must run inside a write
                    // transaction.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // "" + null gives "null", so a removed image is stored as the text that
                    // updateView treats as no image.
                    model.setInstalledImage("" + encodedImage);
                    realm.commitTransaction();
                    Toast.makeText(DeviceDetailsActivityMain.this, R.string.installed_image_updated, Toast.LENGTH_SHORT).show();
                } else {
                    // Refused: the stored image is shown again.
                    SignInFragment.errorToast(getApplicationContext());
                    updateView();
                }
                imageProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only shows a toast; the view is not repainted, so the chosen
                // picture stays on screen while the stored record is unchanged.
                SignInFragment.errorToast(getApplicationContext());
                imageProgressBar.setVisibility(View.GONE);
            }
        });
    }

    private void updateCommentsCall(final String comments) {
        // The new text is shown before the server answers. The stored comment changes only on a
        // successful response; a refused one shows the stored comment again.
        commentsTextView.setText(comments);
        // Comments go through the same addImage call, with getPostBody(null, comments) keeping the
        // stored image in the body.
        networkOperations.addImage(getPostBody(null, comments)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Re-reads model before writing so the update lands on the current stored
                    // record.
                    readRealm();
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    model.setComments("" + comments);
                    realm.commitTransaction();
                    new Analytics(DeviceDetailsActivityMain.this).mixpanelEvent("Updated Comments Successful", null);
                    Toast.makeText(DeviceDetailsActivityMain.this, "Comments Updated", Toast.LENGTH_SHORT).show();

                } else {
                    SignInFragment.errorToast(getApplicationContext());
                    updateView();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only shows a toast and logs an event; updateView isn't called,
                // so the unsent text stays on screen.
                SignInFragment.errorToast(getApplicationContext());
                new Analytics(DeviceDetailsActivityMain.this).mixpanelEvent("Updated Comments Failed", null);
            }
        });
    }


    void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can take a picture, and then nothing happens.
        if (takePictureIntent.resolveActivity(DeviceDetailsActivityMain.this.getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent (for example a cancelled pick) ends handling before anything is sent.
        if (data == null) {
            return;
        }
        readRealm();
        switch (requestCode) {
            case IMAGE_REQUEST:
                Uri imageUri = data.getData();
                try {
                    // The full-size picked bitmap is kept for display, while encodeImage shrinks
                    // it to at most 500 px before upload.
                    decodedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    updateImageCall(ImageUtil.encodeImage(decodedImage));
                    deviceImageView.setImageURI(imageUri);
                } catch (IOException e) {
                    // If the image can't be read, nothing is uploaded and the view keeps its
                    // previous image.
                    e.printStackTrace();
                }
                break;
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // Without an output URI the camera returns only a small bitmap in the
                        // "data" extra, and that bitmap is what gets shown and uploaded.
                        Bitmap imageBitmap = (Bitmap) extras.get("data");
                        decodedImage = imageBitmap;
                        updateImageCall(ImageUtil.encodeImage(imageBitmap));
                        deviceImageView.setImageBitmap(imageBitmap);
                    }
                }
                break;
            default:
                Log.i("onActivityResult", "invalid");

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION) {
            // The result arrays are empty when the permission request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openCamera();
            else {
                // Denied: a long toast explains that the camera needs the permission, and the
                // camera doesn't open.
                Toast.makeText(this, R.string.camera_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
