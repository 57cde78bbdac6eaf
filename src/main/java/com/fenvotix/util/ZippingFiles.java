/*
 * Packs a list of files into one zip archive, resolving the archive name and every input name
 * through the same location mode chosen at construction. The mode picks app external storage, app
 * internal storage, a path used as given, or a name appended to a folder prefix. zip() writes each
 * input that exists as an entry named by its given name and skips the rest. Any exception is
 * logged instead of thrown.
 */
package com.fenvotix.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ZippingFiles {
	private String[] filenames;
	private String zipFile;
	private String folderpath;
	private Context context;

	/**
	 * Holds one of the four path constants below; any other value makes getFile return null.
	 */
	private int type_path;
	private static final int BUFFER = 2048;
	static final int EXTERNAL_PATH	= 0;
	private static final int INTERNAL_PATH	= 1;
	private static final int ON_FILENAME_PATH	= 2;
	private static final int ON_FOLDER_PATH	= 3;
	
	ZippingFiles(Context context, int type_path, String folderpath, String[] filenames, String zipFile){
		this.folderpath = folderpath;
		this.type_path = type_path;
		this.filenames = filenames;
		this.zipFile = zipFile;
		this.context = context;
	}

	private File getFile(String filename){
		File file = null;
		switch (type_path) {
		case EXTERNAL_PATH:
			file = Utils.getExternalFile(context, filename);
			break;
		case INTERNAL_PATH:
			file = Utils.getInternalFile(context, filename);
			break;
		case ON_FILENAME_PATH:
			file = new File(filename);
			break;
		case ON_FOLDER_PATH:
			// Plain string concatenation, so folderpath needs its own trailing separator:
			// "/data/x/" plus "a.txt" gives "/data/x/a.txt".
			file = new File(folderpath + filename);
			break;
		}
		return file;
	}

	void zip() {
		try {
			File f = getFile(zipFile);
			if(!f.exists())
				f.createNewFile();
			// FileOutputStream truncates an existing archive, so each zip() call replaces the
			// previous contents instead of appending.
			FileOutputStream destZipFile = new FileOutputStream(f);
			ZipOutputStream zip_out = new ZipOutputStream(new BufferedOutputStream(destZipFile));
			try {
			byte data[] = new byte[BUFFER];

			for (String filename:filenames) {
				File f2 = getFile(filename);
				if(f2!= null && f2.exists()){
					FileInputStream fis = new FileInputStream(f2);
					BufferedInputStream origin = new BufferedInputStream(fis, BUFFER);
					try {

					// The entry name is the name as passed, not the resolved path, so in
					// ON_FOLDER_PATH mode the folder prefix does not appear inside the archive.
					ZipEntry zip_entry = new ZipEntry(filename);
					zip_out.putNextEntry(zip_entry);
					int count;

					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						zip_out.write(data, 0, count);
					}
					} finally {
					origin.close();
					fis.close();
					}
				}
			}
			} finally {
				// Closing zip_out writes the archive's central directory, and the nested finally
				// still closes the file stream if that close throws.
				try {
					zip_out.close();
				} finally {
					destZipFile.close();
				}
			}
		} 
		catch(Exception e) {
			String TAG = "";
			Log.e(TAG, "", e);
		}
	}
}
