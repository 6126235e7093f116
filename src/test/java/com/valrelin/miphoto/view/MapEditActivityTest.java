/*
 * Tests how PhotoSaveEditActivity fills latitude and longitude from the GPS last known position,
 * from live fixes, and from a point picked in MapEditActivity. setUp opens MainActivity and
 * PhotosListActivity before any save screen and writes an image whose file URI every save screen
 * receives. pickOnMap plays the round trip: click the map button, build MapEditActivity from the
 * started intent, let the user act, save, and hand the result back. A pick from the map wins over
 * later live fixes in the text fields.
 */
package com.valrelin.miphoto.view;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.valrelin.miphoto.R;
import com.valrelin.miphoto.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.Consumer;

import static com.valrelin.miphoto.TestSupport.text;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapEditActivityTest {

    /**
     * File URI of the image written in setUp; it is passed as the "path" extra and used later to
     * read the saved photo back.
     */
    private String mPath;

    @Before
    public void setUp() throws Exception {
        TestSupport.runTasksInline();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(PhotosListActivity.class).setup();
        mPath = "file://" + TestSupport.writeImage(new File(TestSupport.mountStorage(), "Default_miPhoto/a.jpg"));
    }

    private static ShadowLocationManager gps(Location lastKnown) {
        ShadowLocationManager manager = shadowOf((LocationManager) TestSupport.app().getSystemService("location"));
        // A null fix also disables the provider, which sets up the no-GPS case.
        manager.setProviderEnabled(GPS_PROVIDER, lastKnown != null);
        manager.setLastKnownLocation(GPS_PROVIDER, lastKnown);
        return manager;
    }

    private static GoogleMap googleMap(MapEditActivity map) {
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** A user who taps twice on the map: the second point replaces the first. */
    private static Consumer<MapEditActivity> tap(LatLng point) {
        return map -> {
            googleMap(map).performMapClick(new LatLng(1, 1));
            googleMap(map).performMapClick(point);
            assertEquals(1, googleMap(map).getMarkers().size());
        };
    }

    /** Opens the map from the save screen, lets the user act, saves and hands the result back. */
    private static MapEditActivity pickOnMap(PhotoSaveEditActivity save, Consumer<MapEditActivity> user) {
        save.findViewById(R.id.btn_map_edit).performClick();
        Intent toMap = shadowOf(save).getNextStartedActivity();
        MapEditActivity map = Robolectric.buildActivity(MapEditActivity.class, toMap).setup().get();
        user.accept(map);
        map.findViewById(R.id.btn_save_close).performClick();
        // receiveResult hands the map's result code and intent to the save screen, as the system
        // would after the map screen finishes.
        shadowOf(save).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        return map;
    }

    private ActivityController<PhotoSaveEditActivity> saveScreen() {
        Intent intent = new Intent(TestSupport.app(), PhotoSaveEditActivity.class)
                .putExtra("job", "job_save").putExtra("path", mPath);
        return Robolectric.buildActivity(PhotoSaveEditActivity.class, intent).setup();
    }

    @Test
    public void saveScreenTakesLastKnownPositionThenTheMapPick() {
        gps(TestSupport.gpsFix(40.5, -3.5, 10, 1000));
        PhotoSaveEditActivity save = saveScreen().get();
        assertEquals("40.5", text(save, R.id.ET_latitud));
        assertEquals("-3.5", text(save, R.id.ET_longitud));

        pickOnMap(save, tap(new LatLng(41.25, 2.75)));
        assertEquals("41.25", text(save, R.id.ET_latitud));
        assertEquals("2.75", text(save, R.id.ET_longitud));

        save.findViewById(R.id.btn_save).performClick();
        TestSupport.idle();
        // The saved photo carries the latitude picked on the map, not the one from the GPS.
        assertEquals(41.25, PhotosListActivity.mIAlmacen.getPhoto(save, mPath).getLatitude(), 0);
    }

    @Test
    public void withoutAFixTheScreenSaysSoAndIgnoresTheMapPick() {
        gps(null);
        PhotoSaveEditActivity save = saveScreen().get();
        // Without a fix, a map tap leaves latitude empty, and "my position" only shows a toast.
        assertEquals("GPS is not available", text(save, R.id.TV_info_conexion_gps));
        assertEquals("", text(save, R.id.ET_latitud));

        pickOnMap(save, tap(new LatLng(41.25, 2.75)));
        assertEquals("", text(save, R.id.ET_latitud));

        MapEditActivity map = pickOnMap(save, m -> m.findViewById(R.id.btn_my_position).performClick());
        assertTrue(ShadowToast.showedToast("Posicion actual desconocida, activa GoogleMaps in your device"));
        // Saving without a usable pick returns latitud 0, and hasNewGeopunto stays false.
        assertEquals(0, shadowOf(map).getResultIntent().getDoubleExtra("latitud", -1), 0);
        assertFalse(MapEditActivity.hasNewGeopunto);
    }

    @Test
    public void liveFixesFollowTheAccuracyRuleAndNeverOverwriteTheMapPick() {
        ShadowLocationManager manager = gps(TestSupport.gpsFix(40.5, -3.5, 10, 1000));
        ActivityController<PhotoSaveEditActivity> controller = saveScreen();
        PhotoSaveEditActivity save = controller.get();

        // The fix (10, 10, 25, 2000) does not replace 40.5, while (41, -4, 15, 3000), sent after a
        // pause and resume, does.
        manager.simulateLocation(TestSupport.gpsFix(10, 10, 25, 2000));
        TestSupport.idle();
        assertEquals("40.5", text(save, R.id.ET_latitud));

        controller.pause().resume();
        manager.simulateLocation(TestSupport.gpsFix(41, -4, 15, 3000));
        TestSupport.idle();
        assertEquals("41.0", text(save, R.id.ET_latitud));

        pickOnMap(save, tap(new LatLng(42.5, 5.5)));
        controller.pause().resume();
        manager.simulateLocation(TestSupport.gpsFix(43, 6, 5, 4000));
        TestSupport.idle();
        assertEquals("42.5", text(save, R.id.ET_latitud));
        // The live fix still sets mLatitud to 43, but the text field keeps the map pick of 42.5.
        assertEquals(43, save.mLatitud, 0);
    }

    @Test
    public void myPositionThenCentralMarkerPicksWhereTheDeviceIsNow() {
        ShadowLocationManager manager = gps(TestSupport.gpsFix(40.5, -3.5, 10, 1000));
        PhotoSaveEditActivity save = saveScreen().get();
        // The last known position changes after the save screen opened, so only "my position" on
        // the map can pick up 39.5.
        manager.setLastKnownLocation(GPS_PROVIDER, TestSupport.gpsFix(39.5, -0.25, 5, 2000));

        MapEditActivity map = pickOnMap(save, m -> {
            m.findViewById(R.id.btn_my_position).performClick();
            m.findViewById(R.id.btn_add_marker).performClick();
        });
        // "my position" sets the camera zoom to 12, and "add marker" leaves one marker whose point
        // reaches the save screen as the new position.
        assertEquals(12, googleMap(map).getCameraPosition().zoom, 0);
        assertEquals(1, googleMap(map).getMarkers().size());
        assertTrue(MapEditActivity.hasNewGeopunto);
        assertEquals("39.5", text(save, R.id.ET_latitud));
        assertEquals("-0.25", text(save, R.id.ET_longitud));
    }
}
