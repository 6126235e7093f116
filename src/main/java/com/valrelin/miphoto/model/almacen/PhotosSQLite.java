/*
 * Keeps one user's photo records in a local SQLite database whose file and single table are both
 * named from the user string. onCreate builds the table the first time the helper opens the
 * database. Each method then opens the database, runs one query or statement, closes it and
 * returns a status string or the rows read. Rows are matched by their path column, and
 * registration and login are passed on to PhotosWebService.
 */
package com.valrelin.miphoto.model.almacen;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.valrelin.miphoto.model.pojo.Photo;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.utils.UtilsFile;

import java.util.ArrayList;
import java.util.List;

public class PhotosSQLite extends SQLiteOpenHelper implements IAlmacen {
	
	/// :: Objetos
	private final String TAG = this.getClass().getSimpleName();
	private Context mContext;
	private String mUserTableName;
	private String mTableFullName;
	
	/// :: SQL campos
	private static final String TABLE_NAME = "table_";
	private static final String _ID = "_id";
	private static final String OWNER = "owner";
	private static final String PATH = "path";
	private static final String PATH_FILTER = "pathFilter";
	private static final String TIME = "time";

	public PhotosSQLite(Context context, String user) {
		// Database name and table name both come from the user string: user u1 gives database
		// table_u1 holding table table_u1.
		super(context, TABLE_NAME+user, null, 1);
		// :: Pojo local Table, con pathFilter
		mContext = context;
		mUserTableName = user;
		// Quoted once here, so every statement below can put the table name straight into its SQL.
		mTableFullName = quoteIdentifier(TABLE_NAME+mUserTableName);

	}

	/**
	 * Wraps the name in double quotes and doubles any inner quote, so ab"c becomes "ab""c".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	//Aqui creo la tabla de fotos del usuario
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The first column is the autoincrement row key, and id is kept apart from it. savePhoto
		// inserts by position, so the column order here must match its values.
		db.execSQL("CREATE TABLE "+mTableFullName+
					" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"id INTEGER, "+
					"owner TEXT, "+
					"path TEXT, "+
					"pathFilter TEXT, "+
					"latitude DOUBLE, "+
					"longitude DOUBLE, "+
					"comment TEXT, "+
					"status INTEGER, "+
					"time LONG)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/* register y checkLogin se delegan en el webservice */
	public String register(final String name, final String password, final String mail) {
		IAlmacen webService = new PhotosWebService(mContext);
		return webService.register(name, password, mail);
	}


	@Override
	public String checkLogin(String name, String password) {
		IAlmacen webService = new PhotosWebService(mContext);
		return webService.checkLogin(name, password);
	}

	@Override
	public String[] sendNewPassword(String mail) {
		return null;
	}
	
	@Override
	public String savePhoto(Context c, final Photo photo) {
		SQLiteDatabase db = getWritableDatabase();
		
		// The null lets SQLite assign _id, and the nine placeholders follow onCreate's column
		// order. String.valueOf turns a null owner, path, filter path or comment into the text
		// "null".
		db.execSQL("INSERT INTO "+mTableFullName+
		" VALUES ( null, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
		new Object[]{photo.getId(),
				String.valueOf(photo.getOwner()),
				String.valueOf(photo.getPath()),
				String.valueOf(photo.getPathFilter()),
				photo.getLatitude(),
				photo.getLongitude(),
				String.valueOf(photo.getComment()),
				photo.getStatus(),
				photo.getTime()});

		db.close();
		
		return "Success saved";
	}
	
	@Override
	public Photo getPhoto(Context c, final String path) {
		SQLiteDatabase db = getReadableDatabase();
		final String[] CAMPOS = 
				{_ID, OWNER, PATH, PATH_FILTER, "latitude", "longitude", "comment", "status", TIME};
		Cursor cursor = db.query(mTableFullName, CAMPOS, PATH+"=?", new String[]{String.valueOf(path)}, null, null, null, null);
				
		Photo photoResult = new Photo();
	
		// If several rows share the path, the last one read wins. If none match, the Photo from
		// the no-argument constructor is returned unchanged.
		while (cursor.moveToNext()) {
			// Index 0 is _id, so the photo's id is set from the row key, not from the id column.
			photoResult.setId(cursor.getInt(0));
			photoResult.setOwner(cursor.getString(1));
			photoResult.setPath(cursor.getString(2));
			photoResult.setPathFilter(cursor.getString(3));
			photoResult.setLatitude(cursor.getDouble(4));
			photoResult.setLongitude(cursor.getDouble(5));
			photoResult.setComment(cursor.getString(6));
			photoResult.setStatus(cursor.getInt(7));
			photoResult.setTime(cursor.getLong(8));
		}
	
		cursor.close();
		db.close();
		return photoResult;
	}
	
