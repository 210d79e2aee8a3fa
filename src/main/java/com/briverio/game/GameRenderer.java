/*
 * Drives the native game from the GL thread. The first onDrawFrame only calls init, which loads
 * the native library, creates the app and document folders, passes paths and device info to native
 * code and calls Game.Init with the size stored by onSurfaceChanged. Later frames sync the screen
 * rotation, detect gamepads and drain the touch and key queues that other threads fill under
 * synchronized(this). They then either reload textures or update and render. Purchase and restore
 * requests are kept in static fields and carried out at the end of each frame on this thread.
 */
package com.briverio.game;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.util.Log;
import android.view.InputDevice;

import com.briverio.game.natives.Game;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{

	/**
	 * Filled by queueTouchEvent and emptied in onDrawFrame; every access holds the lock on this
	 * renderer.
	 */
	private ArrayList<MyTouchEvent> myTouchEventQueue = new ArrayList<MyTouchEvent>();
	private ArrayList<MyKeyEvent> myKeyEventQueue = new ArrayList<MyKeyEvent>();
	private AssetManager assetManager;
	public boolean initDone;

	public static boolean lib_loaded = false;
	public static boolean called_init = false;

	/**
	 * Native callback pointer that BillingActivity passes back with every billing response.
	 */
	public static int cbMarketPtr = 0;
	/**
	 * A non-null value marks a pending purchase, which the next onDrawFrame performs and then
	 * clears.
	 */
	public static String billingProductId = null;
	public static String billingDevPayload = null;
	public static boolean restoreAllPurchases = false;

	private int scrHeight, scrWidth;

	/**
	 * Frame counter that drives the periodic hideSystemUI call.
	 */
	private int uiCheck = 0;

	public GameRenderer(AssetManager amgr)
	{
		assetManager = amgr;
		initDone = false;
		called_init = false;
	}

	public void init(AssetManager mgr)
	{
		Log.d("JOB", "Mount [" + GameActivity.JOBBLoaded() + "] succeeded in " + GameActivity.getObbPath());
		switch (GameActivity.JOBBLoaded())
		{
		case OnObbStateChangeListener.MOUNTED:
			Log.d("JOB", "Mount succeeded in " + GameActivity.getObbPath());
			break;
		}

		// The library has to be loaded before any native method runs, so it comes before Register
		// and InitAll.
		System.loadLibrary("game");
		lib_loaded = true;
		com.briverio.game.natives.Utils.Register();

		com.briverio.game.natives.Utils.InitAll();

		String pathApp = GameActivity.getSavedObbPath();

		File SDExtCardRootPath = Environment.getExternalStorageDirectory();
		String pathExtCardRoot = SDExtCardRootPath.getAbsolutePath();

		// The document folder is fixed under the external storage root; mkdirs creates any missing
		// parents, and its result is not checked.
		String pathDoc = pathExtCardRoot + "/games/revo/sgsr/";

		if (pathApp != null)
		{
			File appDir = new File(pathApp);
			if (!appDir.exists())
			{
				appDir.mkdirs();
			}
		}

		if (pathDoc != null)
		{
			File docDir = new File(pathDoc);
			if (!docDir.exists())
			{
				docDir.mkdirs();
			}
		}
		com.briverio.game.natives.Utils.SetDeviceLanguage(com.briverio.game.natives.Utils.DevLocale);
		com.briverio.game.natives.FileMgr.SetAppDir(pathApp);
		com.briverio.game.natives.FileMgr.SetDocDir(pathDoc);
		com.briverio.game.natives.FileMgr.SetApkPath(GameActivity.apkFilePath);
		com.briverio.game.natives.Utils.SetDeviceInfo(Build.MANUFACTURER, Build.MODEL, Build.PRODUCT);
		// scrWidth and scrHeight were set by onSurfaceChanged, which GLSurfaceView calls before
		// the first onDrawFrame, so Init receives the swapped and mapped size.
		com.briverio.game.natives.Game.Init(scrWidth, scrHeight, GameActivity.selfreference.isTV ? 1 : 0);

		initDone = true;
		called_init = true;
		lib_loaded = true;
	}

	boolean allowChangeOrientation = true;
	int callReloading = 0;

	static int spc_count = -1;

	/**
	 * Walks a directory tree recursively; spc_count is raised on entry and lowered on exit, so it
	 * returns to -1 after the top call, and spcs holds one space per depth level.
	 */
	static void Process(File aFile)
	{

		spc_count++;
		String spcs = "";
		for (int i = 0; i < spc_count; i++)
		{
			spcs += " ";
		}
		if (!aFile.isFile() && aFile.isDirectory())
		{
			File[] listOfFiles = aFile.listFiles();
			if (listOfFiles != null)
			{
				for (int i = 0; i < listOfFiles.length; i++)
				{
					Process(listOfFiles[i]);
				}
			}

		}
		spc_count--;
	}

	public static void logHeap()
	{
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		if (initDone)
		{
			// Rotation is switched on the activity only when the native flag differs from the last
			// value seen.
			if (allowChangeOrientation != Game.AllowChangeOrientation())
			{
				allowChangeOrientation = Game.AllowChangeOrientation();
				if (allowChangeOrientation)
					GameActivity.selfreference.enableScreenRotation();
				else
					GameActivity.selfreference.disableScreenRotation();
			}

			boolean gamePadFound = false;

			int count = InputDevice.getDeviceIds().length;

			for (int i = 0; i < count; i++)
			{

				InputDevice componenteInputDevice = InputDevice.getDevice(InputDevice.getDeviceIds()[i]);

				if (componenteInputDevice != null)
				{
					int sources = componenteInputDevice.getSources();

					// Each mask test requires all bits of the source constant, because these
					// constants include class bits that other sources share.
					boolean isJoystick = (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
					boolean isGamepad = (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;

					// A gamepad that also reports itself as a keyboard is not counted
					boolean isPlainGamepad = isGamepad
							&& (sources & InputDevice.SOURCE_KEYBOARD) != InputDevice.SOURCE_KEYBOARD;

					if (isJoystick || isPlainGamepad)
					{

						// Devices with these names never count as gamepads, even when they report
						// joystick or gamepad sources.
						if (!componenteInputDevice.getName().equalsIgnoreCase("simple_remote_appkey")
								&& !componenteInputDevice.getName().contains("snd-card Button Jack"))
						{
							gamePadFound = true;
						}
					}
				}

			}

			uiCheck++;
			// The counter runs from 1 to 31, so hideSystemUI is called every 31st frame and the
			// counter then resets to 0.
			if (uiCheck > 30)
			{
				GameActivity.selfreference.hideSystemUI();
				uiCheck = 0;
			}

			// The state is sent every frame: 1 while a gamepad is present, -1 otherwise.
			if (gamePadFound == true)
				com.briverio.game.natives.InputMgr.SetJoystickState(1);
			else
				com.briverio.game.natives.InputMgr.SetJoystickState(-1);

			boolean recycle = true;
			// All queued touches are passed in arrival order before this frame's update, and then
			// all queued keys.
			while (recycle)
			{
				MyTouchEvent ev = getTouchEvent();
				if (ev != null)
				{
					Log.d("REVO", "Touch event " + ev.type + " - id:" + ev.id + " Coords:" + ev.x + "," + ev.y);

					com.briverio.game.natives.InputMgr.AddTouchEvent(ev.id, ev.type, ev.x, ev.y);
				}
				else
					recycle = false;
			}
			recycle = true;
			while (recycle)
			{
				MyKeyEvent k = getKeyEvent();
				if (k != null)
				{

					com.briverio.game.natives.InputMgr.AddKeyEvent(k.keyCode, k.type);
				}
				else
					recycle = false;
			}

			// Post-decrement trace: after onSurfaceCreated sets 1, this frame sees 1 > 0 and
			// reloads textures without updating or rendering. The next frame sees 0 > 0 as false,
			// the counter drops to -1, is reset to 0, and normal update and render resume.
			if (callReloading-- > 0)
				com.briverio.game.natives.Game.ReloadTextures();
			else
			{
				callReloading = 0;
				com.briverio.game.natives.Game.Update();
				com.briverio.game.natives.Game.Render();
			}
		}
		else
		{
			// The first frame only initializes; nothing is updated or drawn.
			init(assetManager);
		}

		// A purchase takes priority; a restore requested in the same frame waits until the
		// following frame.
		if (billingProductId != null)
		{
			GameActivity.selfreference.billingAction.MakeRequestPurchase(billingProductId, billingDevPayload, cbMarketPtr);
			billingProductId = null;
			billingDevPayload = null;
		}
		else if (restoreAllPurchases)
		{
			GameActivity.selfreference.billingAction.restorePurchases();
			restoreAllPurchases = false;
		}

		if (com.briverio.game.natives.Game.ForceQuit())
		{
			GameActivity.selfreference.quitApp();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Swapped so that width is always the longer side; for example, 600x1024 becomes 1024x600.
		if (width < height)
		{
			int i = width;
			width = height;
			height = i;
		}

		scrWidth = width;
		scrHeight = height;

		// A few exact heights are mapped to larger values after the swap, for example 562 to 600
		// and 986 to 1024; for width, only 562 and 762 are mapped.
		if (height == 562)
			scrHeight = 600;
		else if (height == 762)
			scrHeight = 800;
		else if (height == 986)
			scrHeight = 1024;
		else if (height == 580)
			scrHeight = 600;

		if (width == 562)
			scrWidth = 600;
		else if (width == 762)
			scrWidth = 800;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		if (lib_loaded)
		{
			// A surface created after the library is loaded means a new GL context, so the next
			// frame reloads textures.
			callReloading = 1;
		}
	}

	public boolean mustSwap()
	{
		return true;
	}

	public void queueTouchEvent(MyTouchEvent e)
	{
		synchronized (this)
		{
			myTouchEventQueue.add(e);
		}
	}

	public void queueKeyEvent(MyKeyEvent e)
	{
		synchronized (this)
		{
			myKeyEventQueue.add(e);
		}
	}

	public MyTouchEvent getTouchEvent()
	{
		MyTouchEvent ev = null;
		synchronized (this)
		{
			if (myTouchEventQueue.size() > 0)
				ev = myTouchEventQueue.remove(0);
		}
		return ev;

	}

	public MyKeyEvent getKeyEvent()
	{
		MyKeyEvent ev = null;
		synchronized (this)
		{
			if (myKeyEventQueue.size() > 0)
				ev = myKeyEventQueue.remove(0);
		}

		return ev;
	}

	/**
	 * Only records the request; BillingActivity is called from onDrawFrame on the GL thread.
	 */
	public void MakePurchase(String productId, String payload, int cbPtr)
	{
		cbMarketPtr = cbPtr;
		billingProductId = productId;
		billingDevPayload = payload;
	}

	public void RestoreAllPurchases(int cbPtr)
	{
		cbMarketPtr = cbPtr;
		restoreAllPurchases = true;
	}

	public static void appDestroy()
	{
		GameActivity.selfreference.quitApp();
	}

}
