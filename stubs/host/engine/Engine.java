package engine;

import com.briverio.game.AsyncHttpRequest;
import com.briverio.game.natives.FileMgr;
import com.briverio.game.natives.Game;
import com.briverio.game.natives.InputMgr;
import com.briverio.game.natives.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native engine library "game", which is not rebuilt: Robolectric shadows of the
 * native methods that the Java side calls (registered in robolectric.properties). Each call is
 * recorded with its arguments, in order; ForceQuit and AllowChangeOrientation give the answers set
 * here.
 */
public class Engine
{
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static volatile boolean forceQuit = false;
	public static volatile boolean allowChangeOrientation = true;

	static void record(String call, Object... args)
	{
		StringBuilder line = new StringBuilder(call).append('(');
		for (int i = 0; i < args.length; i++)
			line.append(i > 0 ? ", " : "").append(args[i]);
		calls.add(line.append(')').toString());
	}

	@Implements(Utils.class)
	public static class UtilsShadow
	{
		@Implementation
		protected static void Register() { record("Register"); }

		@Implementation
		protected static void InitAll() { record("InitAll"); }

		@Implementation
		protected static void SetDeviceLanguage(String lang) { record("SetDeviceLanguage", lang); }

		@Implementation
		protected static void SetDeviceInfo(String manufacturer, String model, String product)
		{
			record("SetDeviceInfo", manufacturer, model, product);
		}

		@Implementation
		protected static void PurchaseResponse(int cbPtr, String productID, int purchaseState,
				int availableContentCount)
		{
			record("PurchaseResponse", cbPtr, productID, purchaseState, availableContentCount);
		}

		@Implementation
		protected static void PurchasesRestored(int cbPtr) { record("PurchasesRestored", cbPtr); }

		@Implementation
		protected static void PurchasesRestoredFailed(int cbPtr) { record("PurchasesRestoredFailed", cbPtr); }
	}

	@Implements(FileMgr.class)
	public static class FileMgrShadow
	{
		@Implementation
		protected static void SetAppDir(String path) { record("SetAppDir", path); }

		@Implementation
		protected static void SetDocDir(String path) { record("SetDocDir", path); }

		@Implementation
		protected static void SetApkPath(String path) { record("SetApkPath", path); }
	}

	@Implements(Game.class)
	public static class GameShadow
	{
		@Implementation
		protected static void Init(int width, int height, int isTV) { record("Init", width, height, isTV); }

		@Implementation
		protected static void Update() { record("Update"); }

		@Implementation
		protected static void Render() { record("Render"); }

		@Implementation
		protected static void ReloadTextures() { record("ReloadTextures"); }

		@Implementation
		protected static boolean ForceQuit()
		{
			record("ForceQuit");
			return forceQuit;
		}

		@Implementation
		protected static boolean AllowChangeOrientation()
		{
			record("AllowChangeOrientation");
			return allowChangeOrientation;
		}
	}

	@Implements(InputMgr.class)
	public static class InputMgrShadow
	{
		@Implementation
		protected static void SetJoystickState(int state) { record("SetJoystickState", state); }

		@Implementation
		protected static void AddTouchEvent(int id, int action, int x, int y) { record("AddTouchEvent", id, action, x, y); }

		@Implementation
		protected static void AddKeyEvent(int id, int action) { record("AddKeyEvent", id, action); }
	}

	@Implements(AsyncHttpRequest.class)
	public static class AsyncHttpRequestShadow
	{
		@Implementation
		protected static void RequestEnded(String reply, int id) { record("RequestEnded", reply, id); }
	}
}
