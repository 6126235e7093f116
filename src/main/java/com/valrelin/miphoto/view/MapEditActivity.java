/*
 * Lets the user choose a location on a Google map and hands it back to the calling activity. A map
 * tap places a single yellow marker and stores its coordinates. The centre button stores the
 * camera target instead. cerrarYSalvarGeopunto returns the stored latitude and longitude through
 * setResult and closes the screen. The coordinates survive activity recreation through the
 * instance-state Bundle. Two public static flags, reset in onCreate, record whether a point was
 * returned and the marker toggle state.
 */
package com.valrelin.miphoto.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valrelin.miphoto.R;
import com.valrelin.miphoto.utils.Utils;

/**
 *
 * Permite elegir un geopunto en el mapa.
 * La posicion elegida se devuelve como RESULT, en el metodo finish.
 *
 */
public class MapEditActivity extends FragmentActivity implements GoogleMap.OnMapClickListener {

	protected final String TAG = getClass().getSimpleName();
	private Context mContext;
	private GoogleMap mMapa;
	/**
	 * Latitude and longitude both 0 mean "no point chosen". A real pick at exactly (0, 0) is
	 * treated the same way.
	 */
	private double mLatitud = 0;
	private double mLongitud = 0;
	/**
	 * Static, so they are shared by all instances and readable from other classes after this
	 * screen finishes. onCreate resets both to false.
	 */
	public static boolean hasNewGeopunto;
	public static boolean hasMarker;
	
	private LatLng mActualLatLng;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapa_edit_layout);
		Utils.showLog(TAG, "onCreate");
		this.mContext = getApplicationContext();
		hasNewGeopunto = false;
		hasMarker = false;

		// AD
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		mMapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		mMapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Enabling the my-location layer is what lets getMyLocation in getPosicionActual return a
		// fix instead of null.
		mMapa.setMyLocationEnabled(true);
		mMapa.getUiSettings().setZoomControlsEnabled(true);
		mMapa.getUiSettings().setCompassEnabled(true);

		mMapa.setOnMapClickListener(this);
		
		Utils.showToastCustom( mContext, 
				mContext.getResources().getString(R.string.click_map_and_save),
				"verde", Toast.LENGTH_SHORT);
	}

	/**
	 * Returns false and leaves mActualLatLng as it was when the map has no location fix yet.
	 */
	public boolean getPosicionActual() {
		boolean hasPosicionActual = false;
		if (mMapa.getMyLocation() != null) {
			this.mActualLatLng = new LatLng(mMapa.getMyLocation().getLatitude(), mMapa.getMyLocation().getLongitude());
			
			Utils.showLog(TAG, "Posición actual: " + mActualLatLng.toString());
			hasPosicionActual = true;
		} else {
			Utils.showLog(TAG, "Posicion actual desconocida, activa GoogleMaps in your device");
			hasPosicionActual = false;
		}
		return hasPosicionActual;
	}

	public void animateCameraToMyActualPosition(View view) {
		if(getPosicionActual()){
			// Zoom level 12 around the current fix.
			mMapa.animateCamera(CameraUpdateFactory.newLatLngZoom(mActualLatLng, 12));
		} else {
			Utils.showToast(this,
					"Posicion actual desconocida, activa GoogleMaps in your device");
		}
		
	}
	
	public void addMarkerCentral(View view) {
		// Uses the camera target, which is the centre of the visible map. Unlike onMapClick, it
		// keeps earlier markers and does not touch hasMarker.
		this.mLatitud = mMapa.getCameraPosition().target.latitude;
		this.mLongitud = mMapa.getCameraPosition().target.longitude;
		mMapa.addMarker(new MarkerOptions().position(new LatLng(mLatitud, mLongitud)));
		Utils.showLog(TAG, "Marker central:  mLatitud: " + mLatitud + " mLongitud: " + mLongitud);
		Utils.showToast(this, "Marker central:  mLatitud: " + mLatitud + " mLongitud: " + mLongitud);
	}

	
	public void cerrarYSalvarGeopunto(View view) {
		cerrarYGuardarGeopunto();
	}

	private void cerrarYGuardarGeopunto() {
		// The result is always RESULT_OK, so the caller has to inspect the coordinates. Example:
		// with no tap, both are 0, so the red toast shows, hasNewGeopunto stays false and the
		// screen still closes.
		Intent i = new Intent();
		i.putExtra("path", "");
		i.putExtra("latitud", this.mLatitud);
		i.putExtra("longitud", this.mLongitud);
		setResult(RESULT_OK, i);
		if ((this.mLatitud == 0 && this.mLongitud == 0) ) {
			Utils.showToastCustom(this,
			getResources().getString(R.string.you_did_not_select_a_place),
				"rojo", Toast.LENGTH_SHORT);
			hasNewGeopunto = false;
		} else {
			hasNewGeopunto = true;
		}

		finish();
	}

	@Override
	public void onMapClick(LatLng puntoPulsado) {
		MarkerOptions marker1 = new MarkerOptions();
		marker1.position(puntoPulsado);
		marker1.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));

		//permitir sacar uno solo
		if(!hasMarker){
			mMapa.clear();
			mMapa.addMarker(marker1);	
			hasMarker = true;
		} else {
			mMapa.clear();
			mMapa.addMarker(marker1);			
			hasMarker = false;
		}
		
		// The tapped point replaces the stored coordinates but is returned only when
		// cerrarYSalvarGeopunto runs, which the toast reminds the user to do.
		this.mLatitud = puntoPulsado.latitude;
		this.mLongitud = puntoPulsado.longitude;
		Utils.showToastCustom(this,
				getResources().getString(R.string.do_not_forget_save_position),
					"rojo", Toast.LENGTH_SHORT);
	}

	/**
	 * Guarda el estado de la actividad
	 * 
	 */
	@Override
	protected void onSaveInstanceState(@NonNull Bundle guardarEstado) {

		super.onSaveInstanceState(guardarEstado);

		// guardamos el estado de la actividad usando un par(key, valor)
		guardarEstado.putDouble("param_latitud", this.mLatitud);
		// Saving the coordinates keeps a chosen point after the activity is recreated, for example
		// on rotation.
		guardarEstado.putDouble("param_longitud", this.mLongitud);
	}

	/**
	 * Recupera el estado guardado de la actividad
	 */
	@Override
	protected void onRestoreInstanceState(@NonNull Bundle recEstado) {
		super.onRestoreInstanceState(recEstado);
		// recuperamos el estado de la actividad usando un par(key, valor)
		this.mLatitud = recEstado.getDouble("param_latitud");
		this.mLongitud = recEstado.getDouble("param_longitud");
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

		if (adView != null) {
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

	@Override
	public void onBackPressed() {
		if(this.mLatitud == 0 && this.mLongitud == 0){
		}
	
		// Leaving with Back never calls setResult, so the caller receives the default cancelled
		// result with no coordinates.
		super.onBackPressed();
	}	
}
