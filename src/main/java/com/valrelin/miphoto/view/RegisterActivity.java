/*
 * Collects a name, password, repeated password and email, and checks them in a fixed order. If
 * stored connection data is present, it starts a RegisterTask in either "device" or "cloud" mode,
 * depending on which button was pressed. The task reports back through onFinishMyRegisterTask. On
 * "Success", the name is written to shared preferences, LoginActivity is opened and this screen
 * finishes. The static isTaskWorking flag is saved with the instance state, so the shared progress
 * dialog can be shown again after recreation. Lifecycle callbacks forward start and stop to Google
 * Analytics, and pause, resume and destroy to the banner ad.
 */
package com.valrelin.miphoto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrelin.miphoto.R;
import com.valrelin.miphoto.presenter.RegisterTask;
import com.valrelin.miphoto.utils.Constants;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.view.ui.dialogFragment.TerminosDialog;

public class RegisterActivity extends AppCompatActivity
	implements RegisterTask.IRegisterTaskCallback
{
	private final String TAG = getClass().getSimpleName();

	// Booleanos
	public static boolean isTaskWorking;

	// Shared Preferences
	public static SharedPreferences mSharedPref;
	/**
	 * Filled only in saveSharedPreferencess; it holds the editor for the single batch of writes
	 * done there.
	 */
	private SharedPreferences.Editor mEditor;

	private Activity mActivity;
	private Context mContext;

	/**
	 * One dialog per activity instance, handed to every RegisterTask and re-shown from
	 * onRestoreInstanceState while a task is marked as running.
	 */
	private ProgressDialog progressDialog;

	// AdMob
	private AdView adView;

	private EditText ET_name;
	private EditText ET_password;
	private EditText ET_password2;
	private EditText ET_mail;
	/**
	 * Copies of the field text taken by getDatosDelFormulario; validation reads these, and name is
	 * read again after success to be stored.
	 */
	private String name;
	private String password;
	private String password2;
	private String mail;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		Utils.showLog(TAG, "onCreate");

		mActivity = this;
		mContext = getApplicationContext();

		// Access Shared Preferences
		mSharedPref = getSharedPreferences(Constants.PREFERENCES_DEFAULT, Context.MODE_PRIVATE);

		// AdMob
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		ET_name = (EditText) findViewById(R.id.editText_user);
		ET_password = (EditText) findViewById(R.id.editText_password);
		ET_password2 = (EditText) findViewById(R.id.editText_password2);
		ET_mail = (EditText) findViewById(R.id.editText_mail);

		// onRestoreInstanceState reads the same key again, and only that path shows the dialog.
		if (savedInstanceState != null) {
			isTaskWorking = savedInstanceState.getBoolean("isTaskWorking");
		}

		// Built here because onRestoreInstanceState runs after onCreate and needs this dialog to
		// exist.
		progressDialog = new ProgressDialog(mActivity);
	}


