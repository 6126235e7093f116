/*
 * Checks that two PhotosSQLite stores opened under different names keep separate rows, that
 * updates of comment, position, filtered path and status reach only the row with the given path,
 * and that deleting by path removes just that row.
 */
package com.valrelin.miphoto.model.almacen;

import android.content.Context;

import com.valrelin.miphoto.TestSupport;
import com.valrelin.miphoto.model.pojo.Photo;
import com.valrelin.miphoto.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PhotosSQLiteTest {

    private static Photo photo(String path, String comment) {
        // Every test photo has id 0, an empty filtered path, status 0, position 1.0, 2.0 and time
        // 5.
        return new Photo(0, "owner", path, "", 1.0, 2.0, comment, 0, 5L);
    }

    @Test
    public void eachUserHasOwnTableAndRowsAreUpdatedAndDeletedByPath() {
        Context c = TestSupport.app();
        PhotosSQLite ann = new PhotosSQLite(c, "annD_miPhoto");
        // This name holds a double quote, so the store is also exercised with that character in
        // its name.
        PhotosSQLite bob = new PhotosSQLite(c, "o\"bD_miPhoto");
        ann.savePhoto(c, photo("file:///a.jpg", "ann a"));
        ann.savePhoto(c, photo("file:///b.jpg", "ann b"));
        bob.savePhoto(c, photo("file:///a.jpg", "bob a"));
        assertEquals(2, ann.getListPhotos(c).size());
        assertEquals(1, bob.getListPhotos(c).size());

        Photo moved = photo("file:///a.jpg", "moved");
        moved.setLatitude(7.5);
        moved.setLongitude(-8.5);
        assertEquals(Constants.SUCCESS_UPDATED, ann.updatePhoto(c, moved));
        // The array is the path followed by its new filtered path; for updateStatus below it is
        // the path followed by the status as text.
        assertEquals(Constants.SUCCESS_UPDATED, ann.updatePathFilter(new String[]{"file:///a.jpg", "file:///grey.jpg"}));
        assertEquals(Constants.SUCCESS_UPDATED, ann.updateStatus(new String[]{"file:///a.jpg", "1"}));
        Photo a = ann.getPhoto(c, "file:///a.jpg");
        assertEquals("moved", a.getComment());
        assertEquals(7.5, a.getLatitude(), 0);
        assertEquals(-8.5, a.getLongitude(), 0);
        assertEquals("file:///grey.jpg", a.getPathFilter());
        assertEquals(1, a.getStatus());
        Photo b = ann.getPhoto(c, "file:///b.jpg");
        assertEquals("ann b", b.getComment());
        assertEquals("", b.getPathFilter());
        assertEquals(0, b.getStatus());
        assertEquals("bob a", bob.getPhoto(c, "file:///a.jpg").getComment());
        // Bob's row with the same path keeps its values, since Ann's updates reach only her store.
        assertEquals("", bob.getPhoto(c, "file:///a.jpg").getPathFilter());

        assertEquals(Constants.SUCCESS_DELETED, ann.deletePhotosByPath(new String[]{"file:///a.jpg", null}));
        // After deletion getPhoto still returns a Photo, with a null path, rather than null.
        assertNull(ann.getPhoto(c, "file:///a.jpg").getPath());
        assertEquals(1, ann.getListPhotos(c).size());
        assertEquals(1, bob.getListPhotos(c).size());
    }
}
