/*
 * Drives GameActivity under Robolectric with the engine shadows, which record every native call.
 * Before each test an empty expansion file is created and its path saved, the activity is started,
 * and the GL thread's callbacks are played by hand on the test thread. Each test then draws frames
 * and checks the recorded calls or the activity's state.
 */
package com.briverio.game;

import static engine.Start.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Environment;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.util.Purchase;

import engine.Engine;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.InputDeviceBuilder;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	private GameActivity game;
	private String obb;

	@Before
	public void startGame() throws IOException
	{
		// These statics outlive a test, so they are reset; with lib_loaded false the first frame
		// starts the engine again.
		Engine.calls.clear();
		Engine.forceQuit = false;
		Engine.allowChangeOrientation = true;
		GameRenderer.lib_loaded = false;
		obb = Environment.getExternalStorageDirectory() + "/main.1.com.dratalor.sgsr.obb";
		Environment.getExternalStorageDirectory().mkdirs();
		new File(obb).createNewFile();
		// Saved before the activity is built, since onCreate mounts this path.
		GameActivity.setSavedObbPath(obb);
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		game.renderer.onSurfaceCreated(null, null);
		game.renderer.onSurfaceChanged(null, 1080, 1920);
	}

	private static List<String> calls(String... names)
	{
		// A name only matches when "(" follows it, so "Render" matches "Render()" but not a longer
		// name that starts with Render.
		return Engine.calls.stream().filter(c -> Arrays.stream(names).anyMatch(n -> c.startsWith(n + "(")))
				.collect(Collectors.toList());
	}

	private void frames(int count)
	{
		for (int i = 0; i < count; i++)
			game.renderer.onDrawFrame(null);
	}

	@Test
	@Config(qualifiers = "television")
	public void firstFrameInitialisesEngine()
	{
		// The expected list holds no Update or Render, so the first frame only starts the engine
		// and polls ForceQuit.
		frames(1);
		String doc = Environment.getExternalStorageDirectory() + "/games/revo/sgsr/";
		assertEquals(Arrays.asList("Register()", "InitAll()",
				"SetDeviceLanguage(" + Locale.getDefault().getLanguage() + ")", "SetAppDir(" + obb + ")",
				"SetDocDir(" + doc + ")", "SetApkPath(" + game.getPackageCodePath() + ")",
				"SetDeviceInfo(" + Build.MANUFACTURER + ", " + Build.MODEL + ", " + Build.PRODUCT + ")",
				"Init(1920, 1080, 1)", "ForceQuit()"), Engine.calls);
		assertTrue(new File(doc).isDirectory());
	}

	@Test
	public void touchesAndKeysReachEngineInOrder()
	{
		frames(1);
		// The fractions are dropped, so the engine gets 120 and 340.
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] { 1 }, 120.7f, 340.2f));
		// Pointer index 1 sits in the action's high bits; the engine is expected to get the masked
		// action 5 with pointer id 3.
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new int[] { 1, 3 }, 120, 340, 500, 60));
		// One move of two pointers is expected to give two events with action 2, one per pointer
		// id.
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[] { 1, 3 }, 130, 350, 510, 70));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		// Queued input only reaches the engine during a frame, in the order it arrived; 21 is
		// DPAD_LEFT, and 0 and 1 are down and up.
		frames(1);
		assertEquals(Arrays.asList("AddTouchEvent(1, 0, 120, 340)", "AddTouchEvent(3, 5, 500, 60)",
				"AddTouchEvent(1, 2, 130, 350)", "AddTouchEvent(3, 2, 510, 70)", "AddKeyEvent(21, 0)",
				"AddKeyEvent(21, 1)"), calls("AddTouchEvent", "AddKeyEvent"));
	}

	@Test
	public void gamepadReported()
	{
		frames(2);
		InputManager input = (InputManager) game.getSystemService(Context.INPUT_SERVICE);
		shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(7).setName("pad")
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
		frames(1);
		// Two frames give a single -1, so an unchanged joystick state is not sent again.
		assertEquals(Arrays.asList("SetJoystickState(-1)", "SetJoystickState(1)"), calls("SetJoystickState"));
	}

	@Test
	public void engineLocksRotationAndQuits()
	{
		// With orientation disallowed, two frames are expected to lock the screen.
		Engine.allowChangeOrientation = false;
		frames(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, game.getRequestedOrientation());
		Engine.allowChangeOrientation = true;
		Engine.forceQuit = true;
		frames(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		assertTrue(game.isFinishing());
	}

	@Test
	public void texturesReloadedOnceAfterSurfaceRecreated()
	{
		frames(2);
		// A new surface is expected to cause one ReloadTextures before the next Update, and none
		// on the frame after.
		game.renderer.onSurfaceCreated(null, null);
		frames(2);
		assertEquals(Arrays.asList("Update()", "Render()", "ReloadTextures()", "Update()", "Render()"),
				calls("Update", "Render", "ReloadTextures"));
	}

	@Test
	public void systemUiHidden()
	{
		frames(32);
		// Lets any work that was posted to the main looper run before the flags are read.
		shadowOf(game.getMainLooper()).idle();
		int flags = game.getWindow().getDecorView().getSystemUiVisibility();
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Test
	public void purchases()
	{
		frames(1);
		// The inventory is empty, so the billing stub cancels; the engine gets an empty product id
		// and state 1 (CBPURCHASE_FAILED).
		game.renderer.MakePurchase("gold", "", 77);
		frames(1);
		game.billingAction.mHelper.inventory.addPurchase(new Purchase("gold"));
		// An item already owned is expected to be reported as purchased (state 0) under its own
		// id.
		game.renderer.MakePurchase("gold", "", 78);
		frames(1);
		assertEquals(Arrays.asList("PurchaseResponse(77, , 1, 1)", "PurchaseResponse(78, gold, 0, 1)"),
				calls("PurchaseResponse"));
	}

	@Test
	public void restorePurchases()
	{
		frames(1);
		// With nothing owned only PurchasesRestored comes; with two items, one PurchaseResponse
		// per item in the order they were added, then PurchasesRestored.
		game.renderer.RestoreAllPurchases(5);
		frames(1);
		game.billingAction.mHelper.inventory.addPurchase(new Purchase("gold"));
		game.billingAction.mHelper.inventory.addPurchase(new Purchase("level2"));
		game.renderer.RestoreAllPurchases(6);
		frames(1);
		assertEquals(Arrays.asList("PurchasesRestored(5)", "PurchaseResponse(6, gold, 0, 1)",
				"PurchaseResponse(6, level2, 0, 1)", "PurchasesRestored(6)"),
				calls("PurchaseResponse", "PurchasesRestored", "PurchasesRestoredFailed"));
	}
}
