/*
 * Entry activity that checks for the game's expansion file before anything else starts. If
 * expansionFilesDelivered finds the file, it saves the path and starts GameActivity, unless
 * GameActivity.selfreference is already set. Otherwise it opens the downloader activity. The
 * activity finishes itself in every case.
 */
package com.briverio.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.util.List;

public class TvActivity extends Activity
{

	public static int APKCodeVersion = 1;
	public static int APKCodeVersion2 = 2;
	/**
	 * Exact byte length the file must have; a file of any other length is treated as absent.
	 */
	public static long OBBFileSize = 715070876L;

	/**
	 * Looks for the expansion file of each version in the default location and in a list of known storage folders,
	 * matching it by size. The path found is saved for the game.
	 * 
	 * @return true if the expansion file was found
	 */
	public static boolean expansionFilesDelivered(Context c)
	{
		boolean existFile = false; // check exist apk file.

		String saveFilePath = null;

		// Tries version 1, then version 2, and stops at the first found. saveFilePath ends up
		// holding the last path tried, and it is saved only when a file was found.
		for (int index = APKCodeVersion; index <= APKCodeVersion2; index++)
		{
			String fileName = Helpers.getExpansionAPKFileName(c, true, index);
			saveFilePath = Helpers.generateSaveFileName(c, fileName);

			boolean inDefaultFolder = Helpers.doesFileExist(c, fileName, OBBFileSize, false);
			if (!inDefaultFolder)
			{
				// First fallback: each folder is expected to hold a package-named subfolder
				// containing the file, for example "/sdcard/Android/obb/" + package + "/" +
				// fileName.
				String paths[] = { Environment.getExternalStorageDirectory().getPath() + "/",
						Environment.getExternalStorageDirectory().getPath() + "/Android/obb/", "/sdcard/",
						"/mnt/sdcard/", "/mnt/shell/emulated/obb/", "/mnt/sdcard/",
						"/mnt/sdcard/Android/obb/", "/sdcard/Android/obb/", "/sdcard0/Android/obb/",
						"/mnt/sdcard0/Android/obb/", "/storage/sdcard0/Android/obb/",
						"/storage/emulated/0/Android/obb/", "/mnt/external_sd/Android/obb/" };
				boolean sonyTV = false;

				for (String p : paths)
				{
					saveFilePath = p + c.getPackageName() + "/" + fileName;
					File sonyFile = new File(saveFilePath);

					if (sonyFile.exists() && sonyFile.length() == OBBFileSize)
					{
						Log.d("OBB", "Found obb file in " + saveFilePath);

						sonyTV = true;
						break;
					}

				}
				if (!sonyTV)
				{
					// Second fallback: the file lies directly in the folder. Each entry already
					// ends in "/", so the built path contains "//", which java.io.File normalizes
					// to a single separator.
					String paths2[] = { Environment.getExternalStorageDirectory().getPath() + "/", "/sdcard/",
							"/mnt/sdcard/", "/mnt/shell/emulated/", "/mnt/sdcard/", "/sdcard0/", "/mnt/sdcard0/",
							"/storage/sdcard0/", "/storage/emulated/0/", "/mnt/external_sd/" };
					boolean sonyTV2 = false;

					for (String p2 : paths2)
					{
						saveFilePath = p2 + "/" + fileName;
						File sonyFile2 = new File(saveFilePath);

						if (sonyFile2.exists() && sonyFile2.length() == OBBFileSize)
						{
							Log.d("OBB", "Found obb file in " + saveFilePath);

							sonyTV2 = true;
							break;
						}

					}

					existFile = sonyTV2;
				}
				else
				{
					existFile = sonyTV;
				}

			}
			else
			{
				existFile = true;
			}

			if (existFile == true)
			{
				break;
			}

		}

		// GameRenderer.init later reads this path back through getSavedObbPath.
		if (existFile)
			GameActivity.setSavedObbPath(saveFilePath);
		return existFile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d("OS_INFO", "OS_INFO : manuf  = " + android.os.Build.MANUFACTURER + ", model = "
				+ android.os.Build.MODEL + ", product = " + android.os.Build.PRODUCT);

		if (!expansionFilesDelivered(this))
		{
			Intent intent = new Intent(this, com.briverio.game.downloader.SampleDownloaderActivity.class);
			startActivity(intent);
		}
		else
		{
			// A set selfreference means the game activity already exists, so no second one is
			// started.
			if (GameActivity.selfreference == null)
			{
				Intent intent = new Intent(TvActivity.this, GameActivity.class);
				startActivity(intent);
			}
		}

		// Runs on both branches, so this activity never stays in the back stack.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns true when no running task has this package as its base, or when that task holds
	 * exactly one activity; for example, a task with three activities gives false.
	 */
	private boolean needStartApp()
	{
		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		final List<ActivityManager.RunningTaskInfo> recentTasks = activityManager
				.getRunningTasks(1024);

		if (recentTasks.isEmpty())
		{
			return true;
		}

		final String ourAppPackageName = getPackageName();

		final int n = recentTasks.size();
		for (int i = 0; i < n; i++)
		{
			final ActivityManager.RunningTaskInfo task = recentTasks.get(i);

			if (ourAppPackageName.equals(task.baseActivity.getPackageName()))
			{
				return task.numActivities == 1;
			}
		}

		return true;
	}
}
