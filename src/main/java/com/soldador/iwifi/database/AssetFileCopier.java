/*
 * Copies bundled asset files into the app's private data area: the base database into a databases
 * folder and a share image into a share folder. copyDatabase replaces the database when
 * needsDatabaseUpdate reports an older or zero stored version, then stores
 * DatabaseContract.BASE_DB_VERSION, so the preference follows the file. copySharePng copies the
 * image only when it is not already there. exportDatabase copies the existing database file to
 * external storage. Each method prints the stack trace and returns false on an IO failure.
 */
package com.soldador.iwifi.database;

import android.content.Context;
import android.os.Environment;

import com.soldador.iwifi.util.FileUtils;
import com.landatro.android.util.PreferencesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetFileCopier 
{
	public static final String PACKAGE_NAME = "com.lianlian";
	
	/**
	 * With the usual /data data directory this becomes /data/data/com.lianlian/databases;
	 * SHARE_DIR uses the same root.
	 */
	public static final String DATABASES_DIR = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME + "/databases";
			
	public static final String SHARE_DIR = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME + "/share";
			
	private final static String PNG_FILE_NAME = "lianlian.png";
	private Context context;
	
	
	public AssetFileCopier(Context context)
	{
		this.context = context;
	}

	public boolean needsDatabaseUpdate()
	{
		int baseVersion = PreferencesUtil.getInt(
		        context, "soldador_pref", DatabaseContract.VERSION_PREF_KEY
		);
		
		// True when the stored version is below BASE_DB_VERSION or equals 0; for example, stored 4
		// with base 5 gives true, and stored 5 gives false.
		return DatabaseContract.BASE_DB_VERSION > baseVersion || baseVersion == 0;
	}
	
	
	/**
	 * Creates directory and copies the database file from assets.
	 * 
	 * @return True if the file is copied or already up to date.
	 */
	public boolean copyDatabase() 
	{
		try
		{
			File file = new File(DATABASES_DIR);
			
			if(!file.exists())
			{
				file.mkdirs();
			}
			
			String assetName = DatabaseContract.BASE_DB_NAME;
			String databasePath = DATABASES_DIR + File.separator + assetName;
			
			file = new File(databasePath);
			
			// An up-to-date version still leads to a copy when the file itself is missing.
			if (!needsDatabaseUpdate()) {
				if (file.exists()) {
					System.out.println("数据库已经存在");
					return true;
				}				
			}

			// Deletes the old copy before the asset is written in its place.
			if (file.exists()) {
				file.delete();
			}
			
			InputStream is = context.getAssets().open(assetName);
			FileOutputStream fos = new FileOutputStream(databasePath);
			
			byte[] buffer = new byte[4096];
			int n = 0;
			
			// Copies in 4096-byte chunks and stops as soon as read returns 0 or -1.
			while((n = is.read(buffer)) > 0)
			{
				fos.write(buffer, 0, n);
			}
			
			fos.close();
			is.close();
			System.out.println("数据库拷贝成功");
			
			// The version is stored only after the copy completes, so a failed copy leaves
			// needsDatabaseUpdate true for the next attempt.
			PreferencesUtil.putValue2(
	                context, "soldador_pref", DatabaseContract.VERSION_PREF_KEY, DatabaseContract.BASE_DB_VERSION
	        );
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public boolean copySharePng() 
	{
		try
		{
			File file = new File(SHARE_DIR);
			
			if(!file.exists())
			{
				file.mkdirs();
			}
			
			String assetName = PNG_FILE_NAME;
			String pngFilePath = SHARE_DIR + File.separator +assetName;
			
			file = new File(pngFilePath);
			
			// An existing image is never replaced, even if the asset changes.
			if (file.exists()) 
			{
				System.out.println("图片文件已经存在");
				return true;
			}
			
			InputStream is = context.getAssets().open(assetName);
			FileOutputStream fos = new FileOutputStream(pngFilePath);
			
			byte[] buffer = new byte[4096];
			int n = 0;
			
			while((n = is.read(buffer)) > 0)
			{
				fos.write(buffer, 0, n);
			}
			
			fos.close();
			is.close();
			
			System.out.println("图片文件拷贝成功");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public static String getSharePngPath()
	{
		return SHARE_DIR + File.separator + PNG_FILE_NAME;
	}

	public static boolean exportDatabase()
	{
		try
		{
			String assetName = DatabaseContract.BASE_DB_NAME;
			String databasePath = DATABASES_DIR + File.separator + assetName;
			
			File file = new File(databasePath);
			
			if (!file.exists()) 
			{
				System.out.println("数据库不存在");
				return false;
			}
			
			String fileSdPath = Environment.getExternalStorageDirectory().toString() + File.separator + assetName;
			
			// Writes to the root of external storage under the database's file name, for example
			// lorletec_base.db.
			FileUtils.copyFile(file, new File(fileSdPath), true);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
}