//////////////////////////////////
//  VALIDAR FORM & TERMINOSDialogoFragment
//////////////////////////////////

	// devuelve true si hay algun error en el formulario
	private boolean validarFormularioRegistro(){
		// Only the first failing check shows a toast: with name "abc" and an empty password, the
		// message is about the missing password, not the short name.
		boolean respuesta = true;
		if (TextUtils.isEmpty(name))
			Utils.showToast(mContext, "Error: name is missing");
		else if (password==null || password.length()==0)
			Utils.showToast(mContext, "Error, password is missing");
		else if(TextUtils.isEmpty(mail))
			Utils.showToast(mContext, "Error: Email missing");
		else if(!isValidEmail(mail))
			Utils.showToast(mContext, "Error: Email no valid");
		else if(name.length()<5)
			Utils.showToast(mContext, "Error: Name minimum length is 5");
		else if(password.length()<5)
			Utils.showToast(mContext, "Error: Password minimum length is 5");
		else if(password.compareTo(password2)!=0)
			Utils.showToast(mContext, "Error, Password are not the same");
		else
			respuesta = false;
		return respuesta;
	}

	/**
	 * The emptiness test comes first, so the pattern matcher is never given a null or empty value.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	private void getDatosDelFormulario() {
		name = ET_name.getText().toString();
		password = ET_password.getText().toString();
		password2 = ET_password2.getText().toString();
		mail = ET_mail.getText().toString();
	}

	////////////////////////////////
	//  DIALOGO TERMINOS
	////////////////////////////////

	// mostrar el terminos dialogFragment
	public void showTerminosCondiciones(View view) {
		DialogFragment newFragment = TerminosDialog.newInstance(R.string.terminos_condiciones, R.string.terminos_condiciones_explicacion, null);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

/////////////////////////////////////
//	DATOS DE CONEXION
/////////////////////////////////////

	public void makeIntentDatosConexion(View view) {
		startActivity(new Intent(this, DatosConexionActivity.class));
	}

/////////////////////////////////////
//	REGISTER
/////////////////////////////////////

	// Registrar Usuario
	public void register(View v) {
		Utils.hideSoftKeyboard(this);

		// Without stored connection data the form is never read or validated, only the red toast
		// is shown.
		if (DatosConexionActivity.checkDatosConexion(mSharedPref)) {

			// Must run before validation, because the validator only looks at the copied strings.
			getDatosDelFormulario();
			if (!validarFormularioRegistro()) {

				RegisterTask task = new RegisterTask(mActivity, mContext, progressDialog, this);

				// Only the two register button ids start the task and set the flag; any other view
				// id builds a task that is never started.
				switch (v.getId()) {
					case R.id.btn_register_device:
						task.empezarTask(name, password, mail, "device");
						isTaskWorking = true;
						break;
					case R.id.btn_register_cloud:
						task.empezarTask(name, password, mail, "cloud");
						isTaskWorking = true;
						break;
				}
			}

		} else {
			Utils.showToastCustom(mActivity,
				mActivity.getResources().getString(R.string.no_hosting_data_conexion), "rojo", 0);
		}

	}



//////////////////////////////////
//  ON FINISH REGISTER TASK
//////////////////////////////////

	@Override
	public void onFinishMyRegisterTask(String result) {

		// Mostrar Result
		if(result.equals("Success")){
			// Saves the name before the screen is replaced, while name still holds the registered
			// value.
			saveSharedPreferencess();
			makeIntentLoginActivity();
		}else{
			// Any result other than exactly "Success" is shown as the error text; a null result
			// would throw at the equals call.
			Utils.showToastCustom(mContext, result, "rojo", 0);
		}

	}

	////////////////////////////
	// 	GUARDAR SHARED PREFERENCES
	////////////////////////////

	// guardar Shared Preferences
	private void saveSharedPreferencess() {
		mEditor = mSharedPref.edit();
		mEditor.putString("name", name);
		mEditor.remove("password"); // the password is not kept on the device in plain text
		mEditor.apply();
		Utils.showToast(mActivity, mActivity.getResources().getString(R.string.saved_credentials) +
			name);
	}


	///////////////////////////////
	// 	INTENT LOGIN
	///////////////////////////////

	private void makeIntentLoginActivity(){
		// Finishing after starting login removes this screen from the back stack, so Back does not
		// return to the form.
		mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
		mActivity.finish();
	}


	/////////////////////////////////////
	//  INSTANCE STATE
	/////////////////////////////////////

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Kept with the instance state, so a recreated activity knows a task was started.
		outState.putBoolean("isTaskWorking", isTaskWorking);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Guarded because the flag is only present if onSaveInstanceState wrote it.
		if (savedInstanceState.containsKey("isTaskWorking")) {
			isTaskWorking = savedInstanceState.getBoolean("isTaskWorking");
			if (isTaskWorking) {
				progressDialog.show();
			}
		}
	}

	//////////////////////////////
	//  LIFE CYCLE
	//////////////////////////////

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop for analytics screen tracking.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			// The ad is resumed after the activity and paused before it, mirroring the lifecycle
			// order.
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}


}
