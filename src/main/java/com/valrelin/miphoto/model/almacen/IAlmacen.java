/*
 * Declares the storage operations shared by the device database and web-service stores: user
 * registration, login and password recovery, and photo records looked up by path. Results are
 * mostly status strings.
 */
package com.valrelin.miphoto.model.almacen;

import android.content.Context;
import android.net.Uri;

import com.valrelin.miphoto.model.pojo.Photo;

import java.util.List;

public interface IAlmacen {
	
	String register (String name, String password, String mail);
	String checkLogin (String name, String password);
	String[] sendNewPassword (String mail);
	String savePhoto(Context c, final Photo photo);
	Photo getPhoto(Context c, final String path);
	List<Photo> getListPhotos(Context c);
	String deletePhotosByPath(final String[] paths);
	String deleteBinary(Context c, final Uri uri);
	String updatePhoto(Context c, final Photo pojo);
	/**
	 * Both arrays hold the photo path at index 0 and the new value at index 1.
	 */
	String updatePathFilter(final String[] paths);
	String updateStatus(final String[] args);
	String uploadBinary(Context c, final Uri uri);
}
