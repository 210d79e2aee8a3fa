package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverio.game.GameActivity;
import com.briverio.game.downloader.SampleDownloaderActivity;
import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The start: the phone's part, played by Robolectric (run as the README says). With
 * -Dexpansion=FILE that file is put on the phone's storage as the expansion file. The package's
 * launch intent is followed through every activity that it opens; the game gets the GL thread's
 * part (surface created, surface changed to 1080x1920, frames) and a touch at (120, 340) with
 * pointer id 1. The engine stand-in's calls are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run() throws Exception
	{
		Context phone = RuntimeEnvironment.getApplication();
		String expansion = System.getProperty("expansion");
		if (expansion != null)
		{
			File place = new File(Helpers.generateSaveFileName(phone,
					Helpers.getExpansionAPKFileName(phone, true, 1)));
			place.getParentFile().mkdirs();
			Files.createSymbolicLink(place.toPath(), new File(expansion).getAbsoluteFile().toPath());
			System.out.println("Expansion file: " + expansion + " put at " + place);
		}
		else
			Environment.getExternalStorageDirectory().mkdirs();

		Intent next = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
		while (next != null)
		{
			System.out.println("Opening " + next.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			if (activity instanceof SampleDownloaderActivity)
			{
				ViewGroup content = activity.findViewById(android.R.id.content);
				System.out.println("Screen says: " + ((TextView) content.getChildAt(0)).getText());
			}
			if (activity instanceof GameActivity)
				play((GameActivity) activity);
			next = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("Engine calls:");
		for (String call : Engine.calls)
			System.out.println("  " + call);
	}

	private static void play(GameActivity game)
	{
		game.renderer.onSurfaceCreated(null, null);
		game.renderer.onSurfaceChanged(null, 1080, 1920);
		game.renderer.onDrawFrame(null);
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] { 1 }, 120, 340));
		game.renderer.onDrawFrame(null);
		game.renderer.onDrawFrame(null);
	}

	/** A touch on the screen: the pointers' ids, and their x and y in turn */
	public static MotionEvent touch(int action, int[] ids, float... xy)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
