/*
 * Gives the app a SQLite database that ships as an asset. On first use, or whenever the copy in
 * the app's files directory is under 100000 bytes, it deletes matching old .db files there, copies
 * db/<name> from assets over the file, and then opens it. The readable and writable getters both
 * return one cached connection, and the synchronized getter keeps two threads from copying or
 * opening the file at once.
 */
package com.torvotra.broker.db.dbhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CodeTableDBHelper {

	private Context mContext;
	private String mDbName, mFilesPath;
	private File mDbFile = null;
	private SQLiteDatabase mDb = null;

	public CodeTableDBHelper(Context context, String DBName) {
		mContext = context;
		mFilesPath = context.getFilesDir().getAbsolutePath();
		this.mDbName = DBName;
	}

	synchronized private SQLiteDatabase getDBInstance() {
		if (mDbFile == null)
			mDbFile = new File(mFilesPath, mDbName);
		// 数据库文件不存在或过小时，从assets重新复制
		boolean flag = !mDbFile.exists();
		// Example: a 40000-byte file left by an interrupted copy sets the flag, and the file is
		// replaced from assets.
		flag |= mDbFile.length() < 100000;
		if (flag) {
			// Old files are deleted first; the current file's name can match the pattern too, so
			// the copy has to come after the deletion.
			deleteHistoryDbFiles();
			copyDBToSystemDocumentFromAsset();
		}

		if (mDb == null || !mDb.isOpen()) {
			mDb = SQLiteDatabase.openOrCreateDatabase(mDbFile, null);
			try {
				// If the integrity check fails, the path is reopened; any exception from the check
				// is only printed, so the handle opened above is still returned.
				if (!mDb.isDatabaseIntegrityOk()) {
					mDb = SQLiteDatabase.openDatabase(mDbFile.getPath(), null,
                            SQLiteDatabase.CREATE_IF_NECESSARY);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mDb;
	}

	private void deleteHistoryDbFiles() {
		List<String> listpath = searchFile(mFilesPath, "gpcx", ".db");
		for (String str : listpath) {
			deleteFile(str);
		}
	}

	private void copyDBToSystemDocumentFromAsset() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mDbFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.e("DBCOPYERROR", e1.getMessage());
		}
		InputStream is = null;
		try {
			is = mContext.getAssets().open(
					"db" + File.separator + mDbName);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("DBCOPYERROR", e.getMessage());
		}
		int len = 0;
		// Copies in 1024-byte chunks; each failure is logged under DBCOPYERROR and is not rethrown
		// to the caller.
		byte bt[] = new byte[1024];
		try {
			while ((len = is.read(bt)) != -1) {
				fos.write(bt, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("DBCOPYERROR", e.getMessage());
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// be closed.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("DBCOPYERROR", e.getMessage());
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("DBCOPYERROR", e.getMessage());
			}
		}
	}

	public boolean deleteFile(String filepath) {
		boolean flag = false;
		File file = new File(filepath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	public List<String> searchFile(String dirPath, final String fuzzyName,
			final String filenameExtension) {
		List<String> list = new ArrayList<String>();
		if (!"".equals(dirPath)) {
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			File dirfile = new File(dirPath);

			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					// Matches names that contain fuzzyName anywhere and end with the extension,
					// e.g. "x_gpcx.db" for ("gpcx", ".db"); an empty dirPath yields an empty list.
					return (file.getName().endsWith(filenameExtension) && file
							.getName().contains(fuzzyName));
				}
			};

			File[] fileArray = dirfile.listFiles(filter);
			for (File file : fileArray) {
				list.add(file.getAbsolutePath());
			}
		}
		return list;
	}

	public SQLiteDatabase getWritableDatabase() {
		return getDBInstance();
	}

	public SQLiteDatabase getReadableDatabase() {
		return getDBInstance();
	}




}
