package com.valrelin.miphoto.model.almacen;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.valrelin.miphoto.model.pojo.Photo;
import com.valrelin.miphoto.utils.Constants;
import com.valrelin.miphoto.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Almacen en la nube (web service PHP). Protocolo:
 * <ul>
 * <li>Configuracion: context.getSharedPreferences(Constants.PREFERENCES_DEFAULT, MODE_PRIVATE),
 * clave "hosting" (URL base terminada en "/") y los nombres de script en las claves "register",
 * "login", "upload", "upload_binary", "get_list", "send_new_password" (las que escribe
 * DatosConexionActivity). La URL de cada llamada es hosting + script, sin anadir ninguna "/".
 * Si hosting o el script estan vacios: ERROR_NO_DATA_HOSTING, sin conectar.</li>
 * <li>Cada llamada es un HTTP POST (HttpURLConnection, timeouts de conexion y lectura 10 s).</li>
 * <li>Llamadas de formulario, Content-Type "application/x-www-form-urlencoded; charset=UTF-8",
 * campos codificados con URLEncoder en UTF-8, en este orden (un String null va vacio; numeros
 * con String.valueOf):
 * register: name, password, mail; login: name, password; send_new_password: mail;
 * upload (savePhoto): id, owner, path, pathFilter, latitude, longitude, comment, status, time.</li>
 * <li>upload_binary (uploadBinary): el fichero es new File(uri.getPath()); si no existe (o uri es null)
 * devuelve ERROR, si pesa mas de Constants.MAX_SIZE_MEGA_BYTE devuelve ERROR_FILE_SIZE, en ambos
 * casos sin enviar. Si no, POST a hosting + upload_binary + "?name=" + URLEncoder(nombre del
 * fichero, UTF-8), cuerpo = los bytes del fichero tal cual, Content-Type
 * "application/octet-stream".</li>
 * <li>Respuesta: texto plano UTF-8 con HTTP 200 (otro estado HTTP da ERROR). Su primera linea
 * (trim) es un codigo Constants.PHP_*: "1" SUCCESS, "0" ERROR, "2" ERROR_CONEXION_DATABASE,
 * "3" ERROR_FALSE, "4" ERROR_ALREADY_USER, "5" ERROR_MORE_THAN_ONE, "6" ERROR_EMPTY,
 * "7" ERROR_NO_USER, "8" ERROR_FILE_SIZE, "9" ERROR_CONEXION_ANOTHER; cualquier otro: ERROR.
 * Primera linea vacia o ausente: ERROR_LECTURA_PRIMERA_LINEA_HTML_VACIA. IOException (sin
 * conexion): ERROR_HTTP_NO_CONEXION.</li>
 * <li>send_new_password: si el codigo es "1" la segunda linea (trim) es la nueva password y se
 * devuelve {SUCCESS, password}; en cualquier otro caso (o sin segunda linea) se devuelve null.</li>
 * </ul>
 */
public class PhotosWebService implements IAlmacen {
	
	/// :: Objetos
	private final String TAG = this.getClass().getSimpleName();
	private SharedPreferences mSharedPref;
	
	private static final int TIMEOUT_MILLIS = 10000;
	private static final String CHARSET = "UTF-8";
	private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
	private static final String CONTENT_TYPE_BINARY = "application/octet-stream";
	private static final String NOT_IMPLEMENTED = "Error web service, not implemented";

