/*
 * Robolectric tests that drive the photo list and the save/edit screen for user "bob", who is
 * logged in on the device and whose table and folder are both bobD_miPhoto. setUp mounts storage,
 * puts a fake media store under MediaStore's authority, registers storage figures and writes the
 * login preferences. show moves screens to the front the way the system does, and helpers lay out
 * rows, tick boxes, confirm dialogs and read records through PhotosSQLite. The tests cover
 * listing, camera and gallery intake, editing, deleting, grey filtering, sharing and background
 * copies, including empty paths and service failures. Photo files live in mPics/TABLE, and grey
 * copies live in mPics/TABLE + "Filtered".
 */
package com.valrelin.miphoto.view;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.TestSupport;
import com.valrelin.miphoto.model.almacen.PhotosSQLite;
import com.valrelin.miphoto.model.pojo.Photo;
import com.valrelin.miphoto.presenter.services.CopyBinaryIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.valrelin.miphoto.TestSupport.text;
import static com.valrelin.miphoto.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo jobs of a logged-in device user, run through the list and save/edit screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosListActivityTest {

    /** The device's media store as an app targeting API 23 sees it: scans files, takes any image row. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * A row's id is its 1-based position in this list, and openFile maps an id back with id -
         * 1.
         */
        private final List<File> mFiles = new ArrayList<>();
        /**
         * Holds the MIME type given to the latest insert. The share test reads it to see what type
         * was requested.
         */
        String mMimeType;

        /**
         * The id is the list size after adding, so the first file becomes id 1, the second id 2,
         * and so on.
         */
        private Uri row(File file) {
            mFiles.add(file);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mFiles.size());
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Each inserted row is backed by a new cache file named after the count before adding. The
         * first insert creates "row0" with id 1.
         */
        public Uri insert(Uri uri, ContentValues values) {
            mMimeType = values.getAsString(MediaStore.Images.Media.MIME_TYPE);
            return row(new File(getContext().getCacheDir(), "row" + mFiles.size()));
        }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        /**
         * The method name is ignored. arg is taken as a file path, and the new row's URI is
         * returned under EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle in) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, row(new File(arg)));
            return out;
        }
        /**
         * An id that no earlier insert or call produced makes List.get throw
         * IndexOutOfBoundsException.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(mFiles.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * Used both as the table name in the preferences and as the folder name under mPics.
     */
    private static final String TABLE = "bobD_miPhoto";
    private File mPics;
    private DeviceMediaStore mMediaStore;
    /**
     * Holds the controller of the screen currently in front. show pauses it before the next
     * screen, and tearDown pauses it at the end.
     */
    private ActivityController<?> mFront;

    @Before
    public void setUp() {
        TestSupport.runTasksInline();
        mPics = TestSupport.mountStorage();
        // Registering under MediaStore.AUTHORITY means every resolver call to a media store URI
        // reaches the fake instead.
        mMediaStore = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        // StatFs queries on external storage return these non-zero block figures instead of
        // nothing.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        // The user is logged in as bob with TABLE as the table. commit writes this synchronously,
        // before any screen reads it.
        TestSupport.prefs().edit().putString("name", "bob").putBoolean("login_status", true)
                .putBoolean("login_device", true).putString("table_name", TABLE).commit();
    }

    /** The screen comes to the front; the one before it is paused, as the system does. */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        // The previous screen is paused and stopped before the new one is created, matching the
        // system's order.
        if (mFront != null) mFront.pause().stop();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mFront = controller;
        TestSupport.idle();
        return controller.get();
    }

    @After
    public void tearDown() {
        // Pauses whichever screen is in front, so it does not stay resumed after the test.
        mFront.pause();
    }

    private static String uri(File f) {
        return Uri.fromFile(f).toString();
    }

    /**
     * Writes straight to TABLE as owner "bob" at 1.5, 2.5. time sets list order, with the highest
     * first: 2000 is listed above 1000.
     */
    private static void store(String path, String comment, String pathFilter, long time) {
        new PhotosSQLite(TestSupport.app(), TABLE).savePhoto(TestSupport.app(),
                new Photo(0, "bob", path, pathFilter, 1.5, 2.5, comment, 0, time));
    }

    private PhotosListActivity list() {
        return show(PhotosListActivity.class, null);
    }

    /**
     * Measuring and laying out at 480 by 4000 makes the ListView create its children. All rows
     * fit, so child i is adapter position i.
     */
    private static View row(PhotosListActivity list, int i) {
        ListView lv = list.findViewById(R.id.list);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        return lv.getChildAt(i);
    }

    /**
     * A second click on the same row clears the tick, which the edit test relies on.
     */
    private static void check(PhotosListActivity list, int i) {
        row(list, i).findViewById(R.id.checkBox).performClick();
    }

    /**
     * The first idle lets the dialog appear. The second lets the work started by the positive
     * button run before asserts.
     */
    private static void confirm() {
        TestSupport.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private PhotoSaveEditActivity screen(Intent intent) {
        return show(PhotoSaveEditActivity.class, intent);
    }

    /**
     * After a delete, getPhoto is expected to return a Photo whose path is null rather than
     * returning null.
     */
    private static Photo stored(String path) {
        return new PhotosSQLite(TestSupport.app(), TABLE).getPhoto(TestSupport.app(), path);
    }

    /**
     * Uses up the next started intent and compares the class name of its target screen.
     */
    private static void assertOpens(Activity activity, Class<?> next) {
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A camera or gallery app writing its image into a media store row. */
    private static void writeTo(Uri uri, File image) throws IOException {
        try (OutputStream out = TestSupport.app().getContentResolver().openOutputStream(uri)) {
            out.write(Files.readAllBytes(image.toPath()));
        }
    }

    /**
     * Relies on getListPhotos returning the highest time first.
     */
    private static Photo newest() {
        return new PhotosSQLite(TestSupport.app(), TABLE).getListPhotos(TestSupport.app()).get(0);
    }

    /**
     * Reads the centre pixel of the row's icon bitmap, which the tests use to tell the coloured
     * image from its grey copy.
     */
    private static int centrePixel(View row) {
        Bitmap b = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.IV_photo_icon)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void listShowsNewestFirstSelectsAllAndNoneTogglesFilteredAndOpensImage() throws Exception {
        // The newer photo gets grey as its filtered copy. The older one has an empty filter path.
        File older = TestSupport.writeImage(new File(mPics, TABLE + "/a.jpg"));
        File newer = TestSupport.writeImage(new File(mPics, TABLE + "/b.jpg"));
        File grey = TestSupport.writeImage(new File(mPics, TABLE + "Filtered/g.jpg"), Color.GRAY);
        store(uri(older), "old", "", 1000);
        store(uri(newer), "new", uri(grey), 2000);
        PhotosListActivity list = list();

        ListView lv = list.findViewById(R.id.list);
        assertEquals(2, lv.getAdapter().getCount());
        // At the w480dp-h800dp qualifier, both rows are laid out on screen with real height.
        assertEquals(2, lv.getChildCount()); // laid out at phone size, the rows are on screen
        assertTrue(lv.getChildAt(1).getHeight() > 0);
        View first = row(list, 0);
        assertEquals("new", ((TextView) first.findViewById(R.id.TV_comment)).getText().toString());
        assertEquals(uri(older), ((TextView) row(list, 1).findViewById(R.id.TV_uri)).getText().toString());

        first.findViewById(R.id.IV_photo_icon).performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri(newer), view.getDataString());
        // The unfiltered icon is expected to be clearly red: its red channel is more than 50 above
        // green.
        int red = centrePixel(first);
        assertTrue(Color.red(red) > Color.green(red) + 50);

        // Toggling the row shows the grey copy, where red and green differ by at most 3. Clicking
        // the icon now opens the grey file.
        first.findViewById(R.id.toggleButton).performClick();
        int g = centrePixel(first);
        assertEquals(Color.red(g), Color.green(g), 3);
        first.findViewById(R.id.IV_photo_icon).performClick();
        assertEquals(uri(grey), shadowOf(list).getNextStartedActivity().getDataString());

        // The same menu item toggles: the first click ticks every row, and the second clears them.
        shadowOf(list).clickMenuItem(R.id.accion_select_all);
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.checkBox)).isChecked());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.checkBox)).isChecked());
        shadowOf(list).clickMenuItem(R.id.accion_select_all);
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void cameraPhotoSavedWithCommentAndPositionIsListed() throws Exception {
        PhotosListActivity list = list();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera";
        camera.activityInfo.name = "com.camera.Shot";
        // Registers a fake camera app so the capture intent resolves and the camera button can
        // start it.
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        list.findViewById(R.id.btn_camera).performClick();
        Intent take = shadowOf(list).getNextStartedActivityForResult().intent;
        File shot = TestSupport.writeImage(new File(list.getCacheDir(), "shot.jpg"));
        // Acting as the camera, the test writes the shot into the URI the list passed in
        // EXTRA_OUTPUT.
        writeTo(take.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shot);
        // the system kills the app while the camera is in front and brings the list back from its state
        Bundle state = new Bundle();
        // The list saves its state and is destroyed. Clearing the static image URI means the
        // result can only be handled from the saved state.
        mFront.pause().stop().saveInstanceState(state).destroy();
        PhotosListActivity.mImageUri = null;
        mFront = Robolectric.buildActivity(PhotosListActivity.class).setup(state);
        list = (PhotosListActivity) mFront.get();
        // Request code 1 arrives with null data, so the image location must come from the restored
        // state.
        shadowOf(list).callOnActivityResult(1, Activity.RESULT_OK, null);

        PhotoSaveEditActivity save = screen(shadowOf(list).getNextStartedActivity());
        type(save, R.id.ET_comentario, "beach");
        type(save, R.id.ET_latitud, "40.5");
        type(save, R.id.ET_longitud, "-3.25");
        save.findViewById(R.id.btn_save).performClick();
        TestSupport.idle();
        assertOpens(save, PhotosListActivity.class);

        Photo photo = newest();
        File kept = new File(Uri.parse(photo.getPath()).getPath());
        // The kept file must be a copy in mPics/TABLE with the same bytes as the camera shot.
        assertEquals(new File(mPics, TABLE), kept.getParentFile());
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(kept.toPath()));
        assertEquals("bob", photo.getOwner());
        assertEquals(40.5, photo.getLatitude(), 0);
        assertEquals(-3.25, photo.getLongitude(), 0);
        assertEquals("beach", ((TextView) row(list(), 0).findViewById(R.id.TV_comment)).getText().toString());
    }

    @Test
    public void galleryPickIsCopiedIntoUserFolderAndRecordPointsAtCopy() throws Exception {
        File picked = TestSupport.writeImage(new File(TestSupport.app().getCacheDir(), "pick.jpg"));
        // insert backs the new row with a cache file, and writeTo fills that file with the picked
        // image.
        Uri image = TestSupport.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        writeTo(image, picked);
        PhotosListActivity list = list();
        list.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // receiveResult answers the exact intent the list started, as a document picker would.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

        PhotoSaveEditActivity copy = screen(shadowOf(list).getNextStartedActivity());
        type(copy, R.id.ET_comentario, "picked");
        copy.findViewById(R.id.btn_save).performClick();
        // Saving must start exactly one service, which makes the copy that the record then points
        // at.
        assertEquals(1, TestSupport.runStartedServices());
        assertOpens(copy, PhotosListActivity.class);

        Photo photo = newest();
        File copied = new File(Uri.parse(photo.getPath()).getPath());
        assertEquals(new File(mPics, TABLE), copied.getParentFile());
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copied.toPath()));
        assertEquals("picked", photo.getComment());
    }

    @Test
    public void editOneSelectedPhotoUpdatesCommentAndPositionTwoSelectedAreRefused() throws Exception {
        String a = uri(TestSupport.writeImage(new File(mPics, TABLE + "/a.jpg")));
        store(a, "first", "", 1000);
        store(uri(TestSupport.writeImage(new File(mPics, TABLE + "/b.jpg"))), "second", "", 2000);
        PhotosListActivity list = list();
        // Two ticked rows make the edit action refuse with the select_only_one toast.
        check(list, 0);
        check(list, 1);
        shadowOf(list).clickMenuItem(R.id.accion_edit);
        assertEquals(list.getString(R.string.select_only_one), ShadowToast.getTextOfLatestToast());
        // Unticking row 0 (b, time 2000) leaves row 1, which is "first" at time 1000, as the only
        // selection.
        check(list, 0);
        shadowOf(list).clickMenuItem(R.id.accion_edit);

        PhotoSaveEditActivity edit = screen(shadowOf(list).getNextStartedActivity());
        // The edit screen opens with the stored comment already filled in.
        assertEquals("first", text(edit, R.id.ET_comentario));
        type(edit, R.id.ET_comentario, "renamed");
        type(edit, R.id.ET_latitud, "10.0");
        type(edit, R.id.ET_longitud, "20.0");
        edit.findViewById(R.id.btn_save).performClick();
        TestSupport.idle();
        assertOpens(edit, PhotosListActivity.class);
        Photo photo = stored(a);
        assertEquals("renamed", photo.getComment());
        assertEquals(10.0, photo.getLatitude(), 0);
        assertEquals(20.0, photo.getLongitude(), 0);
    }

    @Test
    public void deleteSelectedPhotosRemovesFilesAndRecordsAndReloadsList() throws Exception {
        File a = TestSupport.writeImage(new File(mPics, TABLE + "/a.jpg"));
        File b = TestSupport.writeImage(new File(mPics, TABLE + "/b.jpg"));
        store(uri(a), "a", "", 2000);
        store(uri(b), "b", "", 1000);
        // Marks a with status "1". Because a has time 2000, it is row 0, where the status icon
        // should then show.
        new PhotosSQLite(TestSupport.app(), TABLE).updateStatus(new String[]{uri(a), "1"});
        PhotosListActivity list = list();
        ImageView status = row(list, 0).findViewById(R.id.IV_status);
        assertTrue(status.getDrawable() != null);
        check(list, 0);
        shadowOf(list).clickMenuItem(R.id.accion_borrar);
        confirm();
        // Deleting must start exactly one service. It removes a's file and record and leaves b
        // untouched.
        assertEquals(1, TestSupport.runStartedServices());
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertNull(stored(uri(a)).getPath());
        assertEquals(1, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
        // After the reload, the same ImageView now shows b. The status icon set for a must have
        // been cleared, not carried over.
        assertTrue(status == row(list, 0).findViewById(R.id.IV_status) && status.getDrawable() == null);
    }

    @Test
    public void deleteOnEditScreenAndCloseOnSaveScreenRemoveFileAndRecord() throws Exception {
        File a = TestSupport.writeImage(new File(mPics, TABLE + "/a.jpg"));
        File shot = TestSupport.writeImage(new File(mPics, TABLE + "/shot.jpg"));
        store(uri(a), "a", "", 1000);
        PhotosListActivity list = list();
        check(list, 0);
        shadowOf(list).clickMenuItem(R.id.accion_edit);
        PhotoSaveEditActivity edit = screen(shadowOf(list).getNextStartedActivity());
        // The edit screen's delete button removes the file and the record after the dialog is
        // confirmed.
        edit.findViewById(R.id.btn_delete).performClick();
        confirm();
        TestSupport.runStartedServices();
        assertFalse(a.exists());
        assertNull(stored(uri(a)).getPath());
        assertOpens(edit, PhotosListActivity.class);

        // the screen the list opens after the camera has written shot.jpg
        PhotoSaveEditActivity save = screen(new Intent().putExtra("job", "job_save").putExtra("path", uri(shot)));
        save.findViewById(R.id.btn_close).performClick();
        confirm();
        TestSupport.runStartedServices();
        assertFalse(shot.exists());
        assertOpens(save, PhotosListActivity.class);
    }

    @Test
    public void filterWritesGreyCopyAndStoresPathFilterAlreadyFilteredIsRefused() throws Exception {
        String a = uri(TestSupport.writeImage(new File(mPics, TABLE + "/a.jpg")));
        String b = uri(TestSupport.writeImage(new File(mPics, TABLE + "/b.jpg")));
        store(a, "a", "", 1000);
        store(b, "b", "file:///done.jpg", 2000);
        // The list order is c (3000), b (2000), a (1000). c and b already have filter paths, and
        // c's file does not exist.
        store(uri(new File(mPics, "c.jpg")), "c", "file:///c.jpg", 3000);
        PhotosListActivity list = list();
        check(list, 0);
        check(list, 1);
        check(list, 2);
        // Of the three ticked photos, two are refused as already filtered, so the toast begins
        // with "2". One service runs, for a only.
        shadowOf(list).clickMenuItem(R.id.accion_filter);
        assertEquals("2" + list.getString(R.string.photo_already_filtered), ShadowToast.getTextOfLatestToast());
        assertEquals(1, TestSupport.runStartedServices());

        File grey = new File(Uri.parse(stored(a).getPathFilter()).getPath());
        // The grey copy of a goes to the TABLE + "Filtered" folder, and its pixels have red and
        // green within 3 of each other.
        assertEquals(new File(mPics, TABLE + "Filtered"), grey.getParentFile());
        Bitmap bitmap = BitmapFactory.decodeFile(grey.getPath());
        int pixel = bitmap.getPixel(5, 5);
        assertEquals(Color.red(pixel), Color.green(pixel), 3);
        assertEquals("file:///done.jpg", stored(b).getPathFilter());
    }

    @Test
    public void shareGivesOneChooserPerSelectedPhotoNoneSelectedIsRefused() throws Exception {
        store(uri(TestSupport.writeImage(new File(mPics, TABLE + "/a.jpg"))), "a", "", 1000);
        store(uri(TestSupport.writeImage(new File(mPics, TABLE + "/b.jpg"))), "b", "", 2000);
        PhotosListActivity list = list();
        // With nothing ticked, sharing only shows a toast and starts no activity.
        list.findViewById(R.id.btn_share).performClick();
        assertEquals(list.getString(R.string.select_photo_s), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        check(list, 0);
        check(list, 1);
        list.findViewById(R.id.btn_share).performClick();
        // Each selected photo gets its own chooser wrapping an ACTION_SEND. Its stream must open
        // through the resolver and decode.
        for (int i = 0; i < 2; i++) {
            Intent chooser = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            try (InputStream in = list.getContentResolver().openInputStream(stream)) {
                assertTrue(BitmapFactory.decodeStream(in) != null);
            }
        }
        // The fake media store saw an insert asking for image/jpeg.
        assertEquals("image/jpeg", mMediaStore.mMimeType);
    }

    @Test
    public void twoCopiesRequestedBeforeTheFirstRunsLandInTheirOwnFiles() throws Exception {
        list();
        File red = TestSupport.writeImage(new File(mPics, "red.jpg"), Color.RED);
        File blue = TestSupport.writeImage(new File(mPics, "blue.jpg"), Color.BLUE);
        TestSupport.app().startService(CopyBinaryIntentService.makeIntent(TestSupport.app(), Uri.fromFile(red)));
        // Per the comment, copy names change only once a second, so waiting over a second keeps
        // the two copies in separate files.
        Thread.sleep(1100); // the copies are named by the second
        TestSupport.app().startService(CopyBinaryIntentService.makeIntent(TestSupport.app(), Uri.fromFile(blue)));
        assertEquals(2, TestSupport.runStartedServices());
        File[] copies = new File(mPics, TABLE).listFiles();
        // Sorting by name puts the red copy first, since it was named in the earlier second.
        Arrays.sort(copies);
        assertEquals(2, copies.length);
        assertArrayEquals(Files.readAllBytes(red.toPath()), Files.readAllBytes(copies[0].toPath()));
        assertArrayEquals(Files.readAllBytes(blue.toPath()), Files.readAllBytes(copies[1].toPath()));
    }

    @Test
    public void saveScreenWithoutPathOrWithAHalfTypedPositionSavesNothing() throws Exception {
        ActivityController<PhotoSaveEditActivity> noPath = Robolectric.buildActivity(PhotoSaveEditActivity.class,
                new Intent().putExtra("job", "job_save")).setup();
        // recreate stands for a rotation. With no "path" extra, save and delete must both toast
        // error_no_path and start no service.
        mFront = noPath.recreate(); // the device is turned
        noPath.get().findViewById(R.id.btn_save).performClick();
        TestSupport.idle();
        assertEquals(noPath.get().getString(R.string.error_no_path), ShadowToast.getTextOfLatestToast());
        noPath.get().findViewById(R.id.btn_delete).performClick();
        confirm();
        assertEquals(noPath.get().getString(R.string.error_no_path), ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.runStartedServices());

        String shot = uri(TestSupport.writeImage(new File(mPics, TABLE + "/shot.jpg")));
        PhotoSaveEditActivity save = screen(new Intent().putExtra("job", "job_save").putExtra("path", shot));
        // A latitude of just "-" cannot be parsed. Saving shows error_not_saved and stores no
        // record.
        type(save, R.id.ET_latitud, "-");
        save.findViewById(R.id.btn_save).performClick();
        TestSupport.idle();
        assertEquals(save.getString(R.string.error_not_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(new PhotosSQLite(TestSupport.app(), TABLE).getListPhotos(TestSupport.app()).isEmpty());
    }

    @Test
    public void rowsShowTheirOwnPhotoWhenPathIsEmptyOrTheRowIsRecycled() throws Exception {
        File a = TestSupport.writeImage(new File(mPics, TABLE + "/a.jpg"));
        File b = TestSupport.writeImage(new File(mPics, TABLE + "/b.jpg"));
        String grey = uri(TestSupport.writeImage(new File(mPics, TABLE + "Filtered/g.jpg"), Color.GRAY));
        // Rows are a (3000, with a grey filter path), b (2000) and a photo with an empty path
        // (1000).
        store(uri(a), "a", grey, 3000);
        store(uri(b), "b", "", 2000);
        store("", "no path", "", 1000);
        PhotosListActivity list = list();
        ListView lv = list.findViewById(R.id.list);
        assertEquals("no path", ((TextView) row(list, 2).findViewById(R.id.TV_comment)).getText().toString());

        View recycled = row(list, 0);
        // Row 0 is toggled to filtered and then reused as convertView for position 1. Clicking its
        // icon must open b, so getView resets the toggle for each position.
        recycled.findViewById(R.id.toggleButton).performClick();
        lv.getAdapter().getView(1, recycled, lv).findViewById(R.id.IV_photo_icon).performClick();
        assertEquals(uri(b), shadowOf(list).getNextStartedActivity().getDataString());

        // Sharing the empty-path photo gives the error_file_not_exits toast. Filtering and
        // deleting it start two services, and the delete reports failure.
        check(list, 2); // the row without a path is shared, filtered and deleted without a crash
        list.findViewById(R.id.btn_share).performClick();
        assertEquals(list.getString(R.string.error_file_not_exits), ShadowToast.getTextOfLatestToast());
        shadowOf(list).clickMenuItem(R.id.accion_filter);
        shadowOf(list).clickMenuItem(R.id.accion_borrar);
        confirm();
        assertEquals(2, TestSupport.runStartedServices());
        assertEquals("Error, not deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAndFilterReceiversActOnSelectedPhotosOnlyAndKeepRecordsWhenServiceFails() throws Exception {
        File a = TestSupport.writeImage(new File(mPics, TABLE + "/a.jpg"));
        File c = TestSupport.writeImage(new File(mPics, TABLE + "/c.jpg"));
        String lost = uri(new File(mPics, TABLE + "/lost.jpg"));
        store(uri(a), "a", "", 3000);
        // lost has a record but no file, and it sits at row 1 between a and c.
        store(lost, "lost", "", 2000);
        store(uri(c), "c", "", 1000);
        PhotosListActivity list = list();
        check(list, 0);
        check(list, 1);
        shadowOf(list).clickMenuItem(R.id.accion_borrar);
        confirm();
        // Deleting a and lost starts two services. a's file and record go, but lost's record stays
        // because its delete fails.
        assertEquals(2, TestSupport.runStartedServices());
        assertEquals("Error, not deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists());
        assertNull(stored(uri(a)).getPath());
        assertEquals("lost", stored(lost).getComment());
        assertTrue(c.exists());
        assertEquals(2, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());

        // After the reload, row 0 is lost, the newest photo left. Exactly one service runs, so
        // only lost is selected. Its filter fails and both filter paths stay empty.
        check(list, 0);
        shadowOf(list).clickMenuItem(R.id.accion_filter);
        assertEquals(1, TestSupport.runStartedServices());
        assertEquals("Error, not filtered", ShadowToast.getTextOfLatestToast());
        assertEquals("", stored(lost).getPathFilter());
        assertEquals("", stored(uri(c)).getPathFilter());
    }
}
