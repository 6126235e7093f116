/*
 * Lets the user save, copy, edit or delete one photo record whose path and job arrive in the
 * launch extras, showing the image and filling latitude and longitude from the location providers.
 * The "job" extra chooses how save() stores the record: directly through SavePojoTask, through
 * UpdatePhotoTask, or after CopyBinaryIntentService copies the image and a local broadcast returns
 * the copy's path. Delete runs in stages: DeleteDialog calls back, DeleteBinaryIntentService
 * removes the file, its broadcast starts DeletePojoTask, and that task's callback opens the photo
 * list. Both receivers and the location updates are active only between onResume and onPause.
 */
package com.valrelin.miphoto.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrelin.miphoto.R;
import com.valrelin.miphoto.model.pojo.Photo;
import com.valrelin.miphoto.presenter.DeletePojoTask;
import com.valrelin.miphoto.presenter.ITaskCallback;
import com.valrelin.miphoto.presenter.SavePojoTask;
import com.valrelin.miphoto.presenter.UpdatePhotoTask;
import com.valrelin.miphoto.presenter.services.CopyBinaryIntentService;
import com.valrelin.miphoto.presenter.services.DeleteBinaryIntentService;
import com.valrelin.miphoto.utils.Constants;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.utils.UtilsFile;
import com.valrelin.miphoto.view.ui.dialogFragment.CloseSaveEditDialog;
import com.valrelin.miphoto.view.ui.dialogFragment.DeleteDialog;
import com.valrelin.miphoto.view.ui.dialogFragment.IDialogListener;

import java.io.File;
import java.util.List;

/**
 * The activity is its own listener for location updates, task results and dialog choices;
 * empezarDeletePojoTask hands over mActivity cast to ITaskCallback, which works because onCreate
 * sets mActivity to this instance.
 */
