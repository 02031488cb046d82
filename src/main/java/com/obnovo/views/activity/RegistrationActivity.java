/*
 * Registers a driver and vehicle with a remote SOAP service in stages. A register or resend tap
 * validates the form and saves a RegistrationModel as JSON. AsyncCallWS_GetURL then looks up the
 * client's service address by client code, stores the returned details, and starts AsyncCallWS,
 * which calls registerUserVehicle against that address. The reply decides what happens next: an
 * OTP reply reveals the OTP layout, whose submit runs OtpValidation, while a success reply leads
 * to a disclosure dialog, a permission request and finishing the activity. The background methods
 * and the UI callbacks pass results through the static URL, isRegSuccess, soapErrorMessage and
 * registrationModel fields.
 */
package com.obnovo.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.obnovo.R;
import com.obnovo.model.ConstVariableIC;
import com.obnovo.model.RegistrationModel;
import com.obnovo.model.TrippleDes;
import com.obnovo.utils.AppUtils;
import com.obnovo.utils.CommonAlertDialogUtils;
import com.obnovo.utils.CommonSharedPreferences;
import com.obnovo.utils.NetConnectionUtil;
import com.obnovo.utils.PreferenceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is its own click listener, so the register, resend and OTP submit buttons and the
 * logo all reach onClick and are told apart by view id.
 */
public class RegistrationActivity extends Activity implements View.OnClickListener{

	/**
	 * Request code shared by requestPermission, the rationale dialog's re-request and the check in
	 * onRequestPermissionsResult; all three must use the same value for the result to be handled.
	 */
	private static final int PERMISSION_REQUEST_CODE = 200;
	public static final String SECURE_SETTINGS_BLUETOOTH_ADDRESS = "bluetooth_address";

	private EditText mEdUserName = null, mEdVechileNo = null, mEdPassword = null, mEdConPassword = null,et_clientCode=null;
	private Button btnOtpSubmit,btnOtpResend;
	private EditText etOTP;
	private Button mBtnRegister = null;
	/**
	 * SOAP endpoint used by every call. It is reassigned in onCreate, in
	 * loadRegistrationFromPreference, during the client lookup and after key validation, so a
	 * request goes to whatever address the last of these wrote.
	 */
	private static String URL="";
	/**
	 * Written by registerUserVehicle and otpValidate on a background thread and read in the
	 * matching onPostExecute. Each call resets it to false first, so an earlier success cannot
	 * carry over.
	 */
	private static boolean isRegSuccess;
	/**
	 * Raw text of the last SOAP reply, or empty when the call threw. The onPostExecute handlers
	 * branch on its exact content.
	 */
	private static String soapErrorMessage="";
	private Context con;
	/**
	 * Built on each register tap and rebuilt after a successful lookup. registerUserVehicle and
	 * otpValidate read the vehicle number from it, so one of those must have run first.
	 */
	private static RegistrationModel registrationModel;
	private static String TAG="DRIVER-TMS";
	private ImageView iv_logo=null;
	private LinearLayout layout1,layout2;
	private ProgressBar spinner;
	/**
	 * Sent to the service in the IMEI field of the registration request. It is set once in
	 * initializeBluetooth.
	 */
	private String bluetoothAdress;
	private EditText et_mobileNumber;
	private CommonSharedPreferences preferenceManager;
	private BluetoothAdapter bluetoothAdapter;