	public PhotosWebService(Context context) {
		mSharedPref = context.getSharedPreferences(Constants.PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
	}

	@Override
	public String register(String name, String password, String mail) {
		String body = formBody(new String[]{"name", name, "password", password, "mail", mail});
		return post("register", null, toBytes(body), CONTENT_TYPE_FORM)[0];
	}

	@Override
	public String checkLogin(String name, String password) {
		String body = formBody(new String[]{"name", name, "password", password});
		return post("login", null, toBytes(body), CONTENT_TYPE_FORM)[0];
	}

	@Override
	public String[] sendNewPassword(String mail) {
		String body = formBody(new String[]{"mail", mail});
		String[] reply = post("send_new_password", null, toBytes(body), CONTENT_TYPE_FORM);
		
		if (Constants.SUCCESS.equals(reply[0]) && reply[1] != null && !reply[1].isEmpty()) {
			return new String[]{Constants.SUCCESS, reply[1]};
		}
		Utils.showLogError(TAG, "sendNewPassword: " + reply[0]);
		return null;
	}

	@Override
	public String savePhoto(Context c, final Photo photo) {
		String body = formBody(new String[]{
				"id", String.valueOf(photo.getId()),
				"owner", photo.getOwner(),
				"path", photo.getPath(),
				"pathFilter", photo.getPathFilter(),
				"latitude", String.valueOf(photo.getLatitude()),
				"longitude", String.valueOf(photo.getLongitude()),
				"comment", photo.getComment(),
				"status", String.valueOf(photo.getStatus()),
				"time", String.valueOf(photo.getTime())});
		return post("upload", null, toBytes(body), CONTENT_TYPE_FORM)[0];
	}

	@Override
	public String uploadBinary(Context c, final Uri uri) {
		String path = uri != null ? uri.getPath() : null;
		if (path == null) {
			Utils.showLogError(TAG, "uploadBinary, no path in uri " + uri);
			return Constants.ERROR;
		}
		
		File file = new File(path);
		if (!file.isFile()) {
			Utils.showLogError(TAG, "uploadBinary, file not exists " + path);
			return Constants.ERROR;
		}
		if (file.length() > Constants.MAX_SIZE_MEGA_BYTE) {
			Utils.showLogError(TAG, "uploadBinary, file too big " + file.length());
			return Constants.ERROR_FILE_SIZE;
		}
		
		byte[] bytes;
		try {
			bytes = readFile(file);
		} catch (IOException e) {
			Utils.showLogError(TAG, "uploadBinary, reading file e: " + e);
			return Constants.ERROR;
		}
		
		String query = "?name=" + encode(file.getName());
		return post("upload_binary", query, bytes, CONTENT_TYPE_BINARY)[0];
	}
	
	/**
	 * POST a hosting + script (+ query). Returns {message, second line of the reply or null}.
	 */
	private String[] post(String scriptKey, String query, byte[] body, String contentType) {
		String hosting = mSharedPref.getString("hosting", "");
		String script = mSharedPref.getString(scriptKey, "");
		if (hosting == null || hosting.isEmpty() || script == null || script.isEmpty()) {
			Utils.showLogError(TAG, "No hosting data for " + scriptKey);
			return new String[]{Constants.ERROR_NO_DATA_HOSTING, null};
		}
		
		String url = hosting + script + (query != null ? query : "");
		Utils.showLog(TAG, "POST " + url);
		
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.setFixedLengthStreamingMode(body.length);
			
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Utils.showLogError(TAG, "HTTP status " + status + " from " + url);
				return new String[]{Constants.ERROR, null};
			}
			
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), CHARSET));
			try {
				String firstLine = reader.readLine();
				String secondLine = reader.readLine();
				String message = codeToMessage(firstLine);
				Utils.showLog(TAG, scriptKey + " reply: " + firstLine + " -> " + message);
				return new String[]{message, secondLine != null ? secondLine.trim() : null};
			} finally {
				reader.close();
			}
			
		} catch (IOException e) {
			Utils.showLogError(TAG, "No connection with " + url + " e: " + e);
			return new String[]{Constants.ERROR_HTTP_NO_CONEXION, null};
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * Maps the first line of a reply (a Constants.PHP_ code) to the Constants message of the same name.
	 */
	static String codeToMessage(String firstLine) {
		if (firstLine == null || firstLine.trim().isEmpty()) {
			return Constants.ERROR_LECTURA_PRIMERA_LINEA_HTML_VACIA;
		}
		String code = firstLine.trim();
		
		if (code.equals(Constants.PHP_SUCCESS)) return Constants.SUCCESS;
		if (code.equals(Constants.PHP_ERROR)) return Constants.ERROR;
		if (code.equals(Constants.PHP_ERROR_CONEXION_DATABASE)) return Constants.ERROR_CONEXION_DATABASE;
		if (code.equals(Constants.PHP_ERROR_FALSE)) return Constants.ERROR_FALSE;
		if (code.equals(Constants.PHP_ERROR_ALREADY_USER)) return Constants.ERROR_ALREADY_USER;
		if (code.equals(Constants.PHP_ERROR_MORE_THAN_ONE)) return Constants.ERROR_MORE_THAN_ONE;
		if (code.equals(Constants.PHP_ERROR_EMPTY)) return Constants.ERROR_EMPTY;
		if (code.equals(Constants.PHP_ERROR_NO_USER)) return Constants.ERROR_NO_USER;
		if (code.equals(Constants.PHP_ERROR_FILE_SIZE)) return Constants.ERROR_FILE_SIZE;
		if (code.equals(Constants.PHP_ERROR_CONEXION_ANOTHER)) return Constants.ERROR_CONEXION_ANOTHER;
		return Constants.ERROR;
	}
	
	/// :: key1, value1, key2, value2... -> key1=value1&key2=value2
	private static String formBody(String[] keysAndValues) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			if (sb.length() > 0) sb.append('&');
			sb.append(encode(keysAndValues[i])).append('=').append(encode(keysAndValues[i + 1]));
		}
		return sb.toString();
	}
	
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value != null ? value : "", CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e); // UTF-8 is always there
		}
	}
	
	private static byte[] toBytes(String text) {
		try {
			return text.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
	
	/** Metodos no implementados **/

	@Override
	public Photo getPhoto(Context c, final String path) {
		return null;
	}

	@Override
	public List<Photo> getListPhotos(Context c) {
		return null;
	}

	@Override
	public String deletePhotosByPath(final String[] paths) {
		return NOT_IMPLEMENTED;
	}

	@Override
	public String deleteBinary(Context c, final Uri uri) {
		return NOT_IMPLEMENTED;
	}

	@Override
	public String updatePhoto(Context c, final Photo pojo) {
		return NOT_IMPLEMENTED;
	}

	@Override
	public String updatePathFilter(final String[] paths) {
		return NOT_IMPLEMENTED;
	}

	@Override
	public String updateStatus(final String[] args) {
		return NOT_IMPLEMENTED;
	}

}
