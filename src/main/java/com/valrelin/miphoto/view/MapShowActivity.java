package com.valrelin.miphoto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valrelin.miphoto.R;
import com.valrelin.miphoto.model.pojo.Photo;
import com.valrelin.miphoto.presenter.GetListTask;
import com.valrelin.miphoto.presenter.ITaskCallback;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.utils.UtilsFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

// Actividad que muestra en el mapa las fotos en su localización.
public class MapShowActivity extends FragmentActivity implements GoogleMap.OnInfoWindowClickListener,
        LocationListener, ITaskCallback {

    protected final String TAG = this.getClass().getSimpleName();

    public static boolean isTaskWorking = false;
    private ProgressDialog mProgressDialog;

    private Context mContext;
    private Activity mActivity;

    // ADS
    private AdView adView;

    private boolean isNormalMap = false;

    // mapa de google
    private GoogleMap mMapa;

    private List<Photo> mListPhotos;


    private LatLng mActualLatLng, mLatLngFirstInList;


    // -------GPS---
    private static final long TIEMPO_MIN_GPS = 1000 * 20;  // 20 segundos
    private static final long TIEMPO_MIN_NET = 1000 * 10;  // 10 segundos
    private static final long DOS_MINUTOS = 1000 * 60 * 2; // 2 minutos
    private static final long DISTANCIA_MIN = 5;           // 5 metros
    private LocationManager mLocationManager;
    private Location mLocation;

    private double mLatitud = 0.0, mLongitud = 0.0;
    // -------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapa_show_layout);
        Utils.showLog(TAG, "onCreate");

        mContext = getApplicationContext();
        mActivity = this;

        // ads
        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        isNormalMap = true;

        // mapa de google
        mMapa = ((SupportMapFragment) getSupportFragmentManager().
                findFragmentById(R.id.map)).getMap();
        mMapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // botones de zoom y compas.
        mMapa.getUiSettings().setZoomControlsEnabled(true); // botones de zoom
        mMapa.getUiSettings().setCompassEnabled(true); // boton de compas

        mMapa.setOnInfoWindowClickListener(this);

        Utils.showToast(mContext,  mContext.getResources().getString(R.string.for_more_info_click_icon));

        // la llamada al task
        GetListTask myTask = new GetListTask(MapShowActivity.this, mContext, MapShowActivity.this, mProgressDialog);
        myTask.execute();

        // Si la Activity se ha matado porque el SO ha necesitado memoria, por la el task deberá estar parado
        if (savedInstanceState != null) {
            isTaskWorking = savedInstanceState.getBoolean("isTaskWorking");
        }
        //El progessdialog para hacer el task más bonito
        mProgressDialog = new ProgressDialog(this);

        comprobarGeoposicion(mContext);
    }

    // Al pulsar el bocadillo de un marcador, abre la foto correspondiente
    @Override
    public void onInfoWindowClick(Marker marker) {
        List<Photo> lista = mListPhotos;
        for (int i = 0; i < lista.size(); i++) {
            String idListaString = String.valueOf(lista.get(i).getId());
            String idMarcadorString = marker.getSnippet();

            if (idListaString.equals(idMarcadorString)) {
                // select activity, NOT use startActivityForResult in this case
                Intent fullSelfieIntent = new Intent(
                        android.content.Intent.ACTION_VIEW);
                fullSelfieIntent.setDataAndType(
                        Uri.parse(lista.get(i).getPath()), "image/*");
                startActivity(fullSelfieIntent);
            }
        }//for
    }

    // ----------------------------------------------------------------------------------//

    private void comprobarGeoposicion(Context context) {

        // Obtiene el gestor del servicio de posicionamiento
        mLocationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // localizacion por GPS si disponible
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // Obtenemos la última posición conocida
            Location miUltimaUbicacion = mLocationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // la guardamos si no es null
            if (miUltimaUbicacion != null) {
                setMyLocation(miUltimaUbicacion);
            }
            // comprobamos si mejor que la q había
            actualizaMejorLocaliz(miUltimaUbicacion);

        } else {
            // avisa de que el GPS no está disponible
            Utils.showToast(this, "GPS in not available");
        }

        // localizacion por redes wifi o movil si disponible
        if (mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            Location miUltimaUbicacion = mLocationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // a GPS fix already stored is replaced only if this one passes actualizaMejorLocaliz
            if (miUltimaUbicacion != null && mLocation == null) {
                setMyLocation(miUltimaUbicacion);
            }

            // comprobar si mejor que la q habia
            actualizaMejorLocaliz(miUltimaUbicacion);

        } else {
            Utils.showToast(this, "NET in not available");
        }

    }

    private void setMyLocation(Location miUltimaUbicacion) {
        // guarda los datos
        mLatitud = miUltimaUbicacion.getLatitude();
        mLongitud = miUltimaUbicacion.getLongitude();

        mActualLatLng = new LatLng(mLatitud, mLongitud);

    }

    private void activarLocationManager() {
        // request de una actualización de posición si GPS disponible
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    TIEMPO_MIN_GPS, DISTANCIA_MIN, this
            );
        }// gps

        // request de una actualización de posición si localizacion De RED disponible
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    TIEMPO_MIN_NET, DISTANCIA_MIN, this
            );
        }// if RED
    }

    /**
     * Sólo comprueba si la localización es mejor que la anterior y la
     * guarda.
     *
     * @param miLocalizacion localización nueva a comprobar
     */
    private void actualizaMejorLocaliz(Location miLocalizacion) {

        // comprueba si es mejor que la última localización guardada
        if (miLocalizacion != null
                && ((miLocalizacion != null && mLocation == null)

                // localización mínimo al doble de exacta que la anterior
                || miLocalizacion.getAccuracy() < 2 * mLocation.getAccuracy()

                // o localización dos minutos más reciente que la anterior
                || miLocalizacion.getTime() - mLocation.getTime() > DOS_MINUTOS)) {

            mLocation = miLocalizacion;
            setMyLocation(miLocalizacion);
        }
    }

    /**
     * Método que salta al recibir una localización
     */
    @Override
    public void onLocationChanged(Location location) {

        // ha cambiado la posición
        if (location != null) {

            Utils.showLog(TAG, "onLocationChanged(");
            // quitar el manager
            mLocationManager.removeUpdates(this);

            // actualiza mejor geo
            actualizaMejorLocaliz(location);
        }
    }

    /**
     * Método que salta al activar un provedor
     */
    @Override
    public void onProviderEnabled(String proveedor) {

        if (proveedor != null) {

            Utils.showLog(TAG, "onProviderEnabled(proveedor: " + proveedor);
            activarLocationManager();
        }
    }

    /**
     * Método que salta al desactivar un proveedor
     */
    @Override
    public void onProviderDisabled(String proveedor) {

        Utils.showLog(TAG, "onProviderDisabled(proveedor:  " + proveedor);
        if (proveedor != null) {

            Utils.showLog(TAG, "onProviderDisabled(proveedor: " + proveedor);
            activarLocationManager();
        }
    }

    /**
     * Método que salta al cambiar de estado el proveedor
     */
    @Override
    public void onStatusChanged(String proveedor, int estado, Bundle extras) {
        Utils.showLog(TAG, "Cambia estado proveedor: " + proveedor + ", estado="
                + estado + ", extras=" + extras);

        activarLocationManager();
    }

    // -------------------------------------------------------------------

    @Override
    protected void onSaveInstanceState(@NonNull Bundle guardarEstado) {
        super.onSaveInstanceState(guardarEstado);

        // van cambiando así en reposposo si van cambiando mientras aplicacion parada
        guardarEstado.putDouble("latitud", mLatitud);
        guardarEstado.putDouble("longitud", mLongitud);

    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle recEstado) {
        super.onRestoreInstanceState(recEstado);

        mLatitud = recEstado.getDouble("latitud");
        mLongitud = recEstado.getDouble("longitud");

    }

        /* Consigue mi posición actual assignada por GooglePlay   */

    public boolean getPosicionActualFromMaps() {

        boolean posicionDetectada;
        if (mMapa.getMyLocation() != null) {
            posicionDetectada = true;
            // mete posicion en LatLang!!
            mActualLatLng = new LatLng(mMapa.getMyLocation().getLatitude(),
                    mMapa.getMyLocation().getLongitude());

                    /* simplemente mostramos la cadena svrPostionDetectada
                     código de ejemplo
                     */
            String serverPostionDetectada = mActualLatLng.toString();
            Utils.showLog(TAG, "GoogleMaps, posición actual: " + serverPostionDetectada);
        } else {
            Utils.showLog(TAG, "GoogleMaps error, posición actual desconocida");
            posicionDetectada = false;
        }
        return posicionDetectada;
    }

    // --------------------------------------------------------------------------------

    // Centra la cámara en mi posición actual
    public void animateCameraToMyActualPosition(View v) {
        // control de camara, sin posicion conocida no se mueve
        if (mActualLatLng != null) mMapa.animateCamera(CameraUpdateFactory.newLatLngZoom(mActualLatLng, 15));
        // marca el punto de localizacion actual (enciende)
        mMapa.setMyLocationEnabled(true);
    }

    public void onClickBtnSos(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "SOS, I need help here : Lat: " + mLatitud + ", Long: " + mLongitud);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
        Utils.showLog(TAG, "SOS: Lat: " + mLatitud + ", Long: " + mLongitud);
    }

    // Alterna entre mapa normal y satélite
    public void ponerSateliteONormal(View v) {
        Button btn = (Button) findViewById(R.id.button_cambiarMapa);
        if (this.isNormalMap) {
            btn.setText(getResources().getString(R.string.normal));
            mMapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE); // Tipo de mapa.
            this.isNormalMap = false;
        } else {
            btn.setText(getResources().getString(R.string.satellite));
            mMapa.setMapType(GoogleMap.MAP_TYPE_NORMAL); // Tipo de mapa.
            this.isNormalMap = true;
        }
    }

    //---------- Anallytics -----------------------
    //************ LifeCicle ****************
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
        Utils.showLog(TAG, "onResume()");
        activarLocationManager();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        Utils.showLog(TAG, "onPause()");
        mLocationManager.removeUpdates(this);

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
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    //************* Compartir ******************
    public void onClickSendMapa(View view) {
        Utils.showLog(TAG, "onClickSendMapa");
        captureScreen();
    }

    public void captureScreen() {

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

            Bitmap bitmap = null;

            @Override
            public void onSnapshotReady(Bitmap snapshot) {

                bitmap = snapshot;
                String filePath = System.currentTimeMillis() + ".jpeg";

                try {

                    // privado: se presta al receptor por FileProvider
                    OutputStream fout = openFileOutput(filePath, MODE_PRIVATE);

                    // compresión JPEG, calidad 90
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                    fout.flush();
                    fout.close();

                } catch (FileNotFoundException e) {
                    Utils.showLogError(TAG, "Error e " + e);
                    filePath = "";
                } catch (IOException e) {
                    Utils.showLogError(TAG, "Error e " + e);
                    filePath = "";
                }

                openShareImageDialog(filePath);
            }
        };
        mMapa.snapshot(callback);
    }

    public void openShareImageDialog(String filePath) {

        File file = this.getFileStreamPath(filePath);

        if (!filePath.equals("")) {

            final Uri contentUriFile = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(android.content.Intent.EXTRA_STREAM, contentUriFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share Image"));

        } else {
            Utils.showLogError(TAG, "image share failed");
        }
    }


    @Override
    public void onFinishGetListTask(List<Photo> listOnTask) {
        mListPhotos = listOnTask;
        if (mListPhotos.size() > 0) {
            Double latitud = mListPhotos.get(0).getLatitude();
            Double longitud = mListPhotos.get(0).getLongitude();
            if (latitud != 0.0 && longitud != 0.0) {
                mLatLngFirstInList = new LatLng(latitud, longitud);
                mMapa.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLngFirstInList, 15));
            }
            // icono bocadillo
            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            Bitmap bmp = Bitmap.createBitmap(80, 80, conf);
            Canvas canvas = new Canvas(bmp);
            Paint color = new Paint();
            color.setTextSize(35);
            color.setColor(Color.BLACK);

            for (Photo p : mListPhotos) {

                String fileName = p.getPath();
                String title = "open";
                long id = p.getId();
                latitud = p.getLatitude();
                longitud = p.getLongitude();
                // sin fichero (borrado o sin path) no hay miniatura
                Bitmap thumbnail = UtilsFile.getThumbnail(UtilsFile.pathWithoutScheme(fileName));
                if (thumbnail != null) canvas.drawBitmap(thumbnail, 0, 0, color);

                if (latitud != 0.0 && longitud != 0.0) {
                    mMapa.addMarker(new MarkerOptions().position(new LatLng(latitud, longitud)).title(title)
                            .snippet(String.valueOf(id))
                            .icon(BitmapDescriptorFactory.fromBitmap(bmp)));
                    // hasta aqui Icono bocadillo
                }
            }//fin for
        }
    }

    // No llegan
    @Override
    public void onFinishSavePojoNubeTask(String msg, Photo file) {
    }
    @Override
    public void onFinishDeletePojoTask(String msg) {
    }
    @Override
    public void onFinishUpdatePathFilterTask(String msg) {
    }
}
