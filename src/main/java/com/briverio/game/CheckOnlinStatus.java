/*
 * Checks connectivity by opening an HTTP connection to a fixed site with 300 ms timeouts and
 * reading its content. It stores ONLINESTATUS_TRUE on success, or ONLINESTATUS_FALSE on any
 * exception, in NDKJavaLink.return_status.
 */
package com.briverio.game;

import java.net.HttpURLConnection;
import java.net.URL;

class CheckOnlinStatus implements Runnable
{

	@Override
	public void run()
	{

		HttpURLConnection urlConnect = null;
		try
		{
			URL url = new URL("http://www.nvidia.com");
			urlConnect = (HttpURLConnection) url.openConnection();
			// Both timeouts are in milliseconds, so a response slower than 300 ms counts as
			// offline.
			urlConnect.setReadTimeout(300);
			urlConnect.setConnectTimeout(300);
			urlConnect.getContent();

			NDKJavaLink.return_status = NDKJavaLink.ONLINESTATUS_TRUE;
		}
		catch (Exception ee)
		{
			NDKJavaLink.return_status = NDKJavaLink.ONLINESTATUS_FALSE;
			ee.printStackTrace();
		}
		finally
		{
			if (urlConnect != null)
				urlConnect.disconnect();
		}

	}
}
