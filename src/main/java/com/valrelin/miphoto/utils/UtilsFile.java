/*
 * Handles photo files on external storage and image decoding. Storage checks come first:
 * comprobarSiHaySDCard requires mounted storage and then calls comprobarSiHayEspacioEnSDCard, and
 * createFileInMyFolder and decodeSampledBitmapFromFile proceed only when they pass. Picked images
 * arrive as content URIs and are copied into a File from createFileInMyFolder, resolved to a path,
 * or decoded at reduced size using an inSampleSize found in a bounds-only first pass. Stored paths
 * carry an 8-character scheme prefix that pathWithoutScheme and getBitmapFromPath cut off, and
 * outcomes are reported as Constants strings, null values and log lines.
 */
package com.valrelin.miphoto.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilsFile {

    private static final String TAG = UtilsFile.class.getSimpleName();

    /**
     * True only when storage is mounted and has at least one free byte; unmounted storage adds a
     * toast and an error log, while mounted storage without space returns false silently.
     */
    public static boolean comprobarSiHaySDCard(Context context) {
        boolean resul = false;
        String estado = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(estado)) {
            // Si tenemos acceso en lectura y escritura
            if (comprobarSiHayEspacioEnSDCard(context)) {
                resul = true;
            }
        } else {
            // Si no hay SD Card
            resul = false;
            Utils.showToast(context, "Error, SDCard is not mounted");
            Utils.showLogError(TAG, "Error SDCard is not mounted");
        }
        return resul;
    }

    /**
     * Free bytes are available blocks times block size; any positive amount counts as space, with
     * no minimum size required.
     */
    public static boolean comprobarSiHayEspacioEnSDCard(Context context) {
        boolean hayEspacio = true;
        File extdir = Environment.getExternalStorageDirectory();
        StatFs stats = new StatFs(extdir.getAbsolutePath());
        // API 18 added the long StatFs getters; older releases have only the int ones, whose
        // product is taken in double so that 2,000,000 blocks of 4096 bytes (8,192,000,000) does
        // not overflow int.
        if (Build.VERSION.SDK_INT >= 18) {
            // -- New API: API level 18 (Jelly Bean MR2)
            long lBytesAvailable = stats.getAvailableBlocksLong()
                    * stats.getBlockSizeLong();
            // 512 free bytes gives about 0.00049 megabytes, still above zero, so only exactly zero
            // bytes reports no space.
            double megabytesAvailable = lBytesAvailable / (1024.f * 1024.f);

            if (megabytesAvailable > 0.0f) {
                hayEspacio = true;
            } else {
                hayEspacio = false;
            }
        } else {
            // -- Old API; -- Deprecated in API level 18
            double sdAvailSize = (double) stats.getAvailableBlocks()
                    * (double) stats.getBlockSize();

            if (sdAvailSize > 0.0) {
                hayEspacio = true;
            } else {
                hayEspacio = false;
            }
        }
        return hayEspacio;

    } // fin de comprobarSiHayEspacioEnSDCard

    public static File createFileInMyFolder(Context context, String folder, String fileNameSecret) {
        File file = null;
        // Returns null when storage is unmounted or has no space; nothing is created then.
        if (comprobarSiHaySDCard(context)) {
            if (comprobarSiHayEspacioEnSDCard(context)) {

                // Ruta donde almacenar la foto
                File STORAGE_DIR = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES + File.separator + folder);

                // A caller-supplied name wins; otherwise the name comes from the current second,
                // such as img_yyyyMMdd_HHmmss.jpg, so two calls within one second reuse the same
                // name.
                String fileName = fileNameSecret != null ? fileNameSecret
                        : ("img_" + Utils.getDiaYHora() + ".jpg");
                file = new File(STORAGE_DIR, fileName);
                // create the folder if the file does not exist yet
                if (!file.exists()) {
                    // Only the folder under Pictures is made, one level deep, so it fails when
                    // Pictures itself is absent; the photo file itself is not created here, the
                    // caller writes it.
                    file.getParentFile().mkdir();
                    Utils.showLog(TAG, "created file: " + file.getAbsolutePath());
                    Utils.showToast(context, file.getAbsolutePath());
                }
            }
        }

        return file;
    } // fin de createFileInMyFolder

    /**
     * A stored uri such as "file:///x/y.jpg" without its first 8 characters, the scheme prefix:
     * "x/y.jpg", relative to the working directory. A shorter string names no file and is kept
     * as it is.
     */
    public static String pathWithoutScheme(String uri) {
        return uri.length() > 8 ? uri.substring(8) : uri;
    }

    /**
     * Takes the file path with pathWithoutScheme. Returns SUCCESS only
     * when the file existed and was deleted. A null path gives ERROR.
     */
    public static String deleteBinaryPhotoFile(Context context, String path) {
        // Every branch below overwrites this value, so a missing or undeletable file never returns
        // it.
        String result = Constants.SUCCESS;
        if (path != null) {
            File fileToDelete = new File(pathWithoutScheme(path));
            File fileOriginal = new File(fileToDelete.getAbsolutePath());
            if (fileOriginal.exists()) {
                if (fileOriginal.delete()) {
                    Utils.showLog(TAG, "Ok File deleted: " + path);
                    result = Constants.SUCCESS;
                } else {
                    Utils.showLogError(TAG, "Error, file  not deleted: " + path);
                    result = Constants.ERROR;
                }
            } else {
                Utils.showLogError(TAG, "Error file not exits: " + path);
                result = Constants.ERROR;
            }
        } else {
            Utils.showLogError(TAG, "Error path null: " + path);
            result = Constants.ERROR;
        }
        return result;
    }

    @NonNull
    public static String copyInputStreamToMyFile(Context context, Uri selectedImage, File myPhotoFilePath) {
        //copy photo folder from selectedImageURI to myPhotoFilePath
        InputStream in;
        // SUCCESS_COPIED after the whole stream is written, ERROR when reading or writing throws
        // (including when the destination cannot be opened), and ERROR_NOT_COPIED when the
        // resolver gives no stream or cannot find the source.
        try {
            in = context.getContentResolver().openInputStream(selectedImage);
            if (in != null) {
                try {
                    OutputStream out = new FileOutputStream(myPhotoFilePath);
                    // Copies in 1 KB chunks until read returns -1; a 3,000-byte source takes reads
                    // of 1024, 1024 and 952 bytes.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    in.close();
                    return Constants.SUCCESS_COPIED;
                } catch (Exception e) {
                    Utils.showLogError(TAG, "Error e: " + e);
                    return Constants.ERROR;
                }
            }
            return Constants.ERROR_NOT_COPIED;
        } catch (FileNotFoundException e) {
            Utils.showLog(TAG, "Error1, e: " + e);
            return Constants.ERROR_NOT_COPIED;
        }
    } // fin copyInputStreamToMyFile

    /**
     * Inserts a new MediaStore image row titled "title" and writes the bitmap into it as JPEG at
     * quality 100. Returns null if the insert or the write fails.
     */
    public static Uri getUriFromBitmap(Context context, Bitmap bitmap) {
        // get uri from bitmap
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "title");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert creates an empty image row and returns its content URI, or null, in which case
        // nothing is written.
        Uri myPhotoFileUri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (myPhotoFileUri != null) {
            try {
                OutputStream outstream = context.getContentResolver()
                        .openOutputStream(myPhotoFileUri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        outstream);
                if (outstream != null) {
                    outstream.close();
                }
            } catch (Exception e) {
                System.err.println(e.toString());
                myPhotoFileUri = null; // an empty row is no image
            }

            Utils.showLog(TAG, "getUriFromBitmap return uri " + myPhotoFileUri);
        } else {
            myPhotoFileUri = null;
        }
        return myPhotoFileUri;
    }

    /**
     * Reads the DATA column through a managed cursor tied to the activity's lifecycle. Falls back
     * to uri.getPath() when there is no cursor or no row. A null uri shows a toast and returns null.
     */
    public static String getPath(Activity activity, Uri uri) {
        String selectedImagePath = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            @SuppressWarnings("deprecation")
            Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider's rows lack
            // a DATA column, and this method does not catch it.
            if (cursor != null && cursor.getCount() > 0) {
                // cuando el archivo se selecciona desde Google Photos, files
                // ..etc
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // A fresh cursor sits before its first row, so this move is needed before
                // getString can read it.
                cursor.moveToFirst();
                selectedImagePath = cursor.getString(column_index);
            } else {
                // cuando el archivo se selecciona desde File browser
                selectedImagePath = uri.getPath();
            }

        } else {
            Utils.showToast(activity, "Error, there is not file.");
        }

        return selectedImagePath;

    } // fin de getPath

    /**
     * Cuts 8 characters without checking length, so a path shorter than 8 characters throws
     * StringIndexOutOfBoundsException; a missing file or undecodable data gives null.
     */
    public static Bitmap getBitmapFromPath(String pathBitmap) {
        Bitmap result = null;
        if (pathBitmap != null) {
            InputStream src;
            try {
                src = new FileInputStream(pathBitmap.substring(8));
                result = BitmapFactory.decodeStream(src);
            } catch (FileNotFoundException e) {
                Utils.showLogError(TAG, "Error e " + e);
            }
        }
        return result;
    }

    public static void saveBitmapInFile(File myPhotoFilePath, Bitmap bitmap) {
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(myPhotoFilePath.getPath());
            // PNG is lossless, so the encoder ignores the 100 quality; the finally block closes
            // the stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        } catch (Exception e) {
            Utils.showLogError(TAG, "Error e " + e);
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    Utils.showLogError(TAG, "Error e " + e);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private static String getTemporaryFilename(String path) {
        // NO_WRAP keeps the Base64 text on one line, and the millisecond clock makes names for one
        // path differ across milliseconds.
        return Base64.encodeToString(path.getBytes(), Base64.NO_WRAP)
                + System.currentTimeMillis() + ".jpg";
    }

    public static Bitmap decodeSampledBitmapFromFile(Context context,
                                                     String photoFilePath, int reqWidth, int reqHeight) {
        Bitmap resultBitmap = null;

        if (comprobarSiHaySDCard(context) && comprobarSiHayEspacioEnSDCard(context)) {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoFilePath, options);

            // Calculate inSampleSize
            final int height = options.outHeight;
            final int width = options.outWidth;
            // al decodificar por primera vez no se carga el bitmap en la memoria
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Starts at 2 even for images already small enough; the height ratio may replace it
            // and the width is re-checked at that value. 4000 wide by 3000 high with 800 by 600
            // requested gives round(3000/600) = 5, width 4000/5 = 800 is not above 800, so 5
            // stays, which the decoder rounds down to the power of two 4.
            int inSampleSize = 2;

            if (height > reqHeight) {
                inSampleSize = Math.round((float) height
                        / (float) reqHeight);
            }
            int expectedWidth = width / inSampleSize;
            if (expectedWidth > reqWidth) {
                inSampleSize = Math.round((float) width
                        / (float) reqWidth);
            }

            options.inSampleSize = inSampleSize;
            // The second decode now allocates pixels, at the sampled size and in the RGB_565 set
            // above, two bytes per pixel.
            options.inJustDecodeBounds = false;

            resultBitmap = BitmapFactory.decodeFile(photoFilePath, options);

        }

        return resultBitmap;
    } // fin de decodeSampledBitmapFromFile

    public static Bitmap reduceBitmap(Context contexto, String uri, int maxAncho,
                                      int maxAlto) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass consumes the first one.
            BitmapFactory.decodeStream(
                    contexto.getContentResolver().openInputStream(Uri.parse(uri)),
                    null, options);
            // The larger of the rounded-up width and height ratios, so both sides fit: 4000 by
            // 3000 into 1000 by 1000 gives max(4, 3) = 4.
            options.inSampleSize = (int) Math.max(Math.ceil((double) options.outWidth / maxAncho),
                    Math.ceil((double) options.outHeight / maxAlto));
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(
                    contexto.getContentResolver().openInputStream(Uri.parse(uri)),
                    null, options);
        } catch (FileNotFoundException e) {
            Utils.showLogError(TAG,"Fichero/recurso no encontrado");
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap getThumbnail(String mCurrentPhotoPath) {
        int THUMB_DIMENSION = 50;
        int targetW = THUMB_DIMENSION;
        int targetH = THUMB_DIMENSION;

        // Obtenemos las dimensiones de la imagen
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Calculamos el factor de escalado
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Escalamos la imagen en memoria para que ocupe menos
        bmOptions.inJustDecodeBounds = false;
        // The integer ratios to 50 pixels: 4000 by 3000 gives min(80, 60) = 60, and a side under
        // 50 pixels gives 0, which the decoder treats as no subsampling.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // Creamos el bitmap correspondiente
        Bitmap thumbnailBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath,
                bmOptions);

        return thumbnailBitmap;

    } // fin de getThumbnail

    public static Bitmap grabImage(Context context, Uri uri, ImageView imgView) {
        Bitmap bitmap = null;
        // Any failure in getBitmap, such as a missing or unreadable image, yields null.
        context.getContentResolver().notifyChange(uri, null);
        ContentResolver cr = context.getContentResolver();
        try {
            bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
        } catch (Exception e) {
            Utils.showLogError(TAG, "Error e: " + e);
        }
        return bitmap;
    }

    public static void galleryAddPic(Activity activity, String pathFile) {
        // The media scanner broadcast asks the system to index the file so gallery apps list it;
        // Uri.fromFile needs a plain file path, not a prefixed one.
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File f = new File(pathFile);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }

    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        // null when the media store refused the image
        return path != null ? Uri.parse(path) : null;
    }

    public static void logBytes(File file) {
        // Each unit divides the previous by 1024 in double: 5,242,880 bytes gives 5120 kilobytes
        // and 5 megabytes; a missing file has length 0, so every line logs 0.0.
        double bytes = file.length();
        double kilobyte = bytes/ 1024;
        double megabyte = kilobyte / 1024;
        double gigabyte = megabyte / 1024;
        double terabyte = gigabyte / 1024;
        double petabyte = terabyte / 1024;
        double exabyte = petabyte / 1024;
        double zettabyte = exabyte / 1024;
        double yottabyte = zettabyte / 1024;

        Utils.showLog(TAG, "BYTES");
        Utils.showLog(TAG, "bytes : " + bytes);
        Utils.showLog(TAG, "kilobytes : " + kilobyte);
        Utils.showLog(TAG, "megabytes : " + megabyte);
        Utils.showLog(TAG, "gigabytes : " + gigabyte);
        Utils.showLog(TAG, "terabytes : " + terabyte);
        Utils.showLog(TAG, "petabytes : " + petabyte);
        Utils.showLog(TAG, "exabytes : " + exabyte);
        Utils.showLog(TAG, "zettabytes : " + zettabyte);
        Utils.showLog(TAG, "yottabytes : " + yottabyte);
    }

}
