/*
 * Scans a device serial from a CODE_39 or CODE_128 barcode, attaches the user's location and
 * address, and then either hands the serial back to the calling activity or posts it to the server
 * and shows the outcome in a bottom sheet. Camera permission controls whether the scanner view is
 * added. handleResult passes the text to validateSerial, which stores the first accepted serial in
 * serialNo and opens a progress sheet. checkLocationPermission then leads to getUserLocation,
 * whose last known position feeds UserAddressTask for geocoding. Its onPostExecute picks
 * returnResult or addScannedDevice from the ReturnCode extra. serialNo, the location fields and
 * verifyLicense are shared across these callbacks, and the geocoding step writes the address
 * fields from a background thread.
 */
package com.valrorio.installer.activities.barcodescanner;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valrorio.installer.R;
import com.valrorio.installer.activities.devicedetails.DeviceDetailsActivityMain;
import com.valrorio.installer.activities.login.SignInFragment;
import com.valrorio.installer.common.Analytics;
import com.valrorio.installer.common.GlobalVariables;
import com.valrorio.installer.common.Parser;
import com.valrorio.installer.networkcalls.NetworkClient;
import com.valrorio.installer.networkcalls.NetworkOperations;
import com.valrorio.installer.networkcalls.requestbody.ScannedDevicesPOSTBody;
import com.valrorio.installer.realmobject.DevicesModel;
import com.valrorio.installer.realmobject.SiteListModel;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import io.realm.Realm;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler
{
	/**
	 * The live scanner. addScannerView replaces it with a new instance, so handler registration
	 * and camera start in onResume must come after that call.
	 */
	private ZXingScannerView mScannerView;
	/**
	 * Container that holds either the scanner or the permission prompt view.
	 */
	FrameLayout scannerView;

	/**
	 * Set while a warning banner is on screen. setWarningMessage drops new messages until it
	 * clears, about 5 seconds later.
	 */
	Boolean animationRunning = false;
	TextView notifyText, animationView;

	/* Bottom Sheet Dialog */
	BottomSheetDialog sheetDialog;

	/* For location */
	double latitude = 0, longitude = 0;
	/**
	 * Filled by UserAddressTask and left empty if geocoding fails. geoAddress is appended to,
	 * never reset.
	 */
	String cityName = "", zipCode = "", geoAddress = "";
	/**
	 * Null until the first accepted scan. Once set, handleResult ignores further barcodes and
	 * every later step sends this value.
	 */
	String serialNo = null;

	/* For Local Database */
	Realm realm = Realm.getDefaultInstance();
	/**
	 * Read from the "ReturnCode" extra. When true, the serial is returned to the caller instead of
	 * posted.
	 */
	boolean returnCode;
	/**
	 * Starts true only for one mspId value. Otherwise the first successful post is sent with it
	 * false and then repeated with it true.
	 */
	boolean verifyLicense;
	GlobalVariables globalVariables = GlobalVariables.getInstance();
	/**
	 * From the "SiteId" extra, 0 when absent. It is sent in the body and compared with the
	 * response's site_id.
	 */
	int siteId;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scanner_menu, menu);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		scannerView = findViewById(R.id.scannerView);
		mScannerView = new ZXingScannerView(this);
		animationView = findViewById(R.id.animTextView);
		returnCode = getIntent().getBooleanExtra("ReturnCode", false);
		siteId = getIntent().getIntExtra("SiteId", 0);
		verifyLicense = globalVariables.mspId.equals("ARUN001");
		// The camera check runs first so the scanner view exists. The location settings check runs
		// independently of the scan.
		checkPermission();
		displayLocationRequest();
	}

	@Override
	public void handleResult(Result result)
	{
		// getText and getBarcodeFormat are both called here, before the null check below.
		Log.i("ScannerActivity", "RESULT" + "\nCODE: " + result.getText() + "\nTYPE: " + result.getBarcodeFormat().toString());
		if (result.getText() != null && result.getBarcodeFormat() != null)
		{
			// Returns without resuming the preview, so after a serial is accepted the next decode
			// leaves the camera preview paused.
			if (serialNo != null)
			{
				return;
			}
			// Only CODE_39 and CODE_128 are accepted. A QR code, for example, shows the serial
			// warning.
			if (Arrays.asList(BarcodeFormat.CODE_39, BarcodeFormat.CODE_128).contains(result.getBarcodeFormat()))
			{
				if (serialNo != null && serialNo.equals(result.getText()))
				{
					mScannerView.resumeCameraPreview(this);
					return;
				}
				if (validateSerial(result.getText()))
				{
					// validateSerial sets serialNo whenever it returns true, so this branch runs
					// on every acceptance and starts the location step.
					if (serialNo != null)
					{
						Log.i("Scan complete", "SERIAL: " + serialNo);
						checkLocationPermission();
					}
				}
				else
				{
					setWarningMessage(this.getString(R.string.mac_serial_error));
				}
				// Resuming after either outcome keeps the scanner decoding, since the library
				// pauses the preview after each result.
				mScannerView.resumeCameraPreview(this);
			}
			else
			{
				setWarningMessage(this.getString(R.string.mac_serial_error));
			}
		}
	}

	/**
	 * Rejects anything over 11 characters. Accepts 9 characters (2 uppercase alphanumerics then 7
	 * digits, e.g. "AB1234567"), 11 uppercase alphanumerics, or 2 letters then 8 uppercase
	 * alphanumerics (10 in all). The first accepted serial also starts the animation, stores
	 * serialNo and opens the progress sheet. Later calls return false.
	 */
	public Boolean validateSerial(String serial)
	{
		// Length is checked before any pattern. A 12-character text such as "AB123456789X" fails
		// here.
		if (serial.length() > 11)
		{
			return false;
		}
		else if (serial.matches("[0-9A-Z]{2}[0-9]{7}") || serial.matches("[0-9A-Z]{11}") ||
				serial.matches("[A-Z]{2}[0-9A-Z]{2}[0-9A-Z]{3}[0-9A-Z]{3}"))
		{
			if (serialNo != null)
			{
				return false;
			}
			animation(serial);
			// This must come before createBottomSheet, which prints serialNo.
			serialNo = serial;
			// Opens the sheet in progress mode, with no model and no error.
			createBottomSheet(null, null, false);
			return true;
		}
		else
		{
			return false;
		}
	}

	private void addScannerView()
	{
		mScannerView.setAutoFocus(true);
		// The subclass swaps in a view finder with an orange laser and zero-length corner borders.
		mScannerView = new ZXingScannerView(this)
		{
			@Override
			protected IViewFinder createViewFinderView(Context context)
			{
				ViewFinderView viewFinderView = new ViewFinderView(context);
				viewFinderView.setLaserColor(getResources().getColor(R.color.orange));
				viewFinderView.setBorderLineLength(0);
				viewFinderView.setLaserEnabled(true);
				return viewFinderView;
			}
		};
		// Clearing first keeps only one scanner, or the permission prompt, in the container when
		// this runs again from onResume.
		scannerView.removeAllViews();
		scannerView.addView(mScannerView);
	}

	/* Adding scanned barcode to local database and MSP Platform */
	private void addScannedDevice()
	{
		// The returned value is discarded. The call comes before reading the static
		// networkOperations field on the next line.
		NetworkClient.getInstance();
		NetworkOperations networkOperations = NetworkClient.networkOperations;
		GlobalVariables gValues = GlobalVariables.getInstance();

		// The body is built from the current serial, coordinates, address fields and
		// verifyLicense, so geocoding must finish before this call.
		Call<ResponseBody> call = networkOperations.addDevice(gValues.customerId, gValues.mspId, getBody());
		call.enqueue(new Callback<ResponseBody>()
		{
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
			{
				if (response.isSuccessful())
				{
					try
					{
						String json = response.body().string();
						JSONObject jsonObject = new JSONObject(json);
						// On a first success without verification, the flag is flipped, the sheet
						// is redrawn as "Device verified", and the whole post repeats after 5
						// seconds with the flag now true.
						if (!verifyLicense)
						{
							verifyLicense = true;
							createBottomSheet(null, null, false);
							new Handler().postDelayed(() -> addScannedDevice(), 5000);
							return;
						}
						// updateRealm runs before the parser so its lookup sees the local store as
						// it was before this response is parsed.
						updateRealm(jsonObject);
						new Parser().parseScannedDevice(jsonObject);
						// readRealm then shows the device details in the sheet.
						readRealm();
						logAnalytics("Barcode Verification Success", null);
					}
					catch (IOException | JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// If the error body is not JSON with a "message", the exception is printed and
					// analytics gets a null message, which logAnalytics leaves out.
					String errorMessage = null;
					try
					{
						String json = response.errorBody().string();
						JSONObject jsonObject = new JSONObject(json);
						errorMessage = jsonObject.getString("message");
						// The error replaces the sheet's progress state with the error icon and
						// text.
						createBottomSheet(null, errorMessage, false);
						Toast.makeText(getApplicationContext(), "" + errorMessage, Toast.LENGTH_SHORT).show();
					}
					catch (IOException | JSONException e)
					{
						e.printStackTrace();
					}
					logAnalytics("Barcode Verification Failed", errorMessage);
				}
			}

			// A network failure only shows a generic error toast, so the sheet stays in progress.
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t)
			{ SignInFragment.errorToast(getApplicationContext()); }
		});
	}

	// logs analytics for scanned devices
	private void logAnalytics(String type, String errorMsg)
	{
		// Location is sent as "lat,long": 12.5 and 77.25 give "12.5,77.25", and 0,0 means no fix
		// was found.
		HashMap<String, String> propsMap = new HashMap<String, String>();
		propsMap.put("SERIAL number", serialNo);
		propsMap.put("Location", latitude + "," + longitude);
		propsMap.put("City name", cityName);
		propsMap.put("Address", geoAddress);
		propsMap.put("ZIP code", zipCode);
		if (errorMsg != null)
		{
			propsMap.put("Error message", errorMsg);
		}
		Analytics analytics = new Analytics(this);
		analytics.mixpanelEvent(type, propsMap);
	}

	/**
	 * For body of POST operation
	 */
	private ScannedDevicesPOSTBody getBody()
	{
		// The third argument is always an empty string. The location uses the same "lat,long" text
		// as analytics.
		return new ScannedDevicesPOSTBody(siteId, serialNo, "", latitude + "," + longitude, cityName, geoAddress, zipCode, verifyLicense);
	}

	/* Catching Runtime Permission here for Location*/
	void checkLocationPermission()
	{
		// Coarse location is enough: getUserLocation checks the same permission.
		if (ContextCompat.checkSelfPermission(ScannerActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			getUserLocation();
			Log.i("LocationPermission", "Granted");
		}
		else
		{
			// Request code 2. On a grant, onRequestPermissionsResult calls this method again.
			ActivityCompat.requestPermissions(ScannerActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
		}
	}

	// Getting user location after catching location permission; falls back to 0,0 when no location is known
	private void getUserLocation()
	{
		FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
		// A second check, since the fused provider call needs the permission at the moment it
		// runs.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			// getLastLocation can give null when no fix is cached. Both branches still start
			// geocoding, so the flow continues either way.
			mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>()
			{
				@Override
				public void onSuccess(Location location)
				{
					if (location != null)
					{
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						new UserAddressTask().execute();
						Log.i("Location", location.getLatitude() + ", " + location.getLongitude() + " - " + location.getProvider());
					}
					else
					{
						latitude = 0.0;
						longitude = 0.0;
						new UserAddressTask().execute();
						Log.i("Location", "null");
					}
				}
			});
		}
	}

	// for resultOk
	private void returnResult()
	{
		// Echoes the caller's "SerialNumber" extra next to the scanned serial as "ScannerSerial",
		// then closes with RESULT_OK.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("SerialNumber", getIntent().getStringExtra("SerialNumber"));
		resultIntent.putExtra("ScannerSerial", serialNo);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private void updateRealm(JSONObject json) throws JSONException
	{
		// A second default instance does the write, while the lookup below uses the realm field.
		Realm scannerRealm = Realm.getDefaultInstance();
		JSONObject jsonObject = json.getJSONObject("result");
		// A "result" without "id" changes nothing. A missing "result" throws JSONException to the
		// caller, which prints it.
		if (!jsonObject.has("id"))
		{
			return;
		}
		// Counts the device only when it is new locally and belongs to this site. A response with
		// site_id 7 while siteId is 5 leaves the count alone.
		if (realm.where(DevicesModel.class).equalTo("serialNumber", serialNo).findAll().size() == 0 &&
				siteId == jsonObject.getInt("site_id"))
		{
			// The increment assumes a SiteListModel row for siteId exists.
			SiteListModel model = scannerRealm.where(SiteListModel.class).equalTo("siteId", siteId).findFirst();
			scannerRealm.beginTransaction();
			model.setScannedCount(model.getScannedCount() + 1);
			scannerRealm.commitTransaction();
		}
	}

	// For reading realm values in a Bottom sheet
	private void readRealm()
	{
		Realm deviceRealm = Realm.getDefaultInstance();
		// createBottomSheet reads model when isSuccess is true, so a row for serialNo must exist
		// at this point.
		DevicesModel model = deviceRealm.where(DevicesModel.class).equalTo("serialNumber", serialNo).findFirst();
		createBottomSheet(model, null, true);
	}

	// For setting data in Bottom Sheet
	void createBottomSheet(DevicesModel model, String errorMessage, Boolean isSuccess)
	{
		// One dialog is kept and reused, and each call inflates a fresh layout into it.
		if (sheetDialog == null)
		{
			sheetDialog = new BottomSheetDialog(this);
		}

		View view = getLayoutInflater().inflate(R.layout.scanner_bottomsheet_layout, null);
		sheetDialog.setContentView(view);
		BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
		// Dismissing before refilling lets the show calls below redisplay the dialog with the new
		// content.
		sheetDialog.dismiss();

		LinearLayout infoLayout = view.findViewById(R.id.infoLayout);
		LinearLayout instructionLabel = view.findViewById(R.id.instructionLabel);
		TextView serial = view.findViewById(R.id.sheetSerialTextView);
		TextView mac = view.findViewById(R.id.sheetMacTextView);
		TextView status = view.findViewById(R.id.statusScanned);
		TextView site = view.findViewById(R.id.installedAtScanned);
		TextView type = view.findViewById(R.id.typeScanned);
		TextView model_name = view.findViewById(R.id.modelScanned);
		ProgressBar progressBar = view.findViewById(R.id.scannedProgressbar);
		ImageView image = view.findViewById(R.id.scannedDoneImage);
		TextView progressTextView = view.findViewById(R.id.progressTextView);
		LinearLayout progressLayout = view.findViewById(R.id.progressLayout);
		LinearLayout progressLayout2 = view.findViewById(R.id.progressLayout2);
		// True only after the first post has flipped verifyLicense. The other mspId starts
		// verified and never shows this state.
		if (verifyLicense && !globalVariables.mspId.equals("ARUN001"))
		{
			progressTextView.setText("Device verified");
			progressBar.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.done_icon);
			progressLayout2.setVisibility(View.VISIBLE);
		}
		// Checked after the verified block, so an error overrides that icon and text.
		if (errorMessage != null)
		{
			progressTextView.setText(errorMessage);
			progressBar.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.error_icon);
			progressLayout2.setVisibility(View.GONE);
		}
		// Progress mode hides device details and shows only the stored serial. Success mode needs
		// a non-null model.
		if (!isSuccess)
		{
			infoLayout.setVisibility(View.GONE);
			instructionLabel.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			serial.setText(serialNo + "");
			sheetDialog.show();
		}
		else
		{
			progressLayout2.setVisibility(View.GONE);
			serial.setText(model.getSerialNumber() + "");
			mac.setText(model.getMacAddress() + "");
			status.setText(DeviceDetailsActivityMain.connectionStatus(model.getDeviceStatus()));
			// updatedAt is in seconds and is multiplied by 1000 to get milliseconds. A value of 0
			// shows "--".
			site.setText(model.getUpdatedAt() == 0 ? "--" : DateFormat.format("MMM dd, hh:mm a", model.getUpdatedAt() * 1000).toString());
			type.setText(getDeviceType(model.getDeviceType()));
			model_name.setText(model.getDeviceModel() + "");
			sheetDialog.show();
		}
	}

	/**
	 * Maps a type code to a string resource id: 0 unknown, 1 iap, 2 switch, 3 controller. Any
	 * other value, such as 7, is logged and shown as unknown.
	 */
	int getDeviceType(int deviceType)
	{
		switch (deviceType)
		{
			case 0:
				return R.string.unknown;
			case 1:
				return R.string.iap;
			case 2:
				return R.string.switch_string;
			case 3:
				return R.string.controller;
			default:
				Log.i("getSiteConfig()", "inValid");
				return R.string.unknown;
		}
	}

	/**
	 * Checks the permission is already granted or not
	 */
	private void checkPermission()
	{
		// Request code 1. A grant adds the scanner view in onRequestPermissionsResult, and a
		// denial shows the settings prompt.
		if (!cameraPermission())
		{
			ActivityCompat.requestPermissions(ScannerActivity.this, new String[]{android.Manifest.permission.CAMERA}, 1);
		}
		else
		{
			addScannerView();
		}
	}

	/**
	 * if the permission is decline add another view user to enable the permission
	 */
	private void permissionDenied()
	{
		// Replaces the scanner with a button that opens this app's system settings page, where the
		// camera can be allowed.
		View view = getLayoutInflater().inflate(R.layout.permission_layout, null);
		Button button = view.findViewById(R.id.settingsButton);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
			}
		});
		scannerView.removeAllViews();
		scannerView.addView(view);
	}

	//Custom notification to show error message
	private void setWarningMessage(String msg)
	{
		// The preview resumes even when the message is dropped, so scanning continues.
		mScannerView.resumeCameraPreview(this);
		if (animationRunning)
		{
			return;
		}
		animationRunning = true;
		notifyText = findViewById(R.id.notifyTextView);
		notifyText.setText(msg);
		notifyText.setVisibility(View.VISIBLE);
		// The banner starts its own height above its position and slides down over 500 ms. After 4
		// s it slides back up, and the flag clears 1 s later.
		notifyText.setY(-notifyText.getHeight());
		notifyText.animate().translationYBy(notifyText.getHeight()).setDuration(500);
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				notifyText.animate().translationYBy(-notifyText.getHeight()).setDuration(500);
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						animationRunning = false;
					}
				}, 1000);
			}
		}, 4000);
	}

	// Animation method for scanning animation. Add here your code if you want to add more animation objects.
	private void animation(String scanned)
	{
		// The scanned text moves by the label container's x and y over 1500 ms, fades out over 750
		// ms, and is hidden when the set ends.
		LinearLayout linearLayout = findViewById(R.id.labelContainer);
		float X = linearLayout.getX();
		float Y = linearLayout.getY();
		animationView.setVisibility(View.VISIBLE);
		animationView.setText(scanned);

		AnimationSet animation = new AnimationSet(true);
		// The deltas are the container's own coordinates, so the end point depends on where the
		// container sits in its parent.
		TranslateAnimation animTranslation = new TranslateAnimation(0, X, 0, Y);
		animTranslation.setDuration(1500);
		animTranslation.setFillAfter(true);
		animation.addAnimation(animTranslation);
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(750);
		animation.addAnimation(fadeOut);
		animationView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				animationView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
	}

	private Boolean cameraPermission()
	{
		return ContextCompat.checkSelfPermission(ScannerActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	private void displayLocationRequest()
	{
		// Builds a client and asks whether high-accuracy updates at 10 s, fastest 5 s, can be met
		// with the current settings.
		GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
				.addApi(LocationServices.API).build();
		googleApiClient.connect();

		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(10000);
		locationRequest.setFastestInterval(5000);
		final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		builder.setAlwaysShow(true);

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
				.checkLocationSettings(googleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>()
		{

			@Override
			public void onResult(LocationSettingsResult result)
			{
				final Status status = result.getStatus();
				int statusCode = status.getStatusCode();
				switch (statusCode)
				{
					case LocationSettingsStatusCodes.SUCCESS:
						Log.i("Location", "available");
						break;
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						try
						{
							// Show the dialog by calling startResolutionForResult()
							Log.i("Location", "error");
							// Opens the system dialog for turning on location, with request code
							// 3.
							status.startResolutionForResult(ScannerActivity.this, 3);
						}
						catch (IntentSender.SendIntentException e)
						{
							e.printStackTrace();
						}
						break;

					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						Log.i("Location", "un-available");
						break;
				}
			}
		});
	}

	/* This function is for checking whether the location services are enabled or not. */
	public boolean isLocationServiceEnabled()
	{
		// Returns true if either the GPS or the network provider is on. An exception from either
		// check leaves that flag false.
		LocationManager locationManager;
		boolean gps_enabled = false, network_enabled = false;
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		try
		{
			gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return gps_enabled || network_enabled;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			// Camera request from checkPermission.
			case 1:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					addScannerView();
				}
				else
				{
					permissionDenied();
				}
				break;

			// Location request from checkLocationPermission. A grant calls it again, which now
			// reaches getUserLocation. A denial stops the flow, so nothing is posted and the sheet
			// stays in progress.
			case 2:    // If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					checkLocationPermission();
					Log.i("LocationPermission", "Granted");
				}
				else
				{
					Toast.makeText(this, "Location permission Required", Toast.LENGTH_SHORT).show();
					Log.i("LocationPermission", "Denied");
				}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.flash:
				// Toggles the torch and records the tap.
				mScannerView.setFlash(!mScannerView.getFlash());
				Analytics analytics = new Analytics(this);
				analytics.mixpanelEvent("Flash Icon Tapped", null);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebuilds the scanner view on each resume when the camera is allowed, then registers this
		// activity and starts the camera on the current instance.
		if (cameraPermission())
		{
			addScannerView();
		}
		mScannerView.setResultHandler(ScannerActivity.this); // Register ourselves as a handler for scan results.
		mScannerView.startCamera(); // Start camera on resume
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Releases the camera while the activity is hidden.
		mScannerView.stopCamera();           // Stop camera on pause
	}

	/**
	 * Geocodes the coordinates off the main thread, then decides between returning the serial and
	 * posting it.
	 */
	private class UserAddressTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				Log.i("getUserAddress()", "GeoCoder - Started");
				Geocoder geocoder = new Geocoder(getApplicationContext());
				// Asks for at most one address. An empty list throws at get(0) and is caught,
				// leaving the fields unchanged. Coordinates 0,0 are geocoded too.
				List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
				cityName = addresses.get(0).getLocality();
				zipCode = addresses.get(0).getPostalCode();
				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++)
				{
					// Each address line is added with a leading space: lines "1 Main St" and
					// "Springfield" give " 1 Main St Springfield".
					geoAddress += " " + addresses.get(0).getAddressLine(i);
				}
				Log.i("getUserAddress()", "GeoCoder - Ended");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.i("getUserAddress()", "GeoCoder - Failed");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);
			// With location services off, only an alert is shown. Nothing is returned or posted,
			// and the scanned serial stays set, so later scans are ignored.
			if (isLocationServiceEnabled())
			{
				if (returnCode)
				{
					returnResult();
				}
				else
				{
					addScannedDevice();
				}
			}
			else
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ScannerActivity.this);
				alertDialogBuilder.setMessage(R.string.location_string);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
	}
}
