/*
 * Starts and runs the game screen, keeping itself, the APK path and the expansion file's paths and
 * mount state in static fields for other code to read. onCreate mounts the expansion file whose
 * path must already be saved, sets up billing and puts a GLSurfaceView with an OpenGL ES 2
 * GameRenderer on screen. Touches and keys are turned into MyTouchEvent and MyKeyEvent objects and
 * queued on the renderer instead of being handled here. The remaining public methods change the
 * allowed orientation, hide the system bars or finish the activity.
 */
package com.briverio.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.briverio.game.natives.Utils;

import java.util.Locale;

public class GameActivity extends Activity
{

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null while no game screen exists.
	 */
	public static GameActivity selfreference = null;
	public static String apkFilePath;

	/**
	 * Must be set before onCreate runs, because onCreate passes it to mountObb.
	 */
	private static String savedObbPath;
	/**
	 * Stays null until the mount listener reports MOUNTED.
	 */
	private static String obbPath;
	private static int obbState = 0;

	public boolean isTV;
	public BillingActivity billingAction;
	public GameRenderer renderer;
	private GLSurfaceView glView;

	public static String getSavedObbPath()
	{
		return savedObbPath;
	}

	public static void setSavedObbPath(String path)
	{
		savedObbPath = path;
	}

	// Last state reported for the expansion file's mount; OnObbStateChangeListener.MOUNTED is 1
	public static int JOBBLoaded()
	{
		return obbState;
	}

	public static String getObbPath()
	{
		return obbPath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		selfreference = this;
		apkFilePath = getPackageCodePath();
		// Masks out the mode type bits of uiMode and compares them with the television type.
		isTV = (getResources().getConfiguration().uiMode
				& Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;

		Utils.Android_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Utils.DevLocale = Locale.getDefault().getLanguage();

		final StorageManager storage = (StorageManager) getSystemService(STORAGE_SERVICE);
		// The mount finishes later; the listener records every reported state, but it only fills
		// obbPath on MOUNTED.
		storage.mountObb(savedObbPath, null, new OnObbStateChangeListener()
		{
			@Override
			public void onObbStateChange(String path, int state)
			{
				obbState = state;
				if (state == MOUNTED)
					obbPath = storage.getMountedObbPath(path);
			}
		});

		billingAction = new BillingActivity();
		billingAction.Initialize(this);

		renderer = new GameRenderer(getAssets());
		glView = new GLSurfaceView(this);
		// GLSurfaceView needs the client version before setRenderer, which starts the rendering
		// thread.
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(renderer);
		setContentView(glView);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// GLSurfaceView must be told of pause and resume so that it can stop and restart its
		// rendering thread.
		glView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		glView.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		selfreference = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The masked action drops the pointer index bits, so a second finger going down gives
		// ACTION_POINTER_DOWN (5) whatever its index.
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE)
		{
			// A move carries new positions for every pointer, so one event is queued per pointer;
			// other actions concern only the pointer at getActionIndex.
			for (int i = 0; i < event.getPointerCount(); i++)
				queueTouch(event, i, action);
		}
		else
			queueTouch(event, event.getActionIndex(), action);
		return true;
	}

	private void queueTouch(MotionEvent event, int index, int action)
	{
		// Positions are cut to whole ints, so 120.7 becomes 120.
		renderer.queueTouchEvent(new MyTouchEvent((int) event.getX(index), (int) event.getY(index), action,
				event.getPointerId(index)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true without calling super keeps the Activity's default key handling, such as
		// that of the back key, from running.
		renderer.queueKeyEvent(new MyKeyEvent(keyCode, event.getAction()));
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		renderer.queueKeyEvent(new MyKeyEvent(keyCode, event.getAction()));
		return true;
	}

	public void enableScreenRotation()
	{
		// Lets the sensor turn the screen between the two landscape orientations.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	public void disableScreenRotation()
	{
		// Keeps whatever orientation the screen has now.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	public void hideSystemUI()
	{
		// View changes must happen on the UI thread, so the change is posted there for callers on
		// other threads.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Immersive sticky hides the bars again after a swipe has shown them for a moment.
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		});
	}

	public void quitApp()
	{
		finish();
	}
}
