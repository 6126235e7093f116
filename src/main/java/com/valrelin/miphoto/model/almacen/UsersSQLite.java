/*
 * Keeps the device's user accounts in one SQLite table, created on first open, whose name and mail
 * columns are unique. registerUser checks the name, then the mail, then inserts, all inside one
 * transaction. checkLogin compares the stored password with the given one, and sendNewPassword
 * overwrites the password of the row with that mail with a random 8-character one. Every public
 * method opens its own database handle and closes it before returning, so calls share no open
 * handle.
 */
package com.valrelin.miphoto.model.almacen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrelin.miphoto.model.pojo.User;
import com.valrelin.miphoto.utils.Constants;
import com.valrelin.miphoto.utils.Utils;

import java.security.SecureRandom;

/**
 * Almacen de usuarios del dispositivo: una base de datos con una tabla de usuarios
 * (id, name, password, mail, time). Nombre y mail son unicos.
 */
public class UsersSQLite extends SQLiteOpenHelper {
	
	/// :: Objetos
	private final String TAG = this.getClass().getSimpleName();
	
	/// :: SQL campos
	private static final String DATABASE_NAME = "users_miPhoto";
	private static final String TABLE_NAME = "users";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String PASSWORD = "password";
	private static final String MAIL = "mail";
	private static final String TIME = "time";
	
	/// :: Nueva password
	private static final String PASSWORD_CHARS =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final int PASSWORD_LENGTH = 8;
	/**
	 * One shared generator for every new password; nextInt(62) picks an index from 0 to 61 into
	 * PASSWORD_CHARS.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	public UsersSQLite(Context context) {
		// Schema version 1; onUpgrade does nothing, so raising this number leaves the existing
		// table as it is.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE "+TABLE_NAME+
					" (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"name TEXT UNIQUE, "+
					"password TEXT, "+
					"mail TEXT UNIQUE, "+
					"time LONG)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * The id of the user is ignored: the table assigns it.
	 */
	public String registerUser(Context c, User user) {
		String msg;
		SQLiteDatabase db = getWritableDatabase();
		// Checks and insert in one transaction, so no one takes the name or mail in between.
		db.beginTransaction();
		try {
			// The name is tested first, so a user whose name and mail are both taken gets
			// ERROR_ALREADY_USER.
			if (exists(db, NAME, user.getName())) {
				msg = Constants.ERROR_ALREADY_USER;
			} else if (exists(db, MAIL, user.getMail())) {
				msg = Constants.ERROR_ALREADY_MAIL;
			} else {
				ContentValues values = new ContentValues();
				values.put(NAME, user.getName());
				values.put(PASSWORD, user.getPassword());
				values.put(MAIL, user.getMail());
				values.put(TIME, user.getTime());
				
				// insert returns -1 when the row is not written, for example when a UNIQUE
				// constraint rejects it.
				if (db.insert(TABLE_NAME, null, values) != -1) {
					msg = Constants.SUCCESS;
				} else {
					msg = Constants.ERROR_NOT_REGISTERED;
				}
			}
			// Marked successful in every branch, so on SUCCESS the new row is committed; an
			// exception skips this line and endTransaction then rolls back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		Utils.showLog(TAG, "registerUser " + user.getName() + ": " + msg);
		return msg;
	}
	
	public String checkLogin(String name, String password) {
		String msg;
		SQLiteDatabase db = getReadableDatabase();
		// Names are UNIQUE, so at most one row comes back; String.valueOf turns a null name into
		// the text "null".
		Cursor cursor = db.query(TABLE_NAME, new String[]{PASSWORD}, NAME+"=?",
				new String[]{String.valueOf(name)}, null, null, null);
		
		if (cursor.moveToFirst()) {
			String storedPassword = cursor.getString(0);
			// Exact, case-sensitive match; a row whose password is null never logs in.
			if (storedPassword != null && storedPassword.equals(password)) {
				msg = Constants.SUCCESS;
			} else {
				msg = Constants.ERROR_NOT_LOGIN;
			}
		} else {
			msg = Constants.ERROR_NO_USER;
		}
		
		cursor.close();
		db.close();
		Utils.showLog(TAG, "checkLogin " + name + ": " + msg);
		return msg;
	}
	
	/**
	 * Returns null when no user has that mail, else {SUCCESS, new password}.
	 */
	public String[] sendNewPassword(String mail) {
		String[] result = null;
		SQLiteDatabase db = getWritableDatabase();
		
		if (exists(db, MAIL, mail)) {
			String newPassword = makeNewPassword();
			ContentValues values = new ContentValues();
			values.put(PASSWORD, newPassword);
			// Only the password column changes, and since mail is UNIQUE at most one row is
			// updated.
			db.update(TABLE_NAME, values, MAIL+"=?", new String[]{String.valueOf(mail)});
			result = new String[]{Constants.SUCCESS, newPassword};
		} else {
			Utils.showLogError(TAG, "sendNewPassword, no user with mail " + mail);
		}
		
		db.close();
		return result;
	}
	
	private boolean exists(SQLiteDatabase db, String column, String value) {
		Cursor cursor = db.query(TABLE_NAME, new String[]{ID}, column+"=?",
				new String[]{String.valueOf(value)}, null, null, null);
		// A count above zero means the value is already taken; only the id column is read for the
		// check.
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}
	
	private static String makeNewPassword() {
		StringBuilder sb = new StringBuilder(PASSWORD_LENGTH);
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			// 62 possible characters in each of 8 positions give 62^8, about 2.2 × 10^14,
			// different passwords.
			sb.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
		}
		return sb.toString();
	}

}
