/*
 * Shows the photos stored in one table as a list and runs the actions on the selected ones:
 * capture or pick a new image, share, edit, delete, upload and filter. Camera and gallery results,
 * and edits, are handed to PhotoSaveEditActivity, and this activity then finishes. Delete, upload
 * and filter start one IntentService per qualifying selected path. Each service's local broadcast
 * reply is caught by an inner receiver, which starts AsyncTasks to update the stored row; their
 * callbacks reload the list through GetListTask. The receivers listen only between onResume and
 * onPause, and the last selection read is kept in mSelectArgs and mListPhotos so replies can be
 * matched to it by path.
 */
package com.valrelin.miphoto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.valrelin.miphoto.R;
import com.valrelin.miphoto.model.almacen.IAlmacen;
import com.valrelin.miphoto.model.almacen.PhotosSQLite;
import com.valrelin.miphoto.model.pojo.Photo;
import com.valrelin.miphoto.presenter.DeletePojoTask;
import com.valrelin.miphoto.presenter.GetListTask;
import com.valrelin.miphoto.presenter.ITaskCallback;
import com.valrelin.miphoto.presenter.SavePojoNubeTask;
import com.valrelin.miphoto.presenter.UpdatePathFilterTask;
import com.valrelin.miphoto.presenter.UpdateStatusTask;
import com.valrelin.miphoto.presenter.services.DeleteBinaryIntentService;
import com.valrelin.miphoto.presenter.services.FilterIntentService;
import com.valrelin.miphoto.presenter.services.UploadPhotoIntentService;
import com.valrelin.miphoto.utils.Constants;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.utils.UtilsFile;
import com.valrelin.miphoto.view.ui.PhotosBaseAdapter;
import com.valrelin.miphoto.view.ui.dialogFragment.DeleteDialog;
import com.valrelin.miphoto.view.ui.dialogFragment.IDialogListener;

import java.io.File;
import java.util.List;

import static com.valrelin.miphoto.utils.Utils.showLog;
import static com.valrelin.miphoto.utils.Utils.showLogError;
import static com.valrelin.miphoto.utils.Utils.showToastCustom;
import static com.valrelin.miphoto.utils.UtilsFile.createFileInMyFolder;
import static com.valrelin.miphoto.utils.UtilsFile.galleryAddPic;
import static com.valrelin.miphoto.utils.UtilsFile.getUriFromBitmap;

public class PhotosListActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ITaskCallback,IDialogListener
{
    protected final String TAG = getClass().getSimpleName();

