package com.valrelin.miphoto.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.valrelin.miphoto.model.almacen.IAlmacen;
import com.valrelin.miphoto.model.almacen.PhotosWebService;
import com.valrelin.miphoto.model.almacen.UsersSQLite;
import com.valrelin.miphoto.model.pojo.Photo;
import com.valrelin.miphoto.model.pojo.User;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.utils.UtilsFile;
import com.valrelin.miphoto.utils.UtilsFilter;
import com.valrelin.miphoto.view.PhotosListActivity;

import java.io.File;
import java.util.List;

/**
 * Routes each request to the device SQLite store, the web service, or the store currently held in
 * PhotosListActivity.mIAlmacen.
 */
public class Mediator {

    /// :: Objetos
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Null after the no-argument constructor, so register and the toasts need the one-argument
     * form. Methods given a context use that one.
     */
    private Context mContext;

    public Mediator() {
    }

    ///
    public Mediator(Context context) {
        super();
        mContext = context;
    }


    //:: Llamo a register - database - en DEVICE & webService - en CLOUD -
    public String register(String name, String password, String mail, String fromWhere) {

        String result = "Error";
        // Any empty field, or a fromWhere other than "device" or "cloud", returns "Error". A null
        // fromWhere throws NullPointerException.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(mail)) {

            if (fromWhere.equals("device")) {

                UsersSQLite usersSQLite = new UsersSQLite(mContext);
                // Id -1 marks a user not yet stored. The time is the registration moment in
                // milliseconds.
                User user = new User(-1, name, password, mail, System.currentTimeMillis());
                result = usersSQLite.registerUser(mContext, user);

            } else if (fromWhere.equals("cloud")) {

                IAlmacen webService = new PhotosWebService(mContext);
                result = webService.register(name, password, mail);

            }
        }
        return result;
    }

    //:: Check de Login - database - en DEVICE & webService - en CLOUD -
    public String checkLogin(Context c, String name, String password, String fromWhere) {
        String result = "Error";
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {

            if (fromWhere.equals("device")) {

                UsersSQLite usersSQLite = new UsersSQLite(c);
                result = usersSQLite.checkLogin(name, password);

            } else if (fromWhere.equals("cloud")) {

                IAlmacen webService = new PhotosWebService(c);
                result = webService.checkLogin(name, password);

            }
        }
        return result;
    }

    public String[] sendNewPassword(Context c, String mail, String fromWhere) {
        // Stays null when mail is empty or fromWhere is not recognised.
        String[] resultado = null;
        if (!TextUtils.isEmpty(mail)) {

            if(fromWhere.equals("device")){
                UsersSQLite myDatabase = new UsersSQLite(c);
                resultado = myDatabase.sendNewPassword(mail);
            }else if (fromWhere.equals("cloud")) {

                IAlmacen webServices = new PhotosWebService(c);
                resultado = webServices.sendNewPassword(mail);
            }

        }
        return resultado;
    }

    //:: PhotosList - recojo las fotos del almacen actual

    public List<Photo> getListPhotos(Context c) {
        // Reads the static store chosen in PhotosListActivity, which must be set before any of
        // these calls.
        return PhotosListActivity.mIAlmacen.getListPhotos(c);
    }

    //:: Guardo el pojo en el almacen actual
    public String savePhoto(Context mContext, final Photo photo) {
        return PhotosListActivity.mIAlmacen.savePhoto(mContext, photo);
    }

    //:: webServices (pojo en db cloud)
    public String savePojoNube(Context context, final Photo photo) {
        // Always writes to the web service, whichever store is current.
        IAlmacen webService= new PhotosWebService(context);
        return webService.savePhoto(context, photo);
    }


    //:: Subo el binario al webService
    public String uploadPhoto(Context context, final Uri uri) {
        // Binary upload always targets the web service, even when the current store is SQLite.
        IAlmacen iAlmacenBinary = new PhotosWebService(context);
        return iAlmacenBinary.uploadBinary(context, uri);
    }

    public String updatePhoto(Context context, final Photo photo) {

        return PhotosListActivity.mIAlmacen.updatePhoto(context, photo);
    }

    //:: Borra en el almacen actual por path
    public String deletePojo(Context contexto, final String[] selectPath) {

        return PhotosListActivity.mIAlmacen.deletePhotosByPath(selectPath);
    }

    //:: Borra el binario en el almacen actual
    public String deleteBinaryPhoto(Context contexto, final Uri uri) {
        return PhotosListActivity.mIAlmacen.deleteBinary(contexto, uri);
    }


    ///:: Copio el contenido de la uri en el fichero de salida
    public String copyBinary(Context context, final Uri input, File outputFile) {
        return UtilsFile.copyInputStreamToMyFile(context, input, outputFile);
    }

    public Bitmap getFilteredBitmap(Context context, Uri uri) {

        String path = UtilsFile.pathWithoutScheme(String.valueOf(uri)); // quito el prefijo del esquema de la uri

        //:: Creo un bitmap redimensionado
        Bitmap bitmap = UtilsFile.decodeSampledBitmapFromFile(context, path, 1000,700);

        //Creo un bitmap con el filtro gray
        Bitmap bitmapGray = UtilsFilter.doGreyFilter(bitmap, Uri.parse(path));

        return bitmapGray;
    }

    public String updatePathFilteredPhoto(Context contexto, final String[] paths) {
        return PhotosListActivity.mIAlmacen.updatePathFilter(paths);
    }

    public String updateStatus(Context contexto, final String[] args) {
        return PhotosListActivity.mIAlmacen.updateStatus(args);
    }

    ///:: Borra el pojo de la db
    public Boolean deleteListPhotos(final List<Photo> listSelected) {
        Boolean isOk = false;
        // A null list returns false with no toast.
        if (listSelected != null) {

            String[] selectPathDB;                                          /// :: Array donde guardo los paths
            selectPathDB = new String[listSelected.size()];                 /// :: Un elemento por cada foto de la lista
            for (int i = 0; i < listSelected.size(); i++) {          /// :: Recorro las fotos
                selectPathDB[i] = listSelected.get(i).getPath();    /// :: ASI CONSIGO AGRUPAR LOS DISTINTOS PATS SELECCIONADOS EN UN ARRAY
            }

            // An empty list, or a null first path, counts as nothing selected. Only the first path
            // is tested.
            if (selectPathDB.length != 0 && selectPathDB[0] != null) {

                    PhotosListActivity.mIAlmacen.deletePhotosByPath(selectPathDB);
                    // True once the delete is called, whatever message the store returns.
                    isOk = true;

            } else {
                Utils.showToast(mContext, "Select photo(s)");
            }
        }
        return isOk;
    }
}
