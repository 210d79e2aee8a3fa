/*
 * Native methods pass device details, setup and teardown, purchase results, Google Play game
 * sessions and ad results into native code. StartAsyncHttpRequest starts a new thread for an
 * AsyncHttpRequest and returns without waiting for it to finish.
 */
package com.briverio.game.natives;

import com.briverio.game.AsyncHttpRequest;

public class Utils
{
    /**
     * Plain mutable static fields with no setter here, so any class may assign them, and they stay
     * null until one does.
     */
    public static String Android_ID;
    public static String DevLocale;
    
    public static native void SetDUID(String duid);
    public static native void SetDeviceLanguage(String lang);
    public static native void SetDeviceInfo(String manufacturer, String model, String product);
    public static native void SetResolution(int width, int height);
    public static native void SetIsTV(int isTV);

    public static native void InitAll();
    public static native void DestroyAll();

    public static native void StopFMod();
    /**
     * Has an empty body, so any text passed in is discarded rather than printed.
     */
    public static void Print(String text) { }
    
    public static native void Register();
    
    public static native void PurchaseResponse(int cbPtr, String productID, int purchaseState, int availableContentCount);
    public static native void PurchasesRestored(int cbPtr);
    public static native void PurchasesRestoredFailed(int cbPtr);

    public static native void GooglePlaySetLogged(int logged);
    public static native void GooglePlayCreateGame(String gameName);
    public static native void GooglePlayAddGPUID(String gpuid);
    public static native void GooglePlayCleanGPUIDs();
    public static native void GooglePlayStartGame();
    public static native void GooglePlayJoinGame(String gpuid, String gameName);
    public static native void GooglePlayIncrementPostsCount();
    
	public static native void AdResponse(int resultCode);
    
    // Runs the http request on a background thread
	public static void StartAsyncHttpRequest( String url, int connId )
	{
		(new Thread( new AsyncHttpRequest( url, connId ) ) ).start();
	}
}
