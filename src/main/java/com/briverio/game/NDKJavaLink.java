package com.briverio.game;

/**
 * Values and calls that the native engine shares with the Java side.
 */
public class NDKJavaLink
{
	public static final int CBPURCHASE_PURCHASED = 0;
	public static final int CBPURCHASE_FAILED = 1;

	public static final int ONLINESTATUS_FALSE = 0;
	public static final int ONLINESTATUS_TRUE = 1;

	/**
	 * Written by the check thread and read only after join.
	 */
	public static volatile int return_status = ONLINESTATUS_FALSE;

	// Called by the engine: runs the online check on its own thread and waits for its answer
	public static int GetOnlineStatus()
	{
		Thread check = new Thread(new CheckOnlinStatus());
		check.start();
		try
		{
			check.join();
		}
		catch (InterruptedException e)
		{
			// An interrupted wait answers offline, and the check thread keeps running.
			return ONLINESTATUS_FALSE;
		}
		return return_status;
	}
}