	private final String NAMESPACE = "PROTMSWebService";
	private final String SOAP_ACTION = "PROTMSWebService/RegNewDriverApp";
	private final String METHOD_NAME = "RegNewDriverApp";
	/**
	 * Counts logo taps toward the five that open the key dialog. It is reset when the activity
	 * pauses and when the dialog opens, so the five taps must come in one uninterrupted visit.
	 */
	private int ilogo_touch_count=0;
	/**
	 * Source of the four-digit session numbers that go into every signed request.
	 */
	private static final SecureRandom SESSION_RANDOM = new SecureRandom();


	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		// The status bar colour is set on the window before super.onCreate and setContentView run.
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(R.color.color_black));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		con=this;
		initializeBluetooth();
		preferenceManager = new CommonSharedPreferences(this);
		// This is the default endpoint. If a registration record is saved,
		// loadRegistrationFromPreference replaces it with the saved URL a few lines later.
		URL= ConstVariableIC.URL_changing;

		mEdUserName = (EditText) findViewById(R.id.ed_username);
		mEdVechileNo = (EditText) findViewById(R.id.ed_vechileno);
		et_clientCode=(EditText) findViewById(R.id.et_clientCode);
		et_mobileNumber=(EditText) findViewById(R.id.et_mobile_number);
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		iv_logo=(ImageView)findViewById(R.id.iv_logo);
		// Must run after the username, vehicle and client-code fields are found, because it fills
		// them from the saved record.
		loadRegistrationFromPreference();
		spinner = (ProgressBar) findViewById(R.id.progressBar1);
		spinner.setVisibility(View.GONE);

		mBtnRegister.setOnClickListener(this);
		iv_logo.setOnClickListener(this);


		layout1 = (LinearLayout) findViewById(R.id.lay_1);
		layout2 = (LinearLayout) findViewById(R.id.lay_2);
		etOTP = (EditText) findViewById(R.id.et_otp);

		btnOtpSubmit = (Button) findViewById(R.id.btn_otp_submit);
		btnOtpSubmit.setOnClickListener(this);

		btnOtpResend = (Button) findViewById(R.id.btn_resend_otp);
		btnOtpResend.setOnClickListener(this);

	}

	@Override
	protected void onPause() {
		// Leaving the screen clears any partial logo-tap count.
		ilogo_touch_count =0;
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		boolean isInternetPresent=false;
		// Connectivity is checked once for every click, including logo taps, although only the
		// network branches use it.
		isInternetPresent = NetConnectionUtil.checkInternetConenction(con);
		switch (v.getId()) {
			case R.id.btn_register:
			// Resend runs the whole chain again (validation, client lookup, then registration),
			// which asks the service for a fresh reply.
			case R.id.btn_resend_otp:
				// The fields are checked in order (username, vehicle, mobile, client code), and
				// only the first empty one gets a toast. Whitespace-only input passes this length
				// check but is trimmed to empty further on.
				if (mEdUserName.getText().toString().length() 	== 0) {
					AppUtils.showToast(this, getString(R.string.enter_username));

				}else if (mEdVechileNo.getText().toString().length() 	== 0) {
					AppUtils.showToast(this, getString(R.string.enter_vechileno));
				}else if (et_mobileNumber.getText().toString().length() 	== 0) {
					AppUtils.showToast(this, getString(R.string.enter_mobilenumber));
				}else if (et_clientCode.getText().toString().length() 	== 0) {
					AppUtils.showToast(this, getString(R.string.enter_clientcode));
				}
				else {
					// The mobile number and URL are left empty here. The lookup's onPostExecute
					// rebuilds the model with both once the client URL is known.
					registrationModel = new RegistrationModel(mEdUserName.getText().toString().trim(),
							"",mEdVechileNo.getText().toString().trim(), getIMEI(con),et_clientCode.getText().toString().trim(),"");
					// Saved before the network check, so the typed values persist even when there
					// is no connection.
					createJsonObject(registrationModel);

					if ( isInternetPresent) {
						// Copied into a field because AsyncCallWS_GetURL sends it as the
						// ClientCode property from the background thread.
						sClientcode=et_clientCode.getText().toString();
						// The progress HUD stays up across both the lookup and the registration
						// task. It is cancelled in AsyncCallWS.onPostExecute, or earlier by the
						// lookup's failure paths.
						CommonAlertDialogUtils.hudProgressShow(con);

						new AsyncCallWS_GetURL().execute();
					}
					else
						Toast.makeText(this, " Enable Internet connection before starting this opearation ", Toast.LENGTH_LONG)
								.show();
				}



				break;

			case R.id.btn_otp_submit:

				if (etOTP.getText().toString().length() == 0) {
					AppUtils.showToast(this, getString(R.string.enter_otpnumber));

				} else {
					if ( isInternetPresent) {
						CommonAlertDialogUtils.hudProgressShow(con);
						// The OTP text is passed as the task's first parameter and read back as
						// params[0].
						new OtpValidation().execute(etOTP.getText().toString());
					}
					else
						Toast.makeText(this, " Enable Internet connection before starting this opearation ", Toast.LENGTH_LONG)
								.show();
				}
			break;
			case R.id.iv_logo:
				ilogo_touch_count++;
				// The dialog opens on exactly the fifth tap. showurlpassword resets the count, so
				// another five taps are needed to open it again.
				if(ilogo_touch_count==5){
					showurlpassword();
				}
				break;
			default:
				break;

		}
	}

	private String sKey="",sClientcode="";
	/**
	 * On API 31 (S) and later the address is not read and "0" is used. On older versions the
	 * adapter's address is used, or "0" when the device has no Bluetooth adapter.
	 */
	private void initializeBluetooth() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			bluetoothAdress="0";
		}else {
			bluetoothAdress = (bluetoothAdapter != null) ? bluetoothAdapter.getAddress() : "0";
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("bluetooth", "bluetoothadd= " + bluetoothAdress);
		}

	}

	private String getBluetoothMacAddress() {
		String bluetoothMacAddress = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				if (ConstVariableIC.modeofdev.equals("Y"))
					Log.e("bluetooth", "bluetoothadd: " + bluetoothAdapter.getAddress() + " Name: " + bluetoothAdapter.getName());
			}
		}
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			try {
				// Read the address through the adapter's hidden service, since getAddress() is restricted on newer versions
				@SuppressLint("DiscouragedPrivateApi") Field mServiceField = bluetoothAdapter.getClass().getDeclaredField("mService");
				mServiceField.setAccessible(true);
				Object btManagerService = mServiceField.get(bluetoothAdapter);

				if (btManagerService != null) {
					bluetoothMacAddress = (String) btManagerService.getClass().getMethod("getAddress").invoke(btManagerService);
				}
			} catch (NoSuchFieldException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		} else {
			bluetoothMacAddress = bluetoothAdapter.getAddress();
		}
		return bluetoothMacAddress;
	}

	void showurlpassword() {
		// Reset here so that more taps while the dialog is open start a fresh count.
		ilogo_touch_count=0;
		final Dialog keyDialog = new Dialog(this, R.style.otp_dialog);
		keyDialog.setContentView(R.layout.urlpwd_dialog_layout);

		Button btnSubmit = (Button) keyDialog.findViewById(R.id.btn_submit);
		Button btnCancel = (Button) keyDialog.findViewById(R.id.btn_cancel);
		final EditText mEditText = (EditText) keyDialog.findViewById(R.id.et_key);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entered key is kept in sKey for AsyncCallWS_URL_VALIDATION to send as
				// TMSKey. The dialog is dismissed before the request starts.
				sKey= mEditText.getText().toString();
				keyDialog.dismiss();
				CommonAlertDialogUtils.hudProgressShow(con);
				new AsyncCallWS_URL_VALIDATION().execute();
			}
		});
		btnCancel.setOnClickListener(v -> keyDialog.dismiss());

		keyDialog.show();
	}

	/**
	 * Create json object
	 * @param registrationModel
	 */
	void createJsonObject(RegistrationModel registrationModel) {
		Gson gson = new Gson();
		String registrationJson = gson.toJson(registrationModel);
		// Gson writes every model field, including an empty URL, so the saved record mirrors the
		// model exactly.
		PreferenceUtils.newInstance().save(RegistrationActivity.this, registrationJson);
	}

	void loadRegistrationFromPreference() {

		String registrationJson = PreferenceUtils.newInstance().getValue(RegistrationActivity.this);
		// A null value means no record has been saved, and the fields keep their layout defaults.
		if (registrationJson == null) {
			return;
		}
		Gson gson = new Gson();
		registrationModel = gson.fromJson(registrationJson, RegistrationModel.class);
		mEdUserName.setText(registrationModel.getUsername());
		mEdVechileNo.setText(registrationModel.getVechileno());
		et_clientCode.setText(registrationModel.getClientcode());
		// The saved URL replaces the default endpoint set in onCreate, even when the record was
		// saved with an empty URL.
		URL=registrationModel.getURL();

	}

	public boolean registerUserVehicle() {
		// The shared result fields are cleared before the call, so a thrown exception leaves
		// isRegSuccess false and soapErrorMessage empty for onPostExecute.
		isRegSuccess = false;
		soapErrorMessage="";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		int min = 1000; int max = 9999; String randomNo = "";
		// nextInt(9999 - 1000 + 1) gives 0 to 8999, and adding 1000 makes 1000 to 9999, so the
		// session id is always four digits. For example, 0 becomes "1000" and 8999 becomes "9999".
		randomNo = (SESSION_RANDOM.nextInt(max - min + 1) + min) + "";

		TrippleDes tdes= null;
		String encryptedString="";
		try {
			tdes = new TrippleDes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The signature encrypts the vehicle number, method name and session id joined with '|'.
		// For vehicle "AB12" and session 4821 the plain text is "AB12|RegNewDriverApp|4821", which
		// ties the signature to this call's SESSION_ID.
		encryptedString = tdes.encrypt(registrationModel.getVechileno()+"|RegNewDriverApp|"+randomNo);

		// The properties are added in this order: SESSION_ID, SIGNATURE_KEY, VehicleNumber,
		// DriverName, IMEI, MobileNumber, App. ksoap2 serialises them in the order they are added.
		PropertyInfo propInfo = new PropertyInfo();
		propInfo.setName("SESSION_ID");
		propInfo.setValue(randomNo);
		propInfo.setType(String.class);
		request.addProperty(propInfo);

		propInfo = new PropertyInfo();
		propInfo.setName("SIGNATURE_KEY");
		propInfo.setValue(encryptedString);
		propInfo.setType(String.class);
		request.addProperty(propInfo);

		propInfo = new PropertyInfo();
		propInfo.setName("VehicleNumber");
		propInfo.setValue(registrationModel.getVechileno().trim());
		propInfo.setType(String.class);
		request.addProperty(propInfo);

		propInfo = new PropertyInfo();
		propInfo.setName("DriverName");
		propInfo.setValue(registrationModel.getUsername().trim());
		propInfo.setType(String.class);
		request.addProperty(propInfo);

		propInfo = new PropertyInfo();
		propInfo.setName("IMEI");
		// The IMEI property carries the Bluetooth-derived value from initializeBluetooth, not the
		// result of getIMEI.
		propInfo.setValue(bluetoothAdress);
		propInfo.setType(String.class);
		request.addProperty(propInfo);

		propInfo = new PropertyInfo();
		propInfo.setName("MobileNumber");
		propInfo.setValue(et_mobileNumber.getText().toString().trim());
		propInfo.setType(String.class);
		request.addProperty(propInfo);

		propInfo = new PropertyInfo();
		propInfo.setName("App");
		propInfo.setValue("COMMUTE");
		propInfo.setType(String.class);
		request.addProperty(propInfo);


		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 encode the envelope in the form expected by .NET ASMX services.
		envelope.dotNet = true;
		if (ConstVariableIC.modeofdev.equals("Y")){
			Log.e("InputString", request.toString() + "");}
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		SoapPrimitive response;
		try {
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			response = (SoapPrimitive) envelope.getResponse();
			if (ConstVariableIC.modeofdev.equals("Y")){
				Log.e("VehicleRegistration", " RESPONSE ---- : " + response.toString());}

			// A reply counts as success when it equals SUCCESS, ST or OTP (ignoring case) or
			// contains "MS" anywhere (case-sensitive). For example, "otp" and "XMS" both set
			// isRegSuccess, while "ERROR" does not.
			if (response.toString() != null && response.toString() != ""){
				if("SUCCESS".equalsIgnoreCase(response.toString()))
					isRegSuccess = true;
			}

			if (response.toString() != null && response.toString() != ""){
				if("ST".equalsIgnoreCase(response.toString()))
					isRegSuccess = true;
			}

			if (response.toString() != null && response.toString() != ""){
				if("OTP".equalsIgnoreCase(response.toString())){
					isRegSuccess = true;
				}
			}

			if (response.toString() != null && response.toString() != "") {
				if (response.toString().contains("MS")) {
					isRegSuccess =true;
				}
			}
			// The raw reply is kept whether or not it counts as success, because
			// AsyncCallWS.onPostExecute chooses its screen from this text.
			soapErrorMessage=response.toString();
		} catch (Exception e) {
			if (ConstVariableIC.modeofdev.equals("Y")){
				Log.e("VehicleRegistration", "RESPONSE JsnErr ---- : " + e);}
		}

		return isRegSuccess;
	}

	/**
	 * Before API 23 (M) runtime permissions do not apply, so the vehicle number is saved and the
	 * activity finishes at once. On later versions it finishes only once all four permissions are
	 * granted.
	 */
	private void callPermissionCheck() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("CheckPermission","Val: "+checkPermission());
			if (!checkPermission())
				requestPermission();
			else {
				preferenceManager.setVehicleNumber(mEdVechileNo.getText().toString().trim());
				finish();
			}
		} else {
			preferenceManager.setVehicleNumber(mEdVechileNo.getText().toString().trim());
			finish();
		}
	}

	private boolean checkPermission() {
		int locationResult =ActivityCompat.checkSelfPermission(getApplicationContext(),
				android.Manifest.permission.ACCESS_FINE_LOCATION);
		int bluetoothResult = ActivityCompat.checkSelfPermission(getApplicationContext(),
				android.Manifest.permission.BLUETOOTH);
		int phoneStateResult = ActivityCompat.checkSelfPermission(getApplicationContext(),
				android.Manifest.permission.READ_PHONE_STATE);
		int callPhoneResult = ActivityCompat.checkSelfPermission(getApplicationContext(),
				android.Manifest.permission.CALL_PHONE);
		// True only when location, Bluetooth, phone-state and call permissions are all granted.
		// One missing permission triggers the request.
		return locationResult == PackageManager.PERMISSION_GRANTED && bluetoothResult == PackageManager.PERMISSION_GRANTED &&
				phoneStateResult == PackageManager.PERMISSION_GRANTED && callPhoneResult == PackageManager.PERMISSION_GRANTED;
	}

	//Requesting permission
	private void requestPermission() {
		ActivityCompat.requestPermissions(RegistrationActivity.this,
				new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.BLUETOOTH,
						android.Manifest.permission.READ_PHONE_STATE,android.Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				if (grantResults.length > 0) {
					boolean locationPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					// The results are read by position in the order requestPermission asks for
					// them: location, Bluetooth, phone state, call.
					boolean bluetoothPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
					boolean PhoneStatePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
					boolean PhoneCallPermission = grantResults[3] == PackageManager.PERMISSION_GRANTED;
					if (locationPermission && bluetoothPermission && PhoneStatePermission && PhoneCallPermission) {
						Toast.makeText(RegistrationActivity.this, "Permission Granted, Now you can access application.", Toast.LENGTH_SHORT).show();
						// Re-entering callPermissionCheck now finds every permission granted, so
						// it saves the vehicle number and finishes.
						callPermissionCheck();
					} else {
						Toast.makeText(RegistrationActivity.this, "Permission Denied, You cannot access application.", Toast.LENGTH_SHORT).show();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// The rationale dialog is offered only if the system would still show
							// a rationale for at least one permission. Otherwise the denial toast
							// is the only response.
							if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)
									|| shouldShowRequestPermissionRationale(android.Manifest.permission.BLUETOOTH)
									|| shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)
									|| shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE)) {
								showMessageOKCancel("You need to allow access the permissions",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
													requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
																	android.Manifest.permission.BLUETOOTH,
																	android.Manifest.permission.READ_PHONE_STATE,
																	android.Manifest.permission.CALL_PHONE},
															PERMISSION_REQUEST_CODE);
												}
											}
										});
								return;
							}

						}
					}
				}
		}
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(RegistrationActivity.this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	/**
	 * Blanks the seven stored driver values that the lookup's success path writes.
	 */
	private void clearDriverDetails(){
		preferenceManager.setClientImgUrl("");
		preferenceManager.setDriverMobileNumber("");
		preferenceManager.setDriverName("");
		preferenceManager.setVehicleNumber("");
		preferenceManager.setClientCode("");
		preferenceManager.setClientURL("");
		preferenceManager.setImeiNumber("");
	}
	private boolean otpValidate(String otp) {
		isRegSuccess = false;
		soapErrorMessage="";
		SoapObject request = new SoapObject(NAMESPACE, "ValidateOtpNumberDriverApp");
		int min = 1000; int max = 9999; String randomNo = "";
		// Same four-digit session scheme as registerUserVehicle, giving 1000 to 9999.
		randomNo = (SESSION_RANDOM.nextInt(max - min + 1) + min) + "";

		TrippleDes tdes= null;
		String encryptedString="";
		try {
			tdes = new TrippleDes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The signature uses "ValidateOtpNumberDriverApp" as the middle part, matching this call's
		// SOAP action.
		encryptedString = tdes.encrypt(registrationModel.getVechileno()+"|ValidateOtpNumberDriverApp|"+randomNo);

		PropertyInfo propInfo = new PropertyInfo();
		propInfo.setName("SESSION_ID");
		propInfo.setValue(randomNo);
		propInfo.setType(String.class);
		request.addProperty(propInfo);

		propInfo = new PropertyInfo();
		propInfo.setName("SIGNATURE_KEY");
		propInfo.setValue(encryptedString);
		propInfo.setType(String.class);
		request.addProperty(propInfo);

		propInfo = new PropertyInfo();
		propInfo.setName("VehNo");
		propInfo.setValue(registrationModel.getVechileno().trim());
		propInfo.setType(String.class);
		request.addProperty(propInfo);

		propInfo = new PropertyInfo();
		propInfo.setName("DriverNo");
		// The OTP is checked against the mobile number still in the form, so that field must hold
		// the number used at registration.
		propInfo.setValue(et_mobileNumber.getText().toString().trim());
		propInfo.setType(String.class);
		request.addProperty(propInfo);

		propInfo = new PropertyInfo();
		propInfo.setName("OtpNumber");
		propInfo.setValue(otp.trim());
		propInfo.setType(String.class);
		request.addProperty(propInfo);


		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		if (ConstVariableIC.modeofdev.equals("Y"))
			Log.e("InputString", request + "");
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		SoapPrimitive response;
		try {
			androidHttpTransport.debug = true;
			androidHttpTransport.call("PROTMSWebService/ValidateOtpNumberDriverApp", envelope);
			response = (SoapPrimitive) envelope.getResponse();
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Vehicle OTP", " RESPONSE ---- : " + response.toString());

			// Unlike registration, success here needs an exact, case-sensitive match with SUCCESS,
			// ST or MS. "success" or "XMS" leave isRegSuccess false.
			if (response.toString() != null && response.toString() != ""){
				if(response.toString().equals("SUCCESS"))
					isRegSuccess =true;
			}
			if (response.toString() != null && response.toString() != ""){
				if(response.toString().equals("ST"))
					isRegSuccess =true;
			}

			if (response.toString() != null && response.toString() != "") {
				if (response.toString().equals("MS")) {
					isRegSuccess =true;
				}
			}

			soapErrorMessage=response.toString();
		} catch (Exception e) {
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("Vehicle OTP", "RESPONSE JsnErr ---- : " + e);
		}

		return isRegSuccess;
	}

	private void showProminentDisclosureDialog(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog disclosureDialog = new Dialog(RegistrationActivity.this);
				// The dialog cannot be dismissed by Back or an outside tap, so the user must
				// choose one of the two buttons.
				disclosureDialog.setCancelable(false);
				disclosureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				disclosureDialog.setContentView(R.layout.dialog_prominent_disclosure);
				disclosureDialog.getWindow().setGravity(Gravity.CENTER);

				TextView msg = (TextView) disclosureDialog.findViewById(R.id.tv_msg);
				TextView tvNo = (TextView) disclosureDialog.findViewById(R.id.tv_no);
				TextView tvYes = (TextView) disclosureDialog.findViewById(R.id.tv_yes);
				LinearLayout llCancel = (LinearLayout) disclosureDialog.findViewById(R.id.btn_cancel);
				llCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						disclosureDialog.cancel();
						if ( getBaseContext() != null)
							Toast.makeText(getBaseContext(), " For Further Service Contact Your Transport Team", Toast.LENGTH_LONG).show();

					}
				});
				LinearLayout llYes = (LinearLayout) disclosureDialog.findViewById(R.id.btn_yes);
				llYes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						disclosureDialog.cancel();

						// Only the Yes path continues toward saving the vehicle number and
						// finishing. No just closes the dialog and shows a toast.
						callPermissionCheck();
						if ( getBaseContext() != null)
							Toast.makeText(getBaseContext(), " Successfully User , Driver , Vehicle Number are registered ", Toast.LENGTH_LONG).show();
					}
				});


				if ( RegistrationActivity.this != null) {
					disclosureDialog.show();
				}
			}
		});
	}


		/**
		 * Always returns "00", whatever context is passed. This value is stored as the IMEI in the
		 * model and in preferences.
		 */
		public  String getIMEI(Context activity) {
			return "00";
		}

	private class AsyncCallWS_URL_VALIDATION extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {}
		@Override
		protected void onProgressUpdate(Void... values) {}
		@Override
		protected String doInBackground(final String... params) {

			// Checks the key entered in the logo dialog. It sends VehicleNo "0" and signs
			// "0|ValidateTMSKey|<session>", because no vehicle is involved.
			SoapObject request = new SoapObject(NAMESPACE, "ValidateTMSKey");
			String encryptedString = "";
			int min = 1000; int max = 9999; String randomNo = "";
			randomNo = (SESSION_RANDOM.nextInt(max - min + 1) + min) + "";

			TrippleDes tdes= null;
			try {
				tdes = new TrippleDes();
			} catch (Exception e) {
				e.printStackTrace();
			}
			encryptedString = tdes.encrypt("0|"+"ValidateTMSKey"+"|"+randomNo);
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("encrypted", "encryptedstring"+"0|"+"ValidateTMSKey"+"|"+randomNo);
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("encrypted", "encrypted"+encryptedString);
			PropertyInfo propInfo = new PropertyInfo();
			propInfo.setName("SESSION_ID");
			propInfo.setValue(randomNo);
			propInfo.setType(String.class);
			request.addProperty(propInfo);

			propInfo = new PropertyInfo();
			propInfo.setName("SIGNATURE_KEY");
			propInfo.setValue(encryptedString);
			propInfo.setType(String.class);
			request.addProperty(propInfo);

			propInfo = new PropertyInfo();
			propInfo.setName("TMSKey");
			propInfo.setValue(sKey);
			propInfo.setType(String.class);
			request.addProperty(propInfo);

			propInfo = new PropertyInfo();
			propInfo.setName("VehicleNo");
			propInfo.setValue("0");
			propInfo.setType(String.class);
			request.addProperty(propInfo);


			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			SoapPrimitive response;
			try {
				androidHttpTransport.debug = true;
				androidHttpTransport.call(NAMESPACE+"/ValidateTMSKey", envelope);
				response = (SoapPrimitive) envelope.getResponse();
				if (ConstVariableIC.modeofdev.equals("Y"))
					System.out.println(" RESPONSE ---- : " + response.toString());
				// The reply text is handed to onPostExecute unchanged. Only "true", in any case,
				// is treated as a valid key.
				return response.toString();
			} catch (Exception e) {
				String msg = "ValidateTMSKey Exception " + e.toString();
				// An exception whose text names an unresolvable host becomes "NO INTERNET". Any
				// other exception text is shown as it is.
				if(e.toString().contains("java.net.UnknownHostException: Unable to resolve host")){
					msg = "NO INTERNET";
				}
				return msg;
			}
		}
		@Override
		protected void onPostExecute(final String result) {
			CommonAlertDialogUtils.hudProgressCancel();
			if(result.equalsIgnoreCase("true")){
				AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
				// A valid key resets the endpoint to ConstVariableIC.URL_changing and shows it.
				// The OK button only closes the dialog.
				URL=ConstVariableIC.URL_changing;
				builder.setMessage(""+URL);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.create().show();
			}else {
				Toast.makeText(RegistrationActivity.this.getBaseContext(), " "+ result, Toast.LENGTH_LONG ).show();
			}


		}
	}


	private class AsyncCallWS_GetURL extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// These locals hide the outer NAMESPACE, SOAP_ACTION and METHOD_NAME, because the
			// client lookup is a different service with its own namespace.
			final String NAMESPACE = "http://tempuri.org/";
			final String SOAP_ACTION = "http://tempuri.org/getClientURL";
			final String METHOD_NAME = "getClientURL";

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			int min = 1000;
			int max = 9999;
			String randomNo = "";
			randomNo = (SESSION_RANDOM.nextInt(max - min + 1) + min) + "";

			PropertyInfo propInfo = new PropertyInfo();

			propInfo.setName("SignatureKey");
			propInfo.setValue("YOUR_SIGNATURE_KEY");
			propInfo.setType(String.class);
			request.addProperty(propInfo);

			propInfo = new PropertyInfo();
			propInfo.setName("ClientCode");
			propInfo.setValue(sClientcode);
			propInfo.setType(String.class);
			request.addProperty(propInfo);

			String URLNew= "http://service.example/TMSClientDriverURL/Service.asmx";


			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// The shared URL is pointed at the lookup service. A 200 reply replaces it with
			// CLIENT_URL, while any other reply or an exception leaves it at this lookup address.
			URL = URLNew;
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("GetClient", "URL " + URL + " REQUEST: " + request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			SoapPrimitive response;
			try {
				androidHttpTransport.debug = true;
				androidHttpTransport.call(SOAP_ACTION, envelope);
				response = (SoapPrimitive) envelope.getResponse();
				// Both the reply and any exception text come back as a String, so onPostExecute
				// always tries to parse JSON. Exception text fails that parse and goes to the
				// catch block.
				return response.toString();
			} catch (Exception e) {
				return e.toString();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (ConstVariableIC.modeofdev.equals("Y"))
				Log.e("GetClientUrl", " RESPONSE: " + result);
			try {

				JSONObject jObject = new JSONObject(result);
				String STATUS_CODE = jObject.getString("STATUS_CODE");
				String STATUS = jObject.getString("STATUS");
				// Only STATUS_CODE "200" stores the client details. Any other code clears the
				// saved model and shows STATUS as a toast.
				if (STATUS_CODE.equals("200")) {
					preferenceManager.setClientImgUrl(jObject.getString("CLIENT_IMG_URL"));

					preferenceManager.setDriverMobileNumber(et_mobileNumber.getText().toString());
					preferenceManager.setDriverName(mEdUserName.getText().toString().trim());
					preferenceManager.setClientCode(et_clientCode.getText().toString().trim());
					preferenceManager.setClientURL(jObject.getString("CLIENT_URL"));
					preferenceManager.setImeiNumber(getIMEI(con));
					if (ConstVariableIC.modeofdev.equals("Y"))
						Log.e("Data ", " " + preferenceManager.getClientCode() + " " + preferenceManager.getDriverName() + " " + preferenceManager.getDriverMobileNumber() + " " + preferenceManager.getImeiNumber() + " " + preferenceManager.getClientURL());

					// The global endpoint, this activity's URL and the rebuilt model all take
					// CLIENT_URL, so the registration request that follows goes to the client's
					// own service.
					ConstVariableIC.URL_changing = jObject.getString("CLIENT_URL");
					URL = ConstVariableIC.URL_changing;
					registrationModel = new RegistrationModel(mEdUserName.getText().toString(),et_mobileNumber.getText().toString(),mEdVechileNo.getText().toString(), getIMEI(con),et_clientCode.getText().toString(),URL);
					createJsonObject(registrationModel);

					SharedPreferences prefs = con.getSharedPreferences("ServiceofProTrack", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("changedURL",jObject.getString("CLIENT_URL"));
					// commit writes synchronously, so "changedURL" is stored before the
					// registration task starts.
					editor.commit();
					// Chains the registration. The progress HUD is left running for AsyncCallWS to
					// cancel.
					new AsyncCallWS().execute();

				} else {
					registrationModel = new RegistrationModel("", "", "", "", "", "");
					createJsonObject(registrationModel);
					Toast.makeText(getApplicationContext(), STATUS, Toast.LENGTH_LONG).show();
					CommonAlertDialogUtils.hudProgressCancel();
				}
			} catch (Exception ex) {
				if (ConstVariableIC.modeofdev.equals("Y"))
					Log.e("Data Exception", "" + ex);
				// A parse or lookup failure clears the saved model the same way as a non-200
				// reply, so stale values are not reloaded next time.
				registrationModel = new RegistrationModel("", "", "", "", "", "");
				createJsonObject(registrationModel);
				CommonAlertDialogUtils.hudProgressCancel();
				if(ex.toString().contains("java.net.UnknownHostException: Unable to resolve host")){
					Toast.makeText(getApplicationContext(), "NO INTERNET", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getApplicationContext(), "Error : "+ex, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private class AsyncCallWS extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(final String... params) {
			RegistrationActivity.this.registerUserVehicle();
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			CommonAlertDialogUtils.hudProgressCancel();
			if (!isRegSuccess) {
				// On failure the saved JSON record and all seven stored driver values are cleared,
				// so the next launch starts with an empty form.
				PreferenceUtils.newInstance().save( RegistrationActivity.this.getBaseContext(), null);
				preferenceManager.setClientImgUrl("");
				preferenceManager.setDriverMobileNumber("");
				preferenceManager.setDriverName("");
				preferenceManager.setVehicleNumber("");
				preferenceManager.setClientCode("");
				preferenceManager.setClientURL("");
				preferenceManager.setImeiNumber("");

				// An exception in registerUserVehicle leaves soapErrorMessage empty, which shows "
				// Failed to Register User, Error Message : Server No Data".
				String errormg= soapErrorMessage == null ? "Server No Data" : soapErrorMessage;
				if (errormg.length() == 0) {
					CommonAlertDialogUtils.showSnackBarBlack(RegistrationActivity.this, " Failed to Register User, Error Message : Server No Data");
				}else {
					CommonAlertDialogUtils.showSnackBarBlack(RegistrationActivity.this, errormg);
				}
			}else{
                String errormg= soapErrorMessage == null ? "ERROR" : soapErrorMessage;
                if (errormg.length() == 0) {
                    errormg= "Server No Data";
                }
                // The reply is matched ignoring case against ERROR, OTP, SUCCESS or ST, and MS, in
                // that order. Anything else that counted as success, such as "XMS", falls through
                // to the final failure message.
                if("ERROR".equalsIgnoreCase(errormg)){
                    CommonAlertDialogUtils.showSnackBarBlack(RegistrationActivity.this, " Failed to Register Server Data Error");

                }else  if("OTP".equalsIgnoreCase(errormg)){

                    // Hides the registration form and shows the OTP entry layout. The resend
                    // button appears later.
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.VISIBLE);

                    // Show the resend button only after 30 seconds
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler is created on the main thread, so the resend button
                            // becomes visible on the UI thread 30000 ms (30 s) after the OTP
                            // reply.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    btnOtpResend.setVisibility(View.VISIBLE);
                                }
                            }, 30000);

                        }
                    });

                }
                else if("SUCCESS".equalsIgnoreCase(errormg) || "ST".equalsIgnoreCase(errormg) ){

                    showProminentDisclosureDialog();

                }else if("MS".equalsIgnoreCase(errormg) ){
                    // The MS reply is recorded as a metro-shuttle flag before the same disclosure
                    // flow as SUCCESS or ST.
                    preferenceManager.setMetroShuttle("Y");
                    showProminentDisclosureDialog();

                }else{

                    if (errormg == null)
                        errormg = "Due To Server Data Error";

                    CommonAlertDialogUtils.showSnackBarBlack(RegistrationActivity.this, " Failed to Register  " + errormg);
                }
            }
		}
	}

	private class OtpValidation extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// The OTP string comes from onClick's execute call as the only parameter.
			String otp = params[0];
			otpValidate(otp);
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			CommonAlertDialogUtils.hudProgressCancel();
			if (!isRegSuccess) {
				// A failed or rejected OTP clears both the saved JSON record and the stored driver
				// values.
				PreferenceUtils.newInstance().save(RegistrationActivity.this.getBaseContext(), null);
				clearDriverDetails();
				String errormg= soapErrorMessage == null ? "Sever No Data" : soapErrorMessage;
				if (errormg == null || errormg.length() == 0) {
					errormg = "Sever No Data";
				}
				if ( getBaseContext() != null)
					CommonAlertDialogUtils.showMsg(RegistrationActivity.this,getBaseContext(),errormg);
			}
			else{
				String errormg= soapErrorMessage == null ? "ERROR" : soapErrorMessage;
				if (errormg == null || errormg.length() == 0) {
					errormg= "Sever No Data";
					clearDriverDetails();

				}
				// Here the checks are substring tests in this order: ERROR, then SUCCESS or ST,
				// then MS. A reply containing both ERROR and SUCCESS shows the failure message.
				if(errormg.contains("ERROR")){
					if ( getBaseContext() != null)
						CommonAlertDialogUtils.showMsg(RegistrationActivity.this,getBaseContext(),"Failed to Register User");
				}else if(errormg.contains("SUCCESS") || errormg.contains("ST")){
					showProminentDisclosureDialog();
				}else if(errormg.contains("MS")){

					// Same metro-shuttle flag as in registration, set before the disclosure
					// dialog.
					preferenceManager.setMetroShuttle("Y");
					showProminentDisclosureDialog();
				}
				else{
					if (errormg == null)
						errormg = "Due To Server Data Error";
					if ( getBaseContext() != null)
						CommonAlertDialogUtils.showMsg(RegistrationActivity.this,getBaseContext()," Failed to Register User " + errormg );
				}
			}
		}
	}
}
