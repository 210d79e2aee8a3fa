package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the Helpers of Google Play's expansion-file downloader, which no registry here
 * serves: only the calls that the app makes, working on the phone's shared storage.
 */
public class Helpers
{
	/** main.<version>.<package>.obb, or patch.… for a patch file */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** The file's place in the shared storage's Android/obb/<package>/ folder */
	public static String generateSaveFileName(Context c, String fileName)
	{
		return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + c.getPackageName()
				+ "/" + fileName;
	}

	/** Whether the file is in its place with exactly the expected size; a mismatch is deleted when asked */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(generateSaveFileName(c, fileName));
		if (!file.exists())
			return false;
		if (file.length() == fileSize)
			return true;
		if (deleteFileOnMismatch)
			file.delete();
		return false;
	}
}
