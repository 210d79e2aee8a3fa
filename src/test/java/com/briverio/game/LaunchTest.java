/*
 * Checks which screen TvActivity opens first: the downloader screen unless an expansion file of
 * exactly OBBFileSize exists, otherwise the game with that file's path saved. A file is found at
 * the default place or as a version 2 file in the storage root; no screen opens when a game screen
 * already exists. The downloader screen opens the game once the file has arrived and it resumes.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.briverio.game.downloader.SampleDownloaderActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	private final String storage = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Where the Helpers stub puts the version 1 main file.
	 */
	private final String defaultPlace = storage + "/Android/obb/com.dratalor.sgsr/main.1.com.dratalor.sgsr.obb";

	@Before
	public void noGame()
	{
		// Both statics outlive a test, so each test starts with no game screen and no saved path.
		GameActivity.selfreference = null;
		GameActivity.setSavedObbPath(null);
	}

	private static File expansion(String path, long size) throws IOException
	{
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (RandomAccessFile sparse = new RandomAccessFile(file, "rw"))
		{
			// Setting the length makes a file of that size without writing any data; only its size
			// is checked.
			sparse.setLength(size);
		}
		return file;
	}

	private static Intent launch()
	{
		// Gives the intent that the new TvActivity started, or null when it started none.
		return shadowOf(Robolectric.buildActivity(TvActivity.class).setup().get()).getNextStartedActivity();
	}

	private static void assertOpens(Class<? extends Activity> activity, Intent started)
	{
		assertEquals(activity.getName(), started.getComponent().getClassName());
	}

	@Test
	public void opensDownloaderWithoutFileOfRightSize() throws IOException
	{
		assertOpens(SampleDownloaderActivity.class, launch());
		// One byte short still counts as missing, and no path is saved.
		expansion(defaultPlace, TvActivity.OBBFileSize - 1);
		assertOpens(SampleDownloaderActivity.class, launch());
		assertNull(GameActivity.getSavedObbPath());
	}

	@Test
	public void opensGameWithFileInDefaultFolder() throws IOException
	{
		File file = expansion(defaultPlace, TvActivity.OBBFileSize);
		assertOpens(GameActivity.class, launch());
		assertEquals(file, new File(GameActivity.getSavedObbPath()));
	}

	@Test
	public void opensGameWithVersion2FileInScannedFolder() throws IOException
	{
		// A version 2 file outside the default folder is expected to be found as well.
		File file = expansion(storage + "/main.2.com.dratalor.sgsr.obb", TvActivity.OBBFileSize);
		assertOpens(GameActivity.class, launch());
		assertEquals(file, new File(GameActivity.getSavedObbPath()));
	}

	@Test
	public void opensNoSecondGame() throws IOException
	{
		expansion(defaultPlace, TvActivity.OBBFileSize);
		// Any non-null reference counts as a running game, so nothing is started.
		GameActivity.selfreference = new GameActivity();
		assertNull(launch());
	}

	@Test
	public void downloaderOpensGameOnceFileArrives() throws IOException
	{
		ActivityController<SampleDownloaderActivity> screen = Robolectric
				.buildActivity(SampleDownloaderActivity.class).setup();
		assertNull(shadowOf(screen.get()).getNextStartedActivity());
		expansion(defaultPlace, TvActivity.OBBFileSize);
		// The pause and resume run onResume again, which checks for the file once more.
		screen.pause().resume();
		assertOpens(GameActivity.class, shadowOf(screen.get()).getNextStartedActivity());
		assertTrue(screen.get().isFinishing());
	}
}