    /**
     * Request codes let onActivityResult tell a camera capture from a gallery pick; any other code
     * is ignored there.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 3;
    private SharedPreferences.Editor editor;
    private File mFile;
    /**
     * This field is static, so the URI set before launching the camera is still available in
     * onActivityResult, which reads it because it does not use the result data. It is also kept
     * in the saved state, for when the process is killed while the camera is in front.
     */
    public static Uri mImageUri;
    private SharedPreferences mSharedPref;
    /**
     * These static fields are reassigned on every onCreate, so they always point at the most
     * recently created instance of this activity.
     */
    private static Activity mActivity;
    private static Context mContext;
    public static IAlmacen mIAlmacen;
    /**
     * Holds the full stored table name and is used as the folder for new camera files;
     * folder_filter appends "Filtered" to the same name.
     */
    public static String folder;
    public static String folder_filter;
    private ListView listView;
    private List<Photo> mListPhotos;
    public static PhotosBaseAdapter mBaseAdapter;
    /**
     * Toggle state for select-all: true means the next press selects everything, false means it
     * clears the selection.
     */
    boolean isCheckAll;
    /**
     * Saved in the instance state so that a recreated activity can show the progress dialog again
     * while a task is still running.
     */
    public static boolean isTaskWorking;
    private ProgressDialog mProgressDialog;
    private UploadResultReceiver mUploadResultReceiver;
    private DeleteBinaryResultReceiver mDeleteBinaryResultReceiver;
    private FilterResultReceiver mFilterResultReceiver;
    private Photo mPhoto;
    /**
     * The paths of the last non-empty selection, which DeleteBinaryResultReceiver checks each
     * deleted path against.
     */
    private String[] mSelectArgs;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_list_layout);
        mActivity=this;
        mContext = getApplicationContext();

        adView=(AdView)findViewById(R.id.adView);
        AdRequest adRequest= new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mSharedPref = getSharedPreferences(Constants.PREFERENCES_DEFAULT, MODE_PRIVATE);
        // The empty default has no 8-character suffix, so the title cut below needs a stored name
        // of at least 8 characters.
        String table_name= mSharedPref.getString("table_name","");
        // The stored table name carries an 8-character suffix that is not shown in the title
        String clean_table_name= table_name.substring(0,table_name.
                length() - 8);
        getSupportActionBar().setTitle(clean_table_name);
        folder=table_name;
        folder_filter=table_name+ "Filtered";

        // The SQLite store is opened on the same table name that drives the title and the folders.
        mIAlmacen= new PhotosSQLite(mContext, table_name);

        mBaseAdapter= new PhotosBaseAdapter(this);

        if(savedInstanceState!=null){
            isTaskWorking = savedInstanceState.getBoolean("isTaskWorking");
        }
        // The dialog is created before the first list load and before onRestoreInstanceState runs,
        // which may show it at once.
        mProgressDialog = new ProgressDialog(this);
        empezarGetListTask();

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(mBaseAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Starts in select-all mode, so the first press of the select-all item checks every row.
        isCheckAll=true;

        // The receivers are only created here; they start listening in onResume.
        mUploadResultReceiver = new UploadResultReceiver();
        mDeleteBinaryResultReceiver = new DeleteBinaryResultReceiver();
        mFilterResultReceiver = new FilterResultReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera result ignores data and uses the file URI that makeIntentCamera prepared; the
        // new file is added to the gallery before the save screen opens.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {
            showLog(TAG, "CAMERA mImageUri: "+ mImageUri);
            galleryAddPic(mActivity, String.valueOf(mImageUri));
            startActivity(new Intent(this, PhotoSaveEditActivity.class).
                    putExtra("job", "job_save").putExtra("path", mImageUri.toString()));
            finish();
        }
        // A gallery pick carries its URI in data, so a null data is skipped. The picked image is
        // sent with job "job_copy" instead of "job_save".
        if (resultCode == RESULT_OK && requestCode == REQUEST_GALLERY && data != null) {
            mImageUri = data.getData();
            showLog(TAG, "GALLERY mImageUri: " + mImageUri);
            startActivity(new Intent(this, PhotoSaveEditActivity.class).
                    putExtra("job", "job_copy").putExtra("path", mImageUri.toString()));
            finish();
        }
    }

    public void onClickCamera(View v) {
        makeIntentCamera();
    }

    public void onClickGallery(View view) {
        makeIntentGallery();
    }

    public void onClickMap(View view) {
        startActivity(new Intent(this, MapShowActivity.class));
    }

    public void onClickShare(View view) {
        prepararIntentShare();
    }

    /**
     * The camera app writes the full-size image to the file given as EXTRA_OUTPUT. If no app can
     * handle the capture intent, nothing is launched and no message is shown.
     */
    private void makeIntentCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            mFile = createFileInMyFolder(mContext, folder, null);
        } catch (Exception e) {
            showLogError(TAG, "Error e: " + e);
        }
        if (mFile != null) {
            mImageUri = Uri.fromFile(mFile);
            showLog(TAG, "mImageUri: " + mImageUri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        } else {
            showToastCustom(mContext, mActivity.getResources().getString(R.string.error_file_not_exits), "rojo", 0);
        }
    }

    private void makeIntentGallery() {
        // ACTION_OPEN_DOCUMENT needs API 19 or later, so older devices fall back to
        // ACTION_GET_CONTENT inside a chooser.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    /**
     * Opens one share chooser for each selected photo. Each image is decoded to a bitmap and
     * turned into a new URI by getUriFromBitmap rather than shared from its stored path.
     * getSelectArgs is called twice, and each call reads the adapter's selection again.
     */
    private void prepararIntentShare() {
        if (getSelectArgs() != null) {
            String[] selectArgs = getSelectArgs();
            if (selectArgs.length > 0) {
                for (int i = 0; i < selectArgs.length; i++) {
                    // This drops the first 8 characters of each stored path before decoding. The
                    // bitmap is decoded sampled against a 1000 by 700 bound.
                    Bitmap bitmap = UtilsFile.decodeSampledBitmapFromFile(mContext,
                            UtilsFile.pathWithoutScheme(selectArgs[i]), 1000, 700);
                    if (bitmap != null) {
                        Uri uri = getUriFromBitmap(mContext, bitmap);
                        if (uri != null) {
                            makeIntentSharePhoto(uri);
                        } else {
                            showToastCustom(mContext, mActivity.getResources().getString(R.string.error_bitmap_not_exits), "rojo", 0);
                        }
                    } else {
                        showToastCustom(mContext, mActivity.getResources().getString(R.string.error_file_not_exits), "rojo", 0);
                    }
                }
            } else {
                showToastCustom(mContext, mActivity.getResources().getString(R.string.select_photo_s), "rojo", 0);
            }
        }
    }

    private void makeIntentSharePhoto(Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    /**
     * Editing needs exactly one selected photo. For example, two selected paths give a length of 2
     * and only show the "select only one" message.
     */
    private void edit() {
        String[] selectArgs = getSelectArgs();
        if (selectArgs != null) {
            if (selectArgs.length != 1) {
                showToastCustom(mContext, mActivity.getResources().getString(R.string.select_only_one), "rojo", 0);
            } else {
                if (selectArgs[0] != null) {
                    Intent intent = new Intent(this, PhotoSaveEditActivity.class);
                    intent.putExtra("path", selectArgs[0]);
                    intent.putExtra("job", "job_edit");
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * When the list is empty, isCheckAll stays true, so the next press tries to select all again
     * instead of clearing.
     */
    private void checkAll() {
        if (isCheckAll) {
            if (mBaseAdapter.getCount() > 0) {
                mBaseAdapter.checkAll(true);
                showToastCustom(mContext, mActivity.getResources().getString(R.string.all_selected), "verde", 0);
                isCheckAll = false;
            } else {
                showToastCustom(mContext, mActivity.getResources().getString(R.string.list_is_empty), "rojo", 0);
            }
        } else {
            showToastCustom(mContext, mActivity.getResources().getString(R.string.none_selected), "rojo", 0);
            mBaseAdapter.checkAll(false);
            isCheckAll = true;
        }
    }

    /**
     * Returns null rather than an empty list when nothing is selected, after showing a toast. A
     * non-empty result also replaces mListPhotos, which the upload receiver reads.
     */
    public List<Photo> getlistPhotosSelected() {
        List<Photo> list = mBaseAdapter.getListPhotosSelected();
        if (list == null || list.size() == 0) {
            Utils.showToastCustom(mContext, mContext.getResources().getString(R.string.select_photo_s),
                    "rojo", 0);
            list = null;
        } else {
            mListPhotos = list;
        }
        return list;
    }

    /**
     * Maps the selected photos to their stored paths, in adapter order. Because it calls
     * getlistPhotosSelected, an empty selection shows its toast and returns null.
     */
    public String[] getSelectArgs() {
        List<Photo> list = getlistPhotosSelected();
        String[] selectArg;
        if (list == null) {
            selectArg = null;
        } else {
            selectArg = new String[list.size()];
            for (int i = 0; i < selectArg.length; i++) {
                selectArg[i] = list.get(i).getPath();
                showLog(TAG, "selectArg[i]" + selectArg[i]);
            }
            mSelectArgs = selectArg;
        }
        return selectArg;
    }

    /**
     * The selection is only checked here. The dialog's confirmation calls
     * eleccionDeleteBinaryIntentService, which reads the selection again.
     */
    private void delete() {
        String[] selectArgs = getSelectArgs();
        if (selectArgs != null) {
            DialogFragment newFragment = DeleteDialog.newInstance("job_delete");
            newFragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void eleccionDeleteBinaryIntentService(DialogFragment dialog) {
        mSelectArgs = getSelectArgs();
        if (mSelectArgs != null) {
            if (mSelectArgs.length > 0) {
                for (int i = 0; i < mSelectArgs.length; i++) {
                    deleteBinaryWithIntentService(mSelectArgs[i], i);
                }
            } else {
                showToastCustom(mContext, mActivity.getResources().getString(R.string.select_photo_s), "rojo", 0);
            }
        }
    }

    private void deleteBinaryWithIntentService(String selectPath, int index) {
        startService(DeleteBinaryIntentService.makeIntent(getApplicationContext(), Uri.parse(selectPath),index));
    }

    private void registerReceiverDeleteBinary() {
        IntentFilter filter = new IntentFilter("com.valrelin.miphoto.presenter.services.DeleteBinaryIntentService.RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mDeleteBinaryResultReceiver,filter);
    }

    private class DeleteBinaryResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String respuesta = intent.getStringExtra("respuesta");
            String path= intent.getStringExtra("path");
            // Only a path that is still in mSelectArgs has its row removed. Each matching success
            // starts a DeletePojoTask, and each finished task reloads the list.
            if (respuesta.equals("Success deleted")) {
                String[]selectArgs=mSelectArgs;
                for (int i=0; i< selectArgs.length; i++){
                    if(selectArgs[i].equals(path)){
                        empezarDeletePojoTask(path);
                    }
                }
            } else {
                Utils.showToast(context, "Error, not deleted");
            }
        }
    }

    /**
     * The row is removed by path only after the file itself has been deleted, so a failed file
     * deletion leaves the row in the list.
     */
    public void empezarDeletePojoTask(String path) {
        String[] arg = {path};
        DeletePojoTask task = new DeletePojoTask(mActivity, mContext, (ITaskCallback) mActivity);
        task.execute(arg);
    }

    @Override
    public void onFinishDeletePojoTask(String result) {
        empezarGetListTask();
    }

    private void empezarGetListTask() {
        GetListTask task = new GetListTask(mActivity, mContext, this, mProgressDialog);
        task.execute();
    }

    @Override
    public void onFinishGetListTask(List<Photo> result) {
        // An empty result still reaches the adapter, so the list is cleared rather than left
        // showing old rows.
        if (result.size() == 0) {
            Utils.showToast(mContext, "The list is empty");
        }
        mBaseAdapter.setListaSelfies(result);
    }

    /**
     * Uploading needs login_device to be false, login_status to be true and saved connection data;
     * each failed check shows its own message. Only photos with status 0 are sent, and each one
     * goes to its own upload service.
     */
    private void uploadPhotos() {
        boolean login_device = mSharedPref.getBoolean("login_device", false);
        boolean login_status = mSharedPref.getBoolean("login_status", false);
        if (login_device == false) {
            if (login_status == true) {
                if (DatosConexionActivity.checkDatosConexion(mSharedPref)) {
                    mListPhotos = getlistPhotosSelected();
                    if (mListPhotos != null) {
                        for(int i=0; i< mListPhotos.size(); i++){
                            Photo photo=mListPhotos.get(i);
                            if(photo!=null){
                                showLog(TAG, "photo.getStatus() "+photo.getStatus());
                                if(photo.getStatus()==0) {
                                    uploadPhotoWithIntentService(Uri.parse(mListPhotos.get(i).getPath()));
                                }else{
                                    showToastCustom(mContext, mActivity.
                                            getResources().getString(R.string.photo_already_uploaded), "rojo", 0);
                                }
                            }else{
                                showToastCustom(mContext, mActivity.
                                        getResources().getString(R.string.error_file_not_exits), "rojo", 0);
                            }
                        }
                    }
                } else {
                    showToastCustom(mContext, mActivity.getResources().getString(R.string.no_hosting_data_conexion), "rojo", 0);
                }
            } else {
                showToastCustom(this, mActivity.getResources().getString(R.string.you_need_a_cloud_account), "rojo", 0);
            }
        } else {
            showToastCustom(this, mActivity.getResources().getString(R.string.you_need_a_cloud_account), "rojo", 0);
        }
    }

    public void uploadPhotoWithIntentService(Uri uri) {
        startService(UploadPhotoIntentService.makeIntent(getApplicationContext(), uri));
    }

    private class UploadResultReceiver extends BroadcastReceiver {
        private final String TAG = getClass().getSimpleName();
        @Override
        public void onReceive(Context context, Intent intent) {
            String respuesta = intent.getStringExtra("respuesta");
            String path= intent.getStringExtra("path");
            // The reply is matched by path against mListPhotos. That list is replaced by every
            // later non-empty selection read, so a reply only saves photos that are still in the
            // current selection.
            if (respuesta.equals("Success uploaded")) {
                List<Photo> list= mListPhotos;
                for(int i=0; i< list.size(); i++){
                    String iRecibe=list.get(i).getPath();
                    if(iRecibe.equals(path)){
                        Photo photo=list.get(i);
                        SavePojoNubeTask task = new SavePojoNubeTask(mActivity, mContext,PhotosListActivity.this);
                        task.execute(photo);
                    }
                }
            } else {
                Utils.showToast(context, "Error, not uploaded");
            }
        }
    }

    private void registerReceiverUpload() {
        IntentFilter filter = new IntentFilter("com.valrelin.miphoto.presenter.services.UploadPhotoIntentService.RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mUploadResultReceiver,filter);
    }

    @Override
    public void onFinishSavePojoNubeTask(String result, Photo photo) {
        // After the cloud save, the row's status is set to "1", which makes uploadPhotos skip that
        // photo from then on. The list reload is started right away.
        String[]args={photo.getPath(),"1"};
        UpdateStatusTask task= new UpdateStatusTask(mActivity,mContext,this);
        task.execute(args);
        empezarGetListTask();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isTaskWorking", isTaskWorking);
        // mImageUri is saved with the flag because a camera result can arrive in a recreated
        // process.
        outState.putParcelable("mImageUri", mImageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageUri = savedInstanceState.getParcelable("mImageUri");
        if (savedInstanceState.containsKey("isTaskWorking")) {
            isTaskWorking = savedInstanceState.getBoolean("isTaskWorking");
            // Shows the progress dialog again when the saved state says a task was still running
            // at save time.
            if (isTaskWorking) {
                mProgressDialog.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photos_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.accion_upload:
                uploadPhotos();
                result = true;
                break;
            case R.id.accion_borrar:
                delete();
                result = true;
                break;
            case R.id.accion_edit:
                edit();
                result = true;
                break;
            case R.id.accion_filter:
                filterPhoto();
                result = true;
                break;
            case R.id.accion_select_all:
                checkAll();
                result = true;
                break;
        }
        // Menu items not handled above go to the superclass, so the system items keep their
        // default handling.
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
    // Report the activity start to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // LocalBroadcastManager only delivers to receivers registered at send time, so service
        // replies that arrive while the activity is paused do not reach it.
        registerReceiverDeleteBinary();
        registerReceiverUpload();
        registerReceiverFilter();
        if(adView!=null)adView.resume();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Each receiver registered in onResume is removed here, which keeps registration and
        // unregistration paired across pause and resume cycles.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUploadResultReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeleteBinaryResultReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFilterResultReceiver);
        if(adView!=null)adView.pause();
    }

    @Override
    public void onStop() {
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    @Override
    public void onDestroy(){
        // The ad view is released before the activity is torn down.
        if(adView!=null)adView.destroy();
        super.onDestroy();
    }

    /**
     * Only photos with an empty filter path are sent to the filter service. Photos that are
     * already filtered get numbered messages: the first shows "1" before the text, the second "2",
     * and so on.
     */
    public void filterPhoto(){
        mListPhotos= getlistPhotosSelected();
        if(mListPhotos!=null){
            int countFiltered=1;
            for(int i=0; i<mListPhotos.size(); i++){
                Photo photo=mListPhotos.get(i);
                if(photo!=null){
                    if(photo.getPathFilter().equals("")) {
                        empezarFilterIntentService(Uri.parse(mListPhotos.get(i).getPath()));
                    }else {
                        String resp=countFiltered+mActivity.getResources().
                                getString(R.string.photo_already_filtered);
                        countFiltered++;
                        showToastCustom(mContext,resp, "rojo", 0);
                    }
                }else{
                    showToastCustom(mContext, mActivity.
                            getResources().getString(R.string.error_file_not_exits), "rojo", 0);
                }
            }
        }
    }

    public void empezarFilterIntentService(Uri uri) {
        startService(FilterIntentService.makeIntent(getApplicationContext(), uri));
    }

    private class FilterResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String respuesta = intent.getStringExtra("respuesta");
            String path= intent.getStringExtra("path");
            String pathFiltered= intent.getStringExtra("pathFiltered");
            // The reply holds the original path and the path of the filtered image, and
            // UpdatePathFilterTask stores them in that order. Its callback then reloads the list.
            if (respuesta.equals("Success filter")) {
                String[]dataForUpdate={path,pathFiltered};
                UpdatePathFilterTask Task = new UpdatePathFilterTask(mActivity,mContext,PhotosListActivity.this);
                Task.execute(dataForUpdate);
            } else {
                Utils.showToast(context, "Error, not filtered");
            }
        }
    }

    private void registerReceiverFilter() {
        IntentFilter filter = new IntentFilter("com.valrelin.miphoto.presenter.services.FilterIntentService.RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mFilterResultReceiver,filter);
    }

    @Override
    public void onFinishUpdatePathFilterTask(String result) {
        empezarGetListTask();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        // A non-empty temp_name is cleared and login_status is set to false on leaving, so
        // uploadPhotos asks for a cloud account again until the user logs in once more.
        String tempName=mSharedPref.getString("temp_name","");
        if(!TextUtils.isEmpty(tempName)){
            editor=mSharedPref.edit();
            editor.putString("temp_name","");
            editor.putBoolean("login_status", false);
            editor.apply();
        }
        super.onBackPressed();
    }
}
