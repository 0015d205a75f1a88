/*
 * Binds Java to the native game library, which the static block loads when the class is first
 * initialised. It must load before any native method here is called. The native methods pass
 * device details, purchase, ad, Google Play and HTTP results into the library, while
 * StartAsyncHttpRequest runs an AsyncHttpRequest on a thread of its own.
 */
package com.briverio.game.natives;

import com.briverio.game.AsyncHttpRequest;

public class Utils
{
	static {
		// Runs once per class load; if the library is missing, the link error propagates out of
		// initialisation and later uses of the class fail.
		System.loadLibrary("game");
	}

	public static native void DestroyAll();
	public static native void SetDUID(String duid);
	public static native void SetDeviceInfo(String manufacturer, String model, String product);
	public static native void SetDeviceLanguage(String lang);
	public static native void SetResolution(int initialScreenOrientation, int currentScreenOrientation);
	public static native void PurchasesRestored(int total);
	public static native void PurchasesRestoredFailed(int error);
	public static native void PurchaseResponse(int _event, String productIdentifier, int count, int transactionState);
	public static native void Register();
	public static native void AdResponse(int state);
	
	// Google Play System                    
	public static native void GooglePlaySetLogged(int logged);                    
	public static native void GooglePlayStartGame();                    
	public static native void GooglePlayJoinGame(String playerId, String sessionId);                    
	public static native void GooglePlayCreateGame(String playerId);                    
	public static native void GooglePlayAddGPUID(String playerId);                    
	public static native void GooglePlayIncrementPostsCount();                    
	public static native void GooglePlayCleanGPUIDs();                    
                                                 
	public static native void InitAll();   
	
	public static native void StopFMod();   
	
	public static native void HttpResponse(int index, String response);
	
	public static String Android_ID; 
	public static String DevLocale;
	
	public static void StartAsyncHttpRequest(String method, final int index)
	{
		// Returns at once; each call starts one new thread for its request.
		new Thread(new AsyncHttpRequest(method, index)).start();
	}
	
	/**
	 * Discards its argument.
	 */
	public static void Print(String something) {} 
}