public class PhotoSaveEditActivity extends FragmentActivity implements //
        LocationListener,// interface de LocationManager
        ITaskCallback, // interface de SavePojoTask
        IDialogListener // interface de DeleteDialog
{

    private final String TAG = getClass().getSimpleName();

    private static final int REQUEST_MAP_EDIT = 1;
    /**
     * 1000 * 60 * 2 = 120000 ms, so GPS updates come at most every 120000 ms and network updates
     * every 60000 ms; actualizaMejorLocaliz also uses it as the age gap that lets a less accurate
     * fix replace the stored one.
     */
    private static final long DOS_MINUTOS = 1000 * 60 * 2;
    private static final long TIEMPO_MIN_GPS = DOS_MINUTOS;
    private static final long TIEMPO_MIN_NET = DOS_MINUTOS / 2;
    /**
     * Minimum distance in metres passed to requestLocationUpdates for both providers.
     */
    private static final long DISTANCIA_MIN = 5;

    private AdView adView;
    //
    private static Context mContext;
    /**
     * Both are static and reassigned in each onCreate, so they refer to the most recently created
     * instance; the receivers and tasks below use them.
     */
    private static Activity mActivity;
    private SharedPreferences mSharedPref;

    private Uri mImageUri = null;

    private TextView TVimageUri;
    private TextView TV_info_conexion_gps;
    private TextView TV_info_conexion_net;
    private ImageView IVPhoto;
    private EditText ET_comentario;
    private EditText ET_latitud;
    private EditText ET_longitud;

    private Location mLocation;
    private LocationManager mLocationManager;
    /**
     * Coordinates of the last fix passed to setMyLocation; 0 means none yet, and onActivityResult
     * treats either value being exactly 0 as having no current position.
     */
    public double mLatitud = 0;
    public double mLongitud = 0;

    /**
     * Once a map result fills the coordinate fields, setMyLocation still updates mLatitud,
     * mLongitud and the status text but stops overwriting those fields.
     */
    private boolean isBackFromMapEdit = false;

    //
    // campos utiles para copy binary
    private Photo mPhoto;
    private CopyBinaryResultReceiver mCopyBinaryResultReceiver;

    //
    // campos utiles para delete binary
    private DeleteBinaryResultReceiver mDeleteBinaryResultReceiver;

    /**
     * job and path come from the launch extras; mSelectArg holds path as the single argument for
     * DeletePojoTask and keeps a null element when path is empty.
     */
    private String job;
    private String path;
    private String[] mSelectArg = new String[1];

    //
    // utilizado localbroadcastreceiver para empezar aqui la deletetask
    // IDialogListener eleccionDeleteBinaryIntentService desde
    // DeleteDialog
    private class DeleteBinaryResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String respuesta = intent.getStringExtra("respuesta");
            // Only the exact response "Success deleted" goes on to delete the record; any other
            // response shows the generic not-deleted error.
            if (respuesta.equals("Success deleted")) {
                empezarDeletePojoTask();
            } else {
                Utils.showToast(context, getResources().getString(R.string.error_not_deleted));
            }
        }
    }

    private class CopyBinaryResultReceiver extends BroadcastReceiver {
        private final String TAG = getClass().getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            String respuesta = intent.getStringExtra("respuesta");
            String path = intent.getStringExtra("path");

            if (respuesta.equals("Success copied")) {
                mPhoto = createPhoto(new File(path));
                empezarSavePojoTask(mActivity, mContext, mPhoto);
            } else {
                Utils.showToast(context, respuesta);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_save_edit_layout);

        Utils.showLog(TAG, "onCreate");

        // These must be set before pintarData and before any task or receiver reads them.
        mActivity = this;
        mContext = getApplicationContext();

        adView = (AdView) findViewById(R.id.adView);
        //
        // Load Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //
        mSharedPref = getSharedPreferences(Constants.PREFERENCES_DEFAULT, Context.MODE_PRIVATE);

        TVimageUri = (TextView) findViewById(R.id.TVimageUri);

        TV_info_conexion_gps = (TextView) findViewById(R.id.TV_info_conexion_gps);
        TV_info_conexion_net = (TextView) findViewById(R.id.TV_info_conexion_net);
        IVPhoto = (ImageView) findViewById(R.id.IVPhoto);

        ET_comentario = (EditText) findViewById(R.id.ET_comentario);
        ET_latitud = (EditText) findViewById(R.id.ET_latitud);
        ET_longitud = (EditText) findViewById(R.id.ET_longitud);
        //
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, and job must be non-null because it is compared
        // with equals throughout.
        job = extras.getString("job");
        path = extras.getString("path");

        // With an empty path mImageUri stays null, so save() only shows error_no_path and
        // pintarData leaves the image view unchanged.
        if (!TextUtils.isEmpty(path)) {
            mImageUri = Uri.parse(path);
            mSelectArg[0] = path;
        }

        // pintarData runs first, so in job_edit the stored coordinates are written to the fields
        // and a fix found by comprobarGeoposicion then replaces them.
        pintarData(mImageUri);
        comprobarGeoposicion(mContext);

        //
        mCopyBinaryResultReceiver = new CopyBinaryResultReceiver();
        // Created here but only registered in onResume, which always follows onCreate.
        mDeleteBinaryResultReceiver = new DeleteBinaryResultReceiver();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        String latitudString;
        String longitudString;
        double latitud;
        double longitud;

        switch (reqCode) {
            case REQUEST_MAP_EDIT:
                // A cancelled map or a missing result intent leaves the fields as they were and
                // shows no toast.
                if ((resultCode == RESULT_OK) && (data != null)) {
                    String path = data.getExtras().getString("path");
                    latitud = data.getExtras().getDouble("latitud");
                    longitud = data.getExtras().getDouble("longitud");

                    // For example, with mLatitud 40.4 and mLongitud 0 the map coordinates are
                    // dropped, though the reminder toast below still appears.
                    if (mLatitud == 0 || mLongitud == 0) {
                        // sin posicion actual no se usan los datos del mapa
                    } else {
                        // hay conexion GPS
                        // llenamos los campos de geopunto
                        latitudString = String.valueOf(latitud);
                        longitudString = String.valueOf(longitud);
                        ET_latitud.setText(latitudString);
                        ET_longitud.setText(longitudString);
                        // indicamos que permita la edicion del campo geopunto
                        isBackFromMapEdit = true;
                    }

                    String permitirEdicionCampoComponentsText = mContext.getResources()
                            .getString(R.string.do_not_forget_save_changes);

                    Utils.showToastCustom(
                            mContext, //
                            permitirEdicionCampoComponentsText, //
                            "verde",//
                            0 // LENGTH_SHORT
                    );
                }
                break;
        }
    }

    /**
     * Builds a new record with id 0 from the edit fields. An empty latitude field becomes "0" and
     * so 0.0, while text such as "-" makes parseDouble throw NumberFormatException. A job outside
     * the three known values leaves the path unset.
     */
    private Photo createPhoto(File file) {
        Photo photo = new Photo();
        photo.setId(0);

        //
        // fichero
        //
        String owner = mSharedPref.getString("name", "");

        // A missing or empty "name" preference gives an empty owner.
        if (!TextUtils.isEmpty(mSharedPref.getString("name", ""))) {
            photo.setOwner(owner);
        } else {
            photo.setOwner("");
        }

        if (job.equals("job_save")) {
            photo.setPath(String.valueOf(mImageUri));
        }

        if (job.equals("job_copy")) {
            photo.setPath(String.valueOf(mImageUri));

            // para usar la copia
            if (file != null) {
                photo.setPath("file://" + file.getPath());
            }
        }

        if (job.equals("job_edit")) {
            photo.setPath(String.valueOf(mImageUri));
        }

        // no valido de momento
        photo.setPathFilter("");
        //
        // comentario
        // latitud y longitud
        photo.setLatitude(Double.parseDouble(getLatitudFromET()));
        photo.setLongitude(Double.parseDouble(getLongitudFromET()));
        photo.setComment(getComentarioFromET());
        //
        // ambos
        photo.setStatus(0);
        // Time is set on every call, so an edit also gets the current timestamp.
        photo.setTime(System.currentTimeMillis());

        return photo;
    }

    private void empezarSavePojoTask(Activity activity, Context context, Photo photo) {
        SavePojoTask savePojoTask = new SavePojoTask(activity, context, this);
        savePojoTask.execute(photo);
    }

    //
    // ITaskCallback interface de savePojoTask
    @Override
    public void onFinishSavePojoNubeTask(String message, Photo photo) {
        // ignore
    }

    @Override
    public void onFinishGetListTask(List<Photo> photosList) {
        // ignore
    }

    @Override
    public void onFinishDeletePojoTask(String message) {
        // Only the delete result is acted on here: once the record is gone the user returns to the
        // list.
        lanzarIntentListActivity();
    }

    //
    @Override
    public void onFinishUpdatePathFilterTask(String respuesta) {
        // ignore
    }

    //
    // llamada desde xml para la activity
    public void save(View v) {
        Utils.hideSoftKeyboard(this);

        if (mImageUri != null) {

            try {
                // Built with a null file, so in job_copy this record still holds the original URI;
                // the receiver builds the saved one.
                mPhoto = createPhoto(null);
            } catch (NumberFormatException e) { // a half-typed position such as "-"
                Utils.showToast(mContext, getResources().getString(R.string.error_not_saved));
                return;
            }
            if (job.equals("job_save")) {
                empezarSavePojoTask(mActivity, mContext, mPhoto);
            }

            // The record is saved only when the copy service broadcasts success, through
            // CopyBinaryResultReceiver.
            if (job.equals("job_copy")) {
                Uri uri = Uri.parse(mPhoto.getPath());
                copyBinaryWithIntentService(uri);
            }

            // Updates the record with the current fields without copying the image into the app
            // again.
            if (job.equals("job_edit")) { // update sin volver a copiar
                // el media a la app
                UpdatePhotoTask updatePhotoTask = new UpdatePhotoTask(mActivity, mContext);
                updatePhotoTask.execute(mPhoto);
            }

        } else {
            String mensaje = getResources().getString(R.string.error_no_path);
            Utils.showToast(mContext, mensaje);
        }
    }

    //
    // llamada desde xml para la activity
    public void lanzarMapaEditGeopuntoActivity(View v) {
        Intent mapaIntent = new Intent(this, MapEditActivity.class);
        startActivityForResult(mapaIntent, REQUEST_MAP_EDIT);
    }

    // llamada desde xml
    public void delete(View v) {
        // The dialog receives job; choosing delete in it leads to
        // eleccionDeleteBinaryIntentService.
        DialogFragment newFragment = DeleteDialog.newInstance(job);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    // llamada desde xml
    public void close(View v) {
        DialogFragment newFragment = CloseSaveEditDialog.newInstance(job);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    public void copyBinaryWithIntentService(Uri uri) {
        // The service runs with the application context; its result comes back only as a local
        // broadcast to CopyBinaryResultReceiver.
        Intent addIntent = CopyBinaryIntentService.makeIntent(getApplicationContext(), uri);
        startService(addIntent);
    }

    private void registerReceiverCopyBinary() {
        // Only broadcasts with this action sent through LocalBroadcastManager reach the receiver.
        String action = "com.valrelin.miphoto.presenter.services.CopyBinaryIntentService.RESPONSE";
        IntentFilter intentFilter = new IntentFilter(action);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(mCopyBinaryResultReceiver,
                        intentFilter);

    }

    //
    // IDialogListener interface de DeleteDialog
    // aqui se llega si en el cuadro de dialogs se pulsa delete
    @Override
    public void eleccionDeleteBinaryIntentService(DialogFragment dialog) {
        // Deletes the binary at the path received in the launch extras. The record follows in
        // empezarDeletePojoTask when the service broadcasts success. Without a path there is
        // nothing to delete, as in save().
        if (!TextUtils.isEmpty(path)) deleteBinaryWithIntentService(Uri.parse(path));
        else Utils.showToast(mContext, getResources().getString(R.string.error_no_path));
    }

    private void deleteBinaryWithIntentService(Uri uri) {
        Intent addIntent = DeleteBinaryIntentService.makeIntent(getApplicationContext(), //
                uri, 2);
        startService(addIntent);
    }

    public void empezarDeletePojoTask() {
        // mSelectArg is passed as the task's varargs; completion arrives in onFinishDeletePojoTask
        // on this activity.
        DeletePojoTask deletePojoTask = new DeletePojoTask(mActivity, mContext, (ITaskCallback) mActivity);
        deletePojoTask.execute(mSelectArg);
    }

    private void registerReceiverDeleteBinary() {
        String action = "com.valrelin.miphoto.presenter.services.DeleteBinaryIntentService.RESPONSE";
        IntentFilter intentFilter = new IntentFilter(action);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(mDeleteBinaryResultReceiver,
                        intentFilter);
    }

    private void pintarData(Uri uri) {
        Utils.showLog(TAG, "uri: " + String.valueOf(uri));
        TVimageUri.setText(String.valueOf(uri));

        if (uri != null) {// ya tenemos path
            // Save and copy show the image at uri as returned by UtilsFile.reduceBitmap.
            if (job.equals("job_save") || job.equals("job_copy")) {
                IVPhoto.setImageBitmap(UtilsFile.reduceBitmap(mActivity, String.valueOf(uri), 500,
                        500));
                IVPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER); // centrar
            } else if (job.equals("job_edit")) {
                // In edit mode the stored record is looked up by path through
                // PhotosListActivity.mIAlmacen, and its comment and coordinates fill the fields.
                Photo photo = PhotosListActivity.mIAlmacen.getPhoto(mContext, path);
                IVPhoto.setImageBitmap(UtilsFile.reduceBitmap(mActivity, String.valueOf(uri), 500,
                        500));
                IVPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER); // centrar

                ET_comentario.setText(photo.getComment());
                ET_latitud.setText(String.valueOf(photo.getLatitude()));
                ET_longitud.setText(String.valueOf(photo.getLongitude()));

            } else {
                // Any other job shows the system placeholder; from API 21 the overload taking a
                // theme is used, here with a null theme.
                if (Build.VERSION.SDK_INT < 21) {
                    //noinspection deprecation
                    IVPhoto.setImageDrawable(getResources().getDrawable(
                            android.R.drawable.ic_menu_report_image));
                } else {
                    IVPhoto.setImageDrawable(getResources().getDrawable(
                            android.R.drawable.ic_menu_report_image, null));
                }
            }
        }
    }

    private void comprobarGeoposicion(Context context) {
        // inicializamos la variable local mLocationManager con un case a
        // LocationManager del contexto
        mLocationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // GPS is tried first: its last known fix is shown, and actualizaMejorLocaliz then stores
        // it as mLocation since none exists yet, calling setMyLocation a second time with the same
        // fix.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            Location localizacion = mLocationManager // obtenemos la ultima
                    // localizacion conocida
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (localizacion != null) setMyLocation(localizacion);
            else
                TV_info_conexion_gps.setText(getResources().getString(R.string.GPS_try_find_location));

            actualizaMejorLocaliz(localizacion);

        } else
            TV_info_conexion_gps.setText(getResources().getString(R.string.GPS_is_not_available));

        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location localizacion = mLocationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // A GPS fix already stored is replaced only if this one passes actualizaMejorLocaliz.
            if (localizacion != null) { if (mLocation == null) setMyLocation(localizacion); }
            else
                TV_info_conexion_net.setText(getResources().getString(R.string.NET_try_find_location));

            actualizaMejorLocaliz(localizacion);
        } else
            TV_info_conexion_net.setText(getResources().getString(R.string.NET_is_not_available));
    }

    /**
     * The status text always goes to the network info view, whichever provider gave the fix.
     */
    private void setMyLocation(Location localizacion) {
        mLatitud = localizacion.getLatitude();
        mLongitud = localizacion.getLongitude();
        String textLocalizacion = "Actual position: Lat: " + mLatitud + ", Lng: " + mLongitud;
        TV_info_conexion_net.setText(textLocalizacion);

        if (!isBackFromMapEdit) {
            String latitudString = String.valueOf(mLatitud);
            String longitudString = String.valueOf(mLongitud);
            ET_latitud.setText(latitudString);
            ET_longitud.setText(longitudString);
        }
    }

    private void activarLocationManager() {
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // This activity is the listener; onLocationChanged removes these requests after the
            // first fix, and the provider and status callbacks call this method again.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    TIEMPO_MIN_GPS, DISTANCIA_MIN, this);
        }

        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    TIEMPO_MIN_NET, DISTANCIA_MIN, this);
        }
    }

    private void actualizaMejorLocaliz(Location localiz) {
        // Accepts a fix when none is stored, when it is under twice the stored accuracy, or when
        // it is more than 120000 ms newer. For example, with a stored accuracy of 10 m a 15 m fix
        // is taken and a 25 m fix is not unless newer. When mLocation is null the first group is
        // true, so getTime is never called on it.
        if (localiz != null
                && ((mLocation == null || localiz.getAccuracy() < 2 * mLocation.getAccuracy()) || (localiz
                .getTime() - mLocation.getTime()) > DOS_MINUTOS)) {
            mLocation = localiz;
            setMyLocation(localiz);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Stopping updates before handling the fix means one fix per activation.
            mLocationManager.removeUpdates(this);// Paramos las actualizaciones
            // automaticas
            actualizaMejorLocaliz(location);
        }
    }

    @Override
    public void onProviderEnabled(String proveedor) {
        // Both providers are requested again whatever provider name arrives.
        if (proveedor != null) activarLocationManager();
    }

    @Override
    public void onProviderDisabled(String proveedor) {
        if (proveedor != null) activarLocationManager();
    }

    @Override
    public void onStatusChanged(String proveedor, int estado, Bundle extras) {
        // Each status change re-requests updates from every enabled provider.
        activarLocationManager();
    }

    //
    // Salvar el estado
    //
    @Override
    protected void onSaveInstanceState(@NonNull Bundle guardarEstado) {
        super.onSaveInstanceState(guardarEstado);

        // Only the coordinates and image URI (null without a path) are kept across recreation.
        // The edit fields rely on the platform's own view state.
        guardarEstado.putDouble("param_latitud", mLatitud);
        guardarEstado.putDouble("param_longitud", mLongitud);

        guardarEstado.putParcelable("param_path", mImageUri);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle recEstado) {
        super.onRestoreInstanceState(recEstado);

        // Runs after onCreate and onStart, so these values replace the coordinates and URI that
        // onCreate and comprobarGeoposicion set.
        mLatitud = recEstado.getDouble("param_latitud");
        mLongitud = recEstado.getDouble("param_longitud");

        mImageUri = recEstado.getParcelable("param_path");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.showLog(TAG, "onResume()");

        // Each registration here is matched by an unregistration in onPause, so a broadcast
        // arriving while paused is not received.
        activarLocationManager();
        registerReceiverCopyBinary();
        registerReceiverDeleteBinary();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // mLocationManager is set in onCreate, so it is non-null here.
        mLocationManager.removeUpdates(this); // dejamos de recibir
        // actualizaciones de
        // LocationManager

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCopyBinaryResultReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeleteBinaryResultReceiver);

        if (adView != null) {
            adView.pause();
        }
    }

    private String getComentarioFromET() {
        String comentario = ET_comentario.getText().toString();
        if (TextUtils.isEmpty(comentario)) comentario = "";
        return comentario;
    }

    private String getLatitudFromET() {
        String latitudString = ET_latitud.getText().toString();
        // An empty field is read as 0; other non-numeric text is returned unchanged and fails
        // later in parseDouble.
        if (TextUtils.isEmpty(latitudString)) latitudString = "0";
        return latitudString;
    }

    private String getLongitudFromET() {
        String longitudString = ET_longitud.getText().toString();
        if (TextUtils.isEmpty(longitudString)) longitudString = "0";
        return longitudString;
    }

    private void lanzarIntentListActivity() {
        // lanza listActivity
        Intent launchNewIntent = new Intent(this, PhotosListActivity.class);
        // cambia de actividad
        startActivity(launchNewIntent);
        // Finishing removes this screen so back from the list does not return to the deleted
        // photo.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees the visible period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Utils.showLog(TAG, "onRestart()");
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The ad view is destroyed before the activity itself.
            adView.destroy();
        }
        super.onDestroy();
    }
}
