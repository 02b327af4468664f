/*
 * Serves files from the app's external files directory by name, for reading only. getUri builds
 * the address that AppUpdateService hands to the installer, and openFile maps it back to the same
 * file. getType always returns the package-archive type, and query, insert, delete and update
 * change nothing.
 */
package com.evdazo.huilin.yiye.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把下载好的安装包以 content 地址只读地交给安装界面（Android 7 起不能把文件地址交给别的应用）。
 * 地址的最后一段是 getExternalFilesDir(null) 下的文件名。
 */
public class ApkFileProvider extends ContentProvider {
	public static final String AUTHORITY = "com.evdazo.huilin.yiye.apk";
	public static final String MIME_TYPE = "application/vnd.android.package-archive";

	public static Uri getUri(File apk) {
		return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(apk.getName()).build();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// 只取文件名，地址不能指到文件夹外
		String name = new File(uri.getLastPathSegment()).getName();
		File file = new File(getContext().getExternalFilesDir(null), name);
		// mode is ignored and the file is always opened read-only. A missing file makes open throw
		// FileNotFoundException to the caller.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return MIME_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No table is exposed: query and insert return null, and delete and update report 0 rows.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
