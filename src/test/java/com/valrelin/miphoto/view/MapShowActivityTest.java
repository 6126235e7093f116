/*
 * Robolectric tests of the map screen reached from the photo list. openMap gives the device a last
 * known GPS fix and stores photos for a "Default" owner, adding one whose file is missing and one
 * with no path. It then clicks the list's map button and builds MapShowActivity from the intent
 * the list actually started. The first test checks markers, opening a photo, switching map type,
 * the SOS text and sharing a snapshot. The second checks which live fixes the SOS text follows.
 */
package com.valrelin.miphoto.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.valrelin.miphoto.R;
import com.valrelin.miphoto.TestSupport;
import com.valrelin.miphoto.model.pojo.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapShowActivityTest {

    /** A device at here (last known GPS fix) with photos stored at {lat, lng}; the list's map button opens the map. */
    private static ActivityController<MapShowActivity> openMap(Location here, double[][] photos) throws Exception {
        // Set before any activity is built, so the screens created below already run with it.
        TestSupport.runTasksInline();
        File pictures = TestSupport.mountStorage();
        // The last known fix is set before the map screen starts, so it is available from the
        // first moment.
        ShadowLocationManager manager = shadowOf((LocationManager) TestSupport.app().getSystemService("location"));
        manager.setProviderEnabled(GPS_PROVIDER, true);
        manager.setLastKnownLocation(GPS_PROVIDER, here);
        Robolectric.buildActivity(MainActivity.class).setup();
        PhotosListActivity list = Robolectric.buildActivity(PhotosListActivity.class).setup().get();
        // Photo i is written to Default_miPhoto/i.jpg, placed at photos[i], and given i as its
        // last constructor argument.
        for (int i = 0; i < photos.length; i++) {
            String path = "file://" + TestSupport.writeImage(new File(pictures, "Default_miPhoto/" + i + ".jpg"));
            PhotosListActivity.mIAlmacen.savePhoto(list, new Photo(0, "Default", path, "", photos[i][0], photos[i][1], "", 0, i));
        }
        // and a photo whose file was deleted in the gallery, and one without a path
        PhotosListActivity.mIAlmacen.savePhoto(list, new Photo(0, "Default", "file://" + pictures + "/gone.jpg", "", 0, 0, "", 0, 9));
        PhotosListActivity.mIAlmacen.savePhoto(list, new Photo(0, "Default", "", "", 0, 0, "", 0, 8));
        list.findViewById(R.id.btn_map).performClick();
        // Building from getNextStartedActivity means the map receives exactly the extras the list
        // put in its intent.
        ActivityController<MapShowActivity> map = Robolectric.buildActivity(MapShowActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        // Pending work is allowed to finish, so markers and location state are in place before
        // callers inspect the map.
        TestSupport.idle();
        return map;
    }

    /**
     * Each call uses up one started intent. The SOS message is read from EXTRA_TEXT of the intent
     * that the button starts.
     */
    private static String sos(MapShowActivity map) {
        map.findViewById(R.id.btn_sos).performClick();
        return shadowOf(map).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void mapShowsLocatedPhotosOpensThemTogglesTypeAndShares() throws Exception {
        // Of the two photos, only the one at 41.25, 2.75 should become a marker. The one at 0, 0
        // is treated as having no position.
        MapShowActivity map = openMap(TestSupport.gpsFix(40.5, -3.5, 10, 1000), new double[][]{{41.25, 2.75}, {0, 0}}).get();
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        assertTrue(fragment.getView().getHeight() > 0); // laid out at phone size, the map is on screen
        GoogleMap googleMap = fragment.getMap();
        List<Marker> markers = googleMap.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(41.25, markers.get(0).getPosition().latitude, 0);

        // Clicking the info window opens the photo behind that marker with ACTION_VIEW, pointing
        // at file 0.jpg.
        googleMap.performInfoWindowClick(markers.get(0));
        Intent view = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("Default_miPhoto/0.jpg"));

        // The button's label names the type it will switch to next. On satellite it reads
        // "Normal", and on normal it reads "Satellite".
        Button type = map.findViewById(R.id.button_cambiarMapa);
        type.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
        assertEquals("Normal", type.getText().toString());
        type.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());
        assertEquals("Satellite", type.getText().toString());

        // The SOS position comes from the device fix at 40.5, -3.5, not from any photo.
        assertEquals("SOS, I need help here : Lat: 40.5, Long: -3.5", sos(map));

        map.findViewById(R.id.btn_send_map).performClick();
        // The share button starts a wrapper intent. The actual send intent is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        Uri snapshot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(map.getPackageName() + ".fileprovider", snapshot.getAuthority()); // a private file lent to the receiver
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(snapshot.getPath().endsWith(".jpeg"));
        // The snapshot must be readable through the content resolver and decode to a bitmap, not
        // just carry a well-formed URI.
        try (InputStream in = map.getContentResolver().openInputStream(snapshot)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void sosFollowsOnlyMoreAccurateOrNewerLiveFixes() throws Exception {
        // No photos are stored here, so only location handling affects the screen.
        ActivityController<MapShowActivity> controller = openMap(TestSupport.gpsFix(40.5, -3.5, 10, 1000), new double[0][]);
        MapShowActivity map = controller.get();
        ShadowLocationManager manager = shadowOf((LocationManager) map.getSystemService("location"));
        // The test's name says live fixes replace the current one only when more accurate or
        // newer. This fix is neither, so the SOS text keeps 40.5, -3.5.
        manager.simulateLocation(TestSupport.gpsFix(10, 10, 25, 2000));
        TestSupport.idle();
        assertTrue(sos(map).endsWith("Lat: 40.5, Long: -3.5"));
        // Pausing and resuming first means the second fix arrives after the screen has come back,
        // and it must still be picked up.
        controller.pause().resume();
        manager.simulateLocation(TestSupport.gpsFix(41.5, -4.5, 50, 200000));
        TestSupport.idle();
        assertTrue(sos(map).endsWith("Lat: 41.5, Long: -4.5"));
    }
}
