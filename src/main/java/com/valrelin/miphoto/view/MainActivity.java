/*
 * Shows the app's start screen and routes the user onward. onCreate seeds SharedPreferences with
 * default credentials and the server endpoint names when they are missing, then starts analytics,
 * an ad banner, a Google Play services check, and, according to stored flags, the logo animation,
 * the start-up sound and a gesture overlay. A recognised gesture, a button or the options menu
 * opens login, the photo list, preferences or other screens. The lifecycle methods pair up the ad,
 * music and analytics calls (resume/pause, start/stop, release/destroy). The music position is
 * carried across activity recreation in the instance-state Bundle.
 */
package com.valrelin.miphoto.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valrelin.miphoto.R;
import com.valrelin.miphoto.utils.Constants;
import com.valrelin.miphoto.utils.MyMediaPlayer;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.view.ui.preferences.PreferenciasPreferenceActivity;
import com.valrelin.miphoto.view.ui.preferences.PreferenciasPreferenceFragment;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements GestureOverlayView.OnGesturePerformedListener {

    /**
     * Tag taken from the runtime class's simple name and passed to every Utils.showLog call here.
     */
    private final String TAG = getClass().getSimpleName();
    private Activity mActivity;
    private Context mContext;
    private SharedPreferences mSharedPref;
    /**
     * Each writing method takes a fresh editor from edit() and commits it with apply() before
     * returning, so no edits stay pending between calls.
     */
    private SharedPreferences.Editor mEditor;
    private AdView adView;
    private GestureLibrary mGestureLibrary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Utils.showLog(TAG, "onCreate App");
        this.mActivity = this;
        this.mContext = getApplicationContext();

        // SharedPreferences: contiene name, password, tableName; con este objeto recoge las properties
        mSharedPref = getSharedPreferences(Constants.PREFERENCES_DEFAULT, MODE_PRIVATE);
        // When the key is absent or false, putDefaultInPreferences resets name, password, login
        // status and table name. It runs after setContentView because it also sets the action bar
        // title.
        boolean credencials_status = mSharedPref.getBoolean("credencials_status", false);
        if (!credencials_status) {
            putDefaultInPreferences();
        }
        String hosting = mSharedPref.getString("hosting","");
        // The endpoint set is written only while "hosting" is absent or empty. Once it is stored,
        // later launches keep the stored values even if the string resources change.
        if(TextUtils.isEmpty(hosting)){
        	putMyHostingInPreferences();
        }

        // Google Analytics tracker initialized
        GoogleAnalytics.getInstance(getApplicationContext()).newTracker(R.xml.analytics);

        // AD
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        comprobarGooglePlayServices();

        // ANIMACION INICIAL
        if (mSharedPref.getBoolean("animacion_inicial", true)) {
            crearAnimacionInicial(this);
        }

        // MUSICA INICIAL INICIAL
        if (mSharedPref.getBoolean("musica_inicial", true)) {
            // MyMediaPlayer is used through static members. The player created here is started in
            // onResume, stopped in onPause and released in onDestroy.
            MyMediaPlayer.crearMediaPlayer(mContext, R.raw.sound_camara1);
        }

        if (mSharedPref.getBoolean("gesture", true)) {
            this.mGestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
            if (!mGestureLibrary.load()) {
                finish();
            }

            // The listener is registered only inside this branch, so onGesturePerformed only runs
            // after mGestureLibrary has been assigned.
            GestureOverlayView  mGestureOverlayView = (GestureOverlayView) findViewById(R.id.gestures);
            mGestureOverlayView.addOnGesturePerformedListener(this);
        }
    }

    /**
     * Writes the host URL and the script names for register, login, upload, binary upload, list
     * and new password, all from string resources, in one apply().
     */
    public void putMyHostingInPreferences() {
    	String hosting = getResources().getString(R.string.hosting_url);
		
    	String register = getResources().getString(R.string.register_php);
		String login = getResources().getString(R.string.login_php);
		String upload = getResources().getString(R.string.upload_php);
		String upload_binary = getResources().getString(R.string.upload_binary_php);
		String get_list = getResources().getString(R.string.get_list_php);	
		String send_new_password = getResources().getString(R.string.send_new_password_php);
		
		mEditor = mSharedPref.edit();
        mEditor.putString("hosting", hosting);
        mEditor.putString("register", register);
        mEditor.putString("login", login);
        mEditor.putString("upload", upload);
        mEditor.putString("upload_binary", upload_binary);
        mEditor.putString("get_list", get_list);
        mEditor.putString("send_new_password", send_new_password);
        mEditor.apply();		
	}

    public void enter(View view) {
        /*
         * abrimos la lista y cerramos la principal
		 */
    	Intent i = new Intent(this, PhotosListActivity.class);
        startActivity(i);
        finish();

    }

    /**
     * Se le llama por el gesto simbolo play
     */
    public void login(View view) {
        /*
         * abrimos el login y cerramos la principal
		 */
        Intent i = new Intent(this, LoginActivity.class);
        // The view argument is not read, which is why onGesturePerformed can call this with null.
        startActivity(i);
        finish();
    }

    public void crearAnimacionInicial(Activity activity) {
        // The view is looked up through the activity argument, but the animation is loaded with
        // this activity as its context.
        ImageView logo_main = (ImageView) activity.findViewById(R.id.iv_logo_main);
        Animation animacion = AnimationUtils.loadAnimation(this, R.anim.aparecer);
        logo_main.startAnimation(animacion);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        // recognize returns the predictions best score first, and only the top name is used, with
        // no score threshold. Any drawn gesture therefore triggers whichever stored gesture is
        // closest.
        ArrayList<Prediction> prediction = mGestureLibrary.recognize(gesture);

        if (prediction.size() > 0) {
            // Names are compared ignoring case. A top name outside these four does nothing.
            String comando = prediction.get(0).name;
            if (comando.equalsIgnoreCase("play")) {
            	login(null);
            } else if (comando.equalsIgnoreCase("configurar")) {
                lanzarSharedPreferences();
            } else if (comando.equalsIgnoreCase("acerca_de")) {
                lanzarInfoActivity();
            } else if (comando.equalsIgnoreCase("cancelar")) {
                finish();
            }
        }
    }

    public void lanzarSharedPreferences() {
        // Below Honeycomb (API 11) the PreferenceActivity is launched; on newer versions
        // PreferenciasPreferenceFragment is used as the intent target.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            startActivity(new Intent(mContext, PreferenciasPreferenceActivity.class));
        } else {
            startActivity(new Intent(mContext, PreferenciasPreferenceFragment.class));
        }
    }

    public void lanzarInfoActivity() {
        startActivity(new Intent(this, InfoActivity.class));
    }

    /**
     * Guarda la posicion de la musica inicial
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle estado) {
        super.onSaveInstanceState(estado);
        // The position is stored under "posicion" only when music is enabled and the static player
        // exists. Otherwise the Bundle gets no entry.
        if (mSharedPref.getBoolean("musica_inicial", true)) {
            if (MyMediaPlayer.mediaPlayer != null) {
                int posicion = MyMediaPlayer.getPosicion();
                // guardamos el estado de la actividad usando un par(key, valor)
                estado.putInt("posicion", posicion);
            }
        }

    }

    /**
     * Recupera la posicion de la musica inicial
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle estado) {
        super.onRestoreInstanceState(estado);
        if (mSharedPref.getBoolean("musica_inicial", true)) {
            if (MyMediaPlayer.mediaPlayer != null) {
                // getInt returns 0 when "posicion" was never saved, which moves the player back to
                // the start.
                int posicion = estado.getInt("posicion");
                MyMediaPlayer.putInPosicion(posicion);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These values are re-read on every resume, so changes made in other screens, such as a
        // login, show up when the user returns here.
        boolean login_status = mSharedPref.getBoolean("login_status", false);
        String name = mSharedPref.getString("name", "");
        String table_name = mSharedPref.getString("table_name", "");
        // quita el sufijo de 8 caracteres del nombre de la tabla
        String clean_table_name = table_name.substring(0, table_name.length() - 8);
        if(login_status){
            getSupportActionBar().setTitle(clean_table_name);
        }else {
            // While the user is not logged in, the defaults are rewritten on each resume and the
            // title goes back to "miPhoto".
            putDefaultInPreferences();
        }
        Utils.showLog(TAG, "ON RESUME login_status: " + login_status + " name: " + name);

        if (mSharedPref.getBoolean("musica_inicial", true)) {
            // Runs on every resume. It pairs with stopMediaPlayer in onPause under the same flag.
            MyMediaPlayer.startMediaPlayer();
        }

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * The default table_name "Default_miPhoto" is long enough for the 8-character suffix cut in
     * onResume.
     */
    private void putDefaultInPreferences() {
        mEditor = mSharedPref.edit();
        mEditor.putString("name", "Default");
        mEditor.putString("password", "");
        mEditor.putBoolean("login_status", false);
        mEditor.putString("table_name", "Default_miPhoto");
        mEditor.apply();
        getSupportActionBar().setTitle("miPhoto");
    }

    @Override
    public void onPause() {
        if (mSharedPref.getBoolean("musica_inicial", true)) {
            // Music and the ad are paused before super.onPause(), mirroring their resume order in
            // onResume.
            MyMediaPlayer.stopMediaPlayer();
        }

        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Pairs with reportActivityStart in onStart so analytics sees matched visible periods.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The player is released whatever "musica_inicial" says now: it may have been turned off
        // after the player was created.
        MyMediaPlayer.releaseMediaPlayer();

        if (adView != null) {
            adView.destroy();
        }
        Utils.showLog(TAG, "SEEK onDestroy()");
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // vemos el item seleccionado
        switch (item.getItemId()) {
            case R.id.menu_item_preferences:
                lanzarSharedPreferences();
                return true;
            case R.id.menu_item_reminder:
                startActivity(new Intent(mContext, ReminderActivity.class));
                return true;

            case R.id.menu_item_datos_conexion:
                startActivity(new Intent(mContext, DatosConexionActivity.class));
                return true;

            case R.id.menu_item_info:
                startActivity(new Intent(mContext, InfoActivity.class));
                return true;
            default:
                // Ids not handled here go to the superclass, which returns false for unknown
                // items.
                return super.onOptionsItemSelected(item);
        }
    }

    private void comprobarGooglePlayServices() {

        // Every non-SUCCESS status only logs and shows a toast. onCreate continues either way, and
        // nothing here blocks the ad or analytics setup.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        if (status != ConnectionResult.SUCCESS) {

            if (status == ConnectionResult.SERVICE_MISSING) {
                Utils.showLog(TAG, "GooglePlayServices: SERVICE_MISSING");
                Utils.showToast(this, "GooglePlay is missing in your device.");

            } else if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                Utils.showLog(TAG, "GooglePlayServices: SERVICE_VERSION_UPDATE_REQUIRED");
                Utils.showToast(this, "GooglePlay needs to be update on your device.");

            } else if (status == ConnectionResult.SERVICE_DISABLED) {
                Utils.showLog(TAG, "GooglePlayServices: SERVICE_DISABLED");
                Utils.showToast(this, "GooglePlay is disabled");

            } else {
                Utils.showLog(TAG, "STATUS: Error with GooglePlayServices");
                Utils.showToast(this, "Error with GooglePlayServices");
            }

        }

        if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
        }
    }
}