	@Override
	public List<Photo> getListPhotos(Context c) {
		
		SQLiteDatabase db = getReadableDatabase();
		final String[] CAMPOS = 
				{_ID, OWNER, PATH, PATH_FILTER, "latitude", "longitude", "comment", "status", TIME};
		
		// No filter, so every row is returned, newest first by time.
		Cursor cursor = db.query(mTableFullName, CAMPOS,
				null, null, null, null, TIME +" DESC", null);
		
		List<Photo> listPhotos = new ArrayList<Photo>();
		// Recorro el cursor
		while (cursor.moveToNext()) {
			listPhotos.add(new Photo(cursor.getInt(0),
									cursor.getString(1),
									cursor.getString(2),
									cursor.getString(3),
									cursor.getDouble(4),
									cursor.getDouble(5),
									cursor.getString(6),
									cursor.getInt(7),
									cursor.getLong(8)));
		}
		
		cursor.close();
		db.close();
		return listPhotos;
	}

	@Override
	public String deletePhotosByPath(String[] selectArg) {
		
		SQLiteDatabase db = getWritableDatabase();
		// One DELETE per entry, skipping null entries. A path with no row deletes nothing, and the
		// success text is still returned.
		for (int i = 0; i < selectArg.length; i++) {
			if (selectArg[i] != null) {
				db.execSQL("DELETE FROM " + mTableFullName + " WHERE path=?",
						new Object[]{selectArg[i]});
			}
		}
		
		db.close();
		return "Success deleted";
	}

	@Override
	public String deleteBinary(Context context, final Uri uri) {
		return UtilsFile.deleteBinaryPhotoFile(context, String.valueOf(uri));
	}

	@Override
	public String updatePhoto(Context mContext, final Photo photo) {
		SQLiteDatabase db = getWritableDatabase();

		// Only location and comment change, and every row with that path is updated.
		db.execSQL("UPDATE "+mTableFullName+
					" SET latitude=?, longitude=?, comment=? WHERE path =?",
					new Object[]{String.valueOf(photo.getLatitude()),
							String.valueOf(photo.getLongitude()),
							String.valueOf(photo.getComment()),
							String.valueOf(photo.getPath())});

		db.close();
		
		return "Success udate";
	}

	@Override
	public String updatePathFilter(final String[] selectsPaths) {
		SQLiteDatabase db = getWritableDatabase();
		
		// Index 0 is the original path to match and index 1 is the filtered file path. An array
		// shorter than two throws ArrayIndexOutOfBoundsException.
		db.execSQL("UPDATE "+mTableFullName+
					" SET pathFilter=? WHERE path =?",
					new Object[]{String.valueOf(selectsPaths[1]), String.valueOf(selectsPaths[0])});

		db.close();
		
		return "Success udate";
	}

	@Override
	public String updateStatus(final String[] args) {
		SQLiteDatabase db = getWritableDatabase();

		db.execSQL("UPDATE "+mTableFullName+
					" SET status=? WHERE path =?",
					new Object[]{String.valueOf(args[1]), String.valueOf(args[0])});

		db.close();
		
		return "Success udate";
	}
	
	/** Metodos no implementados **/

	@Override
	public String uploadBinary(Context contexto, final Uri uri) {
		
		// Binary upload is only done by the web-service store.
		return "Error SQLite in device, not upload";
	}


	
	///:: Debuggea la lista
		public void showLogList(final List<Photo> list){

				// Logs each photo with its index. An empty list logs one fixed line instead.
				if(list.size() > 0){
					for (int i =0; i < list.size(); i++){

						Utils.showLog(TAG, "LOG INFO list["+i+"]: "+list.get(i).toString());

					}
				}else{
					Utils.showLog(TAG, "LOG INFO list.size<0");
				}


		}


}
