package com.briverio.game.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.briverio.game.GameActivity;
import com.briverio.game.TvActivity;
import com.google.android.vending.expansion.downloader.Helpers;

/**
 * Shown while the game's expansion file is missing: names the file and where it goes, and opens the
 * game once it is there.
 */
public class SampleDownloaderActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The version comes from TvActivity, so the name matches the file the launcher looks for,
		// e.g. main.1.<package>.obb.
		String fileName = Helpers.getExpansionAPKFileName(this, true, TvActivity.APKCodeVersion);
		TextView text = new TextView(this);
		text.setText("The game's data file is missing.\nCopy " + fileName + " ("
				+ TvActivity.OBBFileSize + " bytes) to " + Helpers.generateSaveFileName(this, fileName));
		setContentView(text);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Checked on every resume, so copying the file and coming back here opens the game.
		if (TvActivity.expansionFilesDelivered(this))
		{
			startActivity(new Intent(this, GameActivity.class));
			finish();
		}
	}
}
